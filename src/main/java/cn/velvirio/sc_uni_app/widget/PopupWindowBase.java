/*
 * Shows a full-screen popup with a dimmed backdrop, anchored at the bottom of a parent view,
 * holding a list of rows above a cancel view. The constructor inflates the layout and looks up the
 * cancel view and the list. showPopupWindow then displays the window, wires the cancel view to the
 * listener from setOnClickListener, takes over the caller's item list, and installs either the
 * caller's adapter or the built-in TitleListAdapter. The built-in adapter reads the shared items
 * field on every call, so it follows whatever list showPopupWindow last received.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowBase  extends PopupWindow implements View.OnClickListener {

    private View rootView;
    private Context context;
    protected  List<TitleList> items ;
    public ListView titleList;
    TextView cancelView;
    private View.OnClickListener onClickListener ;

    public PopupWindowBase(Context context) {
        // The content view is null here because initView supplies it right after; MATCH_PARENT on
        // both axes makes the window cover the whole screen.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        initView(context);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_msg_tel_popup_window,
                null);
        this.setContentView(rootView);
        this.setAnimationStyle(R.style.PopupWindowAnimationFade);
        // A translucent black background behind the content, set together with focusable and
        // outside-touchable so that touches outside the content go to the window.
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        cancelView=rootView.findViewById(R.id.cancel);
        titleList=rootView.findViewById(R.id.tel_list);
        items = new ArrayList<>();
    }
    public class TitleList {
        public   String title;
        public TitleList(String title) {
            this.title=title;
        }
    }
    public void showPopupWindow( View parent,List items,ListAdapter adapter) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The listener is read at this moment, so setOnClickListener has to be called before
        // showPopupWindow for the cancel view to react.
        cancelView.setOnClickListener(onClickListener);
        // The old list is emptied unless the same list object is passed again, and then the
        // caller's list is kept by reference, not copied.
        if (this.items != items)
            this.items.clear();
        this.items = items;

        // A null adapter selects TitleListAdapter, which renders this.items.
        if(adapter !=null)
            titleList.setAdapter(adapter);
        else
            titleList.setAdapter(new TitleListAdapter(context));
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        titleList.setOnItemClickListener(listener);
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * Caches the row's title view so a recycled row can skip another findViewById.
     */
    public class ViewHolder {
        View convertView;
        public TextView titleTextView;
        public ViewHolder(View view) {
            convertView = view;
            titleTextView = convertView.findViewById(R.id.title);
        }
    }

    /**
     * The count and the rows come straight from the outer items field, and the row id is simply
     * the position.
     */
    private class TitleListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TitleListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TitleList getItem(int position) {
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
                convertView = mInflater.inflate(R.layout.item_popupwindow_base, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTextView.setText((CharSequence) items.get(position));
            // Every row forwards clicks to the same listener as the cancel view, so that listener
            // must tell them apart by the clicked view. With an item click listener set, the rows
            // are left unclickable, so the list hands their taps to that listener.
            if (titleList.getOnItemClickListener() == null)
                holder.convertView.setOnClickListener(onClickListener);
            return convertView;
        }
    }

}
