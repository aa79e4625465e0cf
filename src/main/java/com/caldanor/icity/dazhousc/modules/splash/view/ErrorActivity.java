/*
 * Crash screen used with the CustomActivityOnCrash library. It reads the crash config and stack
 * trace from its launch intent. The user can restart the app with that config or copy the stack
 * trace to the clipboard. The toolbar back button closes it.
 */
package com.caldanor.icity.dazhousc.modules.splash.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.dazhousc.R;

public class ErrorActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    @Override
    public String getTitleName() {
        return ResourcesUtil.getString(this, R.string.shell_splash_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the flag is already set when the base class's onCreate
        // runs.
        isSetStatusBar = false;
        super.onCreate(savedInstanceState);
        LogProxy.d(TAG, "Splash_onCreate_start------->" + System.currentTimeMillis());

        setContentView(R.layout.shell_activity_error);

        final CommonToolbar commonToolbar = findViewById(R.id.title);
        commonToolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Title reads "error log".
        commonToolbar.mTitleTv.setText("错误日志");

        // Config is read once from the launching intent and reused by the restart button.
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        findViewById(R.id.errorRestart).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CustomActivityOnCrash.restartApplication(ErrorActivity.this, config);
            }
        });

        findViewById(R.id.errorSendError).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Copies the full stack trace from the launching intent as plain text labelled
                // errorLog.
                ClipData data = ClipData.newPlainText("errorLog", CustomActivityOnCrash.getStackTraceFromIntent(ErrorActivity.this.getIntent()));
                // getSystemService(Class) exists only from API 23, so below that level the button
                // copies nothing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    getSystemService(ClipboardManager.class).setPrimaryClip(data);
                }
            }
        });
    }
}
