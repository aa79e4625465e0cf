/*
 * The member grid of a conversation's settings: one cell per member (tap opens, in delete mode
 * tap removes) and, for the conversation's creator, a last "add" cell.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.widget.CircleGridItem;
import velvirio.cn.message.model.ConvrAccount;

public class MsgInfoAdapter extends BaseAdapter {

    public interface ItemActionListener {
        void onClickItem(int position);

        void onDelete(int position);

        void addAccount();
    }

    private final Context context;
    private final List<ConvrAccount> items = new ArrayList<>();
    private ItemActionListener itemActionListener;
    private boolean canControl;
    private boolean showDelete;

    public MsgInfoAdapter(Context context, List<ConvrAccount> items) {
        this.context = context;
        if (items != null) this.items.addAll(items);
    }

    public void setItems(List<ConvrAccount> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(ConvrAccount item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setCanControl(boolean canControl) {
        this.canControl = canControl;
        notifyDataSetChanged();
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + (canControl ? 1 : 0);
    }

    @Override
    public ConvrAccount getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CircleGridItem cell = convertView instanceof CircleGridItem ? (CircleGridItem) convertView : new CircleGridItem(context);
        if (position >= items.size()) {
            cell.setName("");
            cell.setShortName("+");
            cell.setCircleBackgroundResource(R.drawable.icon_meeting_add);
            cell.setDeleteVisibility(View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) itemActionListener.addAccount();
                }
            });
            return cell;
        }
        ConvrAccount account = items.get(position);
        String name = account.getName() == null ? "" : account.getName();
        cell.setName(name);
        cell.setShortName(name.length() <= 2 ? name : name.substring(name.length() - 2));
        cell.setCircleBackgroundResource(R.drawable.bg_meeting_circle);
        cell.setDeleteVisibility(showDelete && canControl ? View.VISIBLE : View.GONE);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener == null) return;
                if (showDelete && canControl) {
                    itemActionListener.onDelete(position);
                } else {
                    itemActionListener.onClickItem(position);
                }
            }
        });
        return cell;
    }
}
