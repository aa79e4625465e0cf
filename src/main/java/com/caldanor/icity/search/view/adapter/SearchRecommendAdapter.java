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

/**
 * Recommended search words; tapping one hands the word to the listener.
 */
public class SearchRecommendAdapter extends RecyclerView.Adapter<SearchRecommendAdapter.WordViewHolder> {
    private List<String> mWords = new ArrayList<>();
    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setData(List<String> words) {
        mWords = words == null ? new ArrayList<>() : words;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_pop_item_text, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WordViewHolder holder, int position) {
        String word = mWords.get(position);
        holder.content.setText(word);
        holder.itemView.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(word);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWords.size();
    }

    public interface OnClickListener {
        void onClick(String word);
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        WordViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_search_text);
        }
    }
}
