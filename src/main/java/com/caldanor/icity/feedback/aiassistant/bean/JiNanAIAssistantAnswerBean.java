package com.caldanor.icity.feedback.aiassistant.bean;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

import java.util.List;

/**
 * 带标签的文字答复
 */
public class JiNanAIAssistantAnswerBean implements Visitable {
    private String answer;
    private List<JiNanAIAssistantResponseBean.Label> labels;

    public String getAnswer() {
        return answer;
    }

    public List<JiNanAIAssistantResponseBean.Label> getLabels() {
        return labels;
    }

    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
