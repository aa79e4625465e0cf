package com.caldanor.icity.feedback.aiassistant.bean;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

import java.util.List;

/**
 * 开场：问候与可点的标签
 */
public class JiNanAIAssistantResponseBean implements Visitable {
    private String greeting;
    private List<Label> labels;

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }

    /**
     * 标签：type 为 none（作为提问发出）、application（打开 gotoUrl）、informationList、withdrawal、login、auth
     */
    public static class Label {
        private String label;
        private String type;
        private String gotoUrl;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }
    }
}
