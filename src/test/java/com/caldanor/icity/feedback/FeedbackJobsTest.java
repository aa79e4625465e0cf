package com.caldanor.icity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantResponseBean;
import com.caldanor.icity.feedback.contract.FeedbackAIAssistantContract;
import com.caldanor.icity.feedback.contract.FeedbackDetailContract;
import com.caldanor.icity.feedback.contract.FeedbackInfoContract;
import com.caldanor.icity.feedback.contract.FeedbackRecordListContract;
import com.caldanor.icity.feedback.fdetail.DetailItemBean;
import com.caldanor.icity.feedback.fdetail.Visitable;
import com.caldanor.icity.feedback.model.FeedbackRecordBean;
import com.caldanor.icity.feedback.presenter.FeedbackAIAssistantPresenter;
import com.caldanor.icity.feedback.presenter.FeedbackDetailPresenter;
import com.caldanor.icity.feedback.presenter.FeedbackInfoPresenter;
import com.caldanor.icity.feedback.presenter.FeedbackRecordListPresenter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：提交后在反馈记录里列出，客服答复后详情里有答复；智能助理按常见问题作答
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackJobsTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @org.junit.Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    @Test
    public void submittedFeedbackIsListedAndShowsTheReply() throws Exception {
        CityTestSupport.loginNewAccount();
        List<CityTestSupport.Call> calls = new ArrayList<>();
        new FeedbackInfoPresenter(CityTestSupport.recordingView(FeedbackInfoContract.View.class, calls))
                .addFeedback("online", "乘车码打不开", "点开后一直转圈", null);
        CityTestSupport.Call sent = CityTestSupport.await(calls, "showFeedbackMsg");
        assertNotNull(sent);
        assertEquals(true, sent.args[0]);
        String id = (String) sent.args[1];

        new FeedbackRecordListPresenter(CityTestSupport.recordingView(FeedbackRecordListContract.View.class, calls)).getRecordList(1);
        FeedbackRecordBean page = (FeedbackRecordBean) CityTestSupport.await(calls, "showData").args[0];
        assertEquals(1, page.getResult().size());
        assertEquals("乘车码打不开", page.getResult().get(0).getTitle());
        assertEquals(id, page.getResult().get(0).getId());

        CityTestSupport.post("/standin/feedback/reply", "id", id, "reply", "请升级到最新版本");
        calls.clear();
        new FeedbackDetailPresenter(CityTestSupport.recordingView(FeedbackDetailContract.View.class, calls)).getDetail(id);
        @SuppressWarnings("unchecked")
        List<Visitable> rows = (List<Visitable>) CityTestSupport.await(calls, "showData").args[0];
        DetailItemBean reply = (DetailItemBean) rows.get(1);
        assertTrue(reply.isReply);
        assertEquals("请升级到最新版本", reply.content);
    }

    @Test
    public void feedbackWithAPhotoIsStoredWithIt() throws Exception {
        CityTestSupport.loginNewAccount();
        java.io.File photo = java.io.File.createTempFile("feedback", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        List<CityTestSupport.Call> calls = new ArrayList<>();
        new FeedbackInfoPresenter(CityTestSupport.recordingView(FeedbackInfoContract.View.class, calls))
                .addFeedback("online", "扫码失败", "截图如下", new String[]{photo.getPath()});
        CityTestSupport.Call sent = CityTestSupport.await(calls, "showFeedbackMsg");
        assertEquals(true, sent.args[0]);

        calls.clear();
        new FeedbackDetailPresenter(CityTestSupport.recordingView(FeedbackDetailContract.View.class, calls)).getDetail((String) sent.args[1]);
        @SuppressWarnings("unchecked")
        List<Visitable> rows = (List<Visitable>) CityTestSupport.await(calls, "showData").args[0];
        assertTrue(((DetailItemBean) rows.get(0)).imgUrl.contains("/"));
    }

    @Test
    public void assistantAnswersAKnownQuestionAndAsksForEvaluation() throws Exception {
        List<CityTestSupport.Call> calls = new ArrayList<>();
        new FeedbackAIAssistantPresenter(CityTestSupport.recordingView(FeedbackAIAssistantContract.View.class, calls))
                .getResponse("忘记密码怎么办", "0");
        CityTestSupport.Call got = CityTestSupport.await(calls, "showData");
        assertNotNull(got);
        AIAssistantResponseBean answer = (AIAssistantResponseBean) got.args[0];
        assertTrue(answer.getAnswer().contains("忘记密码"));
        assertTrue(answer.isLast());
        assertEquals("1", got.args[1]);
    }

    /** 智能助理：已登录，从首页搜索页的助理图标进入；问候带上登录时服务器给的昵称，开场由服务器按“开始语”作答 */
    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void assistantFromSearchGreetsTheSignedInUserByNickname() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        android.app.Activity main = CityTestSupport.startToMain();
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        assertTrue(CityTestSupport.await(() -> main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search) != null));
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        android.app.Activity search = CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        com.caldanor.icity.buscode.BusCodeJobTest.tap(search.findViewById(R.id.iv_ai), "智能助理");
        android.app.Activity assistant = CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        android.view.View root = assistant.getWindow().getDecorView();
        assertTrue(CityTestSupport.await(() -> texts(root).contains("您可以这样问我：忘记密码怎么办、乘车码怎么开通、社保怎么查询。")));
        assertTrue(texts(root), texts(root).contains("Hi，用户" + phone.substring(phone.length() - 4) + "，"));
        assertFalse(texts(root).contains("已解决"));
        // a question typed and sent with the send button is answered, and the answer is then evaluated
        ((android.widget.EditText) assistant.findViewById(R.id.et_ai_assistant_enter)).setText("忘记密码怎么办");
        com.caldanor.icity.buscode.BusCodeJobTest.tap(assistant.findViewById(R.id.iv_ai_assistant_send), null);
        assertTrue(CityTestSupport.await(() -> texts(root).contains("可在登录页点击“忘记密码”，通过短信验证码重置。")));
        assertTrue(CityTestSupport.await(() -> texts(root).contains("已解决")));
    }

    private static String texts(android.view.View v) {
        StringBuilder out = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
