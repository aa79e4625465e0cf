package com.caldanor.icity.buscode.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.buscode.contract.DaZhouCodeContract;
import com.caldanor.icity.buscode.presenter.CodePresenter;
import com.google.zxing.client.android.CodeUtils;

/**
 * The code tab's e-card page: asks CodePresenter for a code number and shows it as a QR code.
 * Tapping the code asks for a new one; a failure shows the server's message instead. While the
 * page is shown the window is kept out of screenshots (FLAG_SECURE).
 */
public class DZCodeFragment extends BaseFragment implements DaZhouCodeContract.DaZhouCodeView, CodeFragment.OnShow {
    private final CodePresenter mPresenter = new CodePresenter();
    private ImageView mCodeImage;
    private TextView mHint;
    private String mCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (240 * inflater.getContext().getResources().getDisplayMetrics().density);
        mCodeImage = new ImageView(inflater.getContext());
        mCodeImage.setOnClickListener(v -> mPresenter.getBusCode());
        root.addView(mCodeImage, new LinearLayout.LayoutParams(size, size));
        mHint = new TextView(inflater.getContext());
        mHint.setGravity(Gravity.CENTER);
        root.addView(mHint);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.bindView(this);
        mPresenter.getBusCode();
    }

    @Override
    public void onGetCode(boolean success, String url) {
        if (mCodeImage == null) {
            return;
        }
        if (success && !TextUtils.isEmpty(url)) {
            mCode = url;
            int size = mCodeImage.getLayoutParams().width;
            Bitmap bitmap = CodeUtils.createImage(url, size, size, null);
            mCodeImage.setImageBitmap(bitmap);
            mCodeImage.setVisibility(View.VISIBLE);
            mHint.setText("");
        } else {
            mCode = null;
            mCodeImage.setVisibility(View.GONE);
            mHint.setText(url);
        }
    }

    /** The code number now shown, or null when none could be had. */
    public String getCode() {
        return mCode;
    }

    @Override
    public void userVisible(boolean visible) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (visible) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            mPresenter.getBusCode();
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.unSubscribe();
    }

    @Override
    public String getViewName() {
        return "DZCodeFragment";
    }

    @Override
    public String getTitle() {
        return "电子卡";
    }
}
