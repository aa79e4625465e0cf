/*
 * Lists service beans as rows with an icon, a title and a divider that is hidden on the last row.
 * Tapping a row passes the bean, the constructor's key and the position to JumpHelper. The list
 * comes either from setList, which only swaps the reference and sends no notification, or from
 * refreshView, which diffs the old list against the new one through ICityDiffCallBack and
 * dispatches only the changes.
 */
package com.caldanor.busi_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.ICityDiffCallBack;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<HomePageItemBean> mList;
    /**
     * Passed unchanged as the third argument of every jump made from this adapter.
     */
    private String countlyKey;

    public ItemAdapter(String countlyKey) {
        this.countlyKey = countlyKey;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_recommend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final HomePageItemBean bean = getItem(position);
            // For a null entry the recycled holder keeps its previous title, image and click
            // listener.
            if (null != bean) {
                ViewHolder itemHolder = (ViewHolder) holder;
                itemHolder.title.setText(bean.name);
                PictureUtils.loadPictureIntoView(itemHolder.icon.getContext(), bean.getImageUrl(), itemHolder.icon, R.drawable.square_icon_default);
                // A new listener is made on every bind so it captures this row's bean and
                // position; NoDoubleClickListener filters repeated taps.
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        JumpHelper.setICityBean2Jump("首页_cards", bean, countlyKey, position);
                    }
                });
            }

            // The divider shows on every row except the last, e.g. with 4 rows only position 3
            // hides it; both branches are needed because holders are recycled.
            if (position == getItemCount() - 1) {
                ((ViewHolder) holder).line.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).line.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Does not notify the adapter, so callers must trigger a redraw themselves or use refreshView.
     */
    public void setList(List<HomePageItemBean> list) {
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows, so no bind happens before data
        // arrives.
        if (null == mList || mList.isEmpty()) {
            return 0;
        }

        return mList.size();
    }

    public HomePageItemBean getItem(int position) {
        if (null != mList && !mList.isEmpty()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public View line;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_recommend_icon);
            title = itemView.findViewById(R.id.tv_recommend_name);
            line = itemView.findViewById(R.id.line);
        }
    }

    public void refreshView(List<HomePageItemBean> list) {
        // The diff is computed against the old list before mList is replaced; the false argument
        // turns off move detection, so reordered items show as removals and insertions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ICityDiffCallBack(mList, list), false);
        mList = list;
        diffResult.dispatchUpdatesTo(this);
    }
}
