package com.caldanor.icity.dazhousc.modules.main.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.garbenor.sdk.app.HostWrapper;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.ib.model.IcityBean;

/**
 * 首次启动的隐私政策确认：同意后保存同意标记并返回 RESULT_OK；不同意则退出应用
 */
@Route(path = "/privacy/PrivacyRemindActivity")
public class PrivacyRemindActivity extends BaseActivity {

    static final String AGREEMENT_URL = "https://www.portal.example:8443/icity/apps/areas/dazhou/user-and-privacy-agreement/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSetStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_activity_privacy_remind);
        TextView content = findViewById(R.id.tv_privacy_content);
        content.setText(buildContent());
        content.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_privacy_agree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                agree();
            }
        });
        findViewById(R.id.tv_privacy_disagree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                disagree();
            }
        });
    }

    private CharSequence buildContent() {
        String text = getString(R.string.shell_privacy_content);
        String link = getString(R.string.shell_privacy_link);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int start = text.indexOf(link);
        if (start >= 0) {
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    IcityBean bean = new IcityBean();
                    bean.setName(link);
                    bean.setGotoUrl(AGREEMENT_URL);
                    bean.setType("web");
                    ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).navigation();
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    void agree() {
        SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, true);
        // 同意后启动外勤插件运行时（启动时按未同意建好的包装）
        HostWrapper.init(getApplication(), true);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    void disagree() {
        SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, false);
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        disagree();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.shell_privacy_title);
    }
}
