/*
 * Simpler activity base that tints the status bar white, reports start and stop to Countly, and
 * shows a loading DialogFragment from CommonDialog, plus keyboard helpers. The dialog is added
 * under the tag "loading" and removed with dismissAllowingStateLoss, so neither step throws after
 * the state is saved. Unlike BaseActivity, it does not register a current activity or fix the font
 * scale.
 */
package com.caldanor.icity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.view.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;

/**
 * 说明：com.caldanor.icity.base包下的活动基类 <br>
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * 上下文
     */
    protected Context context;
    protected Context applicationContext;
    /**
     * True from onCreate until the first onResume.
     */
    protected boolean isCreate = false;
    /**
     * Created once through CommonDialog.getInstance(this, 2) and reused by later show and hide
     * calls.
     */
    private DialogFragment loadingDialog;
    private Disposable mdiposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = getApplicationContext();
        context = this;
        isCreate = true;
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_FFFFFF));

        Countly.onCreate(this);
    }

    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CountlyUtil.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCreate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        CountlyUtil.getInstance().onStop();
        super.onStop();
    }

    public void showProgressDialog() {
        if (loadingDialog == null){
            loadingDialog = CommonDialog.getInstance(this, 2);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("loading");
        // Adds only when no fragment holds the "loading" tag and this dialog is not already added,
        // so repeated calls don't stack copies. commitNowAllowingStateLoss adds it at once and
        // avoids the exception thrown after onSaveInstanceState.
        if (fragment == null && !loadingDialog.isAdded()) {
            fragmentManager.beginTransaction().add(loadingDialog, "loading").commitNowAllowingStateLoss();
        }
    }

    public void hideProgressDialog() {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss lets hiding work even after the activity's state is saved.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 展示输入法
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
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText,0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending delayed keyboard request so it cannot reach the destroyed
        // activity.
        if (mdiposable != null) {
            mdiposable.dispose();
        }
    }

    public void hideInputMethod() {
        // Nothing is hidden when the window has no decor view yet.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
