/*
 * Shows FuncItemBean entries as rows with an icon, a name and a divider, and passes a tapped row's
 * bean and position to a MyGridItemClickListener. The list mList, the recyclerView field and
 * getItem come from BaseHomeListAdapter, whose itemClick and bindView hooks are overridden here.
 * It matches NumHomeAdapter except for the listener type.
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

public class MyGridAdapter extends BaseHomeListAdapter<FuncItemBean, MyGridAdapter.ViewHolder, MyGridAdapter.MyGridItemClickListener> {
    /**
     * 构造方法
     *
     * @param recyclerView
     */
    public MyGridAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void itemClick(MyGridItemClickListener mineGridItemClickListener, int position) {
        // position must index into mList, or get throws IndexOutOfBoundsException.
        mineGridItemClickListener.onMyGridItemClickListener(mList.get(position), position);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, int position) {
        FuncItemBean bean = getItem(position);
        // The icon loads from the bean's image URL using the RecyclerView's context.
        PictureUtils.loadPictureIntoView(recyclerView.getContext(), bean.getImageUrl(), viewHolder.icon);
        viewHolder.title.setText(bean.name);

        // Only the last row hides its divider. With 4 items, position 3 gets GONE and positions 0
        // to 2 get VISIBLE. The else branch is needed because a recycled holder may still carry
        // GONE from an earlier last-row bind.
        if (position == mList.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as NumHomeAdapter, so both share the icon, name and divider
        // ids.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_fg_list_item, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon, divider;
        public TextView title;

        ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.user_center_ic_fund);
            title = v.findViewById(R.id.tv_app_name);
            divider = v.findViewById(R.id.img_divider);
        }
    }

    public interface MyGridItemClickListener {
        void onMyGridItemClickListener(FuncItemBean info, int position);
    }
}
