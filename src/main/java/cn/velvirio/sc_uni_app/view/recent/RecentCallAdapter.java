/*
 * Binds CallItems to recent-call rows, showing name with repeat count, media and direction icons,
 * number kind, age of the call, and area for unknown mobile numbers. Both the row and its next
 * button carry the row's CallItem as their tag. The fragment's item click and the button's
 * listener read the item from that tag. Button clicks are forwarded to the IRecentCallItemAction
 * handler. The list passed in is used directly, not copied, and is never null after construction.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.UIUtils;
import cn.velvirio.sc_uni_app.vo.CallItem;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentCallAdapter extends BaseAdapter {
    protected List<CallItem> items;
    protected Context context;
    protected IRecentCallItemAction actionHandler;

    public RecentCallAdapter(IRecentCallItemAction actionHandler, Context context, List<CallItem> items) {
        this.actionHandler = actionHandler;
        this.context = context;
        // A null list becomes an empty one so getCount cannot throw; a non-null list is kept as
        // is, so inserts change the caller's list too.
        this.items = items == null ? new ArrayList<CallItem>(0) : items;
    }

    public void insertItem(int pos, CallItem item) {
        if (item == null) return;
        if (items == null) return;
        // Any position outside 0..size-1 appends; e.g. pos 5 or -1 on a 3-item list adds at index
        // 3.
        if (pos >= 0 && pos < items.size())
            items.add(pos, item);
        else
            items.add(item);

        notifyDataSetInvalidated();
    }

    public void insertItem(CallItem item) {
        // Passing -1 always takes the append branch.
        insertItem(-1, item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CallItem getItem(int position) {
        if (items == null) return null;
        if (position < 0) return null;
        if (position >= items.size()) return null;

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever an item is inserted before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        CallItem item = getItem(position);
        // An out-of-range position yields no view instead of throwing.
        if (item == null) return null;

        if (convertView == null) {
            view = createView(parent, item);
        } else {
            // Recycled rows are reused as they are; setupView sets every displayed field again, so
            // the previous item's content does not linger.
            view = convertView;
        }

        setupView(view, item);
        return view;
    }

    protected View createView(ViewGroup parent, CallItem item) {
        return UIUtils.loadView(context, parent, R.layout.item_recent_call);
    }

    protected void setupView(View view, CallItem item) {
        if (view == null) return;
        if (item == null) return;

        ImageView callIcon = view.findViewById(R.id.call_icon);
        TextView nameTv = view.findViewById(R.id.name);
        TextView deptTv = view.findViewById(R.id.dept);
        TextView areaTv = view.findViewById(R.id.tv_area);
        TextView callTimeTv = view.findViewById(R.id.call_time);
        View operBtn = view.findViewById(R.id.next_button);
        ImageView typeImg = view.findViewById(R.id.type_img);
        // A grouped entry shows its count, e.g. name "Li" with count 3 becomes "Li (3)"; a count
        // of 0 or 1 shows the name alone.
        if (item.count > 1) {
            if (nameTv != null) nameTv.setText(item.name + " (" + item.count + ")");
        } else {
            if (nameTv != null) nameTv.setText(item.name);
        }

        if (item.mType == SipCallMediaType.Video) {
            if (typeImg != null) typeImg.setImageResource(R.drawable.icon_list_shipin);
        } else {
            if (typeImg != null) typeImg.setImageResource(R.drawable.icon_list_dianhua);
        }

        String tel = item.tel;
        if (deptTv != null) {
            // This label depends only on whether the number is a mobile, and it replaces whatever
            // department was resolved for the item.
            if (StringUtils.isCellPhone(tel)) {
                deptTv.setText(R.string.mobile);
            } else {
                deptTv.setText(R.string.phone);
            }
        }

        // The area line is shown only for unknown numbers (dataType 4) that are mobiles; otherwise
        // it is cleared and hidden so recycled rows do not keep an old area.
        if(item.dataType == 4 && StringUtils.isCellPhone(tel)) {
            areaTv.setVisibility(View.VISIBLE);
            areaTv.setText(item.area);
        } else {
            areaTv.setText("");
            areaTv.setVisibility(View.GONE);
        }

        if (callTimeTv != null) {
            Date current = new Date();
            long duration = current.getTime() - item.time.getTime();
            // Calls up to 60000 ms old read "a moment ago"; the age is worked out only at bind
            // time, so the text changes only when the row is bound again.
            if (duration <= 60000) {
                callTimeTv.setText(R.string.a_moment_ago);
            } else {
                callTimeTv.setText(DateUtils.convertTimeString(item.time));
            }
        }


        // Missed calls get a red name and no direction icon; Failed calls reuse the outgoing icon.
        switch (item.type) {
            case Missed:
                if (nameTv != null) nameTv.setTextColor(Color.RED);
                if (callIcon != null) callIcon.setImageBitmap(null);
                break;
            case Incoming:
                if (nameTv != null) nameTv.setTextColor(Color.BLACK);
                if (callIcon != null) callIcon.setImageResource(R.drawable.icon_meeting_in);
                break;
            case Outgoing:
                if (nameTv != null) nameTv.setTextColor(Color.BLACK);
                if (callIcon != null) callIcon.setImageResource(R.drawable.icon_qudian);
                break;
            case Failed:
                if (nameTv != null) nameTv.setTextColor(Color.BLACK);
                if (callIcon != null) callIcon.setImageResource(R.drawable.icon_qudian);
                break;
        }

        if (operBtn != null) {
            // The listener reads the tag at click time, so a recycled button acts on the item set
            // on the line after this listener.
            operBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallItem item = (CallItem) v.getTag();
                    handleItemAction("next", item);
                }
            });
            operBtn.setTag(item);
        }

        // The fragment's item click listener reads this tag to find which call to dial.
        view.setTag(item);
    }

    /**
     * With no handler set, next-button clicks do nothing.
     */
    private void handleItemAction(String actionTag, CallItem item) {
        if (actionHandler != null) {
            actionHandler.handleItemAction(actionTag, item);
        }
    }
}
