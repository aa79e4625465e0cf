package com.caldanor.icity.feedback.aiassistant;

/**
 * 小助手对话的一行：由 ListAssistantTypeFactory 给出它的布局类型
 */
public interface Visitable {
    int type(ListAssistantTypeFactory typeFactory);
}
