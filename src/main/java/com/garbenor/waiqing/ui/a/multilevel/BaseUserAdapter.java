/*
 * The rows of one level of the people/department chooser: departments (with an arrow to open
 * them) and users (with an avatar). The level can hide its users (setShowUser), mark ids it will
 * not let be chosen (addDisableIds) and highlight the department whose level is open
 * (setSelectItem). Where the level sits among the visible columns (Pos) sets its background.
 * Subclasses change the row layout and how the choose state is drawn.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseUserAdapter extends SetBaseAdapter<BaseUser>{

	/** The level's column: the only one (Normal), a parent on the left, or the open one on the right. */
	public static enum Pos{
		Normal,Left,Right
	}

	public static class ViewHolder{
		public View mViewForClick;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewDetail;
		public View mViewArrow;
		public ImageView mImageViewCheck;

		public ViewHolder(View view){
			mViewForClick = view.findViewById(R.id.viewForClick);
			mImageViewAvatar = view.findViewById(R.id.ivAvatar);
			mTextViewName = view.findViewById(R.id.tvName);
			mTextViewDetail = view.findViewById(R.id.tvDetail);
			mViewArrow = view.findViewById(R.id.ivArrow);
			mImageViewCheck = view.findViewById(R.id.ivCheck);
		}
	}

	protected boolean mShowUser = true;
	protected boolean mShowArrow;
	protected boolean mIsRootLevel;
	private boolean mShowAvatar = true;
	private Pos mPos = Pos.Normal;
	private BaseUser mSelectItem;
	private final Set<String> mDisableIds = new HashSet<String>();

	public void setShowUser(boolean show){
		mShowUser = show;
		notifyDataSetChanged();
	}

	public boolean isShowUser(){
		return mShowUser;
	}

	public void setShowArrow(boolean show){
		mShowArrow = show;
	}

	public void setShowAvatar(boolean show){
		mShowAvatar = show;
	}

	public boolean isShowAvatar(){
		return mShowAvatar;
	}

	public void setIsRootLevel(boolean root){
		mIsRootLevel = root;
	}

	public boolean isRootLevel(){
		return mIsRootLevel;
	}

	public void setPos(Pos pos){
		mPos = pos;
		notifyDataSetChanged();
	}

	public Pos getPos(){
		return mPos;
	}

	public void setSelectItem(BaseUser item){
		mSelectItem = item;
		notifyDataSetChanged();
	}

	public BaseUser getSelectItem(){
		return mSelectItem;
	}

	public void addDisableIds(Collection<String> ids){
		if(ids != null){
			mDisableIds.addAll(ids);
		}
	}

	public boolean isDisable(BaseUser item){
		return mDisableIds.contains(item.getId());
	}

	/** The shown rows: departments only when users are hidden. */
	private List<BaseUser> shownItems(){
		if(mShowUser){
			return mListObject;
		}
		List<BaseUser> depts = new ArrayList<BaseUser>();
		for(BaseUser u : mListObject){
			if(u.isDept()){
				depts.add(u);
			}
		}
		return depts;
	}

	@Override
	public int getCount() {
		return shownItems().size();
	}

	@Override
	public Object getItem(int position) {
		return shownItems().get(position);
	}

	public BaseUser findDepart(String id){
		for(BaseUser u : mListObject){
			if(u.isDept() && TextUtils.equals(u.getId(), id)){
				return u;
			}
		}
		return null;
	}

	public BaseUser findUser(String id){
		for(BaseUser u : mListObject){
			if(!u.isDept() && TextUtils.equals(u.getId(), id)){
				return u;
			}
		}
		return null;
	}

	public boolean containDept(String id){
		return findDepart(id) != null;
	}

	public boolean containUser(String id){
		return findUser(id) != null;
	}

	protected int getLayoutResId(){
		return R.layout.multilevel_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), getLayoutResId());
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			onSetViewHolder(holder, convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		BaseUser item = (BaseUser) getItem(position);
		onUpdateView(convertView, holder, item);
		return convertView;
	}

	protected void onSetViewHolder(ViewHolder holder,View view){
	}

	protected void onUpdateView(View view,ViewHolder holder,BaseUser item){
		holder.mTextViewName.setText(item.getName());
		if(holder.mTextViewDetail != null){
			holder.mTextViewDetail.setText(item.isDept() ? null : item.duty_name);
		}
		if(holder.mImageViewAvatar != null){
			if(mShowAvatar && !item.isDept()){
				holder.mImageViewAvatar.setVisibility(View.VISIBLE);
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, item.getId());
			}else{
				holder.mImageViewAvatar.setVisibility(View.GONE);
			}
		}
		updateSelectStatus(item, holder.mTextViewName, view);
		onUpdateCheckStatus(view, holder, item);
	}

	/** The open department's row is highlighted; the right column stays white. */
	protected void updateSelectStatus(BaseUser item,TextView tvName,View view){
		boolean select = item.equals(mSelectItem);
		view.setBackgroundColor(select ? Color.rgb(0xe6, 0xf0, 0xfa)
				: (mPos == Pos.Left ? Color.rgb(0xf5, 0xf5, 0xf5) : Color.WHITE));
	}

	/** Departments show the arrow, users none; choosing screens draw check marks here. */
	protected void onUpdateCheckStatus(View view,ViewHolder holder,BaseUser item){
		if(holder.mViewArrow != null){
			holder.mViewArrow.setVisibility(mShowArrow || item.isParent() ? View.VISIBLE : View.GONE);
		}
		if(holder.mImageViewCheck != null){
			holder.mImageViewCheck.setVisibility(View.GONE);
		}
	}
}
