/*
 * A full-screen popup anchored at the bottom that lists the non-empty phone numbers of an
 * OrgMember, each with a fixed label. The tapped row's label and number go to
 * OnTelSelectedListener, then the popup closes. showPopupWindow rebuilds the rows from the member
 * each time, hands them to the inner adapter and shows the window. The cancel view and any row tap
 * both dismiss it. NumberItem is the label and number pair shared by the adapter, the view holder
 * and the click handler.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.model.OrgMember;

/**
 * 电话号码选择弹窗
 */

public class TelSelectPopupWindow extends PopupWindow {
    private OnTelSelectedListener onTelSelectedListener;
    private TelSelectListAdapter listAdapter;

    public TelSelectPopupWindow(Context context) {
        // MATCH_PARENT on both axes makes the window cover the screen, so the background set below
        // fills everything behind the content.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater authlf = LayoutInflater.from(context);
        // With a null parent, the root layout params from the XML are not applied to contentView.
        View contentView = authlf.inflate(R.layout.widget_item_select_popup, null);

        setContentView(contentView);

        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.PopupWindowAnimationFade);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // 控件背景获取焦点
        setFocusable(true);
        setOutsideTouchable(true);
        // 初始化绑定
        View cancel = getContentView().findViewById(R.id.cancel);
        // Wiring is skipped if the layout has no view with this id.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        ListView lv = getContentView().findViewById(R.id.lv);
        // Starts empty; rows arrive only through showPopupWindow.
        listAdapter = new TelSelectListAdapter(context, null);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a position out of range, so the listener is called only
                // for a real row; the window closes either way.
                NumberItem numberItem = listAdapter.getItem(position);
                if (numberItem != null && onTelSelectedListener != null) {
                    onTelSelectedListener.onTelSelect(numberItem.title, numberItem.number);
                }
                dismiss();
            }
        });
        lv.setAdapter(listAdapter);
    }

    /**
     * selectedOrgMember must not be null. Numbers are added in a fixed order and blank ones are
     * skipped. For example, a member with only getMemTel2 and getMemMobile set gets two rows: the
     * second-number label first, then the mobile label.
     */
    public void showPopupWindow(View view, OrgMember selectedOrgMember) {
        List<NumberItem> numberItems = new ArrayList<>();
        if (!TextUtils.isEmpty(selectedOrgMember.getMemTel())) {
            numberItems.add(new NumberItem("默认号码", selectedOrgMember.getMemTel()));
        }

        if (!TextUtils.isEmpty(selectedOrgMember.getMemTel2())) {
            numberItems.add(new NumberItem("分机号码", selectedOrgMember.getMemTel2()));
        }

        if (!TextUtils.isEmpty(selectedOrgMember.getMemTel3())) {
            numberItems.add(new NumberItem("其他号码1", selectedOrgMember.getMemTel3()));
        }

        if (!TextUtils.isEmpty(selectedOrgMember.getMemTel4())) {
            numberItems.add(new NumberItem("其他号码2", selectedOrgMember.getMemTel4()));
        }

        if (!TextUtils.isEmpty(selectedOrgMember.getMemTel5())) {
            numberItems.add(new NumberItem("其他号码3", selectedOrgMember.getMemTel5()));
        }

        if (!TextUtils.isEmpty(selectedOrgMember.getMemMobile())) {
            numberItems.add(new NumberItem("手机号码", selectedOrgMember.getMemMobile()));
        }

        listAdapter.setItems(numberItems);
        // Shown even when the member has no numbers; the list is then empty.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void setOnTelSelectedListener(OnTelSelectedListener onTelSelectedListener) {
        this.onTelSelectedListener = onTelSelectedListener;
    }

    private class TelSelectListAdapter extends BaseAdapter {

        private List<NumberItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public TelSelectListAdapter(Context context, List<NumberItem> list) {
            inflater = LayoutInflater.from(context);
            setItems(list);
        }

        /**
         * Items are copied into the adapter's own list rather than keeping the caller's list. A
         * change notice is sent only when the new list has entries.
         */
        public void setItems(List<NumberItem> list) {
            items.clear();

            if (list != null && list.size() > 0) {
                items.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NumberItem getItem(int position) {
            NumberItem item = null;
            if (position >= 0 && position < items.size()) {
                item = items.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_msg_tel_pupop, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The list view asks only for positions below getCount, so getItem returns a real item
            // here.
            viewHolder.bindHolder(getItem(position));
            return convertView;
        }
    }

    /**
     * Holds a row's two text views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvNumber;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.title);
            tvNumber = view.findViewById(R.id.number);
        }

        void bindHolder(NumberItem numberItem) {
            tvTitle.setText(numberItem.title);
            tvNumber.setText(numberItem.number);
        }

    }

    public interface OnTelSelectedListener {
        void onTelSelect(String title, String number);
    }

    private class NumberItem {
        public String title;
        public String number;

        NumberItem(String t, String n) {
            title = t;
            number = n;
        }
    }
}
