/*
 * Renders one home-page module as a vertical list: a header card at position 0 shows the module's
 * title, subtitle and image, and one text row follows for each entry in the module's value list.
 * The module is supplied through setList and read directly by every count, type and bind call.
 * getItemCount and getItemViewType share the same emptiness test, so an absent or empty list
 * yields no rows at all. Tapping a row hands the entry, the module type and the entry's index to
 * JumpHelper.
 */
package com.caldanor.busi_home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class SpecialGroupItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The module being shown; null until setList is called, and read directly by every adapter
     * callback.
     */
    protected ServiceBean.ServiceBeanDetail mServiceBean;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types come from getItemViewType: 1 is the header card, 2 an entry row, and anything else
        // an empty placeholder layout.
        if (viewType == 1) {
            viewHolder = new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_image_special_group, parent, false));
        } else if (viewType == 2) {
            viewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_text_special_group, parent, false));
        } else {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_empty_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

        } else if (holder instanceof CardViewHolder) {
            if (mServiceBean != null) {
                ViewGroup.LayoutParams layoutParams = ((CardViewHolder) holder).bg.getLayoutParams();
                //减去左右间距
                layoutParams.width = DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 24);
                // Keeps the header at a 702:160 ratio; e.g. a 1080 px screen where 24 dp is 72 px
                // gives width 1008 and height 1008*160/702 = 229 after integer division.
                layoutParams.height = layoutParams.width * 160 / 702;
                ((CardViewHolder) holder).bg.setLayoutParams(layoutParams);
                String moduleTitleColor = mServiceBean.getModuleTitleColor();
                if (!TextUtils.isEmpty(moduleTitleColor)) {
                    // Splitting "#CC112233" on '#' gives an empty first part and "CC112233", so
                    // length 2 means exactly one leading '#'. Longer values keep only the last six
                    // hex digits, so both "#CC112233" and "#112233" give the subtitle "#D9112233",
                    // replacing any alpha with D9.
                    String[] split = moduleTitleColor.split("#");
                    if (split.length == 2) {
                        String moduleTitleColorF = split[1];
                        if (moduleTitleColorF.length() > 6) {
                            String substring = moduleTitleColorF.substring(moduleTitleColorF.length() - 6, moduleTitleColorF.length());
                            ((CardViewHolder) holder).subTitle.setTextColor(Color.parseColor("#D9" + substring));
                        } else {
                            ((CardViewHolder) holder).subTitle.setTextColor(Color.parseColor("#D9" + moduleTitleColorF));
                        }
                    }
                    // The title uses the configured color unchanged, including any alpha it
                    // carries.
                    int titleColor = Color.parseColor(moduleTitleColor);
                    ((CardViewHolder) holder).title.setTextColor(titleColor);
                }
                ((CardViewHolder) holder).title.setText(mServiceBean.getModuleTitle());
                ((CardViewHolder) holder).subTitle.setText(mServiceBean.getModuleSubtitle());
                // The header image comes from the module's goto URL with its top corners rounded,
                // passing 12 and a default drawable.
                PictureUtils.loadTopCircleCornerIntoView(((CardViewHolder) holder).itemView.getContext(), mServiceBean.getModuleGotoUrl(), ((CardViewHolder) holder).bg, 12, R.drawable.home_icon_recoomend4);
            }
        } else if (holder instanceof TextViewHolder) {
            // Row positions are offset by one for the header, so position 1 binds value[0]. This
            // branch is reached only when getItemCount reported rows, so the module and its list
            // were non-empty at that point.
            List<HomePageItemBean> value = mServiceBean.getValue();
            HomePageItemBean homePageItemBean = value.get(position - 1);
            ((TextViewHolder) holder).title.setText(homePageItemBean.name);
            PictureUtils.loadCircleCornerIntoView(((TextViewHolder) holder).itemView.getContext(), homePageItemBean.getImageUrl(), ((TextViewHolder) holder).icon, 1, R.drawable.square_icon_default);
            ((TextViewHolder) holder).itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    String activityType = "首页_" + mServiceBean.getModuleTitle();
                    // indexOf matches by equals, so with equal entries it reports the first
                    // match's index rather than this row's position minus one.
                    int index = value.indexOf(homePageItemBean);
                    JumpHelper.setICityBean2Jump(activityType, homePageItemBean, mServiceBean.getModuleType(), index);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header: three entries give four rows. A null module, null
        // list or empty list gives zero, so the header never appears on its own.
        return mServiceBean == null || mServiceBean.getValue() == null || mServiceBean.getValue().isEmpty() ? 0 : mServiceBean.getValue().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount's emptiness test; position 0 is the header (1) and every later
        // position is an entry row (2).
        return mServiceBean == null || mServiceBean.getValue() == null || mServiceBean.getValue().isEmpty() ? 0 : position == 0 ? 1 : 2;
    }

    /**
     * Only stores the reference; nothing here notifies the RecyclerView of the change.
     */
    public void setList(ServiceBean.ServiceBeanDetail serviceBeans) {
        mServiceBean = serviceBeans;
    }

    /**
     * Placeholder for type 0; binding leaves it untouched.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        private ImageView icon;

        TextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_recommend_title);
            // The row icon is the view with the layout's bg id.
            icon = itemView.findViewById(R.id.bg);
        }
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;
        private ImageView bg;

        CardViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_recommend_title);
            subTitle = itemView.findViewById(R.id.sub_title);
            bg = itemView.findViewById(R.id.bg);
        }
    }
}
