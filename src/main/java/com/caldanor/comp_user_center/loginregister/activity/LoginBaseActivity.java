/*
 * Shared base for the login and registration screens. It marks the window secure, tints the status
 * bar, registers itself with the application as the current activity while resumed, and offers a
 * reusable loading dialog and a keyboard-hiding helper. The dialog is built on the first
 * showProgressDialog call and then reused; its show and dismiss listeners start and stop the
 * progress drawable's animation. myApp is set in onCreate and nulled in onDestroy, so the
 * lifecycle methods that use it rely on that order.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.dialog.IcityBaseDialog;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.view.refresh.ProgressDrawable;

public class LoginBaseActivity extends AppCompatActivity {
    private static final String TAG = "LoginBaseActivity";
    protected BaseApplication myApp;
    private IcityBaseDialog dialog;
    private ImageView progressView;
    private AnimationDrawable anim = new AnimationDrawable();
    /**
     * True only from onCreate until the first onResume, so it marks a fresh creation as opposed to
     * a later return to the screen.
     */
    protected boolean isCreate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        isCreate = true;
        myApp = (BaseApplication) getApplicationContext();
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_F6F6F6));
    }

    @Override
    protected void onResume() {
        isCreate = false;
        // Set again on every resume, so the application points at whichever login screen most
        // recently came to the front.
        myApp.setCurrentAppCompatActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        // Nulled only after clearReferences has used it, since that method calls through myApp.
        myApp = null;
        super.onDestroy();
    }

    private void clearReferences() {
        // Clears the application's current-activity reference only when this activity is the top
        // one. Pausing or destroying a screen that is already covered therefore leaves the newer
        // screen's registration in place.
        Activity currentActivity = BaseApplication.getTopActivity();
        if (equals(currentActivity))
            myApp.setCurrentAppCompatActivity(null);
    }

    public void showProgressDialog(){
        // Built lazily and kept, so repeated calls reuse one dialog instance. Calling
        // hideProgressDialog before any show does nothing.
        if (dialog ==null){
            dialog = getDialog();
        }
        dialog.show();

    }
    public void hideProgressDialog(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    public IcityBaseDialog getDialog() {
        LogProxy.i(TAG, "onCreateDialog: ");
        IcityBaseDialog progressDialog = new IcityBaseDialog(this, R.style.common_dialog);
        // Stopping on dismiss and starting on show keep the drawable animating only while the
        // dialog is visible.
        progressDialog.setOnDismissListener(dialog1 -> {
            stopAnim();
        });
        View content = LayoutInflater.from(this).inflate(R.layout.layout_common_dialog, null);
        progressView = content.findViewById(R.id.img_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(0xff666666);
        progressView.setImageDrawable(progressDrawable);
        progressDialog.setContentView(content);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnShowListener(dialog -> {
            startAnim();
        });
        Window window = progressDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Anchored at the top-left and pushed down 48dp, leaving that band uncovered. The height
        // subtracts the status bar and the same offset: for example, a 2000px screen with a 60px
        // status bar at density 3 (48dp = 144px) gives 2000 - 60 - 144 = 1796px.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = DeviceUtil.dpTopx(this, 48);
        params.width = DeviceUtil.getDeviceScreenWidth(this);
        params.height = DeviceUtil.getDeviceScreenHeight(this) - DeviceUtil.getStatusBarHeight(this) - DeviceUtil.dpTopx(this, 48);

        LogProxy.i(TAG, "onCreateDialog: " + params.x + "============" + params.y);
        window.setAttributes(params);
        // Not-touch-modal lets touches outside the dialog's window reach the windows behind it,
        // and clearing dim-behind leaves those windows undimmed. canceledOnTouchOutside(false)
        // above keeps such touches from closing the dialog.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return progressDialog;
    }
    private void startAnim() {
        if (progressView != null) {
            Drawable img = progressView.getDrawable();
            if (img instanceof Animatable)
                ((Animatable) img).start();
        }
    }

    private void stopAnim() {
        if (progressView != null) {
            Drawable img = progressView.getDrawable();
            if (img instanceof Animatable)
                ((Animatable) img).stop();
        }
    }
    /**
     *  隐藏键盘
     */
    public void hideInputMethod() {
        // peekDecorView returns null before the decor view exists; in that case there is no window
        // token, and nothing is done.
        View view = getWindow().peekDecorView();
        if (view != null) {

            try {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
