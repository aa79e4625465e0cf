/*
 * Shows a list as a table whose URL, columns, title and cell rendering come from a plugin-supplied
 * CircleTableConfiguration. onInit builds the configuration, onCreate registers a list runner and
 * the adapter, and refresh resets paging before reloading. With load-more on, the adapter adds a
 * blank last row whose rendering calls onLoadMore. The paged request it pushes comes back through
 * onEventRunEnd, which stores the new pagination and appends the items. Plugins observe date
 * changes and returned data through the two nested listener interfaces.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.List;

public class CircleSimpleTableActivity extends TableBaseActivity{
    
    /**
     * The pending load-more request, or null; isLoadMoreEvent matches only this event.
     */
    private Event mCurrentLoadEvent;
    private PullToRefreshPlugin.XHttpPaginationManager mXHttpPaginationManager = new PullToRefreshPlugin.SingleXHttpPaginationManager();
    
    /**
     * Starts false, so no page is requested until a response reports more pages.
     */
    boolean mHasMore;
	private CircleTableConfiguration mConfiguration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerEventRunner(mConfiguration.mUrl, mConfiguration.mItemClass);
		setSimpleInfo(mConfiguration.mUrl, new SimpleTableAdapter(mConfiguration.mLoadMore), mConfiguration.mNoResultText);
		if(!TextUtils.isEmpty(mConfiguration.mTitle)){
			mTextViewTitle.setText(mConfiguration.mTitle);
		}
	}
	
	protected void registerEventRunner(String eventCode, Class<?> cls){
		mEventManager.registerEventRunner(eventCode, new SimpleGetListRunner(eventCode, cls));
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		
		mConfiguration = onCreateTableConfiguration();
		// Defaults the title to a date format so the corner header cell in getView never reads a
		// null provider.
		if(mConfiguration.mTableTitleProvider == null){
			mConfiguration.setDateFormat(DateFormatUtils.getMd());
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		attribute.mActivityLayoutId = R.layout.activity_table2;
	}
	
	@Override
	public void refresh() {
	    // Drops the stored paging for this code so a stale offset cannot be reused; the refresh
	    // result supplies a new one.
	    mXHttpPaginationManager.setXHttpPagination(null,mEventCode);
		super.refresh();
		
		// Runs after super.refresh so each DateChangedListener sees the date currently chosen in
		// the bar.
		Collection<DateChangedListener> listeners = getPlugins(DateChangedListener.class);
		for(DateChangedListener l : listeners){
			l.onDateChanged(mChooseDateBar.getChooseTime(), mTextViewTitle);
		}
	}
	
	@Override
	protected void onGetEventSuccess(Event event) {
		// Clears old rows first so HttpDataReturnListener plugins and the base class start from an
		// empty table.
		mAdapter.clear();
		
		Collection<HttpDataReturnListener> listeners = getPlugins(HttpDataReturnListener.class);
		for(HttpDataReturnListener l : listeners){
			l.onHttpDataReturned(event);
		}
		super.onGetEventSuccess(event);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
        if(isRefreshEvent(event)){
            if(event.isSuccess()){
                XHttpPagination pagination = event.findReturnParam(XHttpPagination.class);
                if(pagination!=null){
                    mXHttpPaginationManager.setXHttpPagination(pagination,event.getStringCode());
                    setHasMore(pagination.hasMore());
                }else{
                	WUtils.hideView(CircleSimpleTableActivity.this, R.id.footer);
                }
            }
            super.onEventRunEnd(event);
        }else if(isLoadMoreEvent(event)){
        	super.onEventRunEnd(event);
        	// Detaching and clearing here stops isLoadMoreEvent from matching this event again and
        	// lets a later onLoadMore start a new request.
        	mCurrentLoadEvent.removeEventListener(this);
            mCurrentLoadEvent = null;
            
            if(event.isSuccess()){
            	WUtils.hideView(CircleSimpleTableActivity.this, R.id.footer);
                XHttpPagination pagination = event.findReturnParam(XHttpPagination.class);
                if(pagination!=null){
                    mXHttpPaginationManager.setXHttpPagination(pagination,event.getStringCode());
                    setHasMore(pagination.hasMore());
                }
                
                mAdapter.addAll((List<?>)event.findReturnParam(List.class));
            }else{
                // The footer shown by onLoadMore stays visible, now with failure text.
                setLoadFail();
            }
        }else{
            super.onEventRunEnd(event);
        }
    }
	
	/**
	 * Adapter over the configuration's visible columns; with loadMore it appends one blank row
	 * whose rendering requests the next page.
	 */
	private class SimpleTableAdapter extends TableSetAdapter<Object>{
		private int mRowCount,mcount=-1;
		private boolean loadMore;
	
		CharSequence[] heads;
		
		public SimpleTableAdapter() {
			this(false);
		}

		public SimpleTableAdapter(boolean loadMore) {
			super();
			this.loadMore = loadMore;
		}

		@Override
		public int getColumnCount() {
			// Rebuilds heads on every call from visible columns only; for example, columns A,
			// hidden B and C give a count of 2 and heads {A, C}.
			List<CircleColumn> columns = mConfiguration.mColumns;
			int i=0;
			for(CircleColumn column:columns){
				if(column.visible){
				i++;
				}
				}
			heads = new CharSequence[i];
			i = 0;
			for(CircleColumn column:columns){
				if(column.visible){
					heads[i++]=column.mName;
				}
			}
			
			// Comparators are registered by visible position, so in that example C's comparator
			// goes to index 1; because mcount starts at -1, the first call always registers.
			if(mcount != i){
				int index = 0;
				for(CircleColumn column:columns){
					if(column.visible){
					if(column.mComparator != null){
						registerColumnComparator(index, column.mComparator);
					}
					index++;
					}
				}
			}
			mcount = i;
			return i;
		}

		@Override
		public int getRowCount() {
			// Adds the extra row: with 20 items this returns 21, and row 20 becomes the load-more
			// row that getHeight, getItemViewType and getView check.
			if(loadMore){
				mRowCount = super.getRowCount() + 1;
				return mRowCount;
			}
			return super.getRowCount();
		}

		
		public void setLoadMore(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		public int getWidth(int column) {
			// In normal mode a positive mColumnWidth applies to every column. Otherwise column -1
			// gets a third of the screen and each data column two thirds, for example 360 and 720
			// on a 1080-pixel screen.
			if (mConfiguration.isNormalWidth()) {
				if (mConfiguration.mColumnWidth > 0) {
					return mConfiguration.mColumnWidth;
				}
				return super.getWidth(column);
			} else {
				if (column == -1) {
					return WQApplication.getScreenWidth() / 3;
				} else {
					return WQApplication.getScreenWidth() * 2 / 3;
				}
			}
		}

		@Override
		public int getHeight(int row) {
			if(loadMore && row == mRowCount - 1){
				return 1;
			}
			return super.getHeight(row);
		}

		@Override
		public int getViewTypeCount() {
			if(loadMore){
				return super.getViewTypeCount() + 1;
			}
			return super.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int row, int column) {
			if(loadMore && row == mRowCount - 1){
				return 1;
			}
			return super.getItemViewType(row, column);
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			if(loadMore && row == mRowCount - 1){
				if(convertView == null){
					convertView = new View(parent.getContext());
				}
				// Only the last visible column's cell calls onLoadMore, so rendering the extra row
				// triggers one request rather than one per column.
				if(column == mcount - 1){
					onLoadMore();
				}
				return convertView;
			}
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			TextView tv = convertView.findViewById(R.id.tv);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			convertView.setOnClickListener(null);
			updateCommonUI(convertView, row, column);
			// Row -1 is the header row and column -1 the header column; the cell where they cross
			// shows the table title.
			if(row==-1){
				if(column == -1){
					tv.setText(mConfiguration.mTableTitleProvider.getTableTitle(CircleSimpleTableActivity.this));
				}else if(heads != null){
					tv.setText(heads[column]);
				}
				if(mConfiguration.mTableHeaderUpdater != null){
					mConfiguration.mTableHeaderUpdater.onUpdateTableHeader(column, convertView, tv, null);
				}
			}else{
				Object item = getItem(row);
				mConfiguration.mTableRowUpdater.onUpdateTableRow(column, row, convertView, tv, item);
			}
			return convertView;
		}
	}
	
	protected CircleTableConfiguration onCreateTableConfiguration(){
		CircleTableConfigurationCreator<?> creator = WUtils.getSinglePlugin(this, CircleTableConfigurationCreator.class);
		return creator.onCreateTableConfiguration(this);
	}
	
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return mConfiguration.mChooseDateBar;
	}
	
	public static interface DateChangedListener extends ActivityBasePlugin{
		public void onDateChanged(long time,TextView tvDate);
	}
	
	public static interface HttpDataReturnListener extends ActivityBasePlugin{
		public void onHttpDataReturned(Event event);
	}
	public void setLoadFail(){
        ((TextView)findViewById(R.id.footer).findViewById(R.id.tv)).setText(R.string.bottom_load_fail);
    }
    
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }
    protected void onLoadMore(){
        // Without more pages nothing is shown or requested, so repeated renders of the extra row
        // after the last page do nothing.
        if(mHasMore){
        	WUtils.showView(this, R.id.footer);
            pushEventLoad(mEventCode, buildHttpValues());
        }
    }
    public boolean isLoadMoreEvent(Event event){
        return event.equals(mCurrentLoadEvent);
    }
    
    @SuppressWarnings("unchecked")
    public void pushEventLoad(String eventCode, Object...values){
        XHttpPagination pagination = mXHttpPaginationManager.getXHttpPagination(eventCode);
        // With no stored pagination for the code, no request is pushed and mCurrentLoadEvent keeps
        // its old value.
        if(pagination != null){
            if(values != null){
                // Appends the offset and the pagination after the caller's values, so [a, b]
                // becomes [a, b, offset, pagination].
                Object[] newValues = new Object[values.length + 2];
                for (int i = 0; i < newValues.length - 2; i++) {
                    newValues[i] = values[i];
                }
                newValues[newValues.length - 2] = pagination.getOffset();
                newValues[newValues.length - 1] = pagination;
                mCurrentLoadEvent = pushEventNoProgress(eventCode, newValues);
            }else{
                mCurrentLoadEvent = pushEventNoProgress(eventCode, pagination.getOffset(),pagination);
            }
            
            // Registering this activity routes the result to onEventRunEnd, which removes the
            // listener again.
            mCurrentLoadEvent.addEventListener(0, this);
        }
    }
}
