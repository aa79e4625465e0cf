/*
 * Shows saved search terms as a list whose last row is a footer. Tapping a term hands its text to
 * an OnClickListener, and tapping the footer deletes stored history and then reports
 * onEmptyHistory. setData swaps in the list and redraws. getItemCount decides how many terms fit
 * before the footer, and getItemViewType marks only the final position as the footer, so
 * onCreateViewHolder and onBindViewHolder pick the matching holder.
 */
package com.caldanor.icity.search.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.search.R;

import java.util.ArrayList;
import java.util.List;

public class HzSearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SearchHistoryAdapter";
    /**
     * Starts empty so the adapter reports zero rows before setData; setData then stores the
     * caller's list object itself in place of this one.
     */
    private List<String> searchList = new ArrayList<>();
    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is a history term and type 2 the footer, the two values getItemViewType returns.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
            return new MyViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_show_item_history, parent, false);
            return new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).content.setText(searchList.get(position));
            ((MyViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the list at the bound position when tapped, so the text passed on is
                    // whatever sits at that index at click time.
                    mOnClickListener.onClick(searchList.get(position));
                }
            });
        } else if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored history under the "home" key is removed before the listener is told,
                    // so the listener runs after the deletion call has returned.
                    ICityDbOperate.getInstance().deleteData("home");
                    if (mOnClickListener != null) {
                        mOnClickListener.onEmptyHistory();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last counted row is the footer; e.g. with 4 terms getItemCount is 5, so
        // position 4 gets type 2 and positions 0 to 3 get type 1.
        if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // No footer is shown for a null or empty list. Up to 10 terms show all of them plus the
        // footer; from 11 terms on the count stays 11, so 15 terms show the first 10 and put the
        // footer at position 10.
        if (searchList == null || searchList.isEmpty()) {
            return 0;
        } else if (searchList.size() < 11) {
            return searchList.size() + 1;
        } else {
            return 11;
        }
    }

    public void setData(List<String> searchList) {
        this.searchList = searchList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.history_item_name);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView showAll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            showAll = itemView.findViewById(R.id.history_item_show);
        }
    }

    public interface OnClickListener {
        void onClick(String text);

        void onEmptyHistory();
    }
}
