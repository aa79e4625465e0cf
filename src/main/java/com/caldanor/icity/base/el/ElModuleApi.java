package com.caldanor.icity.base.el;

/**
 * 模块对外公开的接口的标记
 */
public interface ElModuleApi {
}
