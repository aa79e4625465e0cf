/*
 * Stand-in for the linkage-recyclerview library's secondary adapter (library not served): the
 * grouped rows — headers, items (title over content) and a blank footer row (an item with no
 * title and no group) — each handed to the bind listeners after the default binding.
 */
package com.kunminx.linkage.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kunminx.linkage.LinkaedRecyclerView;
import com.kunminx.linkage.bean.BaseGroupedItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class LinkageSecondaryAdapter extends RecyclerView.Adapter<LinkageViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    private final List<BaseGroupedItem> items = new ArrayList<>();
    private boolean gridMode;
    private boolean headerMore;
    private LinkaedRecyclerView.OnSecondaryItemBindListener itemListener;
    private LinkaedRecyclerView.OnSecondaryItemBindListener headerListener;
    private LinkaedRecyclerView.OnSecondaryItemBindListener footerListener;

    public void setItems(List<? extends BaseGroupedItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setMode(boolean gridMode, boolean headerMore) {
        this.gridMode = gridMode;
        this.headerMore = headerMore;
        notifyDataSetChanged();
    }

    public void setListeners(LinkaedRecyclerView.OnSecondaryItemBindListener item, LinkaedRecyclerView.OnSecondaryItemBindListener header,
                             LinkaedRecyclerView.OnSecondaryItemBindListener footer) {
        itemListener = item;
        headerListener = header;
        footerListener = footer;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        BaseGroupedItem item = items.get(position);
        if (item.isHeader) return TYPE_HEADER;
        BaseGroupedItem.ItemInfo info = item.info;
        if (info == null || (info.getTitle() == null && info.getGroup() == null)) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Override
    public LinkageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        View view;
        if (viewType == TYPE_HEADER) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(context);
            title.setTypeface(null, Typeface.BOLD);
            title.setId(id(context, "secondary_header"));
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (headerMore) {
                TextView more = new TextView(context);
                more.setText("更多");
                more.setId(id(context, "secondary_header_more"));
                row.addView(more);
            }
            view = row;
        } else if (viewType == TYPE_FOOTER) {
            view = new View(context);
            view.setMinimumHeight(parent.getHeight());
        } else {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(gridMode ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            cell.setPadding(pad, pad, pad, pad);
            cell.setId(id(context, "level_2_item"));
            TextView title = new TextView(context);
            title.setId(id(context, "level_2_title"));
            cell.addView(title);
            if (!gridMode) {
                TextView content = new TextView(context);
                content.setId(id(context, "level_2_content"));
                cell.addView(content);
            }
            view = cell;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LinkageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LinkageViewHolder holder, int position) {
        BaseGroupedItem item = items.get(position);
        Context context = holder.itemView.getContext();
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            TextView title = holder.getView(id(context, "secondary_header"));
            title.setText(item.header);
            if (headerListener != null) headerListener.onBindViewHolder(holder, item);
        } else if (type == TYPE_FOOTER) {
            if (footerListener != null) footerListener.onBindViewHolder(holder, item);
        } else {
            TextView title = holder.getView(id(context, "level_2_title"));
            title.setText(item.info.getTitle());
            TextView content = holder.getView(id(context, "level_2_content"));
            if (content != null) content.setText(item.info.getContent());
            if (itemListener != null) itemListener.onBindViewHolder(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
