/*
 * Shows a dropdown list of strings anchored to a view, reports the tapped row to a listener and
 * then closes itself. Callers fill the rows with setItems, which turns string resource IDs and
 * other objects into text for the private adapter. They then call show, which measures the content
 * and computes a screen position right-aligned near the anchor. The content holds a
 * MaxHeightListView, so the measured popup height is capped by that list's maximum height.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import velvirio.cn.sc_base.PhoneUtils;

public class ItemClickPopupWindow extends PopupWindow {


    private View rootView;
    private MaxHeightListView listView;
    private ItemListAdapter listAdapter;
    private OnItemClickListener onItemClickListener;

    private Context context;

    public ItemClickPopupWindow(Context context) {
        // No content view is passed here; initView supplies it, and WRAP_CONTENT lets the window
        // take the list's measured size.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_item_click, null);
        setContentView(rootView);

        listView = rootView.findViewById(R.id.listView);

        setAnimationStyle(R.style.PopupWindowAnimationFade_top_right);// 设置动画
        // A background is set so the popup can react to touches outside it, but the color has zero
        // alpha, so nothing is drawn around the rows.
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        setFocusable(true);// 獲取焦點
        setOutsideTouchable(true);// 设置允许在外点击消失

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position, so the listener can receive a
                // null item; the listener runs before dismiss, while the popup is still showing.
                String item = listAdapter.getItem(position);
                if (onItemClickListener != null) onItemClickListener.onClick(view, position, item);
                dismiss();
            }
        });

        // Created with null, which the adapter replaces with an empty list, so getCount works
        // before setItems is ever called.
        listAdapter = new ItemListAdapter(null);
        listView.setAdapter(listAdapter);

    }

    /**
     * The raw List accepts mixed element types. An Integer is looked up as a string resource ID
     * through the context saved in initView, a String is used as is, and anything else becomes its
     * toString text, so ["Copy", 5L] gives "Copy" and "5". An Integer 5 would be treated as a
     * resource ID, not a number. A null or empty list clears the rows.
     */
    public void setItems(List items) {
        if (items != null && items.size() != 0) {
            List<String> strings = new ArrayList<>(items.size());
            for (Object item : items) {
                if (item instanceof Integer) {
                    strings.add(context.getString((Integer) item));
                } else if (item instanceof String) {
                    strings.add((String) item);
                } else {
                    strings.add(item.toString());
                }
            }
            listAdapter.setItems(strings);
        } else {
            listAdapter.setItems(null);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Looks the ID up anywhere in the inflated layout; IDs that are missing or not TextViews are
     * ignored silently.
     */
    public void setText(int viewId, CharSequence text) {
        View view = rootView.findViewById(viewId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setText(int viewId, int textId) {
        View view = rootView.findViewById(viewId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(textId);
        }
    }

    public void show(View view) {
        int[] location = new int[2];

        // Fills location with screen x and y; TOP|START gravity makes showAtLocation treat them as
        // offsets from the screen's top-left corner.
        calculatePopupWindowPos(view, rootView, location);
        showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    /**
     * Picks one of three placements, always right-aligned xOffsetToWindow from the screen's right
     * edge. The popup goes below the anchor when the space under it fits, above it when the space
     * above does, and otherwise is centred on the anchor's middle. It returns true only for the
     * above case. Example: with screen height 1920, anchor top 1700, anchor height 100 and popup
     * height 300, the 120 below is too little and 1700 > 300, so y = 1400 + yOffset.
     */
    private boolean calculatePopupWindowPos(View anchorView, View contentView, int[] pos) {
        final int anchorLoc[] = new int[2];
        final int xOffsetToWindow = DensityUtil.dip2px(context, 50);
        final int yOffset = DensityUtil.dip2px(context, 3);
        // we know the place of the anchor on the screen
        anchorView.getLocationOnScreen(anchorLoc);
        // lets see if there is enough space for the popup and if use it, otherwise use default
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕宽高
        final int screenHeight = PhoneUtils.getScreenHeight(context);
        final int screenWidth = PhoneUtils.getScreenWidth(context);
        // Measuring with UNSPECIFIED gives the content's natural size, though the list's own
        // onMeasure still caps its height at its max height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popHeight = contentView.getMeasuredHeight();
        int popWidth = contentView.getMeasuredWidth();
        //判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < popHeight);
        if (isNeedShowUp && anchorLoc[1] > popHeight) {
            pos[0] = screenWidth - popWidth - xOffsetToWindow;
            pos[1] = anchorLoc[1] - popHeight+ yOffset;
            return true;
        } else if(isNeedShowUp){
            pos[0] = screenWidth - popWidth - xOffsetToWindow;
            // When neither side fits, the popup's centre is aligned with the anchor's centre, but
            // its top is kept at least 50 pixels (not dp) below the screen top.
            int halfHeightAnchor = anchorHeight / 2;
            int halfHeightPop = popHeight / 2;
            if (anchorLoc[1] + halfHeightAnchor > halfHeightPop + 50) {
                pos[1] = anchorLoc[1] + halfHeightAnchor - halfHeightPop;
            } else {
                pos[1] = 50;
            }
            return false;
        }else{
            pos[0] = screenWidth - popWidth - xOffsetToWindow;
            // Subtracting yOffset makes the popup overlap the anchor's bottom edge slightly, just
            // as adding it overlaps the top edge in the above case.
            pos[1] = anchorLoc[1] + anchorHeight - yOffset;
            return false;
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position, String item);
    }

    /**
     * Holds the rows; setItems keeps the given list itself rather than a copy, and swaps null for
     * an immutable empty list so getCount never sees null.
     */
    private class ItemListAdapter extends BaseAdapter {
        private List<String> items;

        public ItemListAdapter(List<String> items) {
            setItems(items);
        }

        public void setItems(List<String> items) {
            this.items = items;
            if (items == null) this.items = Collections.emptyList();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            if (position < 0 || position >= items.size()) return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_item_click_popup, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The count is passed so the holder can tell which row is last.
            holder.bindHolder(getItem(position), position, getCount());
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView textView;
        private View line;

        public ViewHolder(View itemView) {
            textView = itemView.findViewById(R.id.tv_item);
            line = itemView.findViewById(R.id.v_line);
        }

        public void bindHolder(String item, int position, int count) {
            textView.setText(item);
            // The separator is hidden only on the last row; the else branch is needed because a
            // recycled view may come from a row that was last before.
            if (position == count - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
