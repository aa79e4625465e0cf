/*
 * A dialog that lists phone numbers and puts a check mark on the current one. setData fills the
 * inner adapter and resizes the list. A row tap reports the old and new number to
 * OnSelectTelListener, then closes the dialog. The list height is clamped between two and six row
 * heights, so short lists keep a minimum size and longer ones scroll. The adapter is built in the
 * constructor, so setData can be called at any point after construction. A listener must be set
 * before a tap for the choice to be reported.
 */
package cn.velvirio.sc_uni_app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.jaldevel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TelSelectDialog extends Dialog {
	
	protected ListView listView;

	/**
	 * Pixel height of one row, read from a dimension resource; minHeight and maxHeight are
	 * multiples of it.
	 */
	private final int perItemHeight;
	private final int minHeight;
	private final int maxHeight;

	protected TextView tvCancel;

    private TelSelectListAdapter listAdapter;
	

	
	private OnSelectTelListener onSelectTelListener;

	public TelSelectDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        setContentView(R.layout.dialog_tel_select);
        listView = getWindow().getDecorView().findViewById(R.id.listView);
		tvCancel = getWindow().getDecorView().findViewById(R.id.tv_cancel);
		
		Resources res = context.getResources();
        perItemHeight = res.getDimensionPixelOffset(R.dimen.dialog_tel_select_item_height);
		minHeight = 2 * perItemHeight;
		maxHeight = 6 * perItemHeight;

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// If the tapped number equals the current one, newTel is passed as null to mean no
				// change; otherwise both numbers are sent. The dialog closes in every case.
				if (null!=onSelectTelListener) {
					if (null!=listAdapter) {
						String selectedTel = listAdapter.getItem(position);
						if (selectedTel.equals(listAdapter.getCurrentSelectedTel())) {
							onSelectTelListener.selectTel(listAdapter.getCurrentSelectedTel(), null);
						} else {
							onSelectTelListener.selectTel(listAdapter.getCurrentSelectedTel(), selectedTel);
						}
					}
				}
				dismiss();
			}
		});

        // The click handler above reads listAdapter only when a row is tapped, and by then this
        // assignment has always run.
        listAdapter = new TelSelectListAdapter(context);
        listView.setAdapter(listAdapter);
    }

    /**
     * tels must not be null, because its size is read directly. With a 50 px row: 1 number gives
     * 50, which is raised to minHeight 100; 10 numbers give 500, which is capped at maxHeight 300;
     * 4 numbers stay at 200.
     */
    public void setData(List<String> tels, String currentTel) {
        listAdapter.setData(tels, currentTel);
		int mItemListHeight = tels.size() * perItemHeight;
        mItemListHeight = mItemListHeight > maxHeight ? maxHeight : mItemListHeight;
		mItemListHeight = mItemListHeight < minHeight ? minHeight : mItemListHeight;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = mItemListHeight;
		listView.setLayoutParams(params);
		// The adapter's own setData sends no change notice, so this call is what redraws the rows.
		listAdapter.notifyDataSetChanged();
    }

    public void setOnSelectTelListener(OnSelectTelListener onSelectTelListener) {
        this.onSelectTelListener = onSelectTelListener;
    }

    public interface OnSelectTelListener {
        void selectTel(String currentTel, String newTel);
    }

    private class TelSelectListAdapter extends BaseAdapter {

        /**
         * Never null after setData, because a null list is replaced by an empty one, so getCount
         * always works.
         */
        private List<String> items;
        private LayoutInflater inflater;
        private String currentSelectedTel;

        TelSelectListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setData(null, null);
        }

        public void setData(List<String> tels, String currentTel) {
            items = tels;
			if (null == items) {
				items = new ArrayList<>();
			}
            this.currentSelectedTel = currentTel;
        }

        String getCurrentSelectedTel() {
            return currentSelectedTel;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
			// A position out of range returns null instead of throwing.
			String tel = null;
			if (position >= 0 && position < items.size()) {
				tel = items.get(position);
			}
            return tel;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.item_tel_select, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row views are reused through the tag, so setItem must set every field, including
			// both states of the check icon.
			viewHolder.setItem(getItem(position), currentSelectedTel);
            return convertView;
        }

        private class ViewHolder {
			TextView tvTelType;
			TextView tvTel;
			ImageView ivCheckTel;
			
			public ViewHolder(View itemView) {
				tvTelType = itemView.findViewById(R.id.tv_tel_type);
				tvTel = itemView.findViewById(R.id.tv_tel);
				ivCheckTel = itemView.findViewById(R.id.iv_check_tel);
			}

			void setItem(String tel, String currentSelectedTel) {
				// Uses contact_select_mobile when StringUtils.isCellPhone accepts the number and
				// contact_select_tel otherwise.
				tvTelType.setText(StringUtils.isCellPhone(tel)?R.string.contact_select_mobile:R.string.contact_select_tel);
				tvTel.setText(tel);
				// A row is checked only when a current number exists and equals its own, so an
				// empty current number leaves every row unchecked.
				if (TextUtils.isEmpty(currentSelectedTel) || !tel.equals(currentSelectedTel)) {
					ivCheckTel.setImageResource(R.drawable.icon_meeting_list_unselected);
				} else {
					ivCheckTel.setImageResource(R.drawable.icon_meeting_list_selected);
				}
			}
		}
    }
	
}
