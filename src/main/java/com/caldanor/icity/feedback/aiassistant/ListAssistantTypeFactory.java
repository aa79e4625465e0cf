package com.caldanor.icity.feedback.aiassistant;

import android.content.Context;
import android.view.View;

import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantWelcomeBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantAnswerBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantApplicationBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIEmptyResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.ResponseLoadingBean;
import com.caldanor.icity.feedback.aiassistant.bean.UserAskQuestionBean;
import com.caldanor.icity.feedback.aiassistant.bean.UserEvaluateServiceBean;
import com.caldanor.icity.feedback.aiassistant.holder.BaseViewHolder;
import com.caldanor.icity.feedback.aiassistant.holder.MessageViewHolder;
import com.caldanor.icity.feedback.aiassistant.holder.PlainViewHolder;
import com.caldanor.icity.feedback.aiassistant.holder.UserEvaluateServiceViewHolder;

/**
 * 小助手对话各行的布局与 ViewHolder
 */
public class ListAssistantTypeFactory {
    private final Context context;

    public ListAssistantTypeFactory(Context context) {
        this.context = context;
    }

    public int type(AIAssistantWelcomeBean bean) {
        return R.layout.fb_item_ai_answer;
    }

    public int type(UserAskQuestionBean bean) {
        return R.layout.fb_item_ai_question;
    }

    public int type(ResponseLoadingBean bean) {
        return R.layout.fb_item_ai_loading;
    }

    public int type(AIAssistantResponseBean bean) {
        return R.layout.fb_item_ai_answer;
    }

    public int type(JiNanAIAssistantResponseBean bean) {
        return R.layout.fb_item_ai_answer;
    }

    public int type(JiNanAIAssistantAnswerBean bean) {
        return R.layout.fb_item_ai_answer;
    }

    public int type(JiNanAIAssistantApplicationBean bean) {
        return R.layout.fb_item_ai_answer;
    }

    public int type(JiNanAIEmptyResponseBean bean) {
        return R.layout.fb_item_ai_empty;
    }

    public int type(UserEvaluateServiceBean bean) {
        return R.layout.fb_item_ai_evaluate;
    }

    public BaseViewHolder createViewHolder(int type, View itemView) {
        if (type == R.layout.fb_item_ai_evaluate) {
            return new UserEvaluateServiceViewHolder(itemView);
        }
        if (type == R.layout.fb_item_ai_loading || type == R.layout.fb_item_ai_empty) {
            return new PlainViewHolder(itemView);
        }
        return new MessageViewHolder(itemView);
    }
}
