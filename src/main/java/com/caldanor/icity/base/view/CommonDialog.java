/*
 * Loading dialog fragment that shows a spinning ProgressDrawable in a window placed by its
 * arguments: a vertical offset and a height in pixels, always at full screen width. getInstance
 * builds those arguments, either directly or from a preset type. onCreateDialog reads them and
 * anchors the window top-left, and the drawable's animation starts when the dialog is shown and
 * stops in onDismiss. Outside touches do not cancel it, and the window flags are adjusted after
 * the position is applied.
 */
package com.caldanor.icity.base.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.caldanor.icity.base.R;
import com.caldanor.icity.base.dialog.IcityBaseDialog;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.view.refresh.ProgressDrawable;

public class  CommonDialog extends DialogFragment {

    private static final String TIP_TEXT = "tip";
    private static final String IS_COMMON = "iscommon";
    private static final String KEY_WIDTH = "WIDTH";
    private static final String KEY_HEIGHT = "HEIGHT";
    private static final String KEY_X = "X";
    private static final String KEY_Y = "X";
    private static final String TAG = "CommonDialog";
    private static final AnimationDrawable anim = new AnimationDrawable();
    private ImageView progressView;
    private ObjectAnimator mObjectAnimator;

    /**
     * The value stored under KEY_X is applied by onCreateDialog as the window's y offset, and
     * height becomes the window height in pixels.
     */
    public static DialogFragment getInstance(int x, int height) {
        Bundle bundle = new Bundle();
        DialogFragment dialog = new CommonDialog();
        bundle.putInt(KEY_X, x);
        bundle.putInt(KEY_HEIGHT, height);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Type 1 gives offset 0 and height screen minus status bar minus 49dp; type 2 gives offset
     * 48dp and height screen minus status bar minus 48dp. E.g. screen 1920, status bar 72 and
     * density 3 make type 2 offset 144, height 1704. Any other type returns null, so callers must
     * check before showing.
     */
    public static DialogFragment getInstance(Context context, int showtpye) {
        switch (showtpye) {
            case 1:
                return getInstance(0, DeviceUtil.getDeviceScreenHeight(context) - DeviceUtil.getStatusBarHeight(context) - DeviceUtil.dpTopx(context, 49));
            case 2:
                return getInstance(DeviceUtil.dpTopx(context, 48), DeviceUtil.getDeviceScreenHeight(context) - DeviceUtil.getStatusBarHeight(context) - DeviceUtil.dpTopx(context, 48));
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogProxy.i(TAG, "onCreateDialog: ");
        IcityBaseDialog dialog = new IcityBaseDialog(getActivity(), R.style.common_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_common_dialog, null);
        progressView = view.findViewById(R.id.img_progress);
        ProgressDrawable drawable = new ProgressDrawable();
        drawable.setColor(0xFF666666);
        progressView.setImageDrawable(drawable);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Starting on show means the drawable is attached before it animates; startAnim does
        // nothing unless the drawable implements Animatable.
        dialog.setOnShowListener(dialog1 -> startAnim());
        // Arguments come only from getInstance; a fragment created without them gets a null bundle
        // and the getInt calls throw.
        Bundle bundle = getArguments();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = bundle.getInt(KEY_X);
        params.width = DeviceUtil.getDeviceScreenWidth(getActivity());
        params.height = bundle.getInt(KEY_HEIGHT);
        LogProxy.i(TAG, "onCreateDialog: "+params.x+"============"+params.y);
        window.setAttributes(params);
        window.setFlags(32, 32);
        window.clearFlags(2);

        return dialog;
    }


    private void setupAnim() {
        mObjectAnimator = ObjectAnimator.ofFloat(progressView, "rotation", 0F, 360F);
        mObjectAnimator.setDuration(400);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
    }


    private void startAnim() {
        if (progressView != null) {
            Drawable d = progressView.getDrawable();
            if (d instanceof Animatable) {
                ((Animatable) d).start();
            }
        }
    }

    private void stopAnim() {
        if (progressView != null) {
            Drawable d = progressView.getDrawable();
            if (d instanceof Animatable) {
                ((Animatable) d).stop();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stopped after super so the drawable does not keep animating once the dialog is gone.
        stopAnim();
    }
}
