package com.caldanor.icity.feedback.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.feedback.R;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

/**
 * 反馈图片：已选的图片（可删），末尾一格“添加”（最多 4 张）
 */
public class FeedbackImageAdapter extends RecyclerView.Adapter<FeedbackImageAdapter.ImageHolder> {
    private static final int MAX = 4;

    public interface OnClickListener {
        void onAddClick();

        /**
         * @param position 要删的图片路径
         */
        void onDeleteClick(String position);
    }

    private final Context context;
    private final List<String> photos;
    private final boolean editable;
    private OnClickListener listener;

    public FeedbackImageAdapter(Context context, List<String> photos, boolean editable) {
        this.context = context;
        this.photos = photos;
        this.editable = editable;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private boolean showsAdd() {
        return editable && photos.size() < MAX;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.fb_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        if (position == photos.size()) {
            holder.image.setImageResource(R.drawable.fb_image_add);
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(v -> {
                if (listener != null) listener.onAddClick();
            });
            return;
        }
        String path = photos.get(position);
        PictureUtils.loadPictureIntoView(context, path, holder.image);
        holder.image.setOnClickListener(null);
        holder.delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(path);
        });
    }

    @Override
    public int getItemCount() {
        return photos.size() + (showsAdd() ? 1 : 0);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_fb_image);
            delete = itemView.findViewById(R.id.iv_fb_image_delete);
        }
    }
}
