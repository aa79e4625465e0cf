/*
 * Shows a choose screen over a tree of BaseUser items, which either arrives whole in the
 * Extra_Items extra or is loaded level by level over HTTP when an event code is set. onCreate
 * first registers the HTTP runner if there is a code. It then builds the tree from the extra in
 * inputData, which fills mRootTypes and mIdToTypes, and hands the roots to handleDeptChilds. The
 * item class comes from the first plugin that names one, else BaseUser. Both a single select and
 * the OK button finish in handleChooseResult after the base handling.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiLevelChooseActivity extends BaseUserMultiLevelActivity {

	
	public static final String Extra_Items = "Extra_items";
	
	public interface MultiLevelChoosePlugin extends ActivityBasePlugin{
		public Class<?> getItemClass();
	}
	
	/**
	 * Items whose isRoot() is true, kept in the order of the passed list; they are shown as the
	 * top level.
	 */
	protected ArrayList<BaseUser> mRootTypes = new ArrayList<BaseUser>();
	/**
	 * Maps an item id to the items whose pid equals it, in list order; only ids with at least one
	 * child get a key.
	 */
	private HashMap<String, ArrayList<BaseUser>> mIdToTypes = new HashMap<String, ArrayList<BaseUser>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The HTTP value plugin and runner are set up only for a non-empty event code; the
		// runner's item class is fixed from the plugins registered at this point.
		String eventCode = getExcuteEventCode();
		if(!TextUtils.isEmpty(eventCode)){
			registerPlugin(new InputHttpValueActivityPlugin());
			mEventManager.registerEventRunner(eventCode,
					new SimpleMultiLevelHttpRunner(eventCode,getItemClass()));
		}

		ArrayList<BaseUser> datas = (ArrayList<BaseUser>)this.getIntent().getSerializableExtra(Extra_Items);
		if(datas != null){
			inputData(datas);
			handleInputData();
			// Roots are handed over as the children of the empty parent id.
			handleDeptChilds(false, "", mRootTypes);
		}else{
			handleInputData();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		// A title already set by the base attributes wins; the "title" extra only fills an empty
		// one.
		if(TextUtils.isEmpty(ba.mTitleText)){
			ba.mTitleText = this.getIntent().getStringExtra("title");
		}
	}
	
	@Override
	public Class<?> getItemClass(){
		// The first plugin, in getPlugins order, that returns a non-null class decides.
		for(MultiLevelChoosePlugin plugin : this.getPlugins(MultiLevelChoosePlugin.class)){
			Class<?> clazz = plugin.getItemClass();
			if(clazz != null){
				return clazz;
			}
		}
		return BaseUser.class;
	}
	
	/**
	 * Compares every pair, so n items cost n*n checks, and every getId() must be non-null.
	 * Example: A(id 1), B(pid 1), C(pid 1) gives {1:[B,C]}; an item whose pid matches no id lands
	 * in no list.
	 */
	private void inputData(List<BaseUser> list){
		for(BaseUser ct : list){
			if(ct.isRoot()){
				mRootTypes.add(ct);
			}
			for(BaseUser child : list){
				if(!ct.equals(child) && ct.getId().equals(child.pid)){
					ArrayList<BaseUser> childs = mIdToTypes.get(ct.getId());
					if(childs == null){
						childs = new ArrayList<BaseUser>();
						mIdToTypes.put(ct.getId(), childs);
					}
					childs.add(child);
				}
			}
		}
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new ChooseAdapter();
	}
	
	private class ChooseAdapter extends BaseUserAdapter{
		@Override
		protected void onUpdateView(View view, ViewHolder holder, BaseUser item) {
			super.onUpdateView(view, holder, item);
			
			// The avatar slot is hidden for items with an empty avatar.
			holder.mImageViewAvatar.setVisibility(TextUtils.isEmpty(item.avatar)?View.GONE:View.VISIBLE);
			updateCheck(holder, item);
		}
		
		public void updateCheck(ViewHolder holder,BaseUser item){
			// Disabled items only get the grey check icon and keep whatever selected state and tag
			// the view already had.
			if(isDisable(item)){
            	holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_d);
            }else{
            	// Departments show a check only when departments are selectable, otherwise an
            	// arrow; other items get the other check selector.
            	if(item.isDept()){
            		if(isDepartSelectable()){
            			holder.mImageViewCheck.setImageResource(R.drawable.selector_btn_check);
            		}else{
            			holder.mImageViewCheck.setImageResource(R.drawable.gen_arrow_gray);
            		}
            	}else{
            		holder.mImageViewCheck.setImageResource(R.drawable.selector_btn_check_s);
            	}
            	holder.mImageViewCheck.setSelected(isChooseItem(item));
                holder.mImageViewCheck.setTag(item);
                holder.mImageViewCheck.requestLayout();
            }
		}
	}
	
	@Override
	protected void onHandleSingleSelect() {
		super.onHandleSingleSelect();
		
		handleChooseResult();
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		super.onOKBtnClick(v);
		
		handleChooseResult();
	}
	
	
}
