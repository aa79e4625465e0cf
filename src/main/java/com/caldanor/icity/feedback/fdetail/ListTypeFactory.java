package com.caldanor.icity.feedback.fdetail;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldanor.icity.feedback.R;

/**
 * 反馈详情各行的布局与 ViewHolder
 */
public class ListTypeFactory {

    public int type(DetailItemBean bean) {
        return R.layout.fb_detail_item;
    }

    public int type(DetailAppendBean bean) {
        return R.layout.fb_detail_append;
    }

    public BaseViewHolder createViewHolder(int type, View itemView) {
        if (type == R.layout.fb_detail_append) {
            return new AppendViewHolder(itemView);
        }
        return new ItemViewHolder(itemView);
    }

    static class ItemViewHolder extends BaseViewHolder {
        private final TextView role;
        private final TextView content;
        private final TextView time;

        ItemViewHolder(View itemView) {
            super(itemView);
            role = itemView.findViewById(R.id.tv_fb_detail_role);
            content = itemView.findViewById(R.id.tv_fb_detail_content);
            time = itemView.findViewById(R.id.tv_fb_detail_time);
        }

        @Override
        public void bind(Visitable visitable) {
            DetailItemBean bean = (DetailItemBean) visitable;
            role.setText(bean.isReply ? R.string.fb_detail_reply : R.string.fb_detail_ask);
            content.setText(bean.content);
            time.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.createTime));
        }
    }

    /**
     * 点“补充反馈”：详情页收到广播后打开填写页
     */
    static class AppendViewHolder extends BaseViewHolder {
        AppendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Visitable visitable) {
            DetailAppendBean bean = (DetailAppendBean) visitable;
            itemView.findViewById(R.id.tv_fb_detail_append).setOnClickListener(v -> {
                Intent intent = new Intent("feedback_detail_action");
                intent.putExtra("id", bean.id);
                intent.putExtra("applyId", bean.applyId);
                intent.putExtra("title", bean.title);
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
            });
        }
    }
}
