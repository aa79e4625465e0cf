/*
 * Shows a list of module details as full-width banner rows, each with a colored title, a subtitle
 * and an image with rounded top corners. Tapping a row opens TSGroupMoreActivity for that module.
 * getItemViewType returns 1 for every row of a non-empty list, so onCreateViewHolder always builds
 * the banner holder in practice. setList replaces the list reference without notifying.
 */
package com.caldanor.busi_home.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 0 before setList. setList may replace it
     * with null, which getItemCount also treats as empty.
     */
    protected List<ServiceBean.ServiceBeanDetail> mServiceBean = new ArrayList<>();
    /**
     * Context used to start the detail activity when a row is clicked.
     */
    private Context context;

    public SpecialGroupAdapter(Context c) {
        this.context = c;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 1) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_image_special_group, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_empty_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ServiceBean.ServiceBeanDetail serviceBeanDetail = mServiceBean.get(position);
        if (holder instanceof ViewHolder) {
        } else if (holder instanceof CardViewHolder) {

            CardViewHolder viewHolder = (CardViewHolder) holder;
            // The banner spans the screen width less 24dp at a 702:160 ratio. For example, 1080px
            // at density 3 gives 1008px wide and 1008 * 160 / 702 = 229px high.
            ViewGroup.LayoutParams layoutParams = viewHolder.bg.getLayoutParams();
            layoutParams.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 24));
            layoutParams.height = layoutParams.width * 160 / 702;
            viewHolder.bg.setLayoutParams(layoutParams);
            String moduleTitleColor = serviceBeanDetail.getModuleTitleColor();
            if (!TextUtils.isEmpty(moduleTitleColor)) {
                // The subtitle reuses the title color's last six hex digits, with D9 in the alpha
                // position. "#FF112233" splits into "" and "FF112233", and its last six digits
                // give "#D9112233"; "#112233" gives the same. A string that does not split into
                // exactly two parts leaves the subtitle color unchanged.
                String[] split = moduleTitleColor.split("#");
                if (split.length == 2) {
                    String substring = split[1];
                    if (substring != null && substring.length() > 6) {
                        substring = substring.substring(substring.length() - 6, substring.length());
                        ((CardViewHolder) holder).subTitle.setTextColor(Color.parseColor("#D9" + substring));
                    } else {
                        String color = "#D9" + substring;
                        ((CardViewHolder) holder).subTitle.setTextColor(Color.parseColor(color));
                    }
                }
                // The title takes the configured color string unchanged.
                int color = Color.parseColor(moduleTitleColor);
                ((CardViewHolder) holder).title.setTextColor(color);
            }
            ((CardViewHolder) holder).title.setText(serviceBeanDetail.getModuleTitle());
            ((CardViewHolder) holder).subTitle.setText(serviceBeanDetail.getModuleSubtitle());
            // The banner image URL comes from the module's goto URL field, with the top corners
            // rounded by 12.
            PictureUtils.loadTopCircleCornerIntoView(((CardViewHolder) holder).itemView.getContext(), serviceBeanDetail.getModuleGotoUrl(), ((CardViewHolder) holder).bg, 12, R.drawable.home_icon_recoomend4);
            ((CardViewHolder) holder).itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Intent intent = new Intent(context, TSGroupMoreActivity.class);
                    intent.putExtra("title", serviceBeanDetail.getModuleTitle());
                    // The module detail is not put in the intent. It is stored in the static field
                    // TSGroupMoreActivity.list before the activity starts.
                    TSGroupMoreActivity.list = serviceBeanDetail;
                    context.startActivity(intent);
                }
            });

        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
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

    @Override
    public int getItemCount() {

        if (mServiceBean == null || mServiceBean.size() == 0) {

            return 0;

        } else {

            return mServiceBean.size();

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mServiceBean == null || mServiceBean.isEmpty()) {
            return 0;
        }
        return 1;

    }


    /**
     * Keeps the given list reference as is and does not notify. Call notifyDataSetChanged or
     * similar afterwards.
     */
    public void setList(List<ServiceBean.ServiceBeanDetail> serviceBeanList) {
        this.mServiceBean = serviceBeanList;
    }
}
