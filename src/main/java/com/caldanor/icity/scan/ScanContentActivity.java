/*
 * Shows decoded scan text either as plain text with a copy button or as a link with an open
 * button. The extra that arrives decides which: a non-null "scan_content" selects the text layout,
 * and otherwise the "scan_url" layout is shown. Both actions trim the stored value before use.
 */
package com.caldanor.icity.scan;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;

public class ScanContentActivity extends BaseActivity implements View.OnClickListener {
    private CommonToolbar mToolbar;
    private String mScanContent, mScanUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_content);
        initIntent();
        init();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // ScanActivity sets only one of these two extras, so the other is null.
        mScanContent = intent.getStringExtra("scan_content");
        mScanUrl = intent.getStringExtra("scan_url");
    }

    private void init() {
        mToolbar = findViewById(R.id.toolbar_scan_content);
        mToolbar.mBackRl.setVisibility(View.VISIBLE);
        mToolbar.mTitleTv.setVisibility(View.VISIBLE);
        mToolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.mTitleTv.setText(getString(R.string.scan_result));
        LinearLayout textLayout = findViewById(R.id.text_result_layout);
        LinearLayout urlLayout = findViewById(R.id.url_result_layout);
        TextView textContent = findViewById(R.id.scan_content);
        TextView copy = findViewById(R.id.scan_content_copy);
        copy.setOnClickListener(this);
        TextView url = findViewById(R.id.scan_url);
        TextView jump = findViewById(R.id.scan_url_jump);
        jump.setOnClickListener(this);
        // If scan_content is null the link layout is shown, even when scan_url is null too.
        if (null != mScanContent) {
            textLayout.setVisibility(View.VISIBLE);
            urlLayout.setVisibility(View.GONE);
            textContent.setText(mScanContent);
        } else {
            textLayout.setVisibility(View.GONE);
            urlLayout.setVisibility(View.VISIBLE);
            url.setText(mScanUrl);
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.scan_result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_content_copy) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The copy button sits in the text layout, which is shown only when mScanContent is
            // non-null, so trim has text to work on here.
            clipboardManager.setText(mScanContent.trim());
            IcityToast.getInstance().showToastShort(this, getString(R.string.scan_already_copy));
        } else if (id == R.id.scan_url_jump) {
            try {
                // Opens the trimmed link in whatever app handles VIEW; any exception, such as no
                // app to handle it, is swallowed without feedback.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(mScanUrl.trim());
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
