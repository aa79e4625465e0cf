/*
 * Returns a fixed release string; nothing is read at runtime.
 */
package com.dorvador.api;

/**
 * 对外发布的版本信息.
 */
public class Version {
    /**
     * 获取版本信息.
     * 
     * @return 版本信息
     */
    public static String getVersion() {
        return "3.0_20230104";
    }
}
