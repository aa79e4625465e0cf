/*
 * Lists bank cards as rows with icon, bank name, card number in parentheses and a check mark, and
 * reports a tapped card to a listener. setmData replaces the rows and stores the selected card id.
 * onBindViewHolder shows the check on the row whose card id matches that id, or on the first row
 * when no id is given. Taps do not move the check here; the caller has to call setmData again with
 * the new id.
 */
package com.caldanor.icity.buscode.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BankCardBean> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Selected card id, compared as text with each bean's card id; empty or null means the first
     * row is shown as checked.
     */
    private String mCardId;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public BankAdapter() {
        mData = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call; then redraws every row.
     */
    public void setmData(List<BankCardBean> data, String cardId) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mCardId = cardId;
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_item_bank, parent, false);
        return new BankCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against binding a position past the end of the list.
        if (position < mData.size()) {
            final BankCardBean publicBean = mData.get(position);
            if (holder instanceof BankCardsViewHolder) {
                // R.drawable.bus_bank_g is passed to the loader as the default image for the icon.
                PictureUtils.loadPictureIntoView(holder.itemView.getContext(), publicBean.getIconUrl(), ((BankCardsViewHolder) holder).mBankIcon, R.drawable.bus_bank_g);
                ((BankCardsViewHolder) holder).mBankName.setText(publicBean.getBankName());
                ((BankCardsViewHolder) holder).mBankNum.setText("(" + publicBean.getBankCard() + ")");
                if (!TextUtils.isEmpty(mCardId)) {
                    // The card id is concatenated onto "", so any type becomes text; for example
                    // an id of 42 becomes "42" and matches a stored id of "42".
                    if (TextUtils.equals("" + publicBean.getCardId(), mCardId)) {
                        ((BankCardsViewHolder) holder).mChecked.setVisibility(View.VISIBLE);
                    } else {
                        ((BankCardsViewHolder) holder).mChecked.setVisibility(View.GONE);
                    }
                }else {
                    // Both branches set the visibility explicitly because a recycled holder still
                    // carries the previous row's check state.
                    if (position==0){
                        ((BankCardsViewHolder) holder).mChecked.setVisibility(View.VISIBLE);
                    }else {
                        ((BankCardsViewHolder) holder).mChecked.setVisibility(View.GONE);
                    }
                }

                ((BankCardsViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Passes the bean captured at bind time, not one looked up at click
                            // time.
                            mOnItemClickListener.onItemClick(publicBean);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BankCardBean publicBean);
    }

    /**
     * Caches the row's child views so that binding does not search the layout again.
     */
    static class BankCardsViewHolder extends RecyclerView.ViewHolder {
        private ImageView mBankIcon;
        private TextView mBankName;
        private TextView mBankNum;
        private ImageView mChecked;

        public BankCardsViewHolder(@NonNull View itemView) {
            super(itemView);
            mBankIcon = itemView.findViewById(R.id.bank_icon);
            mBankName = itemView.findViewById(R.id.bank_name);
            mBankNum = itemView.findViewById(R.id.tv_card_number);
            mChecked = itemView.findViewById(R.id.check_icon);
        }
    }
}
