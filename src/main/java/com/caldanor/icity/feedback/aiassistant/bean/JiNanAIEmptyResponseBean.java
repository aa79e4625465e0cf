package com.caldanor.icity.feedback.aiassistant.bean;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

/**
 * 对话末尾的留白行
 */
public class JiNanAIEmptyResponseBean implements Visitable {
    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
