/*
 * Fills one row of an InfoItemAdapter from an InfoItem: a name, an info text or an inline
 * EditText, an arrow or a custom clickable icon, a progress indicator, and a delete button.
 * getView inflates or reuses the row, sets the top padding from the neighbouring blank rows, then
 * calls updateView, which resets every view it touches because rows are recycled. When an item is
 * being edited, setEditingStatus swaps the text for a focused EditText and remembers that item. A
 * global focus listener ends the edit when focus moves to another EditText. The hasSpacing and
 * isBlank answers default to false.
 */
package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.SpacingChecker;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultInfoItemViewProvider implements FillItemViewProvider,BlankChecker,SpacingChecker,OnGlobalFocusChangeListener{

	/**
	 * The constructor stores the holder as the row's tag, which getView later reads back for
	 * recycled rows.
	 */
	public static class ViewHolder extends SimpleViewHolder{
		
		public View mViewRefresh;
		public View mViewBackground;
		public TextView mTextViewName;
		public TextView mTextViewInfo;
		public EditText mEditTextInfo;
		
		public ImageView mImageViewCheck;
		public ImageView mViewArrow;
		public View mViewDel;
		
		public ViewHolder(View convertView) {
			super(convertView);
			convertView.setTag(this);
			mViewBackground = findView(R.id.viewBg);
			mTextViewName = (TextView) findView(R.id.tvName);
			mTextViewInfo = (TextView) findView(R.id.tvInfo);
			mEditTextInfo = (EditText) findView(R.id.etInfo);
			mViewRefresh = findView(R.id.pb);
			mViewArrow = (ImageView) findView(R.id.ivArrow);
			mImageViewCheck = (ImageView) findView(R.id.ivCheck);
			mViewDel = findView(R.id.viewDel);
		}
		
	}
	
	/**
	 * Callbacks kept in mViewIniters; no code here calls them.
	 */
	public static interface ViewIniter{
		public void onInitView(ViewHolder viewHolder);
	}

	protected boolean mIsCheckTopSpace = true;
	protected List<ViewIniter> mViewIniters;
	
	/**
	 * The item whose EditText holds focus, or null; onGlobalFocusChanged clears its editing flag
	 * when focus leaves.
	 */
	private InfoItem mEditingInfoItem;
	private EditText mEditingEditText;
	
	/**
	 * The focus listener is added once per provider, on the view tree of the first EditText that
	 * entered editing.
	 */
	private boolean mGlobalFocusListenerAdded;
	
	public DefaultInfoItemViewProvider setIsCheckTopSpace(boolean isCheckTopSpace){
		mIsCheckTopSpace = isCheckTopSpace;
		return this;
	}
	
	public DefaultInfoItemViewProvider addViewIniter(ViewIniter viewIniter){
		if(mViewIniters == null){
			mViewIniters = new ArrayList<DefaultInfoItemViewProvider.ViewIniter>();
		}
		mViewIniters.add(viewIniter);
		return this;
	}
	
	@Override
	public View getView(int position,InfoItem infoItem, View convertView,ViewGroup parent,final InfoItemAdapter adapter) {
		ViewHolder lvp;
		if(convertView == null){
			lvp = new ViewHolder(SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem));
			// Delete clicks go to the adapter, which can find the item in the view's tag set in
			// updateView.
			lvp.mViewDel.setOnClickListener(adapter);
			convertView = lvp.getConvertView();
			
			onViewHolderCreate(lvp);
		}else{
			lvp = (ViewHolder) convertView.getTag();
		}
		
		if(mIsCheckTopSpace){
			// A row right after a blank row gets 14dp of top padding unless the adapter says it
			// already has top space; every other row gets 0.
			if(adapter.isBlank(position - 1)){
				if(adapter.hasTopSpace(position) == false){
					WUtils.setPaddingTop(lvp.getConvertView(), WUtils.dipToPixel(14));
				}else{
					WUtils.setPaddingTop(lvp.getConvertView(), 0);
				}
			}else{
				WUtils.setPaddingTop(lvp.getConvertView(), 0);
			}
		}
		
		updateView(adapter, lvp, infoItem);
		
		// When the adapter is disabled, the background is made focusable, and its highlight is
		// shown only for an enabled row whose arrow is visible.
		lvp.mViewBackground.setFocusable(adapter.isEnable() == false);
		boolean showBackground = adapter.isEnable() 
				& lvp.mViewArrow.getVisibility() == View.VISIBLE;
		adapter.setBackground(lvp.mViewBackground, position,showBackground);
		
		return convertView;
	}
	
	public void updateView(final InfoItemAdapter adapter,ViewHolder lvp, InfoItem infoItem){
		final Context context = lvp.getConvertView().getContext();
		// Tags the check icon with its item so the adapter's click handler knows which item was
		// tapped.
		lvp.mImageViewCheck.setTag(infoItem);
		
		lvp.mTextViewName.setText(infoItem.mName);
		SystemUtils.setTextColorResId(lvp.mTextViewName, infoItem.mNameColorResId);
		SystemUtils.setTextColorResId(lvp.mTextViewInfo, infoItem.mInfoColorResId);
		
		if(infoItem.mMaxLines == 1){
			lvp.mTextViewInfo.setSingleLine();
			lvp.mTextViewInfo.setEllipsize(TextUtils.TruncateAt.END);
		}else{
			lvp.mTextViewInfo.setSingleLine(false);
		}
		// A zero mArrowResId means the plain arrow view is used; otherwise the arrow is hidden and
		// the custom image appears in the check view as a clickable icon.
		if(infoItem.mArrowResId == 0){
			lvp.mViewArrow.setVisibility(infoItem.mShowArrow ? View.VISIBLE : View.GONE);
			lvp.mImageViewCheck.setVisibility(View.GONE);
			lvp.mImageViewCheck.setOnClickListener(null);
			lvp.mImageViewCheck.setClickable(false);
		}else{
			lvp.mViewArrow.setVisibility(View.GONE);
			if(infoItem.mShowArrow){
				lvp.mImageViewCheck.setVisibility(View.VISIBLE);
				lvp.mImageViewCheck.setImageResource(infoItem.mArrowResId);
				lvp.mImageViewCheck.setOnClickListener(adapter);
			}else{
				lvp.mImageViewCheck.setVisibility(View.GONE);
				lvp.mImageViewCheck.setOnClickListener(null);
				lvp.mImageViewCheck.setClickable(false);
			}
		}
		
		// Resets the info view to visible text with no hint, because a recycled row may have been
		// in edit mode before.
		lvp.mTextViewInfo.setVisibility(View.VISIBLE);
		lvp.mEditTextInfo.setVisibility(View.GONE);
		lvp.mTextViewInfo.setHint(null);
		// While refreshing, the progress view replaces the arrow and the icon, and 20dp of right
		// padding keeps the text clear of it.
		if(infoItem.mIsRefresh){
			lvp.mViewRefresh.setVisibility(View.VISIBLE);
			lvp.mTextViewInfo.setText(infoItem.mRefreshInfo);
			WUtils.setPaddingRight(lvp.mTextViewInfo, SystemUtils.dipToPixel(context, 20));
			lvp.mViewArrow.setVisibility(View.GONE);
			lvp.mImageViewCheck.setVisibility(View.GONE);
		}else{
			lvp.mViewRefresh.setVisibility(View.GONE);
			
			// Inline editing is used only when the item is both editable and showing an arrow.
			if(infoItem.mUseEdit && infoItem.mShowArrow){
				lvp.mViewArrow.setVisibility(View.GONE);
				setUseEditUI(lvp.mEditTextInfo,lvp.mTextViewInfo, infoItem);
			}else{
				InfoItemAdapter.setInfoItemInfo(infoItem, lvp.mTextViewInfo);
			}
			WUtils.setPaddingRight(lvp.mTextViewInfo, 0);
		}
		if(infoItem.mIsShowDel){
			lvp.mViewDel.setTag(infoItem);
			lvp.mViewDel.setVisibility(View.VISIBLE);
		}else{
			lvp.mViewDel.setVisibility(View.GONE);
		}
		// Runs after the arrow branch so that a disabled adapter always removes the icon's click
		// listener.
		if(adapter.isEnable() == false){
			lvp.mImageViewCheck.setOnClickListener(null);
			lvp.mImageViewCheck.setClickable(false);
		}
		
		if(infoItem.mIsOnLongClick){
			lvp.mTextViewInfo.setBackgroundResource(R.color.info_item_longclick_comment);
		}else{
			lvp.mTextViewInfo.setBackgroundResource(0);
		}
	}
	
	protected void setUseEditUI(EditText etInfo,TextView tvInfo,InfoItem infoItem){
		setUseEditUI(etInfo, tvInfo, infoItem, etInfo.getContext().getString(R.string.info_item_hint));
	}
	
	protected void setUseEditUI(EditText etInfo,TextView tvInfo,InfoItem infoItem,CharSequence hint){
		// When this row leaves editing, the stored references are dropped so the focus listener no
		// longer changes its flag.
		if(infoItem.mIsEditing){
			setEditingStatus(etInfo,tvInfo, infoItem);
		}else{
			if(infoItem == mEditingInfoItem){
				mEditingEditText = null;
				mEditingInfoItem = null;
			}
			etInfo.setVisibility(View.GONE);
			tvInfo.setVisibility(View.VISIBLE);
			InfoItemAdapter.setInfoItemInfo(infoItem, tvInfo);
			// The hint appears only when the item has no info text.
			if(TextUtils.isEmpty(infoItem.mInfo)){
				tvInfo.setHint(hint);
			}else{
				tvInfo.setHint(null);
			}
		}
	}
	
	protected InfoItem getEditingInfoItem(){
		return mEditingInfoItem;
	}
	
	protected void setEditingStatus(final EditText et,TextView tvInfo,InfoItem infoItem){
		tvInfo.setVisibility(View.GONE);
		et.setVisibility(View.VISIBLE);
		if(infoItem.mEditInputFilters != null){
			et.setFilters(infoItem.mEditInputFilters);
		}else{
			// An empty filter array clears any filters left by the item this recycled EditText
			// showed before.
			et.setFilters(new InputFilter[0]);
		}
		et.setInputType(infoItem.mEditInputType);
		if(infoItem.mKeyListener != null){
			et.setKeyListener(infoItem.mKeyListener);
			et.setRawInputType(infoItem.mEditInputType);
		}
		// The EditText's tag holds the watchers added last time; they are removed before setText
		// so the new text does not reach the previous item's watchers.
		List<TextWatcher> listTextWatcher = (List<TextWatcher>) et.getTag();
		if(listTextWatcher != null){
			for(TextWatcher textWatcher:listTextWatcher){
				et.removeTextChangedListener(textWatcher);
			}
		}
		
		et.setText(infoItem.mInfo);
		if(listTextWatcher == null){
			listTextWatcher = new ArrayList<TextWatcher>();
			et.setTag(listTextWatcher);
		}
		// The same list is refilled with this item's watchers and reattached, so watchers are
		// added only once per bind.
		listTextWatcher.clear();
		if(infoItem.mEditTextWatchers != null){
			listTextWatcher.addAll(infoItem.mEditTextWatchers);
		}for(TextWatcher textWatcher:listTextWatcher){
			et.addTextChangedListener(textWatcher);
		}
		et.requestFocus();
		if(mGlobalFocusListenerAdded == false){
			mGlobalFocusListenerAdded = true;
			et.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
		}
		mEditingEditText = et;
		mEditingInfoItem = infoItem;
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
		// Posted to run after layout: toggling the cursor makes it show again, and the selection
		// is moved to the end of the text.
		et.post(new Runnable() {
			@Override
			public void run() {
				et.setCursorVisible(false);
				et.setCursorVisible(true);
				et.setSelection(et.getText().length());
			}
		});
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		// Only a move from the editing field to another EditText ends the edit; focus going to any
		// other view leaves mIsEditing set.
		if(mEditingInfoItem != null
				&& oldFocus == mEditingEditText
				&& newFocus instanceof EditText){
			mEditingInfoItem.mIsEditing = false;
		}
	}
	
	/**
	 * An empty hook, called once for each newly inflated row.
	 */
	protected void onViewHolderCreate(ViewHolder viewHolder){
		
	}

	@Override
	public boolean hasSpacing(InfoItemAdapter adapter,InfoItem item, int position) {
		return false;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter,InfoItem item, int position) {
		return false;
	}
}
