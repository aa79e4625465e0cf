/*
 * Lists the user's group chats in one scrolling list and opens group creation from the title bar's
 * add button. The activity supplies the screen, title and empty text, while IMGroupActivityPlugin
 * owns the two row adapters and the list's click handling. onCreateAdapter takes those adapters in
 * the plugin's order, stacks them as sections of one SectionAdapter, and registers the plugin so
 * it can fill them. The two nested adapters share a row layout and differ only in item type and
 * avatar source.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemLongClickPluginListener;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WaiQingResConstant;

public class IMGroupActivity extends PullToRefreshActivity{
	
	/**
	 * Which class launch() starts; a subclass installed here through setIMGroupActivityClass is
	 * opened instead of this class.
	 */
	private static Class<? extends IMGroupActivity> sIMGroupActivityClass = IMGroupActivity.class;
	
	public static void setIMGroupActivityClass(Class<? extends IMGroupActivity> cls){
		sIMGroupActivityClass = cls;
	}
	
	public static void launch(Activity activity){
		SystemUtils.launchActivity(activity, sIMGroupActivityClass);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refresh is turned off because the plugin reads its data from RosterServicePlugin and
        // updates it from events rather than by pulling.
        disableRefresh();
        setNoResultTextId(R.string.no_group);
        addImageButtonInTitleRight(R.drawable.nav2_btn_add);
        // Long clicks go through the plugin listener so that the registered plugin's
        // onItemLongClicked can open the group popup.
        mPullToRefreshPlugin.setOnItemLongClickListener(new OnItemLongClickPluginListener(this));
    }
    
    @Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
    	super.onInitAttribute(baseAttribute);
    	baseAttribute.mAddBackButton = true;
    	baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
    	baseAttribute.mTitleTextStringId = R.string.groups;
	}

    @Override
	public ListAdapter onCreateAdapter() {
    	SectionAdapter sectionAdapter = new SectionAdapter();
    	IMGroupActivityPlugin plugin = new IMGroupActivityPlugin();
    	// One empty checker is built from the first section and then extended with each later one,
    	// so it covers every section adapter; with no adapters none is installed.
    	SimpleAdapterEmptyChecker checker = null;
    	for(SetBaseAdapter<?> adapter : plugin.getAdapters()){
    		sectionAdapter.addSection(adapter);
    		if(checker == null){
    			checker = new SimpleAdapterEmptyChecker(adapter);
    		}else{
    			checker.addCheckAdapter(adapter);
    		}
    	}
    	if(checker != null){
    		mPullToRefreshPlugin.setAdapterEmptyChecker(checker);
    	}
    	
    	// The plugin is registered after its adapters are added as sections; its onAttachActivity
    	// fills them and subscribes to group-list changes.
    	registerPlugin(plugin);
		return sectionAdapter;
	}
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
    	super.onTitleRightButtonClicked(v);
    	CreateGroupTabActivity.launch(this);
    }
	
    static class GroupAdapter extends SetBaseAdapter<IMGroup>{
    	
    	@Override
    	public View getView(int position, View convertView,
    			ViewGroup parent) {
    		if(convertView == null){
    			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
    			// The check icon is hidden only when a row is first inflated; since nothing shows
    			// it again, reused rows keep it hidden.
    			convertView.findViewById(R.id.ivCheck).setVisibility(View.GONE);
    		}
    		onUpdateView(convertView, (IMGroup) getItem(position));
    		return convertView;
    	}

    	protected void onUpdateView(View view,IMGroup group){
    		ImageView iv = view.findViewById(R.id.ivAvatar);
    		TextView tvName = view.findViewById(R.id.tvName);
    		// Group rows load their avatar from VCardProvider by the group id, unlike
    		// OrgGroupAdapter, which uses a fixed icon.
    		VCardProvider.getInstance().setAvatar(iv, group.getId(), 2);
    		tvName.setText(group.getName());
    	}
    	
    }
    
    /**
     * Shows IMContact items in the same row layout as GroupAdapter, with one fixed avatar resource
     * for every row.
     */
    static class OrgGroupAdapter extends SetBaseAdapter<IMContact>{
    	
    	@Override
    	public View getView(int position, View convertView,
    			ViewGroup parent) {
    		if(convertView == null){
    			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
    			convertView.findViewById(R.id.ivCheck).setVisibility(View.GONE);
    		}
    		onUpdateView(convertView, (IMContact) getItem(position));
    		return convertView;
    	}

    	protected void onUpdateView(View view,IMContact group){
    		ImageView iv = view.findViewById(R.id.ivAvatar);
    		TextView tvName = view.findViewById(R.id.tvName);
    		iv.setImageResource(WaiQingResConstant.OrgGroupAvatarResId);
    		tvName.setText(group.getName());
    	}
    }
}
