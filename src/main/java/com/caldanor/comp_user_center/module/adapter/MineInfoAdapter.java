/*
 * Shows a list of FuncItemBean entries as rows with an icon and a name, and passes a tapped row's
 * bean and position to a MineInfoItemClickListener. The list mList, the recyclerView field and
 * getItem come from BaseHomeListAdapter. This class overrides its itemClick and bindView hooks and
 * inflates the row layout.
 */
package com.caldanor.comp_user_center.module.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.BaseHomeListAdapter;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.icity.ib.util.PictureUtils;

public class MineInfoAdapter extends BaseHomeListAdapter<FuncItemBean, MineInfoAdapter.ViewHolder, MineInfoAdapter.MineInfoItemClickListener> {
    /**
     * 构造方法
     *
     * @param recyclerView
     */
    public MineInfoAdapter(RecyclerView recyclerView) {
        // The RecyclerView goes to the base class, and bindView later uses its context to load
        // icons.
        super(recyclerView);
    }

    @Override
    protected void itemClick(MineInfoItemClickListener mineInfoItemClickListener, int position) {
        // position must be a valid index into mList, or get throws IndexOutOfBoundsException.
        mineInfoItemClickListener.onMineInfoClickListener(mList.get(position), position);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, int position) {
        FuncItemBean bean = getItem(position);
        PictureUtils.loadPictureIntoView(recyclerView.getContext(), bean.getImageUrl(), viewHolder.icon);
        viewHolder.title.setText(bean.name);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the row itself while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_mine_info_item, parent, false));
    }

    /**
     * Looks up the row's views once per inflated row, so binding a recycled row needs no further
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.img_mine_info_icon);
            title = v.findViewById(R.id.tv_mine_info_name);
        }
    }

    public interface MineInfoItemClickListener {
        void onMineInfoClickListener(FuncItemBean info,int position);
    }
}
