package com.caldanor.icity.feedback.fdetail;

/**
 * 反馈详情的一行：由 ListTypeFactory 给出它的布局类型
 */
public interface Visitable {
    int type(ListTypeFactory typeFactory);
}
