/*
 * Shows code entries, each with an icon and a title, as selectable tabs, and marks the selected
 * one with larger text. The selected index lives in mPosition and starts at 0. A tap redraws the
 * old and new rows and reports the new index and bean to the listener. With FOUR_TYPE each item is
 * sized to the screen width divided by 4.5, so about four and a half items fit across.
 * getHealthPosition finds the last entry whose moduleType is "icon_box".
 */
package com.caldanor.icity.buscode.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class CodeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CodeItemBean> mData;
    /**
     * Values compared with mType; the no-argument constructor leaves mType at 0, which equals
     * MATCH_TYPE, so items keep their layout width.
     */
    public static int FOUR_TYPE = 1;
    public static int MATCH_TYPE = 0;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the selected item; setData does not reset it, so the same index stays selected
     * after new data arrives.
     */
    private int mPosition = 0;
    private int mType;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public CodeItemAdapter() {
        mData = new ArrayList<>();
    }

    public CodeItemAdapter(int type) {
        mType = type;
        mData = new ArrayList<>();
    }

    public void setData(List<CodeItemBean> data) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Copies the entries into the adapter's own list and redraws every row.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     */
    public List<CodeItemBean> getData() {
        // Returns the internal list itself, so changes made through it bypass the adapter's
        // notifications.
        return mData;
    }

    /**
     * 获取健康项的位置，不存在时返回-1
     */
    public int getHealthPosition() {
        int position = -1;
        // The loop keeps going after a match, so the last match wins; for example matches at 1 and
        // 3 give 3, and no match gives -1.
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals(mData.get(i).moduleType, "icon_box")) {
                position = i;
            }
        }
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_item_app, parent, false);
        return new BankCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mData.size()) {
            final CodeItemBean publicBean = mData.get(position);
            if (holder instanceof BankCardsViewHolder) {
                boolean isChecked = false;
                // Only the row at mPosition is treated as selected.
                if (mPosition == position) {
                    isChecked = true;
                }
                ((BankCardsViewHolder) holder).mName.setText(publicBean.moduleTitle);
                // Both branches load the same image; the only difference is the text size, 18sp
                // when selected and 14sp otherwise.
                if (isChecked) {
                    ((BankCardsViewHolder) holder).mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    PictureUtils.loadPictureIntoView(holder.itemView.getContext(), publicBean.moduleImgUrl, ((BankCardsViewHolder) holder).mIcon);
                } else {
                    ((BankCardsViewHolder) holder).mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    PictureUtils.loadPictureIntoView(holder.itemView.getContext(), publicBean.moduleImgUrl, ((BankCardsViewHolder) holder).mIcon);
                }

                ((BankCardsViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection moves only when a listener is set. The old row is invalidated
                        // before mPosition changes and the new one after, so both rebind with the
                        // right size. The index is read from the holder at click time because the
                        // bind-time position may have shifted.
                        if (mOnItemClickListener != null) {
                            notifyItemChanged(mPosition);
                            mPosition = ((BankCardsViewHolder) holder).getAdapterPosition();
                            notifyItemChanged(mPosition);
                            mOnItemClickListener.onItemClick(mPosition, publicBean);
                        }
                    }
                });
                if (mType == FOUR_TYPE) {
                    ViewGroup.LayoutParams layoutParams = ((BankCardsViewHolder) holder).itemView.getLayoutParams();
                    // For example a 1080 px wide screen gives 1080 / 4.5 = 240 px per item.
                    layoutParams.width = (int) (DeviceUtil.getDeviceScreenWidth(((BankCardsViewHolder) holder).itemView.getContext()) / 4.5);
                    ((BankCardsViewHolder) holder).itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    public interface OnItemClickListener {
        void onItemClick(int position, CodeItemBean publicBean);
    }

    static class BankCardsViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIcon;
        private TextView mName;

        public BankCardsViewHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.app_icon);
            mName = itemView.findViewById(R.id.app_name);
        }
    }

}
