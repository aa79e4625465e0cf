package com.caldanor.icity.feedback.aiassistant.holder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.aiassistant.Visitable;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantWelcomeBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantAnswerBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantApplicationBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.UserAskQuestionBean;

import java.util.List;

/**
 * 一条文字消息：欢迎语、用户的提问或小助手的答复；答复可带一个动作（去反馈、打开应用）
 */
public class MessageViewHolder extends BaseViewHolder {
    private final TextView message;
    private final TextView action;

    public MessageViewHolder(View itemView) {
        super(itemView);
        message = itemView.findViewById(R.id.tv_item_ai_message);
        action = itemView.findViewById(R.id.tv_item_ai_action);
    }

    @Override
    public void onBindViewHolder(List<Visitable> list, int position) {
        Visitable item = list.get(position);
        Intent intent = null;
        if (item instanceof AIAssistantWelcomeBean) {
            message.setText(((AIAssistantWelcomeBean) item).getWelcomeString());
        } else if (item instanceof UserAskQuestionBean) {
            message.setText(((UserAskQuestionBean) item).getQuestion());
        } else if (item instanceof AIAssistantResponseBean) {
            AIAssistantResponseBean bean = (AIAssistantResponseBean) item;
            message.setText(bean.getAnswer());
            if (bean.isFeedback()) {
                intent = new Intent("ai_assistant_feedback_action");
                intent.putExtra("title", bean.getQuestion());
            }
        } else if (item instanceof JiNanAIAssistantResponseBean) {
            message.setText(((JiNanAIAssistantResponseBean) item).getGreeting());
        } else if (item instanceof JiNanAIAssistantAnswerBean) {
            message.setText(((JiNanAIAssistantAnswerBean) item).getAnswer());
        } else if (item instanceof JiNanAIAssistantApplicationBean) {
            JiNanAIAssistantApplicationBean.AnswerBean app = ((JiNanAIAssistantApplicationBean) item).getAnswer();
            message.setText(app.getAppName());
            intent = new Intent("ai_assistant_jump_action");
            intent.putExtra("application", app);
        }
        if (action == null) {
            return;
        }
        action.setVisibility(intent == null ? View.GONE : View.VISIBLE);
        final Intent send = intent;
        action.setOnClickListener(send == null ? null
                : v -> LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(send));
    }
}
