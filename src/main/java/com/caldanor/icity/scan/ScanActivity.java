/*
 * Hosts a camera preview fragment that decodes barcodes, then routes the decoded text. When the
 * caller passed needResult=true, the text goes back to the caller under "scanResult" with result
 * code QRCODE_SCAN. Otherwise the text is kept in mResult and sent to ScanPresenter.checkUrl, and
 * the answer arrives in checkUrlResult, which picks the next screen by its type. Images picked
 * from the gallery go through onActivityResult and reach the same two branches as live camera
 * frames. The torch button reads and writes the live camera parameters and tracks its on/off state
 * in isOpen.
 */
package com.caldanor.icity.scan;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureFragment;
import com.google.zxing.client.android.CodeUtils;
import com.google.zxing.client.android.camera.CameraManager;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.scan.contract.ScanContract;
import com.caldanor.icity.scan.presenter.ScanPresenter;

import org.json.JSONObject;

@Route(path = "/scan/ScanActivity")
public class ScanActivity extends BaseActivity implements View.OnClickListener, ScanContract.View {
    private static final String TAG = "ScanActivity";
    private CommonToolbar mToolbar;

    /**
     * Passed to setResult as the result code, not as a request code, so callers must compare their
     * result code against it.
     */
    public static final int QRCODE_SCAN = 103;

    private static final String[] READ_WRITE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_READ_WIRTE_PMS = 1;

    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry it.
     */
    private static final int REQUEST_IMAGE = 666;
    private LinearLayout nfcLinearLayout;
    private RelativeLayout nfcRelativeLayout;
    private TextView scanText, mAlbum;
    private Context mContext;
    /**
     * Read once from the launch intent; it decides whether decoded text is returned to the caller
     * or validated through the presenter.
     */
    private boolean mIsNeedResult;
    private LinearLayout mLight;
    private TextView mScanLightText;
    /**
     * Torch state; it is false on each new instance and flips on every tap of the light button.
     */
    private boolean isOpen = false;

    private ScanPresenter mScanPresenter;
    /**
     * Raw decoded text, kept so checkUrlResult can pull the token from it in the type "1" case.
     */
    private String mResult;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.scan_activity);
        mContext = this;
        // Runs before the fragment is attached, so mIsNeedResult is already set when the first
        // decode callback fires.
        initIntent();
        mScanPresenter = new ScanPresenter(this);
        CaptureFragment captureFragment = CaptureFragment.newInstance(R.layout.scan_layout);
        // The callback is set before the transaction commits, so the first decoded frame always
        // reaches analyzeCallback.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan_container, captureFragment).commit();
        CountlyUtil.getInstance().markPointWithoutMap("quanguo_inspurscan_pv");
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            mIsNeedResult = intent.getBooleanExtra("needResult", false);
            LogProxy.d(TAG, "initIntent: " + mIsNeedResult);
        }
    }

    private void init() {
        mLight = findViewById(R.id.scan_light_layout);
        mScanLightText = findViewById(R.id.scan_light_text);
        mLight.setOnClickListener(this);
        mAlbum = findViewById(R.id.scan_from_album);
        mAlbum.setOnClickListener(this);
        mToolbar = findViewById(R.id.toolbar_scan);
        mToolbar.mBackRl.setVisibility(View.VISIBLE);
        mToolbar.mTitleTv.setVisibility(View.VISIBLE);
        mToolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.mTitleTv.setText(getString(R.string.scan_title));
        scanText = findViewById(R.id.scan_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once, so each return to the screen rebinds the toolbar, torch
        // and album views and their listeners.
        init();
        // Puts back the default prompt, and turns off its click handling, whenever the text
        // differs from scan_text.
        if (!scanText.getText().equals(getResources().getString(R.string.scan_text))) {
            scanText.setText(R.string.scan_text);
            scanText.setClickable(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScanPresenter.unSubscribe();
    }

    private void requestScanHelpPage(){
        // The dialog shown here is hidden in onGetScanHelp once the presenter answers.
        showProgressDialog();
        mScanPresenter.getScanHelpPageInfo();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.scan_title);
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Result result) {
            /*BarcodeFormat为二维码类型，可以根据不同的二维码类型进行不同的处理*/
            BarcodeFormat type = result.getBarcodeFormat();
            String typeStr = type.toString();

            // Same branching as the gallery callback: either finish with the text or keep it in
            // mResult and ask the presenter to classify it.
            if (mIsNeedResult) {
                Intent intent = new Intent();
                intent.putExtra("scanResult", result.getText());
                setResult(QRCODE_SCAN, intent);
                finish();
            } else {
                mResult = result.getText();
                showProgressDialog();
                mScanPresenter.checkUrl(result.getText());
            }
        }

        /**
         * 解析失败
         */
        @Override
        public void onAnalyzeFailed() {
            IcityToast.getInstance().showToastShort(ScanActivity.this, getString(R.string.scan_fail));
        }
    };


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_light_layout) {
            // Gets the camera the capture fragment opened, changes the flash mode on a copy of its
            // parameters and writes them back.
            final Camera camere = CameraManager.getCamera().getCamera();
            Camera.Parameters mParameters = camere.getParameters();
            // Example: on the first tap isOpen is false, so the torch turns on and the label
            // switches to the close text.
            if (isOpen) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camere.setParameters(mParameters);
                isOpen = false;
                mScanLightText.setText(R.string.scan_light_open);
            } else {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camere.setParameters(mParameters);
                isOpen = true;
                mScanLightText.setText(R.string.scan_light_close);
            }
        } else if (id == R.id.scan_from_album) {
            // The watcher is registered before the permission screen starts, so its answer is not
            // missed; only a granted state for type 1, the type sent below, opens the gallery.
            PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                @Override
                public void onPermissionStateChanged(int type, boolean state) {
                    if (state && type == 1) {
                        gotoPhotoLib();
                    }
                }
            });
            ARouter.getInstance().build("/base/BasePermissionRemindActivity").withString("title", "图库").withInt("type", 1).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
        }
    }

    private void gotoPhotoLib() {
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);
        // Lets the user pick any image; the choice comes back through onActivityResult under
        // REQUEST_IMAGE.
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when the pick is cancelled, is ignored.
        if (requestCode == REQUEST_IMAGE && null != data) {
            Uri uri = data.getData();
            try {
                // Turns the content Uri into a file path and decodes that file; any exception from
                // either step is only printed, so the user sees no toast.
                CodeUtils.analyzeBitmap(FileUtils.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {

                    @Override
                    public void onAnalyzeSuccess(Result result) {
                        if (mIsNeedResult) {
                            Intent intent = new Intent();
                            intent.putExtra("scanResult", result.getText());
                            setResult(QRCODE_SCAN, intent);
                            finish();
                        } else {
                            mResult = result.getText();
                            showProgressDialog();
                            mScanPresenter.checkUrl(result.getText());
                        }
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        IcityToast.getInstance().showToastShort(ScanActivity.this, getString(R.string.scan_fail));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void checkUrlResult(boolean isValid, String type, String url, int level, int startShot) {
        LogProxy.d(TAG, "checkUrlResult: " + url);
        hideProgressDialog();
        // An invalid answer only shows the network error toast, and the scanner stays open.
        if (isValid) {
            switch (type) {
                case "1":
                    // Example: for "a?accesstoken=XYZ&b=1" the last piece after the split is
                    // "XYZ&b=1", and cutting at "&" gives "XYZ". Without "accesstoken=" the whole
                    // text is cut at its first "&" instead.
                    String[] split1 = mResult.split("accesstoken=");
                    String[] split2 = split1[split1.length - 1].split("&");
                    String token = split2[0];
                    Intent intent = new Intent(this, ScanWaitingActivity.class);
                    intent.putExtra("user_token", token);
                    startActivity(intent);
                    finish();
                    break;
                case "2":
                    // Type "2" opens the checked url as an ordinary web page with the level and
                    // screenshot flag from the presenter.
                    IcityBean icityBean1 = new IcityBean();
                    icityBean1.setType("web");
                    icityBean1.setGotoUrl(url);
                    icityBean1.setLevel(level);
                    icityBean1.setIsScreenShot(startShot);
                    icityBean1.setName("识别信息");
                    ClickHelperUtil.getInstance().doJump(icityBean1, false);
                    finish();
                    break;
                case "3":
                    // Type "3" opens the same kind of page through the warning web route.
                    IcityBean icityBean2 = new IcityBean();
                    icityBean2.setType("web_warning");
                    icityBean2.setGotoUrl(url);
                    icityBean2.setLevel(level);
                    icityBean2.setIsScreenShot(startShot);
                    icityBean2.setName("识别信息");
                    ClickHelperUtil.doJumpWebNoResult("/web/WarningWebViewActivity", icityBean2);
                    finish();
                    break;
                case "4":
                    try {
                        // Type "4" hands the url to any app that can view it and does not finish
                        // this activity; failures such as no matching app are only logged.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent1);
                    } catch (Exception e) {
                        LogProxy.w(TAG, "checkUrlResult: ", e);
                    }
                    break;
                default:
                    // Any other type shows the text in ScanContentActivity; the extra's key tells
                    // that screen whether to show a link or plain text.
                    Intent scanResult = new Intent(this, ScanContentActivity.class);
                    if (StringUtil.checkIfUrl(url)) {
                        scanResult.putExtra("scan_url", url);
                    } else {
                        scanResult.putExtra("scan_content", url);
                    }
                    startActivity(scanResult);
                    finish();
            }
        } else {
            IcityToast.getInstance().showToastShort(this, getString(R.string.scan_network_error));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests made with REQUEST_READ_WIRTE_PMS open the gallery here, and only after
        // PermissionUtils reports the grant as passed.
        if (REQUEST_READ_WIRTE_PMS == requestCode) {
            if (PermissionUtils.checkPermissionResultPass(this, grantResults, "相册")) {
                gotoPhotoLib();
            }
        }
    }


    /**
     * 打开扫码帮助页面
     *
     * @param contentJson json格式为：{"isShowTopTitle ":"1","title":"identity","level":"3","url":"https://……"}
     */
    @Override
    public void onGetScanHelp(JSONObject contentJson) {
        // Hides the dialog shown by requestScanHelpPage, for both the filled and the null answer.
        hideProgressDialog();
        IcityBean icityBean = new IcityBean();
        String name, isShowTopTitle, bizUrl, level;
        // A non-null answer supplies the page; a null one falls back to a fixed feedback page with
        // level 2 and the top title shown.
        if (null != contentJson) {
            isShowTopTitle = contentJson.optString("isShowTopTitle ");
            level = contentJson.optString("level");
            name = contentJson.optString("title");
            bizUrl = contentJson.optString("url");
            icityBean.setGotoUrl(bizUrl);
            icityBean.setName(name);
            // Integer.valueOf throws NumberFormatException when "level" is missing or not a
            // number, because optString then returns text that cannot be parsed.
            icityBean.setLevel(Integer.valueOf(level));
            icityBean.isShowTopTitle = isShowTopTitle;
        } else {
            icityBean.setGotoUrl("https://chain.portal.example/icity/chain/pSapp/index.html#/scanfail-commit");
            icityBean.setName(getResources().getString(R.string.scan_feedback));
            icityBean.setLevel(2);
            icityBean.isShowTopTitle = "1";
        }

        ClickHelperUtil.getInstance().doJump(icityBean, false);
    }

    @Override
    public void onAddFriend(boolean success, String name) {
        // The success flag is not read; the given name is shown as a toast and the activity always
        // finishes.
        hideProgressDialog();
        IcityToast.getInstance().showToast(this, name);
        CountlyUtil.getInstance().markPointWithoutMap("QG_SJGX_扫码添加使用量");
        finish();
    }
}
