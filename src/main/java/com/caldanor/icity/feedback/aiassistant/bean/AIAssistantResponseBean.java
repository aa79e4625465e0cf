package com.caldanor.icity.feedback.aiassistant.bean;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

import java.util.List;

/**
 * 小助手的一条答复。last：一问的答复已完整，随后请用户评价；feedback：没有答案，提供去反馈
 */
public class AIAssistantResponseBean implements Visitable {
    private String question;
    private String answer;
    private boolean last;
    private boolean feedback;
    private List<JiNanAIAssistantResponseBean.Label> labels;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public List<JiNanAIAssistantResponseBean.Label> getLabels() {
        return labels;
    }

    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
