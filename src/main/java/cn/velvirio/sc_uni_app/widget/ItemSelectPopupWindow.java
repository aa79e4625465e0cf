/*
 * Shows a list of strings in a popup, either as a full-screen window on a translucent dark
 * background with a cancel button, or as a centred box four fifths of the screen wide. The mode is
 * fixed in the constructor. initView reads centerVertical to choose which ListView from the layout
 * gets the adapter and click handler, and which views to hide. showPopupWindow loads the items and
 * shows the window. A tap on a row reports its position and text to the listener and dismisses,
 * while the cancel button only dismisses.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import velvirio.cn.sc_base.PhoneUtils;

public class ItemSelectPopupWindow extends PopupWindow {
    private ItemSelectListAdapter listAdapter;
    private OnItemSelectListener onItemSelectListener;
    private boolean centerVertical;

    public ItemSelectPopupWindow(Context context) {
        // Full-screen window; centerVertical keeps its default false, so initView uses the plain
        // list and keeps the cancel button.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView(context);
    }

    public ItemSelectPopupWindow(Context context, boolean centerVertical) {
        super();
        // Must be assigned before initView, which reads it to pick the list and the row layout.
        this.centerVertical = centerVertical;
        if (centerVertical) {
            // For example, a 1080-pixel-wide screen gives 864; WRAP_CONTENT lets the height follow
            // the list.
            setWidth(PhoneUtils.getScreenWidth(context) * 4 / 5);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_select_popup, null);
        setContentView(rootView);

        setAnimationStyle(R.style.PopupWindowAnimationFade);
        // Translucent black fills the window area around the content.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));// 设置背景
        setFocusable(true);// 获取焦点
        setOutsideTouchable(true);// 设置允许在外点击消失
        // Lets the window take keyboard input and resize for the soft keyboard instead of being
        // covered by it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View cancel = getContentView().findViewById(R.id.cancel);
        View line = getContentView().findViewById(R.id.line);
        ListView lv = getContentView().findViewById(R.id.lv);
        ListView lv_selfDef = getContentView().findViewById(R.id.lv_max_height);
        // Only one of lv and lv_selfDef ends up with the adapter and listener; the other never
        // gets data.
        ListView realLv;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Centred mode switches to the height-limited list and hides the cancel button, its line
        // and the plain list, while full-screen mode keeps the layout's default visibility.
        if (centerVertical) {
            realLv = lv_selfDef;
            lv_selfDef.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        } else {
            realLv = lv;
        }
        realLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position; the listener is called before
                // dismiss.
                String item = listAdapter.getItem(position);
                if (onItemSelectListener != null)
                    onItemSelectListener.onItemSelected(position, item);
                dismiss();
            }
        });

        // The adapter gets the same mode flag so it inflates the matching row layout.
        listAdapter = new ItemSelectListAdapter(context, centerVertical, null);
        realLv.setAdapter(listAdapter);
    }

    public void showPopupWindow(View parent, List<String> items) {
        listAdapter.setItems(items);
        // Needed because setItems returns without notifying when given null or an empty list, so
        // without this call rows from the previous content could stay drawn.
        listAdapter.notifyDataSetChanged();
        if (centerVertical) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, String item);
    }

    private class ItemSelectListAdapter extends BaseAdapter {
        /**
         * The adapter owns this list: setItems copies the given items in, so later changes to the
         * caller's collection do not reach the rows until setItems runs again.
         */
        private List<String> items = new ArrayList<>();
        private LayoutInflater inflater;
        private boolean isCenterVertical;//true时使用居中样式的条目布局

        public ItemSelectListAdapter(Context context, boolean isCenterVertical, List<String> items) {
            this.inflater = LayoutInflater.from(context);
            this.isCenterVertical = isCenterVertical;
            setItems(items);
        }

        public void setItems(Collection<String> items) {
            this.items.clear();
            // Clearing comes first, so null or empty input leaves the adapter with no rows.
            if (items == null || items.size() <= 0) {
                return;
            }
            this.items.addAll(items);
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
                if (isCenterVertical) {
                    // The row layout follows the mode, and ViewHolder expects tv_title in both
                    // layouts.
                    convertView = inflater.inflate(R.layout.item_item_select_popup_center, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_item_select_popup, parent, false);
                }
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            String text = getItem(position);
            holder.bindHolder(position, text);
            return convertView;
        }
    }

    private class ViewHolder {
        View line;
        TextView tvTitle;

        ViewHolder(View view) {
            line = view.findViewById(R.id.line);
            tvTitle = view.findViewById(R.id.tv_title);
        }

        void bindHolder(int position, String text) {
            if (line != null) {
                // The line is hidden on the first row and shown on the others, and it is reset on
                // every bind because rows are recycled; the null check allows a row layout without
                // an R.id.line view.
                line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
            tvTitle.setText(text);
        }
    }
}
