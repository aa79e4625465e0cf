/*
 * Shows a promotional popup whose data arrives as an ActivityPopupBean parcelable under the
 * "icityBean" intent extra. onCreate reads the intent first, then finds the views, wires the
 * clicks and starts the Glide image load, so popupBean and icityBean are set before any listener
 * can run. The dialog stays invisible until the image has loaded, and a failed load closes the
 * activity without ever showing it. Tapping the image records a "popUpClicked" event with the
 * popup type and item id, passes the item to ClickHelperUtil.doJump, and closes. The close button
 * just finishes.
 */
package com.caldanor.icity.dazhousc.modules.main.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.modules.main.model.ActivityPopupBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.IcityStringUtil;

import java.security.MessageDigest;

public class PopupActivity extends Activity {
    private ImageView mImgContent;
    private ImageView mImgClose;
    private View mDialog;
    private ActivityPopupBean popupBean;
    private IcityBean icityBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_activity_popup);
        // initIntent must run before initView, because initView starts the image load and
        // registers click listeners that read popupBean and icityBean.
        initIntent();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mImgContent = findViewById(R.id.iv_home_activity_img);
        mImgClose = findViewById(R.id.iv_home_dialog_close);
        mDialog = findViewById(R.id.ll_home_dialog);
        // INVISIBLE keeps the dialog laid out but not drawn; only onResourceReady in bindData
        // makes it visible.
        mDialog.setVisibility(View.INVISIBLE);
        initClick();
        bindData();
    }

    /**
     * 初始化点击
     */
    private void initClick() {
        mImgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 5 is only a capacity hint; two entries are put.
                ArrayMap<String, String> mapData = new ArrayMap<>(5);
                mapData.put("type", popupBean.type);
                // The numeric id is converted with String.valueOf because the map holds strings
                // only.
                mapData.put("id", String.valueOf(icityBean.getId()));
                CountlyUtil.getInstance().markPointWithMap("popUpClicked", mapData);

                ClickHelperUtil.getInstance().doJump(icityBean, false);
                // The popup closes right after the jump is started.
                finish();
            }
        });
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化Intent数据
     */
    private void initIntent() {
        // The caller must supply a non-null ActivityPopupBean with a non-null mIcityBean here, or
        // the next two lines throw NullPointerException.
        popupBean = getIntent().getParcelableExtra("icityBean");
        icityBean = popupBean.mIcityBean;
        // The from-page label is set on the bean once, before any click passes it to doJump.
        icityBean.setFromPage("弹窗");
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        RequestOptions options = new RequestOptions();
        options.transform(new BitmapTransformation() {
            /**
             * 按屏幕宽度缩放图片
             *
             * @param pool        池
             * @param toTransform 原图
             * @param outWidth    输出宽度
             * @param outHeight   输出高度
             * @return 位图
             */
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                // Scales the decoded image to the screen width minus 12dp on each side, keeping
                // its aspect ratio. Example: screen 1080px with 12dp = 36px gives width 1080 - 72
                // = 1008, and a 600x800 source (ratio 1.333) becomes 1008x1344.
                int screenWidth = DeviceUtil.getDeviceScreenWidth(PopupActivity.this);
                // A zero width would make the height/width division below meaningless, so the
                // bitmap is returned untouched.
                if (toTransform.getWidth() == 0) {
                    return toTransform;
                }
                double height2width = (double) toTransform.getHeight() / (double) toTransform.getWidth();
                int imageWidth = (int) (screenWidth - (DeviceUtil.dp2px(PopupActivity.this, 12) * 2f));//四周边框12*2
                int imageHeight = (int) (height2width * imageWidth);
                // A zero screen width or an image that scales to zero height also leaves the
                // bitmap as decoded.
                if (imageHeight == 0 || screenWidth == 0) {
                    return toTransform;
                }
                // Glide's outWidth and outHeight are ignored here. filter=false scales without
                // bilinear filtering.
                toTransform = Bitmap.createScaledBitmap(toTransform, imageWidth, imageHeight, false);
                return toTransform;
            }

            /**
             * 更新磁盘缓存密钥
             *
             * @param messageDigest 摘要
             */
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {

            }
        });

        // Both listener methods return false, so Glide still does its normal handling: setting the
        // drawable into mImgContent, or running its error path.
        Glide.with(this).load(IcityStringUtil.getImgUrl(icityBean.getImgUrl()))
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    /**
                     * 加载失败
                     */
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On any load failure the activity closes without the dialog ever being
                        // shown.
                        finish();
                        return false;
                    }

                    /**
                     * 资源就绪
                     */
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The dialog is revealed only now that the image is ready, so an empty
                        // frame is never visible.
                        mDialog.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(mImgContent);
    }

    /**
     * 开始对话框动画
     *
     * @param resource 图片资源
     */
    private void startDialogAnimation(Drawable resource) {
        mImgContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int dialogHeight = resource.getIntrinsicHeight();
        int toY = (DeviceUtil.getDeviceScreenHeight(this) - dialogHeight) / 2;

        mImgClose.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int closeImgHeight = mImgClose.getMeasuredHeight();
        int closeToY = toY - (closeImgHeight / 2) - DeviceUtil.dp2px(this, 34);// 34 距离对话框的顶部距离

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mImgContent, "y", -dialogHeight, toY);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mImgClose, "y", -closeImgHeight, closeToY);
        animatorSet.play(objectAnimator1).with(objectAnimator2);
        animatorSet.setDuration(800);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

}
