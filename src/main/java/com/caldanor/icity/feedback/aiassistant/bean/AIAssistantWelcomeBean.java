package com.caldanor.icity.feedback.aiassistant.bean;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

/**
 * 对话开头的问候
 */
public class AIAssistantWelcomeBean implements Visitable {
    private String welcomeString;

    public String getWelcomeString() {
        return welcomeString;
    }

    public void setWelcomeString(String welcomeString) {
        this.welcomeString = welcomeString;
    }

    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
