/*
 * Shared shell for the login and register screens. onCreateView inflates a base layout with a
 * close control and a top-right text, asks the subclass for its content through getLayoutContent,
 * and adds that content to a FrameLayout. It then builds the agreement window over that frame. A
 * layout-change listener on the content view treats a change in its bottom edge larger than a
 * third of the screen height as the keyboard opening or closing. On opening it stores a keyboard
 * height estimate once and passes the visible height to scrollToVisiable; on closing it passes -1.
 */
package com.caldanor.comp_user_center.loginregister.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.view.UserAgreementWindows;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.view.CommonToolbar;

/**
 * 登录注册模块fragment基类
 */

public abstract class LoginBaseFragment extends BaseFragment implements View.OnLayoutChangeListener {

    private static final String TAG = "LoginBaseFragment";
    protected FrameLayout mContentFl;
    private LinearLayout mLlTel;
    /**
     * Set only when the host is a LoginRegisterActivity. The close handler and the keyboard
     * measurement use it.
     */
    private Activity activity;
    public Activity mContext;
    private int mKeyboardHeight;
    private SpHelper spHelper = SpHelper.getInstance();
    /**
     * Once a positive height pair has been saved, later keyboard openings reuse newH instead of
     * measuring again.
     */
    private boolean isSave = false;
    private int newH;
    protected TextView txtViewRightTop;
    protected boolean isH5NeedCallback = false;

    protected UserAgreementWindows userAgreementWindows;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginRegisterActivity) {
            activity = (LoginRegisterActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mLlTel != null) {
            mLlTel = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.user_center_layout_fragment_login_base, container, false);
        mContentFl = contentView.findViewById(R.id.login_fragment);
        contentView.findViewById(R.id.login_frgm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    ((LoginRegisterActivity) activity).jumpBack2ComeFrom();
                }
            }
        });
        txtViewRightTop = contentView.findViewById(R.id.tv_2);
        mLlTel = contentView.findViewById(R.id.ll_infoq);
        // Keyboard detection threshold, one third of the screen height; for example, 800 px on a
        // 2400 px screen.
        mKeyboardHeight = DeviceUtil.getDeviceScreenHeight(activity) / 3;
        // getLayoutContent runs before userAgreementWindows is created, so content builders must
        // not use that window during construction.
        View fgLayout = getLayoutContent();

        fgLayout.addOnLayoutChangeListener(this);

        mContentFl.addView(fgLayout);
        userAgreementWindows = new UserAgreementWindows(getActivity(), mContentFl);
        return contentView;
    }

    /**
     * The base onAttach(Context), reached through super in the override above, calls this Activity
     * overload, and this is where mContext gets set.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Both bottoms must be non-zero, so the first layout pass, with an old bottom of 0, is not
        // taken as a keyboard event.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > mKeyboardHeight) {
            //当点击输入框时弹出键盘的逻辑
            Rect visibleRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            if (!isSave) {
                // Example: a visible frame from 0 to 1500 with a 100 px tel bar gives newH 1400.
                // On a 2400 px screen with a 60 px status bar, the stored keyboard height is 2400
                // - 60 - 1400 - 100 = 840.
                newH = visibleRect.bottom - visibleRect.top - mLlTel.getHeight();
                int soft_input_height = DeviceUtil.getDeviceScreenHeight(activity) - DeviceUtil.getStatusBarHeight(activity) - newH - mLlTel.getHeight();
                //将键盘的高度存入
                spHelper.writeToPreferences("soft_input_height", soft_input_height);
                if (newH > 0 && soft_input_height > 0) {
                    isSave = true;
                }
            }

            //按计算出的高度滚动到可见位置
            scrollToVisiable(newH);
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > mKeyboardHeight) {
            //软键盘隐藏时的逻辑
            scrollToVisiable(-1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLlTel != null) {
            mLlTel = null;
        }
    }

    protected void setBottomVisiablity(int visibility) {
    }

    /**
     * 获取不同的布局
     */
    protected abstract View getLayoutContent();

    /**
     * toolbar初始化
     */
    protected abstract void initToolbar(CommonToolbar mToolbar);

    /**
     * 滑动到展示的View
     *
     * @param keyboardY 键盘顶点Y坐标
     */
    protected abstract void scrollToVisiable(int keyboardY);
}
