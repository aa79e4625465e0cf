/*
 * Waits on the result of a scanned login token. The token comes in through the "user_token" extra,
 * and initView starts the presenter's polling once the status text is in place. Answers arrive in
 * dealWithRequest, which either opens a certificate web page with the token added and finishes, or
 * shows a status message.
 */
package com.caldanor.icity.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.scan.contract.ScanWaitingContract;
import com.caldanor.icity.scan.presenter.ScanWaitingPresenter;

public class ScanWaitingActivity extends BaseActivity implements ScanWaitingContract.View {
    private CommonToolbar mCommonToolBar;
    private TextView mTvContent;
    private ScanWaitingPresenter mScanWaitingPresenter;
    /**
     * Public, and also returned by getUser_token, so code outside this class can read the token
     * this screen was started with.
     */
    public String mUser_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_waiting);
        initInteng();
        mScanWaitingPresenter = new ScanWaitingPresenter(this);
        initView();
    }

    private void initInteng() {
        mUser_token = getIntent().getStringExtra("user_token");
    }

    private void initView() {
        mCommonToolBar = findViewById(R.id.ctb_check);
        mCommonToolBar.mTitleTv.setText("证件信息");
        mCommonToolBar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvContent = findViewById(R.id.tv_waiting_content);
        mTvContent.setText(getString(R.string.scan_waiting_start));
        // Polling starts after mTvContent is found and set, so an early answer has a view to write
        // to.
        mScanWaitingPresenter.pollRequest();
    }

    @Override
    public String getTitleName() {
        return "证件信息";
    }

    @Override
    public void dealWithRequest(boolean result, String code, String msg) {
        // Code "1" opens the page; "0", "3" and "4" each show their own end message; any other
        // code leaves the current text as it is.
        if (result) {
            if (TextUtils.equals("1", code)) {
                IcityBean icityBean = new IcityBean();
                icityBean.setLevel(2);
                // The page address gets "?accesstoken=" and the raw token, unencoded; for example
                // token XYZ ends the url with "?accesstoken=XYZ".
                icityBean.setGotoUrl("https://www.certs.example:8443/icity/apps/areas/wuhai/certificate-clamps2/index.html" + "?accesstoken=" + mUser_token);
                icityBean.setName("证件信息");
                icityBean.setIsScreenShot(1);
                ClickHelperUtil.doJumpWebNoResult("/web/WebviewActivity",icityBean);
                finish();
            } else if (TextUtils.equals("0", code)) {
                mTvContent.setText(getString(R.string.scan_waiting_end));
            } else if (TextUtils.equals("3", code)) {
                mTvContent.setText(getString(R.string.scan_waiting_end1));
            } else if (TextUtils.equals("4", code)) {
                mTvContent.setText(getString(R.string.scan_waiting_end2));
            }
        } else {
            // On failure the server message is shown when it is non-empty; otherwise the default
            // scan_waiting_end text is shown.
            if (!TextUtils.isEmpty(msg)) {
                mTvContent.setText(msg);
            } else {
                mTvContent.setText(getString(R.string.scan_waiting_end));
            }
        }
    }

    public String getUser_token() {
        return mUser_token;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling and clears this activity's reference to the presenter once it is
        // destroyed.
        mScanWaitingPresenter.unSubscribe();
        mScanWaitingPresenter = null;
    }
}
