/*
 * Shows at most five suggestion strings in a pop-up list and reports the tapped row's position to
 * a popItemClickListener. The caller maps that position back to its own list. setData replaces the
 * list and redraws.
 */
package com.caldanor.icity.search.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.search.R;

import java.util.ArrayList;
import java.util.List;

public class HzSearchPopitemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HzSearchPopitemAdapter";
    private List<String> searchList = new ArrayList<>();
    /**
     * Optional; taps are ignored while it is null.
     */
    private popItemClickListener onPopItemClickListener;

    public void setOnPopItemClickListener(popItemClickListener onPopItemClickListener) {
        this.onPopItemClickListener = onPopItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.search_pop_item_text, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).content.setText(searchList.get(position));
            ((ItemViewHolder) holder).content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onPopItemClickListener!=null){
                        // Passes the bound position rather than the text, so the receiver must
                        // index into the same list it gave setData.
                        onPopItemClickListener.onPopItemClickListener(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at five: 3 strings give 3 rows, while 8 give 5 and the last 3 are never
        // bound. The list must be non-null, since size is read without a check.
        if (searchList.size() <= 5) {
            return searchList.size();
        } else {
            return 5;
        }
    }


    public void setData(List<String> searchList) {
        this.searchList = searchList;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_search_text);
        }
    }

    public interface popItemClickListener {
        void onPopItemClickListener(int position);
    }
}
