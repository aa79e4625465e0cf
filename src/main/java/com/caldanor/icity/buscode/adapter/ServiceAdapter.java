/*
 * Displays a grid or list of service tiles built from CodeItemBean.ItemBean entries and turns a
 * tap on a tile into a navigation request. setData replaces the whole backing list and refreshes
 * the view. Each bound row shows the item's title and loads its image, and its click listener
 * calls setICityBean2Jump. That method copies the item and its detail into an IcityBean and passes
 * it to ClickHelperUtil.doJump. No more than eight tiles are ever shown, however many items are
 * supplied.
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
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount and onBindViewHolder work before setData is first
     * called.
     */
    private List<CodeItemBean.ItemBean> mData = new ArrayList();

    /**
     * Clears and refills the existing list rather than keeping the caller's reference, so later
     * changes to the caller's list do not reach the adapter; list must be non-null, since
     * ArrayList.addAll throws on null.
     */
    public void setData(List<CodeItemBean.ItemBean> list) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_service_item, parent, false);
        return new BankCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Drops positions past the end of the list, which can only happen if a bind arrives for a
        // row whose data is gone.
        if (position >= mData.size()) return;
        CodeItemBean.ItemBean itemBean = mData.get(position);
        if (holder instanceof BankCardsViewHolder) {
            BankCardsViewHolder bankCardsViewHolder = (BankCardsViewHolder) holder;
            bankCardsViewHolder.mBankName.setText(itemBean.title);
            // Shows R.drawable.icity_default as the placeholder image while the URL loads, or if
            // it fails.
            PictureUtils.loadPictureIntoView(holder.itemView.getContext(), itemBean.imageUrl, bankCardsViewHolder.mBankIcon, R.drawable.icity_default);
            bankCardsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tile reports the same fixed from-page label and event type; only the
                    // item differs.
                    setICityBean2Jump("通达码",itemBean,"icon_box_new_type_click",
                            position);
                }
            });
        }
    }

    /**
     * Reads info.detail without a null check, so every item must carry a detail object. The name
     * is set only when the title is non-empty; appType is always "internal".
     */
    public void setICityBean2Jump(String fromPage,CodeItemBean.ItemBean info,String eventType, int position) {
        IcityBean bean = new IcityBean();
        bean.setType(info.type);
        bean.setCode(info.detail.code);
        bean.setGotoUrl(info.detail.gotoUrl);
        bean.setIsShare(info.detail.isShare);
        bean.setLevel(info.detail.level);

        if (!TextUtils.isEmpty(info.title)) {
            bean.setName(info.title);
        }
        bean.setDescription(info.detail.description);
        bean.setId(info.detail.id);
        bean.setImgUrl(info.imageUrl);
        bean.setSecurity(info.detail.security);
        bean.setFromPage(fromPage);
        bean.isSupportShortcut = info.detail.isSupportShortcut;
        bean.isShowTopTitle = info.detail.isShowTopTitle;
        bean.appType = "internal";
        bean.comment = info.comment;
        bean.levelJson = info.detail.levelJson;
        bean.hintJson = info.detail.hintJson;
        ClickHelperUtil.getInstance().doJump(bean, false);
    }


    @Override
    public int getItemCount() {
        // Caps the row count at eight: with 12 items, rows 0 to 7 are shown and items 8 to 11 are
        // never bound.
        return mData == null ? 0 : Math.min(mData.size(), 8);
    }

    /**
     * Holds the icon and name views, looked up once when the view is inflated and reused on every
     * bind.
     */
    static class BankCardsViewHolder extends RecyclerView.ViewHolder {
        private ImageView mBankIcon;
        private TextView mBankName;

        public BankCardsViewHolder(@NonNull View itemView) {
            super(itemView);
            mBankIcon = itemView.findViewById(R.id.bank_icon);
            mBankName = itemView.findViewById(R.id.bank_name);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(BankCardBean bean);
    }
}
