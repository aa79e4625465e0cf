/*
 * Shows the comments on a notice as list rows built from the item_list_notice_comment layout, one
 * row per NoticeComment. The base adapter inflates each row and gets its holder from
 * createViewHolder. It then calls bindView to fill in the author, the comment text and the time.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.common.adapter.CommonListViewAdapter;

import java.util.Date;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.message.http.dto.NoticeComment;

public class NoticeCommentListAdapter extends CommonListViewAdapter<NoticeComment, NoticeCommentListAdapter.ViewHolder>{

    public NoticeCommentListAdapter(Context context) {
        super(context, R.layout.item_list_notice_comment, null);
    }

    @Override protected ViewHolder createViewHolder(View layout) {
        return new ViewHolder(layout);
    }

    @Override protected void bindView(Context context, ViewHolder viewHolder, int position, NoticeComment data) {
        // The name comes from the local contact directory when the member id is found there.
        // Otherwise the name carried in the comment itself is used.
        OrgMember orgMember = ContactManager.getInstance(context).getOrgMemberById(data.getMemId());
        viewHolder.tvUserName.setText(orgMember != null ? orgMember.getMemName() : data.getMemName());

        viewHolder.tvComment.setText(data.getContent());

        // createTime is read as milliseconds since the epoch, which is what the Date(long)
        // constructor expects.
        viewHolder.tvTime.setText(DateUtils.formatDetail2(new Date(data.getCreateTime())));
    }

    /**
     * Finds the three text views once per row layout, so bindView never has to search the view
     * tree.
     */
    protected static class ViewHolder extends CommonListViewAdapter.CommonListViewHolder {

        private TextView tvUserName;
        private TextView tvComment;
        private TextView tvTime;

        public ViewHolder(View layout) {
            super(layout);

            tvUserName = layout.findViewById(R.id.tv_user_name);
            tvComment = layout.findViewById(R.id.tv_comment);
            tvTime = layout.findViewById(R.id.tv_comment_time);
        }
    }
}
