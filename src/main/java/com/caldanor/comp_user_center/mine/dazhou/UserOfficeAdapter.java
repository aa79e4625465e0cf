/*
 * Shows a grid of office function entries that opens each one only for a logged-in user and folds
 * any list longer than 12 entries behind a trailing expand/collapse row. refreshData replaces the
 * data and resets the fold state, while getItemCount and getItemViewType both read the static
 * mShowAll flag to decide how many rows exist and which row is the toggle. onCreateViewHolder
 * picks ViewHolder or AddViewHolder from that view type, and onBindViewHolder wires item clicks to
 * handleClick, which turns a FuncItemBean into an IcityBean, jumps, and records an analytics
 * event.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class UserOfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "UserOfficeAdapter";

    private ArrayList<FuncItemBean> itemBeans;
    /**
     * Static, so every instance of this adapter shares one expanded/collapsed state; refreshData
     * and the toggle row both write it.
     */
    public static boolean mShowAll;

    /**
     * Copies the incoming list, so later changes to the caller's list do not show until the next
     * refresh; null becomes an empty list, which makes getItemCount return 0.
     */
    public void refreshData(List<FuncItemBean> data) {
        // Any refresh starts collapsed, even if the user had expanded the previous data.
        mShowAll = false;
        if (data != null) {
            this.itemBeans = new ArrayList<>(data);
        } else {
            this.itemBeans = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is the toggle row; any other type, including unexpected values, falls back to the
        // normal item layout.
        if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_item_office, parent, false);
            return new ViewHolder(inflate);
        } else if (viewType == 2){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_item_show_office, parent, false);
            return new AddViewHolder(inflate);
        }
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_item_office, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ViewHolder rows index into itemBeans; the toggle row's position can equal
        // itemBeans.size() when expanded, so it must never reach this get.
        if(holder instanceof ViewHolder) {
            final FuncItemBean itemBean = itemBeans.get(position);
            ViewHolder holder2 = (ViewHolder) holder;
            holder2.title.setText(itemBean.name);
            PictureUtils.loadPictureIntoView(holder2.image.getContext(), itemBean.getImageUrl(),
                    holder2.image, R.drawable.user_center_card_default);
            // The listener drops rapid repeated taps; a logged-out user is sent to the login route
            // instead of the target.
            holder2.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    boolean login = LoginUtil.getInstance().isLogin();
                    if (login) {
                        handleClick(itemBean);
                    } else {
                        ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                    }
                }
            });
        } else if(holder instanceof AddViewHolder) {
            AddViewHolder holder2 = (AddViewHolder) holder;
            // The label and arrow show what a tap will do next: collapse when expanded, expand
            // when collapsed.
            if(mShowAll) {
                holder2.name.setText(R.string.user_center_close);
                holder2.icon.setImageResource(R.drawable.user_center_arrow_close);
            } else {
                holder2.name.setText(R.string.user_center_open);
                holder2.icon.setImageResource(R.drawable.user_center_arrow_more);
            }
            holder2.mClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag changes getItemCount, so the whole list is redrawn rather
                    // than a single row.
                    mShowAll = !mShowAll;
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void handleClick(FuncItemBean bean) {
        IcityBean icityBean = new IcityBean();
        // Only codes 1, 2, 3, 4 and 6 map to a type string; any other value leaves the type unset
        // on the IcityBean.
        int type = bean.type;
        if(type == 1){
            icityBean.setType("app");
        }else if(type == 2){
            icityBean.setType("web");
        }else if(type == 3){
            icityBean.setType("native");
        }else if(type == 4){
            icityBean.setType("news");
        }else if(type == 6){
            icityBean.setType("applet");
        }

        // For this one code the target URL is deliberately not copied, so the jump relies on the
        // code alone.
        if(!TextUtils.equals("H_meng_banshiyuyue", bean.code)) {
            icityBean.setGotoUrl(bean.goToUrl);
        }
        icityBean.setCode(bean.code);

        icityBean.setIsShare(bean.isShare);
        icityBean.setLevel(bean.level);
        icityBean.setName(bean.title);
        icityBean.setDescription(bean.description);
        icityBean.setId(bean.id);
        icityBean.setImgUrl(bean.imageUrl);
        icityBean.setShareUrl(bean.shareUrl);
        icityBean.setFromPage("我的页面");
        icityBean.isSupportShortcut = bean.isSupportShortcut;
        icityBean.setSecurity(bean.security);
        icityBean.isShowTopTitle = bean.isShowTopTitle;
        // Only a type of -1 is marked third party; every other value, including unmapped ones,
        // counts as internal.
        icityBean.appType = (type == -1) ? "thirdParty" : "internal";
        icityBean.appletId = bean.appletId;//小程序ID
        icityBean.path = bean.path;//小程序路径
        icityBean.tag= bean.tag;
        icityBean.levelJson= bean.levelJson;
        icityBean.hintJson= bean.hintJson;

        ClickHelperUtil.getInstance().doJump(icityBean, false);

        // The event name is built from the display name, so renaming an entry changes its
        // analytics key.
        String action = "mine_dazhou_" + bean.name;
        CountlyUtil.getInstance().markPointWithInfo(action);
    }

    @Override
    public int getItemCount() {
        if(mShowAll) {
            // Expanded with more than 12 entries adds one toggle row: 20 entries give 21 rows, the
            // toggle at position 20.
            return (itemBeans == null || itemBeans.isEmpty()) ? 0 : (itemBeans.size() > 12 ) ? itemBeans.size() + 1 : itemBeans.size();
        } else {
            // Collapsed caps the list at 12 entries plus the toggle: 20 entries give 13 rows, the
            // toggle at position 12; exactly 12 entries give 12 rows and no toggle.
            return (itemBeans == null || itemBeans.isEmpty()) ? 0 : (itemBeans.size() > 12 ) ? 13 : itemBeans.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(mShowAll) {
            // The count check keeps lists of 12 or fewer from turning their last real entry into a
            // toggle row.
            if(position == getItemCount() -1 && getItemCount() > 12 ) {
                return 2;
            }
            return 1;
        } else {
            if(position == getItemCount() -1 && getItemCount() > 12) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.office_icon);
            title = itemView.findViewById(R.id.office_title);
        }
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View mClick;

        AddViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.service_icon_show);
            name = itemView.findViewById(R.id.service_tv_show);
            mClick = itemView.findViewById(R.id.view_click);
        }
    }
}
