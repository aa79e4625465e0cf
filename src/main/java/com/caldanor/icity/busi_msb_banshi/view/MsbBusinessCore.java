/*
 * Shows one core business module as a title above a set of shadowed icon cards. setData stores the
 * module bean and rebuilds the cards. Each app gets an inflated card with padding that depends on
 * its position, a rounded shadow background and a click handler. The click handler turns the app
 * into an IcityBean, logs an event and asks ClickHelperUtil to open it. Card size is derived from
 * the screen width only when the module has exactly three apps. The layout is inflated once in
 * init, and its title and card container are reused on every setData.
 */
package com.caldanor.icity.busi_msb_banshi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.busi_msb_banshi.model.MsbBusinessModuleBean;
import com.caldanor.icity.busi_msb_banshi.shadowview.ShadowProperty;
import com.caldanor.icity.busi_msb_banshi.shadowview.ShadowViewDrawable;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

/**
 * description 核心业务模块View
 * Class Path   com.caldanor.icity.busi_msb_banshi.view
 */
public class MsbBusinessCore extends FrameLayout {

    /**
     * Kept from construction for dp conversion, inflation and icon loading.
     */
    private Context context;
    private TextView coreTitle;
    private LinearLayout coreLayout;
    private MsbBusinessModuleBean moduleBean;

    public MsbBusinessCore(Context context) {
        this(context, null);
    }

    public MsbBusinessCore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsbBusinessCore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A null bean is stored but leaves the current title and cards unchanged.
     */
    public void setData(MsbBusinessModuleBean moduleBean) {
        this.moduleBean = moduleBean;
        refreshView();
    }

    private void refreshView() {
        if (moduleBean != null) {
            coreTitle.setText(moduleBean.getModuleName());
            bindCoreModuleItem();
        }
    }

    /**
     * 绑定核心业务子模块数据
     */
    private void bindCoreModuleItem() {
        final List<BusinessAppBean> moduleBeans = moduleBean.getApps();
        // A null app list returns before removeAllViews, so the cards from the previous setData
        // stay on screen.
        if (moduleBeans == null) {
            return;
        }
        final int moduleBeanSize = moduleBeans.size();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //核心业务item宽度
        float coreItemWidth = 0.0f;
        //核心业务item高度
        float coreItemHeight = 0.0f;
        // Card content size is computed only for exactly three apps. For any other count, width
        // and height stay 0, so each card's layout size is its padding alone.
        if (moduleBeanSize == 3) {

            int moduleScreenWidth = DeviceUtil.getDeviceScreenWidth(context);
            int moduleScreenPadding = DeviceUtil.dpTopx(context, 15);
            int spanPadding = DeviceUtil.dpTopx(context, 7.5f);

            // The right side is integer arithmetic, so it truncates before reaching the float.
            // Example: a 1080 px screen with 45 px outer padding and 22 px span gives (1080 - 90 -
            // 44) / 3 = 946 / 3 = 315, and the height is 315 * 1.09 ≈ 343.
            coreItemWidth = (moduleScreenWidth - moduleScreenPadding * 2 - spanPadding * (moduleBeanSize - 1)) / moduleBeanSize;
            coreItemHeight = coreItemWidth * 1.09f;
        }

        // Whatever the names say, the 10 dp value pads the outer edges and the top and bottom,
        // while the 3.75 dp value pads the sides that face a neighbouring card.
        final int leftOrRightPadding = DeviceUtil.dpTopx(context, 10f);
        final int topOrBottomPadding = DeviceUtil.dpTopx(context, 3.75f);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing first makes repeated setData calls rebuild the cards instead of appending to
        // them.
        coreLayout.removeAllViews();
        int leftPadding, topPadding, rightPadding, bottomPadding;
        for (int i = 0; i < moduleBeanSize; i++) {
            final View rootView = inflater.inflate(R.layout.msb_business_core_item, coreLayout, false);
            leftPadding = topPadding = rightPadding = bottomPadding = 0;
            // Middle cards get 3.75 dp on both sides. The last card gets 3.75 dp on the left and
            // 10 dp on the right. The first card gets 10 dp on the left and 3.75 dp on the right.
            // Every card gets 10 dp top and bottom. With a single app, index 0 is also size - 1,
            // so the last-card branch runs.
            if (i > 0 && i < moduleBeanSize - 1) {
                leftPadding = rightPadding = topOrBottomPadding;
                topPadding = bottomPadding = leftOrRightPadding;
            } else if (i == moduleBeanSize - 1) {
                leftPadding = topOrBottomPadding;
                rightPadding = topPadding = bottomPadding = leftOrRightPadding;
            } else if (i == 0) {
                leftPadding = topPadding = bottomPadding = leftOrRightPadding;
                rightPadding = topOrBottomPadding;
            }
            rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

            // The shadow property takes the card's current padding, so the shadow is drawn in the
            // space that this padding reserves.
            final ShadowProperty mShadowProperty = new ShadowProperty()
                    .setShadowColor(getResources().getColor(R.color.color_12000000))
                    .setShadowDy(DeviceUtil.dpTopx(context, 2))
                    .setShadowRadius(DeviceUtil.dpTopx(context, 8f))
                    .setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom())
                    .setShadowSide(4369);

            final float circleRadius = DeviceUtil.dpTopx(context, 8f);

            final ShadowViewDrawable shadowViewDrawable = new ShadowViewDrawable(mShadowProperty,
                    0,  //背景色
                    circleRadius,
                    circleRadius);
            ViewCompat.setBackground(rootView, shadowViewDrawable);
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            final BusinessAppBean app = moduleBeans.get(i);

            ImageView iconView = rootView.findViewById(R.id.imageview);
            // For a null app the URL stays empty and the card gets no click handler.
            String url = "";
            if (app != null) {
                url = app.getAppIcon();
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IcityBean icityBean = setupIcityBean(app);
                        LoginUtil.logEvent("banshi_nmg_core_" + app.getAppName());
                        ClickHelperUtil.getInstance().doJumpWithCheck(icityBean, "", false);
                    }
                });
            }

            PictureUtils.loadCircleCornerIntoView(context, url, iconView, 16, R.drawable.banner_default);
            // Layout size is content plus this card's own padding. Example: the first card of
            // three is 315 + 10 dp + 3.75 dp wide and 343 + 20 dp tall.
            layoutParams.width = (int) (coreItemWidth + leftPadding + rightPadding);
            layoutParams.height = (int) (coreItemHeight + topPadding + bottomPadding);
            coreLayout.addView(rootView, layoutParams);
        }
    }

    /**
     * Returns null only for a null bean. Type 1 apps map straight to their URL and name at level
     * 1. Any other type copies the detail fields, and an empty or null level string falls back to
     * 1. A non-numeric level makes Integer.valueOf throw NumberFormatException. A missing detail
     * yields an IcityBean with nothing set.
     */
    private IcityBean setupIcityBean(final BusinessAppBean onJumpBean) {
        IcityBean icityBean = null;
        if (onJumpBean != null) {
            int appType = onJumpBean.getAppType();
            icityBean = new IcityBean();
            if (appType == 1) {
                icityBean.setGotoUrl(onJumpBean.getAppUrl());
                icityBean.setName(onJumpBean.getAppName());
                icityBean.setLevel(1);
            } else {
                BusinessAppBean.AppItemBean itemBean = onJumpBean.getDetail();
                if (itemBean != null) {
                    icityBean.setGotoUrl(itemBean.getGotoUrl());
                    String levelString = itemBean.getLevel();
                    int level = TextUtils.isEmpty(levelString) ? 1 : Integer.valueOf(levelString);
                    icityBean.setLevel(level);
                    icityBean.setName(itemBean.getName());
                    icityBean.setAppType(itemBean.getAppType());
                    icityBean.setCode(itemBean.getCode());
                    icityBean.isSupportShortcut = (itemBean.getIsSupportShortcut());
                    icityBean.setDescription(itemBean.getDescription());
                    icityBean.setSecurity(itemBean.getSecurity());
                    icityBean.setIsShare(itemBean.getIsShare());
                    icityBean.setId(itemBean.getId());
                    icityBean.setIsShowTopTitle(String.valueOf(itemBean.getIsShowTopTitle()));
                }
            }
        }
        return icityBean;
    }

    private void init(Context context) {
        this.context = context;
        // Inflated without attaching and then added explicitly, so the module layout becomes this
        // FrameLayout's child, and its title and card container are looked up from it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.msb_business_core, this, false);
        coreTitle = rootView.findViewById(R.id.core_title);
        coreLayout = rootView.findViewById(R.id.core_layout);
        addView(rootView);
    }
}
