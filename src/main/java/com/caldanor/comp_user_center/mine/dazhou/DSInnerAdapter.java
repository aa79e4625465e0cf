/*
 * Shows function items as cards whose three values start masked as "****" behind a refresh
 * control. One adapter-wide flag, mShow, decides masking for every row. refreshData clears it, and
 * a refresh tap by a logged-in user sets it and rebinds that row, after which rows show fixed text
 * instead. Card taps do nothing while rows are masked. Once shown, a logged-in tap turns the item
 * into an IcityBean and hands it to ClickHelperUtil.doJump, and a logged-out user is sent to the
 * login route.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class DSInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<FuncItemBean> itemBeans;
    private static final String TAG = "UserInnerAdapter";
    /**
     * Set once at construction; only the value "ds_zc" changes the three item labels during
     * binding.
     */
    private String mModuleType;
    /**
     * Shared by all rows rather than kept per item, so revealing one row makes every row bound
     * afterwards show its values too.
     */
    private boolean mShow = false;

    public DSInnerAdapter(String moduleType) {
        mModuleType = moduleType;
    }

    /**
     * Copies the given list, so later changes by the caller do not reach the adapter; a null list
     * becomes an empty one. It also masks all rows again before the full refresh.
     */
    public void refreshData(List<FuncItemBean> data) {
        mShow = false;
        if (data != null) {
            itemBeans = new ArrayList<>(data);
        } else {
            itemBeans = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_item_ds, parent, false);
        return new UserProfileViewHolder(view);
    }

    /**
     * All binding happens in this payload overload. The two-argument overload below is empty, so
     * this one must keep filling the rows.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof UserProfileViewHolder) {
            FuncItemBean itemBean = itemBeans.get(position);
            UserProfileViewHolder viewHolder = ((UserProfileViewHolder) holder);


            // Rows alternate backgrounds by index parity: odd positions such as 1 and 3 use
            // user_center_item_1, and even ones such as 0 and 2 use user_center_item_2.
            if (position % 2 == 1) {
                viewHolder.root.setBackgroundResource(R.drawable.user_center_item_1);
            } else {
                viewHolder.root.setBackgroundResource(R.drawable.user_center_item_2);
            }

            // Shown rows hide the refresh view; masked rows show it and get a click listener on
            // the refresh text.
            if (mShow) {
                viewHolder.refreshView.setVisibility(View.GONE);
                viewHolder.mTvTitle1.setText("示例应用测试数据");
                viewHolder.mTvTitle2.setText("示例应用测试数据");
                viewHolder.mTvTitle3.setText("示例应用测试数据");
            } else {
                viewHolder.refreshView.setVisibility(View.VISIBLE);
                viewHolder.mTvTitle1.setText("****");
                viewHolder.mTvTitle2.setText("****");
                viewHolder.mTvTitle3.setText("****");

                viewHolder.tvRefresh.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (itemBean != null) {
                            String code = itemBean.code;
                            // A logged-out tap only opens the login route and leaves every row
                            // masked.
                            if (!LoginUtil.getInstance().isLogin()) {
                                ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                            } else {
                                if (!TextUtils.isEmpty(code)) {
                                    if (TextUtils.equals("H_ds_shebao", code)) {

                                    } else if (TextUtils.equals("H_ds_gongjijin", code)) {

                                    } else if (TextUtils.equals("H_ds_fangchan", code)) {

                                    }
                                }
                                // Setting the shared flag and notifying only this position rebinds
                                // this row now; other visible rows switch to shown text the next
                                // time they are bound.
                                mShow = true;
                                notifyItemChanged(position);
                            }
                        }
                    }
                });
            }
            // Only "ds_zc" sets the labels; other module types keep whatever text the label views
            // already carry.
            if (!TextUtils.isEmpty(mModuleType)) {
                if (TextUtils.equals("ds_wxyj", mModuleType)) {

                } else if (TextUtils.equals("ds_zc", mModuleType)) {
                    viewHolder.tvItem1.setText("权利人");
                    viewHolder.tvItem2.setText("建筑面积");
                    viewHolder.tvItem3.setText("房产编号");
                } else {

                }
            }

            PictureUtils.loadPictureIntoView(viewHolder.mIvItem.getContext(), itemBean.getImageUrl(),
                    viewHolder.mIvItem, R.drawable.user_center_item_icon_default);
            viewHolder.mTvItemTitle.setText(itemBean.name);

            // Card taps are ignored while mShow is false, so an item can only be opened after a
            // refresh has revealed the rows.
            viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mShow) {
                        if (!LoginUtil.getInstance().isLogin()) {

                            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                        } else {
                            handleClick(itemBean);
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps type codes 1, 2, 3, 4 and 6 to "app", "web", "native", "news" and "applet"; any other
     * value, for example 5, leaves the bean type unset. It then copies the item fields across,
     * marks the source page, and starts the jump without the second doJump option.
     */
    private void handleClick(FuncItemBean itemBean) {
        IcityBean bean = new IcityBean();

        int type = itemBean.type;

        if (type == 1) {
            bean.setType("app");
        } else if (type == 2) {
            bean.setType("web");
        } else if (type == 3) {
            bean.setType("native");
        } else if (type == 4) {
            bean.setType("news");
        } else if (type == 6) {
            bean.setType("applet");
        }
        bean.setGotoUrl(itemBean.goToUrl);
        bean.setCode(itemBean.code);
        bean.setIsShare(itemBean.isShare);

        bean.setLevel(itemBean.level);
        bean.setName(itemBean.title);
        bean.setDescription(itemBean.description);
        bean.setId(itemBean.id);
        bean.setImgUrl(itemBean.imageUrl);
        bean.setShareUrl(itemBean.shareUrl);
        bean.setFromPage("我的页面");
        bean.isSupportShortcut = itemBean.isSupportShortcut;
        bean.setSecurity(itemBean.security);
        bean.isShowTopTitle = itemBean.isShowTopTitle;
        // appType is "thirdParty" only for type -1; every other type, including unmapped ones such
        // as 5, is marked "internal".
        bean.appType = type == -1 ? "thirdParty" : "internal";
        bean.appletId = itemBean.appletId;
        bean.path = itemBean.path;
        bean.tag = itemBean.tag;
        bean.levelJson = itemBean.levelJson;
        bean.hintJson = itemBean.hintJson;

        ClickHelperUtil.getInstance().doJump(bean, false);

        String name = itemBean.name;
    }

    @Override
    public int getItemCount() {
        // A list that is still null before the first refreshData counts as zero rows, so no
        // binding runs until data is set.
        return itemBeans == null || itemBeans.isEmpty() ? 0 : itemBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

    }

    /**
     * Looks up the views of user_center_item_ds once per holder, so binding needs no further
     * lookups.
     */
    static class UserProfileViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvItem;
        private TextView mTvTitle1;
        private TextView mTvTitle2;
        private TextView mTvTitle3;
        private TextView mTvItemTitle;
        private TextView tvItem1;
        private TextView tvItem2;
        private TextView tvItem3;

        private LinearLayout refreshView;
        private TextView tvRefresh;

        private LinearLayout root;

        public UserProfileViewHolder(View view) {
            super(view);
            mIvItem = view.findViewById(R.id.iv_item_img);
            root = view.findViewById(R.id.root);
            mTvItemTitle = view.findViewById(R.id.tv_item_title);
            mTvTitle1 = view.findViewById(R.id.tv_title_1);
            mTvTitle2 = view.findViewById(R.id.tv_title_2);
            mTvTitle3 = view.findViewById(R.id.tv_title_3);

            tvItem1 = view.findViewById(R.id.tv_item_1);
            tvItem2 = view.findViewById(R.id.tv_item_2);
            tvItem3 = view.findViewById(R.id.tv_item_3);

            refreshView = view.findViewById(R.id.refresh_view);
            tvRefresh = view.findViewById(R.id.tv_refresh);
        }
    }
}
