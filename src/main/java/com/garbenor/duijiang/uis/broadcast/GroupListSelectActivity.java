/*
 * Lets the user pick one or several groups from a searchable list and returns the choice to the
 * calling activity as a result. The intent supplies every candidate group ("data"), the groups
 * already chosen ("selectdata") and whether only one may be picked ("single"). In multi-select
 * mode it also supplies a group ("must") that is always present and preselected. GroupAdapter
 * drives the main list and holds the selection, while SelectAdapter, shown in the horizontal
 * strip, holds the preselected groups. Typing filters the main list after a 300 ms pause, and the
 * OK button stays disabled until at least one group is selected.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.anim.HorizontalAnimationAdapter;
import com.garbenor.common.choose.SelectObserver;
import com.garbenor.common.choose.Selectable;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class GroupListSelectActivity extends PullToRefreshActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	EditText mEditText;
    
    /**
     * Full candidate list from the intent; the search runnable filters from it and restores it
     * when the query is empty.
     */
    ArrayList<Group> groups;
    
    protected GroupAdapter gadapter;
    /**
     * Read from the "single" extra; in single mode must stays null and is never added to either
     * list.
     */
    protected boolean singleselect  = false;
    protected HListView mHListView;
    protected TextView mBtnOK;
    protected SelectAdapter adapter;
    protected Group must;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// These extras are read before super.onCreate because gadapter, used right after that
    	// call, is created in onCreateAdapter during it, and onCreateAdapter depends on
    	// singleselect and must.
    	singleselect = this.getIntent().getBooleanExtra("single", false);
    	groups = (ArrayList<Group>) getIntent().getSerializableExtra("data");
    	if (!singleselect) {
        	must = (Group) getIntent().getSerializableExtra("must");
        	// If an equal group is already in the list, must is swapped for the list's own
        	// instance so both refer to the same object; otherwise must is appended so it can be
        	// shown.
        	if (!groups.contains(must)) {
        		groups.add(must);
			}else {
				must = groups.get(groups.indexOf(must));
			}
		}
    	super.onCreate(savedInstanceState);
        
        mEditText = findViewById(R.id.search);
        mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = mEditText.getText().toString();
        		// Each edit only schedules the search; see startSeartch.
        		startSeartch(text);
			}
		});
        
    	mHListView = findViewById(R.id.lvChoose);
        mBtnOK = findViewById(R.id.btnOK);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The same check runs again below once the strip is set up; from then on the observer
        // keeps the button in step with the selection count.
        WUtils.setViewEnable(mBtnOK, gadapter.getSelectable().getSelectCount()>0);
        mBtnOK.setOnClickListener(this);

        mHListView.setDivider(new ColorDrawable( Color.TRANSPARENT));
        mHListView.setDividerWidth(SystemUtils.dipToPixel(this, 7));
        mHListView.setCacheColorHint(0);
        mHListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mHListView.setOnItemClickListener(this);
        // The strip shows SelectAdapter's groups through an animation wrapper, and the adapter is
        // handed its wrapper so changes can be animated.
        HorizontalAnimationAdapter mAnimAdapter = new HorizontalAnimationAdapter(adapter);
        adapter.setAnimatableAdapter(mAnimAdapter);
        mAnimAdapter.setAbsListView(new ListView(mHListView.getContext()));
        mHListView.setAdapter(mAnimAdapter);        
        
        registerEditTextForClickOutSideHideIMM(mEditText);
        WUtils.setViewEnable(mBtnOK, gadapter.getSelectable().getSelectCount()>0);
        
        gadapter.getSelectable().addSelectObserver(new SelectObserver<Group>() {

        	@Override
        	public void onSelectChanged(Selectable<Group> s) {
        		WUtils.setViewEnable(mBtnOK, s.getSelectCount()>0);
        	}
        });
        
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        gadapter.setTextView(mBtnOK);
    }
    
    @Override
    protected void onInitPullToRefreshPlugin() {
    	super.onInitPullToRefreshPlugin();
    	
    	// Refresh is turned off because the list comes entirely from the intent, not from a load.
    	setIsCreateRefresh(false);
        disableRefresh();
    }
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
    	super.onTitleRightButtonClicked(v);
    	
    	finish();
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
    	super.onInitAttribute(ba);
    	
    	ba.mActivityLayoutId = R.layout.duijiang_activity_grouplist;
    	ba.mTitleTextStringId = R.string.duijiang_group_select_list;
        ba.mAddBackButton = true;
    }
    
    @Override
    public ListAdapter onCreateAdapter() {
    	adapter = new SelectAdapter();
    	// This local list shadows the groups field: it holds the preselected groups, while the
    	// field holds all candidates.
    	ArrayList<Group> groups = (ArrayList<Group>) getIntent().getSerializableExtra("selectdata");
    	if (!this.singleselect) {
    		// In multi-select mode the must group is always preselected too, added only if an
    		// equal one is not already there.
    		if (!groups.contains(must)) {
        		groups.add(must);
    		}
		}
    	adapter.addAll(groups);
		gadapter = new GroupAdapter(adapter,must,singleselect);
		if (!singleselect) {
        	gadapter.setMultiSelectMode();
		}
		// Marks every preselected group as selected, then fills the visible list with all
		// candidates; e.g. 5 candidates with 2 preselected shows 5 rows, 2 of them selected.
		gadapter.addAllSelectItem(adapter.getAllItem());
        gadapter.replaceAll(this.groups);
        return gadapter;
    }
    
    public static class ViewHolder{
    	@ViewInject(idString="name")
    	TextView name;
    }
    
    private static class SelectAdapter extends SetBaseAdapter<Group>{
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// buildConvertView returns a view whose tag is a ViewHolder, which the cast below
        	// relies on.
        	convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.duijiang_adapter_selectgroup);
        	ViewHolder holder = (ViewHolder) convertView.getTag();
        	
        	Group item = (Group) getItem(position);
        	holder.name.setText(item.getName());
        	return convertView;
        }
    }

    private Runnable search = new Runnable() {
		
		@Override
		public void run() {
			String text = mEditText.getText().toString();
			// The query is lowercased; a group matches if its name contains it or the lowercased
			// pinyin of its name does.
			text = text.toLowerCase();
			if (!TextUtils.isEmpty(text)) {
				ArrayList<Group> data = new ArrayList<Group>();
				for (Group g : groups) {
					if (g.getName().contains(text) || PinyinUtils.getPinyin(g.getName()).toLowerCase().contains(text)) {
						data.add(g);
						
					}
				}
				gadapter.replaceAll(data);
			}else {
				gadapter.replaceAll(groups);
			}
		}
	};
	
	private void startSeartch(String text){
		// Cancelling the pending run before posting a new one means only the last edit within 300
		// ms triggers a search; typing three letters quickly filters once.
		mEditText.removeCallbacks(search);
		mEditText.postDelayed(search, 300);
	}
	
	@Override
    protected void onDestroy() {
		// Drops a search still pending so it does not run after the activity is destroyed.
		mEditText.removeCallbacks(search);
    	super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
    	if (mBtnOK == v) {
    		// In single mode only the first selected group is returned under "group"; otherwise
    		// the whole selection is returned as a list under "data".
    		if (this.gadapter.getAllSelectItem().size()>0) {
    			ArrayList<Group> list = new ArrayList<Group>(this.gadapter.getAllSelectItem());
    			Intent intent = new Intent();
    			if (singleselect) {
    				intent.putExtra("group", (Serializable) list.get(0));	
    			}else {
    				intent.putExtra("data", list);	
				}
    			setResult(RESULT_OK, intent);
    			finish();
			}
		}
	}

	/**
	 * Taps on items in the horizontal strip are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
