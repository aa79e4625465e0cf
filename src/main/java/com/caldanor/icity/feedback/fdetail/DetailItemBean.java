package com.caldanor.icity.feedback.fdetail;

/**
 * 反馈详情中的一段：用户的提问/补充，或客服的答复
 */
public class DetailItemBean implements Visitable {
    public boolean isReply;
    public String content;
    public String imgUrl;
    public long createTime;

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
