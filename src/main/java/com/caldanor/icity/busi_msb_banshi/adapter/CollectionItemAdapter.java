/*
 * Shows ServiceBean.SquareItemBean entries as rows with a name, a divider and one action icon, in
 * one of two modes chosen at construction. In collect mode the list is the collection itself: rows
 * can be dragged to reorder, and tapping a collected row removes it. In the other mode uncollected
 * rows show an add icon, and tapping one marks it collected. Every change is reported through
 * RemoveFromCollectionListener, which also decides through canAdd whether an addition may go
 * ahead. Without a listener, taps do nothing.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.move.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

/**
 * note 我的收藏Adapter
 */
public class CollectionItemAdapter extends RecyclerView.Adapter<CollectionItemAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Held by reference and edited in place by removal and reordering, so the list the caller
     * passed in changes too.
     */
    private List<ServiceBean.SquareItemBean> mData;
    private RemoveFromCollectionListener removeFromCollectionListener;
    /**
     * Fixed in the constructor: true enables dragging and removal, false enables adding.
     */
    private boolean mIsCollect;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drags are ignored outside collect mode, and also when either end is the index just past
        // the data, mData.size().
        if (mIsCollect && fromPosition != mData.size() && toPosition != mData.size()) {
            // Adjacent swaps carry the item to its target while shifting the rest by one. For
            // example, moving 0 to 2 in [A, B, C] gives [B, A, C] and then [B, C, A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mData, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mData, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            if (removeFromCollectionListener != null) {
                // The listener receives the whole reordered list after every move.
                removeFromCollectionListener.onItemMove(mData);
            }
        }
    }

    public interface RemoveFromCollectionListener {
        /**
         * Called with true for an addition and false for a removal, together with the item.
         */
        void collectionApps(boolean isAddOrRemove, ServiceBean.SquareItemBean item);

        void onItemMove(List<ServiceBean.SquareItemBean> mData);

        /**
         * Asked before an uncollected item is added; false cancels the tap with nothing changed.
         */
        boolean canAdd();
    }

    public void setRemoveFromCollectionListener(RemoveFromCollectionListener removeFromCollectionListener) {
        this.removeFromCollectionListener = removeFromCollectionListener;
    }

    public CollectionItemAdapter(List<ServiceBean.SquareItemBean> data, boolean isCollect) {
        mData = data;
        mIsCollect = isCollect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.msb_business_collect_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CollectionItemAdapter.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            final ServiceBean.SquareItemBean squareItemBean = mData.get(position);
            viewHolder.name.setText(squareItemBean.name);
            // The last row hides its divider.
            if (position == mData.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            // The icon's tag decides what a tap does, and only "1" acts. In add mode a collected
            // row is tagged "2" with the check icon, so tapping it does nothing, while an
            // uncollected row is tagged "1" with the add icon.
            if (!mIsCollect) {
                if (TextUtils.equals("1", squareItemBean.isCollection)) {
                    viewHolder.delete.setTag("2");
                    viewHolder.delete.setImageResource(R.drawable.msb_business_app_check);

                } else {
                    viewHolder.delete.setTag("1");
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    viewHolder.delete.setImageResource(R.drawable.msb_business_app_add);

                }
            } else {
                // In collect mode every row is tagged "1", so every tap acts; collected rows show
                // the ok icon.
                viewHolder.delete.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", squareItemBean.isCollection)) {
                    viewHolder.delete.setImageResource(R.drawable.msb_business_app_ok);
                }
                viewHolder.delete.setTag("1");
            }
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof String && TextUtils.equals((String) tag, "1")) {
                        if (removeFromCollectionListener != null) {
                            boolean isCollection = TextUtils.equals("1", squareItemBean.isCollection);
                            if (isCollection) {
                                if (mIsCollect) {
                                    mData.remove(squareItemBean);
                                    // The whole list is refreshed because the removal shifts every
                                    // later row.
                                    notifyDataSetChanged();
                                }

                            } else {
                                if (!removeFromCollectionListener.canAdd()) {
                                    return;
                                } else {
                                    if (!mIsCollect) {
                                        squareItemBean.isCollection = "1";
                                        // Uses the position captured when this row was bound.
                                        notifyItemChanged(position);
                                    }

                                }
                            }
                            // Reached after a removal or an allowed addition. !isCollection is
                            // true when the item was not collected before the tap.
                            removeFromCollectionListener.collectionApps(!isCollection, squareItemBean);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return (mData != null && !mData.isEmpty()) ? mData.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        View line;
        ImageView delete;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.title_item);
            line = view.findViewById(R.id.line);
            delete = view.findViewById(R.id.delete_icon);
        }
    }
}
