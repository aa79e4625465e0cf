/*
 * Base for the app's fragments: it caches the activity and the shared SipContext in onCreate,
 * inflates the subclass layout once, and calls initView each time a view is created. A foreground
 * flag follows start, stop and hidden changes, and the start helpers mirror BaseActivity's Intent
 * builders.
 */
package cn.velvirio.sc_uni_app.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.velvirio.sc_uni_app.SipManager;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.utils.ToastUtil;

public abstract class BaseFragment extends Fragment {
    protected Activity mContext;
    protected View rootView;

    protected SipContext sipContext;
    /**
     * True between onStart and onStop, and also while the fragment is not hidden; onHiddenChanged
     * can set it while the fragment is stopped.
     */
    private boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        sipContext = SipManager.sipContext;
        isForeground = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept until onDestroy, so a recreated view hierarchy reuses the same
        // View; attachToRoot is false because the fragment manager adds it.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResource(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called on every view creation, including when the cached rootView is reused, so subclass
        // setup must tolerate repeated calls.
        initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        isForeground = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        isForeground = false;
        // Releasing the cached view and activity here means the next instance inflates its layout
        // again.
        rootView = null;
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isForeground = !hidden;
    }

    protected boolean isForeground() {
        return isForeground;
    }

    protected abstract int getLayoutResource();

    protected abstract void initView();

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivityForResult(Class<?> tagetCls, int resultCode) {
        this.startActivityForResult(tagetCls, null, resultCode);
    }

    public void startActivityForResult(Class<?> tagetCls, Bundle bundle, int resultCode) {
        Intent it = new Intent();
        // getActivity() is null while the fragment is detached, so these helpers should only run
        // while it is attached.
        it.setClass(getActivity(), tagetCls);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        startActivityForResult(it, resultCode);
    }

    public void startActivity(Class<?> cls, Bundle b) {
        Intent it = new Intent();
        it.setClass(getActivity(), cls);
        if (b != null) {
            it.putExtras(b);
        }
        startActivity(it);
    }

    public void showToast(String text) {
        ToastUtil.showToast(getActivity(), text);
    }
}
