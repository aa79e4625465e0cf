/*
 * Shows a payment code full screen as a dialog. The icon URL and code number are passed in through
 * getInstance's argument bundle and read back in onCreate. When the view is built, Glide loads the
 * icon as a bitmap, and CodeUtils draws a square code image of qrNum with that icon as its logo.
 * If the icon fails to load, the bundled logo is used instead. While the dialog is showing, the
 * window brightness is set to 0.8 and the system bars are hidden. Tapping the image or the root
 * layout dismisses the dialog.
 */
package com.caldanor.icity.buscode.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.client.android.CodeUtils;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.dialog.BaseDialogFragment;
import com.caldanor.icity.base.immersionbar.BarHide;
import com.caldanor.icity.base.immersionbar.ImmersionBar;
import com.caldanor.icity.buscode.R;

public class PayCodeFragment extends BaseDialogFragment {
    private ImageView imageView;
    private String mIconUrl;
    private String mQrNum;

    @Override
    protected int setLayoutId() {
        return R.layout.bus_activity_pay_code;
    }

    /**
     * The values are kept in arguments rather than fields, so onCreate can read them back after
     * the fragment is recreated.
     */
    public static PayCodeFragment getInstance(String iconUrl, String qrNum) {
        PayCodeFragment instance = new PayCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("iconUrl", iconUrl);
        bundle.putString("qrNum", qrNum);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments both fields stay null. When a key is missing, it falls back to an
        // empty string.
        if (arguments != null) {
            mIconUrl = arguments.getString("iconUrl", "");
            mQrNum = arguments.getString("qrNum", "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mWindow.setWindowAnimations(R.style.bus_dialog_style);
        // screenBrightness is a window-level override between 0 and 1, so 0.8 applies only while
        // this dialog's window is in front.
        changeBright(0.8f);
    }

    public void changeBright(float bright) {
        if (mWindow == null) {
            return;
        }
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.screenBrightness = bright;
        mWindow.setAttributes(params);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Tapping outside the image dismisses the dialog normally. Tapping the image uses
        // dismissAllowingStateLoss, which also works after the state has been saved.
        view.findViewById(R.id.root_code).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
            }
        });
        imageView = view.findViewById(R.id.bus_code_iv);
        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        //生成结算码
        showCode(mIconUrl, mQrNum);
    }

    /**
     * Square code: the same dimension resource is used for both width and height. The logo only
     * decides the center icon, and the image is always built from qrNum.
     */
    public void showCode(final String logoUrl, final String qrNum) {
        try {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Bitmap bitmap = CodeUtils.createImage(qrNum, getResources().getDimensionPixelOffset(R.dimen.dp_500px), getResources().getDimensionPixelOffset(R.dimen.dp_500px), resource);
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            //加载网络图标失败,用默认logo替换
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bus_qrcode_logo);
                            Bitmap bitmap = CodeUtils.createImage(qrNum, getResources().getDimensionPixelOffset(R.dimen.dp_500px), getResources().getDimensionPixelOffset(R.dimen.dp_500px), bmp);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
    }
}
