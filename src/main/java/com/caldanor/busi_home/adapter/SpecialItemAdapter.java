/*
 * Renders up to four home-page modules from a list. The first two positions use a wide card that
 * shows a module header plus up to two of its entries, and positions 2 and 3 use half-width cards
 * that show only the header. Each bind colors the text from the module's title color, sizes the
 * image from the screen width, and wires a more control that stores the module in
 * TSGroupMoreActivity's static list field and then starts that activity with the title as an
 * extra. Entry taps go to JumpHelper with the entry, the module type and the entry's index.
 */
package com.caldanor.busi_home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.caldanor.busi_home.TSGroupMoreActivity;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, but setList can replace it with any list, including null; the count and type
     * methods check for null.
     */
    protected List<ServiceBean.ServiceBeanDetail> mServiceBean = new ArrayList<>();
    /**
     * Used only to build and start the TSGroupMoreActivity Intent from the more controls.
     */
    private Context context;

    public SpecialItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 is the wide card used at positions 0 and 1, type 2 the half-width card for later
        // positions, and anything else an empty layout.
        if (viewType == 1) {
            viewHolder = new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_special_item_ts, parent, false));
        } else if (viewType == 2) {
            viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_special_item_card, parent, false));
        } else {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_empty_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the holder type is checked, so even the placeholder path indexes into the
        // list; positions stay below getItemCount's cap of four.
        ServiceBean.ServiceBeanDetail serviceBeanDetail = mServiceBean.get(position);
        if (holder instanceof ViewHolder) {

        } else if (holder instanceof CardViewHolder) {
            ViewGroup.LayoutParams layoutParams = ((CardViewHolder) holder).bg.getLayoutParams();
            //减去左右间距
            layoutParams.width = DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 45);
            // Example: a 1080 px screen where 45 dp is 135 px gives width 945 and height
            // 945*226/654 = 326 after integer division.
            layoutParams.height = layoutParams.width * 226 / 654;
            ((CardViewHolder) holder).bg.setLayoutParams(layoutParams);
            String moduleTitleColor = serviceBeanDetail.getModuleTitleColor();
            if (!TextUtils.isEmpty(moduleTitleColor)) {
                // The subtitle gets D9 as alpha over the last six hex digits of the title color,
                // e.g. "#FF00AA11" becomes "#D900AA11". A value that does not split into exactly
                // two parts leaves the subtitle color unchanged.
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
                // The same full color is applied to the title, the all label and the arrow tint,
                // so the whole header shares one color.
                int titleColor = Color.parseColor(moduleTitleColor);
                ((CardViewHolder) holder).title.setTextColor(titleColor);
                ((CardViewHolder) holder).all.setTextColor(titleColor);
                ((CardViewHolder) holder).arrow.setImageTintList(ColorStateList.valueOf(titleColor));
            }

            // These cards load getModuleImgUrl and pass no default drawable, unlike the group
            // adapter's header.
            PictureUtils.loadTopCircleCornerIntoView(((CardViewHolder) holder).itemView.getContext(), serviceBeanDetail.getModuleImgUrl(), ((CardViewHolder) holder).bg, 12);
            ((CardViewHolder) holder).title.setText(serviceBeanDetail.getModuleTitle());
            ((CardViewHolder) holder).subTitle.setText(serviceBeanDetail.getModuleSubtitle());
            ((CardViewHolder) holder).more.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The module object is passed through the static field rather than the Intent;
                    // it is assigned before startActivity, so the field already holds this module
                    // when the launch begins.
                    Intent intent = new Intent(context, TSGroupMoreActivity.class);
                    intent.putExtra("title", serviceBeanDetail.getModuleTitle());
                    TSGroupMoreActivity.list = serviceBeanDetail;
                    context.startActivity(intent);
                }
            });
            // A card binds at most the first two entries; any further entries are not shown on
            // this card.
            List<HomePageItemBean> value = serviceBeanDetail.getValue();
            ((CardViewHolder) holder).title_item1.setText(null);
            ((CardViewHolder) holder).item1.setOnClickListener(null);
            ((CardViewHolder) holder).title_item2.setText(null);
            ((CardViewHolder) holder).item2.setOnClickListener(null);
            if (value != null && !value.isEmpty()) {
                // With a single entry only the first slot is bound; the second slot's text and
                // click listener stay cleared.
                if (value.size() == 1) {
                    HomePageItemBean homePageItemBean = value.get(0);
                    ((CardViewHolder) holder).title_item1.setText((homePageItemBean.name));
                    ((CardViewHolder) holder).item1.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            String activityType = "首页_" + serviceBeanDetail.getModuleTitle();
                            // indexOf matches by equals, so with duplicate entries the first
                            // matching index is reported.
                            int index = value.indexOf(homePageItemBean);
                            JumpHelper.setICityBean2Jump(activityType, homePageItemBean, serviceBeanDetail.getModuleType(), index);
                        }
                    });
                } else {
                    HomePageItemBean homePageItemBean = value.get(0);
                    ((CardViewHolder) holder).title_item1.setText((homePageItemBean.name));
                    ((CardViewHolder) holder).item1.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            String activityType = "首页_" + serviceBeanDetail.getModuleTitle();
                            int index = value.indexOf(homePageItemBean);
                            JumpHelper.setICityBean2Jump(activityType, homePageItemBean, serviceBeanDetail.getModuleType(), index);
                        }
                    });
                    // Index 1 exists because this branch runs only when the list holds at least
                    // two entries.
                    HomePageItemBean homePageItemBean1 = value.get(1);
                    ((CardViewHolder) holder).title_item2.setText((homePageItemBean1.name));
                    ((CardViewHolder) holder).item2.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            String activityType = "首页_" + serviceBeanDetail.getModuleTitle();
                            int index = value.indexOf(homePageItemBean1);
                            JumpHelper.setICityBean2Jump(activityType, homePageItemBean1, serviceBeanDetail.getModuleType(), index);
                        }
                    });
                }
            }
        } else if (holder instanceof ItemViewHolder) {
            ViewGroup.LayoutParams layoutParams = ((ItemViewHolder) holder).bg.getLayoutParams();
            //减去左右间距
            layoutParams.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 48)) / 2;
            layoutParams.height = layoutParams.width * 266 / 318;
            ((ItemViewHolder) holder).bg.setLayoutParams(layoutParams);
            String moduleTitleColor = serviceBeanDetail.getModuleTitleColor();
            if (!TextUtils.isEmpty(moduleTitleColor)) {
                String[] split = moduleTitleColor.split("#");
                if (split.length == 2) {
                    String moduleTitleColorF = split[1];
                    if (moduleTitleColorF.length() > 6) {
                        String substring = moduleTitleColorF.substring(moduleTitleColorF.length() - 6, moduleTitleColorF.length());
                        ((ItemViewHolder) holder).subTitle.setTextColor(Color.parseColor("#D9" + substring));
                    } else {
                        ((ItemViewHolder) holder).subTitle.setTextColor(Color.parseColor("#D9" + moduleTitleColorF));
                    }
                }
                int titleColor = Color.parseColor(moduleTitleColor);
                ((ItemViewHolder) holder).title.setTextColor(titleColor);
                ((ItemViewHolder) holder).all.setTextColor(titleColor);
                ((ItemViewHolder) holder).arrow.setImageTintList(ColorStateList.valueOf(titleColor));
            }
            PictureUtils.loadTopCircleCornerIntoView(((ItemViewHolder) holder).itemView.getContext(), serviceBeanDetail.getModuleImgUrl(), ((ItemViewHolder) holder).bg, 12);
            ((ItemViewHolder) holder).title.setText(serviceBeanDetail.getModuleTitle());
            ((ItemViewHolder) holder).subTitle.setText(serviceBeanDetail.getModuleSubtitle());

            ((ItemViewHolder) holder).more.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(context, TSGroupMoreActivity.class);
                    intent.putExtra("title", serviceBeanDetail.getModuleTitle());
                    TSGroupMoreActivity.list = serviceBeanDetail;
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Shows at most four modules: six modules give four rows, two give two, and a null or
        // empty list gives zero.
        return mServiceBean == null || mServiceBean.size() == 0 ? 0 : Math.min(mServiceBean.size(), 4);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 map to type 1 and positions 2 and 3 to type 2. The 0 result applies
        // only to an empty list, where the count is already zero.
        return mServiceBean == null || mServiceBean.isEmpty() ? 0 : position != 0 && position != 1 ? 2 : 1;
    }

    /**
     * Stores the caller's list reference without copying it and without notifying, so later
     * changes to that list show up on the next count or bind.
     */
    public void setList(List<ServiceBean.ServiceBeanDetail> serviceBeans) {
        mServiceBean = serviceBeans;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wide card: the module header plus two entry slots, each with a title text and a clickable
     * container.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        private View more;
        public TextView all;
        private ImageView arrow;
        private ImageView bg;
        public TextView subTitle;
        public TextView title_item1;
        public TextView title_item2;
        private View item1;
        private View item2;

        CardViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_recommend_title);
            title_item2 = itemView.findViewById(R.id.title_item2);
            title_item1 = itemView.findViewById(R.id.title_item1);
            subTitle = itemView.findViewById(R.id.sub_title);
            bg = itemView.findViewById(R.id.bg);
            more = itemView.findViewById(R.id.home_recommend_click);
            all = itemView.findViewById(R.id.tv_all);
            arrow = itemView.findViewById(R.id.arrow_icon);
            item1 = itemView.findViewById(R.id.item1);
            item2 = itemView.findViewById(R.id.item2);

        }
    }

    /**
     * Half-width card: header fields only, with no entry slots.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        private View more;
        public TextView all;
        private ImageView arrow;
        private ImageView bg;
        public TextView subTitle;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_recommend_title);
            subTitle = itemView.findViewById(R.id.sub_title);
            bg = itemView.findViewById(R.id.bg);
            more = itemView.findViewById(R.id.home_recommend_click);
            all = itemView.findViewById(R.id.tv_all);
            arrow = itemView.findViewById(R.id.arrow_icon);
        }
    }
}
