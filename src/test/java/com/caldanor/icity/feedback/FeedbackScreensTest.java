package com.caldanor.icity.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.feedback.contract.FeedbackInfoContract;
import com.caldanor.icity.feedback.presenter.FeedbackInfoPresenter;
import com.caldanor.icity.feedback.view.FeedbackAIAssistantActivity;
import com.caldanor.icity.feedback.view.FeedbackInformationActivity;
import com.caldanor.icity.feedback.view.FeedbackRecordListActivity;
import com.caldanor.icity.ib.ICityHttpOperation;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能助理页：输入问题、点发送，对话里出现答复
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackScreensTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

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

    /** 反馈记录：网络不通时加载框收起、显示失败页；网络恢复后点失败页，记录列出来 */
    @Test
    public void recordListRecoversFromTheFailureView() throws Exception {
        CityTestSupport.loginNewAccount();
        List<CityTestSupport.Call> calls = new ArrayList<>();
        new FeedbackInfoPresenter(CityTestSupport.recordingView(FeedbackInfoContract.View.class, calls))
                .addFeedback("online", "乘车码打不开", "点开后一直转圈", null);
        assertNotNull(CityTestSupport.await(calls, "showFeedbackMsg"));
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, "http://127.0.0.1:1");
        FeedbackRecordListActivity list;
        try {
            list = Robolectric.buildActivity(FeedbackRecordListActivity.class).setup().get();
            View fail = list.findViewById(R.id.web_fail_view_ll);
            assertTrue(CityTestSupport.await(() -> fail.getVisibility() == View.VISIBLE));
        } finally {
            System.setProperty(ICityHttpOperation.SERVER_PROPERTY, CityTestSupport.server.baseUrl());
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        list.findViewById(R.id.web_fail_view_ll).performClick();
        assertTrue(CityTestSupport.await(() -> shows(list.findViewById(R.id.rv_feedback_record_list), "乘车码打不开")));
    }

    /** 注销反馈页点“示例”后转屏：页面重建，不留下没有标题和图片、点关闭也关不掉的空白示例弹窗 */
    @Test
    public void examplePhotoIsNotLeftBlankAfterRotation() {
        Intent intent = new Intent(BaseApplication.getInstance(), FeedbackInformationActivity.class)
                .putExtra("title", "我想注销账号").putExtra("example", 2);
        ActivityController<FeedbackInformationActivity> page = Robolectric.buildActivity(FeedbackInformationActivity.class, intent).setup();
        page.get().findViewById(R.id.tv_feedback_info_upload_demo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.get().getSupportFragmentManager().findFragmentByTag("examplePhotoDialog"));
        page.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("examplePhotoDialog"));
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
