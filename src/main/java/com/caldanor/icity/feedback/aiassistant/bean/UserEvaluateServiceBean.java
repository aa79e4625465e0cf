package com.caldanor.icity.feedback.aiassistant.bean;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

/**
 * “问题解决了吗”：0 未评价，1 已解决，2 未解决
 */
public class UserEvaluateServiceBean implements Visitable {
    private int isEvaluate;
    private int position;

    public int getIsEvaluate() {
        return isEvaluate;
    }

    public void setIsEvaluate(int isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
