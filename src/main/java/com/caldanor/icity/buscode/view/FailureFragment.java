/*
 * Shows one of three failure panels, chosen by the type argument (0 network error, 1 not logged
 * in, 2 not authenticated), on an optional background color, and reports back to a host through
 * StateView. The retry button calls onNetChanged only when the network is available. The login and
 * auth buttons open screens through ARouter. Login and auth changes call onStateChanged so the
 * host can rebuild its content, and setStateView must be called for any callback to reach a host.
 */
package com.caldanor.icity.buscode.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.ib.util.LoginUtil;

/**
 * Description : 加载失败页面
 */

public class FailureFragment extends BaseFragment implements View.OnClickListener,LoginUtil.LoginStateWatcher, LoginUtil.AuthStateWatcher {
    /**
     * Host to notify; it is cleared in onDestroy, so callbacks after that do nothing.
     */
    private StateView mStateView;
    private int mType;
    private String mColor;

    public void setStateView(StateView stateView) {
        mStateView = stateView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; getInt returns 0 when type is missing,
        // which selects the network panel.
        Bundle arguments = getArguments();
        mType = arguments.getInt("type");
        // Optional color string in a form Color.parseColor accepts, such as "#FF0000".
        mColor = arguments.getString("color");
        LoginUtil.getInstance().registerLoginStateWatcher(this);
        LoginUtil.getInstance().registerAuthStateWatcher(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bus_layout_failure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any other type shows no panel.
        if (mType == 0) {
            View webFailLLView = view.findViewById(R.id.web_fail_view_ll);
            webFailLLView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.web_fail_loadingTv).setOnClickListener(this);
        } else if (mType == 1) {
            View view1 = view.findViewById(R.id.login_view);
            view1.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_login).setOnClickListener(this);
        } else if (mType == 2) {
            View authView = view.findViewById(R.id.auth_view);
            authView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_auth).setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(mColor)) {
            View root = view.findViewById(R.id.root_view);
            // An unparseable color is logged and the layout's own background is kept.
            try {
                root.setBackgroundColor(Color.parseColor(mColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_fail_loadingTv) {
            // With no network, the user gets a toast and the host is not notified.
            if (NetStateUtil.isNetworkAvailable(getActivity())) {
                if (mStateView != null) mStateView.onNetChanged();
            } else {
                UIToolKit.getInstance().showToastShort(getActivity(), "当前网络不可用，请检查网络");
            }
        } else if (id == R.id.tv_login) {
            ARouter.getInstance().build("/login/LoginActivity").navigation();
        } else if (id == R.id.tv_auth) {
            ARouter.getInstance().build("/direct/FaceAccountVerifyActivity").navigation();
        }
    }

    @Override
    public String getTitle() {
        return "FailureFragment";
    }

    @Override
    public String getViewName() {
        return "FailureFragment";
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Logging out is ignored; only a login triggers a refresh, while any auth change does.
        if (isLogin) {
            if (mStateView != null) {
                mStateView.onStateChanged();
            }
        }
    }

    @Override
    public void onAuthStateChanged(boolean isAuth) {
        if (mStateView != null) mStateView.onStateChanged();
    }

    public interface StateView {
        void onNetChanged();
        void onStateChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the watchers registered in onCreate once the fragment is destroyed.
        LoginUtil.getInstance().unReginsterAuthStateWatcher(this);
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        if(mStateView!=null){
            mStateView=null;
        }
    }
}
