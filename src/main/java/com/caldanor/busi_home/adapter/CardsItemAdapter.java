/*
 * Shows HomePageItemBean entries as image cards sized from the screen width, each with a
 * top-rounded image and a tap callback. setList hands over the list, getItemViewType picks the
 * card layout whenever the list has items, and onBindViewHolder sizes each card, loads its image
 * and wires its click.
 */
package com.caldanor.busi_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.callback.OnItemClickListener;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class CardsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    protected List<HomePageItemBean> mServiceBean = new ArrayList<>();
    public CardsItemAdapter() {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the card layout; type 0 inflates home_layout_empty_item into a holder
        // that binds nothing.
        return viewType == 1?new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_item_card, parent, false)):new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_empty_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardViewHolder) {
            CardViewHolder reportHolder = (CardViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = reportHolder.image.getLayoutParams();
            // With 4 or more items each card is (screen width - 24 dp) / 3.6 wide; fewer items
            // split (screen width - 58 dp) into thirds. For a 1080 px screen where dpTopx gives 72
            // and 174, the widths are 1008 / 3.6 = 280 and 906 / 3 = 302.
            if(mServiceBean.size()>=4){
                layoutParams.width = (int) ((DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 24)) / 3.6);
            }else{
                layoutParams.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 58)) / 3;
            }
            // Height is 110% of the width, rounded down by integer division: 280 gives 308 and 302
            // gives 332.
            layoutParams.height = layoutParams.width * 11 / 10;
            reportHolder.image.setLayoutParams(layoutParams);
            HomePageItemBean item = mServiceBean.get(position);
            PictureUtils.loadTopCircleCornerIntoView(reportHolder.itemView.getContext(), item.getImageUrl(), reportHolder.image, 12, R.drawable.home_icon_recoomend4);
            // The item for this position is captured at bind time, and NoDoubleClickListener
            // decides when the tap reaches the listener.
            reportHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows.
        return mServiceBean == null || mServiceBean.size() == 0 ? 0 : mServiceBean.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 whenever the list has items; type 0 only comes back for an empty list, when
        // getItemCount is already 0.
        return mServiceBean == null || mServiceBean.isEmpty() ? 0 : 1;
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View endView;

        CardViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.card_icon);
            endView = view.findViewById(R.id.end_view);
        }
    }

    /**
     * Keeps the caller's list by reference and does not notify, so changes appear only after the
     * caller refreshes the adapter.
     */
    public void setList(List<HomePageItemBean> list) {
        mServiceBean =list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View view) {
            super(view);
        }
    }
}
