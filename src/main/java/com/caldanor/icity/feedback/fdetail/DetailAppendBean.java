package com.caldanor.icity.feedback.fdetail;

/**
 * 反馈详情末尾的“补充反馈”：带上这条反馈的 id、applyId 与标题
 */
public class DetailAppendBean implements Visitable {
    public String id;
    public String applyId;
    public String title;

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
