/*
 * A full-screen popup with a translucent backdrop that lists an organisation member's non-empty
 * phone numbers, each under a fixed label. The constructor inflates the layout and finds the
 * cancel view. showPopupWindow shows the window at the bottom, rebuilds the shared items list in a
 * fixed order and attaches a new TelListAdapter that reads that list. A single external
 * OnClickListener receives taps on the cancel view and on every number row.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.model.OrgMember;

/**
 * 组织架构号码选择
 */

public class MsgTelPopupWindow extends PopupWindow implements OnClickListener {

    /**
     * Kept so that showPopupWindow can build the adapter's inflater.
     */
    private Context context;
    private View rootView;

    private OnClickListener onClickListener;

    TextView cancelView;
    ListView telList;
    /**
     * Rebuilt on every show and read directly by TelListAdapter, so the rows always reflect the
     * last member shown.
     */
    protected List<NumberItem> items;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * The cancel view takes the listener when showPopupWindow runs, while rows read it each time
     * they are bound. It should therefore be set before showing.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public MsgTelPopupWindow(Context context) {
        // The popup is created without content and sized to match its parent; initView supplies
        // the content view.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.context = context;

        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_msg_tel_popup_window, null);
        //给窗口指定视图布局xml文件
        setContentView(rootView);
        // 设置动画效果
        this.setAnimationStyle(R.style.PopupWindowAnimationFade);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Together with the background drawable, focus and outside touch let the back key and taps
        // outside dismiss the window.
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        cancelView = rootView.findViewById(R.id.cancel);

        items = new ArrayList<>();
    }


    public void showPopupWindow(View parent, OrgMember orgMember) {
        // The window is shown before the list is filled; the adapter set at the end of this method
        // supplies the rows.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        cancelView.setOnClickListener(onClickListener);

        // Clearing prevents numbers from a previously shown member from remaining.
        items.clear();

        // Order is fixed: default, extension, other 1 to 3, then mobile. Empty or null numbers are
        // skipped, so a member with only a desk number and a mobile gets two rows.
        if (!TextUtils.isEmpty(orgMember.getMemTel())) {
            items.add(new NumberItem("默认号码", orgMember.getMemTel()));
        }

        if (!TextUtils.isEmpty(orgMember.getMemTel2())) {
            items.add(new NumberItem("分机号码", orgMember.getMemTel2()));
        }

        if (!TextUtils.isEmpty(orgMember.getMemTel3())) {
            items.add(new NumberItem("其他号码1", orgMember.getMemTel3()));
        }

        if (!TextUtils.isEmpty(orgMember.getMemTel4())) {
            items.add(new NumberItem("其他号码2", orgMember.getMemTel4()));
        }

        if (!TextUtils.isEmpty(orgMember.getMemTel5())) {
            items.add(new NumberItem("其他号码3", orgMember.getMemTel5()));
        }

        if (!TextUtils.isEmpty(orgMember.getMemMobile())) {
            items.add(new NumberItem("手机号码", orgMember.getMemMobile()));
        }

        // A fresh adapter is attached on every call, so the list redraws from the rebuilt items.
        telList = rootView.findViewById(R.id.tel_list);
        telList.setAdapter(new TelListAdapter(context));
    }

    /**
     * 号码条目，包括电话类型、号码
     */
    public static class NumberItem {
        public String title;
        public String number;

        public NumberItem(String title, String number) {
            this.title = title;
            this.number = number;
        }
    }

    private class TelListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TelListAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Reads the outer list, so the count follows the most recent showPopupWindow.
            return items.size();
        }

        @Override
        public NumberItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled rows reuse the holder stored in their tag instead of searching for views
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_msg_tel_pupop, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTextView.setText(items.get(position).title);
            holder.numberTextView.setText(items.get(position).number);

            // Row taps go to the same listener as the cancel view, which receives the row's root
            // view.
            holder.convertView.setOnClickListener(onClickListener);

            return convertView;
        }
    }

    /**
     * Caches a row's root and its two text views for reuse by getView.
     */
    class ViewHolder {
        View convertView;

        TextView titleTextView;
        TextView numberTextView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
            titleTextView = convertView.findViewById(R.id.title);
            numberTextView = convertView.findViewById(R.id.number);

        }
    }

    @Override
    public void onClick(View v) {

    }
}
