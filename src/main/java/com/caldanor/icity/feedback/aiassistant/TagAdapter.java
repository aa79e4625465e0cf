package com.caldanor.icity.feedback.aiassistant;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框上方的标签，点击交给 TagClickListener
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {
    public interface TagClickListener {
        void onTagClick(JiNanAIAssistantResponseBean.Label label);
    }

    private final List<JiNanAIAssistantResponseBean.Label> mTags = new ArrayList<>();
    private TagClickListener mTagClickListener;

    public void setmTagClickListener(TagClickListener listener) {
        mTagClickListener = listener;
    }

    /** 新的标签替换旧的；没有标签时保留原来的 */
    public void setmTags(List<JiNanAIAssistantResponseBean.Label> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        mTags.clear();
        mTags.addAll(tags);
        notifyDataSetChanged();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_item_ai_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        JiNanAIAssistantResponseBean.Label label = mTags.get(position);
        holder.text.setText(label.getLabel());
        holder.text.setOnClickListener(v -> {
            if (mTagClickListener != null) mTagClickListener.onTagClick(label);
        });
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TagHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
