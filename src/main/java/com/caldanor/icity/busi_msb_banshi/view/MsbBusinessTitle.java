/*
 * Header with a search box, search and scan icons, and a row of quick-service entries. setData
 * stores the app list and a fresh IcityBean list. It then either rebuilds the entry views, or on a
 * fast call rebinds the existing ones when their count matches. Binding an entry loads its icon
 * and name, appends its IcityBean to icityBeanList and tags the view with its index. One onClick
 * serves every control: views tagged with an Integer open the matching IcityBean and log an event,
 * and all other views go to the OnBusinessTitleClick listener.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description 业务头部功能View
 * Class Path   com.caldanor.icity.busi_msb_banshi.view
 */
public class MsbBusinessTitle extends FrameLayout implements View.OnClickListener {
    private Context context;
    private ConstraintLayout mCsSearch;
    private ImageView mIvSearch;
    private ImageView mIvScan;
    private LinearLayout mLlServiceLayout;
    /**
     * Receives clicks on the search box, search icon and scan icon. onClick calls it without a
     * null check, so it must be set before those controls are tapped.
     */
    private OnBusinessTitleClick titleClick;
    private LayoutInflater inflater;
    private List<BusinessAppBean> appBeans;
    /**
     * onClick reads this list and appBeans with the same tag index, so entries are appended in
     * bind order, one per bound app.
     */
    private List<IcityBean> icityBeanList;

    public MsbBusinessTitle(Context context) {
        this(context, null);
    }

    public MsbBusinessTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsbBusinessTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * appBeans must not be null. Its size is used as the capacity of the new IcityBean list, which
     * replaces the old one on every call.
     */
    public void setData(List<BusinessAppBean> appBeans, boolean isFastCall) {
        this.appBeans = appBeans;
        icityBeanList = new ArrayList<>(appBeans.size());
        refreshView(isFastCall);
    }

    public void setTitleClickListener(OnBusinessTitleClick titleClickListener) {
        titleClick = titleClickListener;
    }

    private void refreshView(boolean isFastCall) {
        int appCount = appBeans.size();
        if (appCount > 0) {
            if (!isFastCall || appCount != mLlServiceLayout.getChildCount()) {
                // The full path discards all entry views and inflates one per app.
                mLlServiceLayout.removeAllViews();
                for (int i = 0; i < appCount; i++) {
                    View itemView = inflater.inflate(R.layout.msb_business_title_item, mLlServiceLayout, false);
                    bindItemData(itemView, i);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Equal weight gives every entry the same share of the row.
                    layoutParams.weight = 1;
                    layoutParams.topMargin = DeviceUtil.dpTopx(context, 15);
                    layoutParams.bottomMargin = DeviceUtil.dpTopx(context, 17);
                    mLlServiceLayout.addView(itemView, layoutParams);
                }
            } else {
                // The fast path is taken only when the row already holds exactly as many views as
                // there are apps; it rebinds those views in place. Otherwise the full path above
                // rebuilds the row.
                int tabSize = mLlServiceLayout.getChildCount();
                if (appCount == tabSize) {
                    View childView;
                    for (int i = 0; i < tabSize; i++) {
                        childView = mLlServiceLayout.getChildAt(i);
                        if (childView instanceof ViewGroup) {
                            bindItemData(childView, i);
                        }
                    }
                }
            }
        }
    }

    private void bindItemData(final View itemView, final int position) {
        ImageView iconImageView = itemView.findViewById(R.id.app_icon);
        TextView titleView = itemView.findViewById(R.id.app_name);
        BusinessAppBean bean = appBeans.get(position);
        // Appends this entry's IcityBean to icityBeanList, so the order of binding decides the
        // list order.
        setupIcityBean(bean, bean.getAppType());
        PictureUtils.loadPictureIntoView(context, bean.getAppIcon(), iconImageView);
        titleView.setText(bean.getAppName());
        // The Integer tag marks the view as a service entry for onClick and carries its index into
        // both lists.
        itemView.setTag(position);
        itemView.setOnClickListener(this);
    }

    /**
     * Type 1 maps to the app URL at level 1. Other types copy the detail fields, set type "app"
     * and fall back to level 1 for an empty level string. Even when the detail is null, an empty
     * bean is still appended, so positions stay aligned.
     */
    private void setupIcityBean(final BusinessAppBean bean, int appType) {
        final IcityBean icityBean = new IcityBean();
        if (appType == 1) {
            icityBean.setGotoUrl(bean.getAppUrl());
            icityBean.setName(bean.getAppName());
            icityBean.setLevel(1);
        } else {
            BusinessAppBean.AppItemBean itemBean = bean.getDetail();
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
                icityBean.setType("app");
                icityBean.setIsShowTopTitle(String.valueOf(itemBean.getIsShowTopTitle()));
            }
        }
        icityBeanList.add(icityBean);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.msb_business_title, this, false);
        mCsSearch = rootView.findViewById(R.id.cs_search);
        mIvSearch = rootView.findViewById(R.id.search);
        mIvScan = rootView.findViewById(R.id.scan);
        mLlServiceLayout = rootView.findViewById(R.id.service_layout);
        // These three controls carry no tag, so onClick passes them to titleClick.
        mCsSearch.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mIvScan.setOnClickListener(this);
        addView(rootView);
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // Example: a tag of 2 takes the log name from appBeans[2] and the jump target from
        // icityBeanList[2].
        if (object instanceof Integer) {
            BusinessAppBean bean = appBeans.get(((Integer) object).intValue());
            ClickHelperUtil.getInstance().doJumpWithCheck(icityBeanList.get(((Integer) object).intValue()), "", false);
            LoginUtil.logEvent("banshi_nmg_header_" + bean.getAppName());
        } else {
            titleClick.onTitleItemClick(v);
        }
    }

    public interface OnBusinessTitleClick {

        void onTitleItemClick(View view);
    }
}
