/*
 * Turns a list of rows into cells for a fixed-header table and lets a tap on a header cell sort
 * the rows by that column. Row and column counts and cell views come from a cell-view updater,
 * while the rows themselves live in mItems. updateCommonUI tags each cell with its row and column,
 * so onClick can find the comparator registered for a tapped header. onClick then sorts a copy of
 * the rows on a background task and hands the result back through replaceAll.
 */
package com.garbenor.waiqing.ui.a.table;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TableSetAdapter<T> extends BaseTableAdapter implements View.OnClickListener{

	/**
	 * Rows shown by the adapter; the sort task reads a snapshot of this list, not the list itself.
	 */
	public List<T> mItems = new ArrayList<T>();
	
	/**
	 * Column that was sorted last, or -1 before any sort; mAsc holds its direction.
	 */
	public int mSortColumn = -1;
	private CellViewUpdater<T> mCellViewUpdater;
	public boolean mAsc = true;
	/**
	 * Created on the first registration; while it is null, header cells get no click handler and
	 * no sort arrow.
	 */
	private SparseArray<Comparator<T>> mMapColumnToComparator;
	
	public void registerColumnComparator(int column,Comparator<T> comparator){
		if(mMapColumnToComparator == null){
			mMapColumnToComparator = new SparseArray<Comparator<T>>();
		}
		mMapColumnToComparator.put(column, comparator);
	}
	
	/**
	 * With an updater, the new rows go to the updater instead of mItems; the table is redrawn in
	 * both cases.
	 */
	public void replaceAll(Collection<T> collection){
		if(mCellViewUpdater == null){
			mItems.clear();
			mItems.addAll(collection);
		}else{
			mCellViewUpdater.replaceAll(collection);
		}
		notifyDataSetChanged();
	}
	
	public void addAll(Collection<T> collection){
		mItems.addAll(collection);
		notifyDataSetChanged();
	}
	
	public void clear(){
		if(mCellViewUpdater == null){
			mItems.clear();
		}else{
			mCellViewUpdater.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getColumnCount() {
		// Without an updater the table has no columns, so no cells are asked for.
		return mCellViewUpdater == null?0:mCellViewUpdater.getColumnCount();
	}

	@Override
	public int getRowCount() {
		if(mCellViewUpdater == null){
			return mItems.size();
		}else{
			return mCellViewUpdater.getRowCount();
		}
	}

	@Override
	public int getWidth(int columnIndex) {
		// Every column has the same width of 85 dp, converted to pixels.
		return SystemUtils.dipToPixel(XApplication.getApplication(), 85);
	}

	@Override
	public int getHeight(int rowIndex) {
		return SystemUtils.dipToPixel(XApplication.getApplication(), 50);
	}
	
	@Override
	public Object getItem(int positionInfullList) {
		// With an updater installed, rows are looked up through it rather than through mItems.
		if(mCellViewUpdater != null || positionInfullList < 0 || positionInfullList >= mItems.size()){
			return mCellViewUpdater.getRowItem(positionInfullList);
		}else{
			return mItems.get(positionInfullList);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int row, int column) {
		return 0;
	}
	
	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		// Row -1 is the header row; every other row is turned into its item and drawn by the
		// updater.
		if(row == -1){//这是head
			return mCellViewUpdater.getColumnHeadView(convertView, column);
		}else{
			T t = (T) getItem(row);
			return mCellViewUpdater.getRowView(convertView, column, t);
		}
	}
	
	public void updateItem(int position,T item){
		// Removing and then inserting at the same index swaps one row in place; a bad index throws
		// before the table is redrawn.
		mItems.remove(position);
		mItems.add(position,item);
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first row whose id equals the new item's id is replaced; with no match, or an item
	 * without an id, nothing changes and nothing is redrawn.
	 */
	public void updateIdItem(T item){
		if(item instanceof IDObject){
			for(int i = 0;i < mItems.size();++i){
				T t = mItems.get(i);
				if(t instanceof IDObject){
					if(((IDObject) t).getId().equals(((IDObject) item).getId())){
						mItems.remove(i);
						mItems.add(i, item);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	public void updateCommonUI(View convertView,int row,int column){
		if(mMapColumnToComparator != null){
			// The row is stored under the right-line id key and the column under the bottom-line
			// id key; onClick reads both back.
			convertView.setTag(R.id.viewRightLine, row);
			convertView.setTag(R.id.viewBottomLine, column);
			TextView tv = convertView.findViewById(R.id.tv);
			if(row == -1 && column >= 0){
				convertView.setOnClickListener(this);
				if(mSortColumn == column){
					// The arrow goes in the bottom drawable slot, only on the sorted column, and
					// its shape shows the current direction.
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,mAsc?R.drawable.nav_btn_sort_up:R.drawable.nav_btn_sort_down);
				}else{
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				}
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			}
		}
		View viewRightLine = convertView.findViewById(R.id.viewRightLine);
		View viewRightLineSmall = convertView.findViewById(R.id.viewRightLineSmall);
		View viewBottomLine = convertView.findViewById(R.id.viewBottomLine);
		// Column -1, the fixed left column, gets the full right divider; other columns get the
		// small one.
		if(column == -1){
			viewRightLine.setVisibility(View.VISIBLE);
			if(viewRightLineSmall != null){
				viewRightLineSmall.setVisibility(View.GONE);
			}
		}else{
			viewRightLine.setVisibility(View.GONE);
			if(viewRightLineSmall != null){
				viewRightLineSmall.setVisibility(View.VISIBLE);
			}
		}
		// The header row gets a bottom line of height 2, and body rows get height 1.
		if(row == -1){
			WUtils.setViewLayoutParamsHeight(viewBottomLine, 2);
		}else{
			WUtils.setViewLayoutParamsHeight(viewBottomLine, 1);
		}
		convertView.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onClick(final View v) {
		final Object tagRow = v.getTag(R.id.viewRightLine);
		if(tagRow != null && tagRow instanceof Integer && (Integer)tagRow == -1){
			final Object tag = v.getTag(R.id.viewBottomLine);
			if(tag != null && tag instanceof Integer){
				final int column = (Integer) tag;
				if(mMapColumnToComparator != null){
					final Comparator<T> comparator = mMapColumnToComparator.get(column);
					if(comparator != null){
						// Tapping the same column flips the direction, and a new column starts
						// descending. For example, the first tap on column 2 sorts descending, and
						// a second tap sorts ascending.
						if(mSortColumn == column){
							mAsc = !mAsc;
						}else{
							mSortColumn = column;
							mAsc = false;
						}
						final Context context = v.getContext();
						if(context instanceof BaseActivity){
							((BaseActivity) context).showXProgressDialog();
						}
						new SortAsyncTask<T>(comparator, column, mItems, mAsc){
							@Override
							protected void onPostExecute(Void result) {
								if(context instanceof BaseActivity){
									((BaseActivity) context).dismissXProgressDialog();
								}
								// A sort result is used only if no later tap has changed the
								// column or direction, so results that arrive late are dropped.
								if(columnIndex == mSortColumn && asc == mAsc){
									replaceAll(items);
								}
							}
						}.execute();
					}
				}
				
			}
		}
	}
	
	private static class SortAsyncTask<T> extends AsyncTask<Void, Void, Void>{
		
		/**
		 * The rows are copied in the constructor, on the calling thread, so the background sort
		 * never touches the live list.
		 */
		final List<T> items = new ArrayList<T>();
		final Comparator<T> comparator;
		final int columnIndex;
		final boolean asc;
		
		public SortAsyncTask(Comparator<T> comparator,int columnIndex,List<T> items,boolean asc){
			this.comparator = comparator;
			this.columnIndex = columnIndex;
			this.items.addAll(items);
			this.asc = asc;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(asc){
				Collections.sort(items, comparator);
			}else{
				// Reversing the comparator gives the descending order without needing a second
				// comparator.
				Collections.sort(items, Collections.reverseOrder(comparator));
			}
			return null;
		}
		
	}
	
}
