/*
 * Lists BusinessAppBean entries in a RecyclerView, with each row showing the app's icon, name and
 * tag, and opens the app when a row is tapped. A tap turns the bean into an IcityBean through
 * setupIcityBean, logs an event named after the app, and hands the bean to ClickHelperUtil's
 * doJumpWithCheck. setupIcityBean takes the target from the bean itself for app type 1 and from
 * its detail record for any other type. The list is held by reference and replaced through
 * setData, and every position is given the plain item layout.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class BusinessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BusinessAppBean> appBeanList;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Stored from the constructor, but getItemViewType returns TYPE_ITEM whatever its value.
     */
    private int itemType;

    public BusinessRecyclerViewAdapter(Context context, List<BusinessAppBean> appBeanList, int itemType) {
        this.context = context;
        this.appBeanList = appBeanList;
        this.itemType = itemType;
    }

    /**
     * Only swaps the list reference, so the caller has to notify the adapter before rows change.
     */
    public void setData(List<BusinessAppBean> appBeanList) {
        this.appBeanList = appBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            View viewItem = inflater.inflate(R.layout.msb_business_item, viewGroup, false);
            viewHolder = new ItemViewHolder(viewItem);
        } else {
            View view = inflater.inflate(R.layout.msb_business_footer_item, viewGroup, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            BusinessAppBean appBean = appBeanList.get(position);
            String appImage="";
            // A null entry clears the name, tag and click listener left from the last bind. The
            // icon load below still runs with the fallback image. A missing
            // or empty tag is shown as blank text.
            if (appBean != null) {
                appImage = appBean.getAppIcon();
                ((ItemViewHolder) holder).mTvAppName.setText(appBean.getAppName());
                ((ItemViewHolder) holder).mTvAppTip.setText(TextUtils.isEmpty(appBean.getTag())?"":appBean.getTag());
                // The listener captures this row's bean, so each rebind replaces it with one for
                // the bean now at that position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IcityBean icityBean = setupIcityBean(appBean);
                        // The event name is the fixed prefix followed by the display name; for
                        // example, an app named Tax gives banshi_nmg_multiModule_Tax.
                        LoginUtil.logEvent("banshi_nmg_multiModule_"+appBean.getAppName());
                        ClickHelperUtil.getInstance().doJumpWithCheck(icityBean, "", false);
                    }
                });
            } else {
                ((ItemViewHolder) holder).mTvAppName.setText("");
                ((ItemViewHolder) holder).mTvAppTip.setText("");
                holder.itemView.setOnClickListener(null);
            }
            // Runs for every item row, with feedback_list_default as the fallback image.
            PictureUtils.loadPictureIntoView(context, appImage, ((ItemViewHolder) holder).mIvAppIcon, R.drawable.feedback_list_default);
        } else if (holder instanceof SecondItemViewHolder) {
            // Bound like an item row, except that the tag is shown as-is and the logged name comes
            // from the built IcityBean.
            String appImage = "";
            BusinessAppBean appBean = appBeanList.get(position);
            if (appBean != null) {
                appImage = appBean.getAppIcon();
                ((SecondItemViewHolder) holder).mTvAppTitle.setText(appBean.getAppName());
                ((SecondItemViewHolder) holder).mTvAppTip.setText(appBean.getTag());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IcityBean icityBean = setupIcityBean(appBean);
                        LoginUtil.logEvent("banshi_nmg_multiModule_"+icityBean.getName());
                        ClickHelperUtil.getInstance().doJumpWithCheck(icityBean, "", false);
                    }
                });
            }
            PictureUtils.loadPictureIntoView(context, appImage, ((SecondItemViewHolder) holder).mIvAppIcon, R.drawable.feedback_list_default);
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return (appBeanList != null && !appBeanList.isEmpty()) ? appBeanList.size() : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvAppIcon;
        private TextView mTvAppName;
        private TextView mTvAppTip;

        public ItemViewHolder(View view) {
            super(view);
            mIvAppIcon = view.findViewById(R.id.app_img);
            mTvAppName = view.findViewById(R.id.app_name);
            mTvAppTip = view.findViewById(R.id.app_tip);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvFooterText;

        public FooterViewHolder(View view) {
            super(view);
            mTvFooterText = view.findViewById(R.id.textview);
        }
    }

    public static class SecondItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvAppIcon;
        private TextView mTvAppTitle;
        private TextView mTvAppTip;

        public SecondItemViewHolder(View view) {
            super(view);
            mIvAppIcon = view.findViewById(R.id.app_icon);
            mTvAppTitle = view.findViewById(R.id.app_title);
            mTvAppTip = view.findViewById(R.id.app_tip);
        }
    }


    /**
     * 设置IcityBean数据
     */
    private IcityBean setupIcityBean(BusinessAppBean businessAppBean) {
        // Returns null only for a null bean. A bean of another type whose detail is null yields an
        // IcityBean with nothing set.
        if (businessAppBean != null) {
            IcityBean icityBean = new IcityBean();
            int type = businessAppBean.getAppType();
            // Type 1 apps jump straight to their own URL at level 1. Every other type copies its
            // routing fields from the detail record.
            if (type == 1) {
                icityBean.setGotoUrl(businessAppBean.getAppUrl());
                icityBean.setName(businessAppBean.getAppName());
                icityBean.setLevel(1);
            } else {
                BusinessAppBean.AppItemBean detail = businessAppBean.getDetail();
                if (detail != null) {
                    icityBean.setGotoUrl(detail.getGotoUrl());
                    String level = detail.getLevel();
                    // The level arrives as text: "2" gives level 2, an empty or null string falls
                    // back to 1, and non-numeric text makes Integer.valueOf throw
                    // NumberFormatException.
                    icityBean.setLevel(!TextUtils.isEmpty(level) ? Integer.valueOf(level) : 1);
                    icityBean.setName(detail.getName());
                    icityBean.setAppType(detail.getAppType());
                    icityBean.setCode(detail.getCode());
                    icityBean.isSupportShortcut = detail.getIsSupportShortcut();
                    icityBean.setDescription(detail.getDescription());
                    icityBean.setSecurity(detail.getSecurity());
                    icityBean.setIsShare(detail.getIsShare());
                    icityBean.setId(detail.getId());
                    // The detail value is converted with String.valueOf before it is stored.
                    icityBean.setIsShowTopTitle(String.valueOf(detail.getIsShowTopTitle()));
                }
            }
            return icityBean;
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // Both branches return TYPE_ITEM, so every row is created as an ItemViewHolder.
        if (itemType == 1) {
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }
}
