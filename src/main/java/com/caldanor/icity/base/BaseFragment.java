/*
 * Base fragment that keeps its host activity from attach to detach and registers with the default
 * EventBus from onCreate to onDestroy. It times a Countly duration event for the page whose title
 * is "广场", and offers the same lazily built loading dialog as the activity base. A main-looper
 * Handler with this fragment as callback is exposed to subclasses, and its queued work is dropped
 * on detach. Subclasses supply getViewName, recorded as a view in onCreate, and getTitle, which
 * selects the timed page.
 */
package com.caldanor.icity.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.caldanor.icity.base.app.FragmentRoutes;
import com.caldanor.icity.base.dialog.IcityBaseDialog;
import com.caldanor.icity.base.eventbus.MessageEvent;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.view.refresh.ProgressDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements Handler.Callback {
    /**
     * Messages posted here reach handleMessage on the main thread. The default handleMessage
     * returns false, so subclasses override it to act.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public BaseFragment() {
        Bundle routed = FragmentRoutes.takeRoutedArguments(getClass());
        if (routed != null) {
            setArguments(routed);
        }
    }

    public Activity getFragmentActivity() {
        return activity;
    }

    public Handler getHandler(){
        return handler;
    }

    /**
     * 设置页面名称
     *
     * @return 页面名称
     */
    public abstract String getViewName();

    /**
     * 设置TAG
     */
    private static final String TAG = "BaseFragment";

    private static final AnimationDrawable anim = new AnimationDrawable();

    /**
     * 定义上下文
     */
    public Activity activity;

    private ImageView progressView;

    private IcityBaseDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getViewName is called in onCreate, before any view exists, so subclasses must be able to
        // answer that early.
        CountlyUtil.getInstance().recordView(getViewName());
        /*
        注册EventBus
         */
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The duration event starts on resume and on becoming visible, and ends on stop and on
        // hiding. Tab switches by hide/show therefore close the timing, and show→hide→show records
        // two spans.
        if("广场".equals(getTitle())){
            CountlyUtil.getInstance().startEvent("Countly_SquareDuration");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if("广场".equals(getTitle())){
            Map<String, Object> parameter = new ArrayMap<>();
            CountlyUtil.getInstance().endEvent("Countly_SquareDuration", parameter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        // Passing null removes every pending message and runnable, so none runs against a detached
        // fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /*
        取消注册EventBus
         */
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if ("广场".equals(getTitle())) {
            if (hidden) {
                Map<String, Object> parameter = new ArrayMap<>();
                CountlyUtil.getInstance().endEvent("Countly_SquareDuration", parameter);
            } else {
                CountlyUtil.getInstance().startEvent("Countly_SquareDuration");
            }
        }
    }

    /**
     * 获取title name 抽象方法
     *
     * @return
     */
    public abstract String getTitle();

    /**
     * 隐藏输入法的软键盘
     */
    public void hideInputMethod() {
        if (activity != null) {
            View view = activity.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showProgressDialog() {
        // Requires an attached, live, non-finishing host. Unlike BaseActivity, show is called even
        // when the dialog is already showing.
        if (this.getFragmentActivity() == null
                || activity.isDestroyed()
                || activity.isFinishing()) {
            return;
        }

        if (dialog == null) {
            dialog = getDialog();
        }
        dialog.show();
    }

    public void hideProgressDialog() {
        if (this.getFragmentActivity() == null
                || activity.isDestroyed()
                || activity.isFinishing()){
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * 用于接受EventBus推送过来的消息
     *
     * @param event event消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        LogProxy.d(TAG, "EventBus: onReceiveMsg= " + event.toString());
    }

    public IcityBaseDialog getDialog() {
        // Built from the host activity, which showProgressDialog has just confirmed is attached.
        IcityBaseDialog dialog = new IcityBaseDialog(getFragmentActivity(), R.style.common_dialog);

        dialog.setOnDismissListener(dialog1 -> stopAnim());

        View dialogView = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.layout_common_dialog, null);
        progressView = dialogView.findViewById(R.id.img_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(0xFF666666);
        progressView.setImageDrawable(progressDrawable);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕不消失
        dialog.setOnShowListener(dialog2 -> startAnim());

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Same placement as BaseActivity's dialog: top-left, 48dp down, full width, with height =
        // screen − status bar − 48dp.
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.x = 0;
        lp.y = DeviceUtil.dpTopx(getFragmentActivity(), 48);
        lp.width = DeviceUtil.getDeviceScreenWidth(getFragmentActivity());
        lp.height = DeviceUtil.getDeviceScreenHeight(getFragmentActivity())
                - DeviceUtil.getStatusBarHeight(getFragmentActivity())
                - DeviceUtil.dpTopx(getFragmentActivity(), 48);
        //窗口外的触摸事件交给下层窗口处理
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去掉背景变暗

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

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
