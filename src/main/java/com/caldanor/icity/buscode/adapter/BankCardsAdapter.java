/*
 * Lists bank cards mixed with title rows and an "add card" row, with each row's kind taken from
 * the bean's view type. notifyDataSetChanged(List) replaces the contents, and getItemViewType
 * reports each bean's type. onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder fills card rows with name, icon, masked number and card type. Only the add row
 * gets a click listener, and it reports OnItemClickListener.ADD_TYPE with its bean.
 * getItemByPosition lets callers fetch a real card while getting null for title and add rows.
 */
package com.caldanor.icity.buscode.adapter;

import android.content.Context;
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
import com.caldanor.icity.buscode.widght.BaseAdapter;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardsAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    private List<BankCardBean> mData;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Row kinds stored in each BankCardBean; onCreateViewHolder handles only these three values
     * and returns null for any other.
     */
    public static final int BANK_TYPE = 0;
    public static final int ADD_TYPE = 11;
    public static final int TITLE_TYPE = 22;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public BankCardsAdapter(Context context) {
        super(context);
        mData = new ArrayList<>();
    }


    /**
     * 根据position获取data
     */
    public BankCardBean getItemByPosition(int position) {
        // Returns null when there is no list, when the position is past the end, or when the row
        // is a title or add row, so callers only ever receive an actual card.
        if (mData == null) {
            return null;
        }
        if (position < mData.size()) {
            BankCardBean cardBean = mData.get(position);
            if (cardBean.getmViewType() == BANK_TYPE) {
                return cardBean;
            }

        }
        return null;
    }

    @Override
    public void notifyDataSetChanged(List<BankCardBean> data) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BANK_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_item_bank_card, parent, false);
            return new BankCardsAdapter.BankCardsViewHolder(view);
        } else if (viewType == ADD_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_item_add_bank_card, parent, false);
            return new BankCardsAdapter.AddBankViewHolder(view);
        } else if (viewType == TITLE_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_item_title_bank_card, parent, false);
            return new BankCardsAdapter.TitleViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips positions past the end of the list.
        if (position < mData.size()) {
            final BankCardBean publicBean = mData.get(position);
            if (holder instanceof BankCardsViewHolder) {
                ((BankCardsViewHolder) holder).mBankName.setText(publicBean.getBankName());
                PictureUtils.loadPictureIntoView(holder.itemView.getContext(), publicBean.getIconUrl(), ((BankCardsViewHolder) holder).mBankIcon, R.drawable.bus_bank_g);
                ((BankCardsViewHolder) holder).mBankNum.setText("**** **** **** " + publicBean.getBankCard());
                // An empty or missing card type falls back to the bus_bankCard_three string
                // resource.
                if (TextUtils.isEmpty(publicBean.getCardType())) {
                    ((BankCardsViewHolder) holder).mBankType.setText(R.string.bus_bankCard_three);
                } else {
                    ((BankCardsViewHolder) holder).mBankType.setText(publicBean.getCardType());
                }
            } else if (holder instanceof TitleViewHolder) {

            } else if (holder instanceof AddBankViewHolder) {
                ((AddBankViewHolder) holder).mAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(OnItemClickListener.ADD_TYPE, publicBean);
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

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean, so the order of the list decides where
        // titles, cards and the add row appear.
        if (mData != null && mData.size() > position) {
            return mData.get(position).getmViewType();
        }
        return super.getItemViewType(position);
    }

    /**
     * The int argument tells the receiver which action happened; this adapter only passes
     * ADD_TYPE.
     */
    public interface OnItemClickListener {
        int ADD_TYPE = 110;
        int DELETE_TYPE = 120;

        void onItemClick(int type, BankCardBean publicBean);
    }

    static class BankCardsViewHolder extends RecyclerView.ViewHolder {
        private ImageView mBankIcon;
        private TextView mBankName;
        private TextView mBankType;
        private TextView mBankNum;

        public BankCardsViewHolder(@NonNull View itemView) {
            super(itemView);
            mBankIcon = itemView.findViewById(R.id.bank_icon);
            mBankName = itemView.findViewById(R.id.bank_name);
            mBankNum = itemView.findViewById(R.id.tv_card_number);
            mBankType = itemView.findViewById(R.id.bank_type);
        }
    }

    static class AddBankViewHolder extends RecyclerView.ViewHolder {
        private TextView mAdd;

        public AddBankViewHolder(@NonNull View itemView) {
            super(itemView);
            mAdd = itemView.findViewById(R.id.add_bank_cards);
        }
    }

    /**
     * Holds no views because nothing in the title row is bound.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
