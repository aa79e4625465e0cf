/*
 * Shows a list as a table using a TableConfiguration from a TableConfigurationCreator plugin,
 * without column hiding or load-more paging. onInit builds the configuration, and onCreate
 * registers a list runner for its URL and installs the adapter, so mConfiguration must exist
 * before onCreate's body runs.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleTableActivity extends TableBaseActivity{
	
	private TableConfiguration mConfiguration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner(mConfiguration.mUrl,
				new SimpleGetListRunner(mConfiguration.mUrl, mConfiguration.mItemClass));
		setSimpleInfo(mConfiguration.mUrl, new SimpleTableAdapter(), mConfiguration.mNoResultText);
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		
		mConfiguration = onCreateTableConfiguration();
		// Defaults to a date title so the corner cell never reads a null provider.
		if(mConfiguration.mTableTitleProvider == null){
			mConfiguration.setDateFormat(DateFormatUtils.getMd());
		}
	}
	
	private class SimpleTableAdapter extends TableSetAdapter<Object>{

		public SimpleTableAdapter() {
			// Comparators are registered once, by each column's position in the full list, since
			// getColumnCount always counts every column.
			int index = 0;
			for(Object o:mConfiguration.mColumns){
				Column column = (Column) o;
				if(column.mComparator != null){
					registerColumnComparator(index, column.mComparator);
				}
				index++;
			}
		}

		@Override
		public int getColumnCount() {
			return mConfiguration.mColumns.size();
		}

		@Override
		public int getWidth(int column) {
			// A positive configured width applies to every column; otherwise the base width is
			// used.
			if(mConfiguration.mColumnWidth > 0){
				return mConfiguration.mColumnWidth;
			}
			return super.getWidth(column);
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			TextView tv = convertView.findViewById(R.id.tv);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			convertView.setOnClickListener(null);
			updateCommonUI(convertView, row, column);
			if(row==-1){
				// Row -1 with column -1 is the header corner and shows the title; the other header
				// cells show their column's name.
				if(column == -1){
					tv.setText(mConfiguration.mTableTitleProvider.getTableTitle(SimpleTableActivity.this));
				}else{
					tv.setText(((Column) mConfiguration.mColumns.get(column)).mName);
				}
			}else{
				Object item = getItem(row);
				// Data cells are drawn entirely by the configured row updater, which must be set.
				mConfiguration.mTableRowUpdater.onUpdateTableRow(column, row, convertView, tv, item);
			}
			return convertView;
		}
	}
	
	protected TableConfiguration onCreateTableConfiguration(){
		// Takes the configuration from the single TableConfigurationCreator plugin.
		TableConfigurationCreator<?> creator = WUtils.getSinglePlugin(this, TableConfigurationCreator.class);
		return creator.onCreateTableConfiguration(this);
	}
	
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return mConfiguration.mChooseDateBar;
	}
}
