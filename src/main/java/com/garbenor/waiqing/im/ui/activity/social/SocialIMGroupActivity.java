/*
 * Shows the user's groups in a pull-to-refresh list with refreshing turned off. The sections come
 * from IMGroupActivityPlugin: each adapter is added as a section and also joined to one empty
 * checker, so the no-group text appears only when every section is empty. The plugin is then
 * registered with the activity. GroupAdapter and OrgGroupAdapter are row adapters for IMGroup and
 * IMContact entries that share one layout with its check box hidden.
 */
package com.garbenor.waiqing.im.ui.activity.social;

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
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivityPlugin;

public class SocialIMGroupActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		setNoResultTextId(R.string.no_group);
		mPullToRefreshPlugin.setOnItemLongClickListener(new OnItemLongClickPluginListener(this));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleTextStringId = R.string.groups;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter contactSectionAdapter = new SectionAdapter();
		IMGroupActivityPlugin plugin = new IMGroupActivityPlugin();
		SimpleAdapterEmptyChecker simpleChecker = null;
		// The first adapter creates the checker and every later one is added to it, so emptiness
		// is judged across all sections.
		for(SetBaseAdapter adapter : plugin.getAdapters()){
			contactSectionAdapter.addSection(adapter);
			if(simpleChecker == null){
				simpleChecker = new SimpleAdapterEmptyChecker(adapter);
			}else{
				simpleChecker.addCheckAdapter(adapter);
			}
		}
		// No checker is set when the plugin returns no adapters.
		if(simpleChecker != null){
			mPullToRefreshPlugin.setAdapterEmptyChecker(simpleChecker);
		}
		registerPlugin(plugin);
		return contactSectionAdapter;
	}
	
	/**
	 * Left empty, so the title's right button does nothing on this screen.
	 */
	@Override
	protected void onTitleRightButtonClicked(View view) {
	}

	static class GroupAdapter extends SetBaseAdapter<IMGroup>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no view to reuse; the check box is hidden once
			// at inflation and stays hidden in recycled rows.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
				convertView.findViewById(R.id.ivCheck).setVisibility(View.GONE);
			}
			onUpdateView(convertView, (IMGroup)getItem(position));
			return convertView;
		}
		
		protected void onUpdateView(View view,IMGroup group){
			ImageView ivAvatar = view.findViewById(R.id.ivAvatar);
			TextView tvName = view.findViewById(R.id.tvName);
			// The group avatar is loaded through VCardProvider using the group id.
			VCardProvider.getInstance().setAvatar(ivAvatar, group.getId(), true);
			tvName.setText(group.getName());
		}
	}
	
	static class OrgGroupAdapter extends SetBaseAdapter<IMContact>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
				convertView.findViewById(R.id.ivCheck).setVisibility(View.GONE);
			}
			onUpdateView(convertView, (IMContact)getItem(position));
			return convertView;
		}
		
		protected void onUpdateView(View view,IMContact contact){
			ImageView ivAvatar = view.findViewById(R.id.ivAvatar);
			TextView tvName = view.findViewById(R.id.tvName);
			// Every contact row shows the same fixed discussion avatar, not a per-contact image.
			ivAvatar.setImageResource(R.drawable.default2_avatar_discuss);
			tvName.setText(contact.getName());
		}
	}
}
