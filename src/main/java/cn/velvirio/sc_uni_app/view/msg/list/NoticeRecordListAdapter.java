/*
 * Lists notice records with title, read count, content, creator and creation time per row. Callers
 * push single changes through insertOrUpdateItem and removeNotice. Both edit the inherited items
 * list in place and then notify the list. getComparator supplies a newest-first order by creation
 * time.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.common.adapter.CommonListViewAdapter;

import java.util.Comparator;
import java.util.Date;

import velvirio.cn.message.model.Notice;

public class NoticeRecordListAdapter extends CommonListViewAdapter<Notice, NoticeRecordListAdapter.ViewHolder>{

    public NoticeRecordListAdapter(Context context) {
        super(context, R.layout.item_list_notice_record, null);
    }

    /**
     * Matches by id: a notice with the same id is replaced in place and the list is re-sorted,
     * otherwise the notice is inserted. The scan runs from the end, so insertIndex ends as the
     * smallest index whose item is no newer than the notice. For times 300, 200, 100 and a new
     * notice at 250, indexes 2 and then 1 qualify, giving 300, 250, 200, 100. If every item is
     * newer, insertIndex stays 0 and sortItems runs afterwards.
     */
    public void insertOrUpdateItem(Notice notice) {
        int insertIndex = 0;
        for (int i = items.size() - 1; i >= 0; --i) {
            Notice item = items.get(i);
            if (item.getId() == notice.getId()) {
                items.set(i, notice);
                sortItems();
                notifyDataSetChanged();
                return;
            } else {
                if (item.getCreateTime() <= notice.getCreateTime()) {
                    insertIndex = i;
                }
            }
        }
        // 没有找到这条数据，插入到列表中
        items.add(insertIndex, notice);
        notifyDataSetChanged();
        sortItems();
    }

    /**
     * Removes only the first match found scanning from the end; an unknown id leaves the list
     * unchanged and triggers no refresh.
     */
    public void removeNotice(long noticeId) {
        for (int i = items.size() - 1; i >= 0; --i) {
            Notice item = items.get(i);
            if (item.getId() == noticeId) {
                items.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected Comparator<Notice> getComparator() {
        return new Comparator<Notice>() {
            @Override
            public int compare(Notice o1, Notice o2) {
                // Returning the sign of the long difference avoids the overflow a cast to int
                // could cause on large gaps. A positive result when o2 is newer puts newer notices
                // first: with o1 at 100 and o2 at 300, 200 gives 1.
                long timeDiff = (o2.getCreateTime() - o1.getCreateTime());
                return (timeDiff == 0) ? 0 : ((timeDiff < 0) ? -1 : 1);
            }
        };
    }

    @Override protected ViewHolder createViewHolder(View layout) {
        return new ViewHolder(layout);
    }

    @Override protected void bindView(Context context, ViewHolder viewHolder, int i, Notice notice) {
        viewHolder.tvTitle.setText(notice.getTitle());
        viewHolder.tvReadTimes.setText(context.getString(R.string.notice_record_read_times, notice.getReadTimes()));
        viewHolder.tvContent.setText(notice.getContent());
        viewHolder.tvCreator.setText(notice.getCreatorName());
        viewHolder.tvCreateTime.setText(DateUtils.formatDetail2(new Date(notice.getCreateTime())));
    }

    protected static class ViewHolder extends CommonListViewAdapter.CommonListViewHolder {

        private TextView tvTitle;
        private TextView tvReadTimes;
        private TextView tvContent;
        private TextView tvCreator;
        private TextView tvCreateTime;

        public ViewHolder(View layout) {
            super(layout);

            tvTitle = layout.findViewById(R.id.tv_title);
            tvReadTimes = layout.findViewById(R.id.tv_read_times);
            tvContent = layout.findViewById(R.id.tv_content);
            tvCreator = layout.findViewById(R.id.tv_creator);
            tvCreateTime = layout.findViewById(R.id.tv_create_time);
        }
    }
}
