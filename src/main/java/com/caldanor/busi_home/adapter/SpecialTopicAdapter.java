package com.caldanor.busi_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.callback.OnItemClickListener;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题服务列表：最多显示 4 条（图片、标题、说明），更多的由模块的“查看全部”打开
 */
public class SpecialTopicAdapter extends RecyclerView.Adapter<SpecialTopicAdapter.TopicHolder> {
    private static final int MAX_ITEM = 4;
    private final Context mContext;
    private final List<HomePageItemBean> itemList = new ArrayList<>();
    private OnItemClickListener listener;

    public SpecialTopicAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<HomePageItemBean> list) {
        itemList.clear();
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return Math.min(itemList.size(), MAX_ITEM);
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(mContext).inflate(R.layout.home_layout_special_topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        HomePageItemBean itemBean = itemList.get(position);
        holder.title.setText(itemBean.name);
        holder.desc.setText(itemBean.description);
        PictureUtils.loadPictureIntoView(mContext, itemBean.imageUrl, holder.image, R.drawable.icity_default);
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(itemBean);
                }
            }
        });
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView desc;

        TopicHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_special_topic);
            title = itemView.findViewById(R.id.tv_special_topic_title);
            desc = itemView.findViewById(R.id.tv_special_topic_desc);
        }
    }
}
