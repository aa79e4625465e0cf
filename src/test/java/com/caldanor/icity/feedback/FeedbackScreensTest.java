package com.caldanor.icity.feedback;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.feedback.view.FeedbackAIAssistantActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * 智能助理页：输入问题、点发送，对话里出现答复
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackScreensTest {

    @ClassRule
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

    @Test
    public void typedQuestionGetsAnAnswerInTheChat() throws Exception {
        FeedbackAIAssistantActivity activity = Robolectric.buildActivity(FeedbackAIAssistantActivity.class, new Intent()).setup().get();
        EditText input = activity.findViewById(R.id.et_ai_assistant_enter);
        input.setText("乘车码怎么用");
        activity.findViewById(R.id.iv_ai_assistant_send).performClick();
        View chat = activity.findViewById(R.id.rv_feedback_ai_assistant_list);
        long end = System.currentTimeMillis() + 10000;
        while (!shows(chat, "绑定银行卡") && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shows(chat, "绑定银行卡"));
    }

    private static boolean shows(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), part)) return true;
            }
        }
        return false;
    }
}
