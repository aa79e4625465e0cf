/*
 * Shows FuncItemBean entries as rows with an icon, a name and a divider, and passes a tapped row's
 * bean and position to a NumHomeItemClickListener. The list mList, the recyclerView field and
 * getItem come from BaseHomeListAdapter, whose itemClick and bindView hooks are overridden here.
 * Apart from the listener type, the code matches MyGridAdapter.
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

public class NumHomeAdapter extends BaseHomeListAdapter<FuncItemBean, NumHomeAdapter.ViewHolder, NumHomeAdapter.NumHomeItemClickListener> {
    /**
     * 构造方法
     *
     * @param recyclerView
     */
    public NumHomeAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void itemClick(NumHomeItemClickListener numHomeItemClickListener, int position) {
        // position must index into mList, or get throws IndexOutOfBoundsException.
        numHomeItemClickListener.onNumHomeItemClickListener(mList.get(position), position);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, int position) {
        FuncItemBean bean = getItem(position);
        PictureUtils.loadPictureIntoView(recyclerView.getContext(), bean.getImageUrl(), viewHolder.icon);
        viewHolder.title.setText(bean.name);

        // The last row hides its divider and every other row shows it. With 3 items only position
        // 2 is GONE. Setting VISIBLE explicitly resets recycled holders that were last bound as
        // the final row.
        if (position == mList.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the row and parent only provides the
        // layout params.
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

    public interface NumHomeItemClickListener {
        void onNumHomeItemClickListener(FuncItemBean info, int position);
    }
}
