/*
 * Base activity that registers itself as the application's current activity, pins the font scale
 * to 1, and reports page start and stop to two analytics libraries. It also offers a loading
 * dialog, soft-keyboard helpers and fragment shortcuts. The current-activity reference is set in
 * onCreate and onResume, and cleared in onPause and onDestroy only while this instance is still
 * the top one, so a newer activity's registration survives. The loading dialog is built lazily
 * once and runs its progress drawable only while shown. Subclasses supply getTitleName and may
 * turn off isSetStatusBar before super.onCreate runs.
 */
package com.caldanor.icity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.dialog.IcityBaseDialog;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.RomUtil;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.view.refresh.ProgressDrawable;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;

/**
 * 说明：com.caldanor.icity.base包下的 Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Cast from getApplicationContext in onCreate. It is null before that, which is why onResume
     * checks it.
     */
    protected BaseApplication myApp;

    /**
     * True from onCreate until the first onResume, so subclasses can tell the first resume from
     * later ones.
     */
    protected boolean isCreate = false;

    /**
     * Read in onCreate right after super.onCreate. A subclass must set it false in a field
     * initializer, or before calling super.onCreate, to skip the white status-bar tint.
     */
    protected boolean isSetStatusBar = true;

    protected boolean isDataReady = false;

    protected boolean isShowDialog;

    private static final String TAG = "BaseActivity";

    /**
     * Created on the first showProgressDialog and reused for the rest of the activity's life.
     */
    private IcityBaseDialog dialog;

    private static final AnimationDrawable anim = new AnimationDrawable();

    private ImageView progressView;

    /**
     * Holds only the most recent delayed keyboard request from showInputMethod. It is disposed in
     * onDestroy so the 200 ms timer cannot call back into a destroyed activity.
     */
    private Disposable mdiposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
        //获取全局application
        myApp = (BaseApplication) getApplicationContext();
        //设置activity上下文为application中应用
        myApp.setCurrentAppCompatActivity(this);
        if (isSetStatusBar) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        Countly.onCreate(this);
    }

    @Override
    protected void onResume() {
        isCreate = false;
        if (myApp != null) {
            myApp.setCurrentAppCompatActivity(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing on pause keeps a paused activity from staying registered as current; onResume
        // registers it again.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        CountlyUtil.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        CountlyUtil.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
        if (mdiposable != null) {
            mdiposable.dispose();
        }
    }

    private void clearReferences() {
        // Clears the application's current activity only when getTopActivity returns this
        // instance, leaving another activity's registration untouched.
        if (this.equals(BaseApplication.getTopActivity())) {
            myApp.setCurrentAppCompatActivity(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Calling getResources here lets the override reset fontScale to 1 before super
            // handles the changed configuration.
            if (newConfig.fontScale != 1) {
                getResources();
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces font scale 1 on every access. If the configuration's fontScale differs, it is set to
     * 1 and written back with updateConfiguration, so text ignores the system font setting. For
     * example, a user scale of 1.3 makes these resources report 1.0. Outside MIUI,
     * createConfigurationContext is also called when DeviceUtil.checkVersion(17) holds.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (null == resources) {
            return null;
        }
        Configuration configuration = resources.getConfiguration();
        if (null == configuration) {
            return resources;
        }
        //固定字体缩放比例，不随系统字体设置变化
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            //适配miui
            if (RomUtil.isMiui()) {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            } else {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                if (DeviceUtil.checkVersion(17)) {
                    createConfigurationContext(configuration);
                }
            }
        }
        return resources;
    }

    /**
     * 抽象方法，必须重写，返回titleName
     *
     * @return
     */
    public abstract String getTitleName();

    public void hideInputMethod() {
        // peekDecorView returns null when the window has no decor yet; in that case nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgressDialog() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = getDialog();
        }
        // The isShowing check stops repeated calls from showing it twice. Calls are not counted,
        // so a single hideProgressDialog dismisses it however many times it was shown.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideProgressDialog() {
        LogProxy.i(TAG, "hideProgressDialog: " + isShowDialog);
        if (isDestroyed()) {
            return;
        }
        // If the dialog was never created there is nothing to dismiss.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * 展示输入法
     *
     * @param editText
     */
    public void showInputMethod(EditText editText) {
        //获取焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获取焦点
        editText.requestFocus();
        //显示软键盘
        mdiposable = Observable.just(editText)
                //弹出软键盘的代码
                .subscribeOn(Schedulers.io())
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSoftKeyboard);
    }

    private void showSoftKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * Each call builds a new dialog and overwrites progressView, so the start and stop listeners
     * act on the newest dialog's drawable. showProgressDialog calls it once and caches the result.
     */
    public IcityBaseDialog getDialog() {
        LogProxy.i(TAG, "onCreateDialog: ");
        IcityBaseDialog dialog = new IcityBaseDialog(this, R.style.common_dialog);
        dialog.setOnDismissListener(dialog1 -> stopAnim());
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_common_dialog, null);
        progressView = dialogView.findViewById(R.id.img_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(0xFF666666);
        progressView.setImageDrawable(progressDrawable);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕不消失
        // The show listener starts the drawable and the dismiss listener stops it, so the progress
        // animation runs only while the dialog is visible.
        dialog.setOnShowListener(dialog2 -> startAnim());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window sits at the top-left, 48dp down, at full screen width, with height =
            // screen height − status bar − 48dp. For example, a 2340px screen with an 80px status
            // bar and 48dp = 144px gives 2116px, leaving the top bar uncovered.
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.x = 0;
            lp.y = DeviceUtil.dpTopx(this, 48);
            lp.width = DeviceUtil.getDeviceScreenWidth(this);
            lp.height = DeviceUtil.getDeviceScreenHeight(this)
                    - DeviceUtil.getStatusBarHeight(this) - DeviceUtil.dpTopx(this, 48);
            LogProxy.i(TAG, "onCreateDialog: " + lp.x + "============" + lp.y);
            //窗口外的触摸事件交给下层窗口处理
            window.setAttributes(lp);
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, and
            // clearing FLAG_DIM_BEHIND keeps the content below undimmed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去掉背景变暗
        }

        return dialog;
    }

    private void startAnim() {
        if (progressView != null) {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    private void stopAnim() {
        if (progressView != null) {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
    }

    protected void showFragment(int id, Fragment fragment) {
        // commit() runs asynchronously and throws if called after the activity's state is saved,
        // unlike the allowing-state-loss commit in BaseFragmentActivity.
        getSupportFragmentManager().beginTransaction().add(id, fragment).commit();
    }

    protected void showFragmentWithTag(int id, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(id, fragment, tag).commit();
    }

    protected void replaceFragment(int id, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(id, fragment).commit();
    }
}
