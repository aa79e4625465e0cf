package com.caldanor.icity.feedback.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.model.FeedbackRecordBean;
import com.caldanor.icity.feedback.view.FeedbackDetailActivity;

import java.util.List;

/**
 * 反馈记录列表：标题、时间与处理状态，点击进入详情
 */
public class FeedbackRecordListAdapter extends RecyclerView.Adapter<FeedbackRecordListAdapter.RecordHolder> {
    private final Context context;
    private final List<FeedbackRecordBean.ResultBean> list;

    public FeedbackRecordListAdapter(Context context, List<FeedbackRecordBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.fb_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        FeedbackRecordBean.ResultBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.getCreateTime()));
        holder.state.setText("0".equals(bean.getState()) ? R.string.fb_state_processing : R.string.fb_state_replied);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, FeedbackDetailActivity.class);
            intent.putExtra("id", bean.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView state;

        RecordHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_fb_record_title);
            time = itemView.findViewById(R.id.tv_fb_record_time);
            state = itemView.findViewById(R.id.tv_fb_record_state);
        }
    }
}
