/*
 * Lists the members of an organisation group with pull-to-refresh. SimplePullToRefreshPlugin loads
 * them through the "get_og_member" event, with mId as the parameter, into an
 * OrgGroupMemberAdapter. The activity observes that adapter's item count and writes it into the
 * title. Tapping a member opens a chat with that member's id and name. Each row shows an avatar
 * and name through a vcard avatar manager and a detail line from UserDetailAdapterViewValueLoader;
 * the row's delete button is always hidden.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.AbsBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.OrgGroupMember;
import com.garbenor.waiqing.ui.a.pulltorefresh.UserDetailAdapterViewValueLoader;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

//单位群成员管理
public class OrgGroupMemberActivity extends PullToRefreshActivity implements SetBaseAdapter.ItemObserver{

	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Group id from the intent; it is supplied to every load event through the param provider.
		mId = getIntent().getStringExtra("id");
		// Shown when a load returns no members.
		setNoResultTextId(R.string.no_group_memeber);
		WUtils.initBottomTabUI(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.group_member;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		OrgGroupMemberAdapter adapter = new OrgGroupMemberAdapter();
		// The observer is registered before the plugin is attached, so the first load already
		// updates the title.
		adapter.registerItemObserver(this);
		SimplePullToRefreshPlugin plugin = new SimplePullToRefreshPlugin(mPullToRefreshPlugin, 
				adapter).setLoadEventCode("get_og_member").setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
					
					@Override
					public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
						// The plugin calls this for each load event, so refreshes and later pages
						// all use the same group id.
						return mId;
					}
				});
		registerPlugin(plugin );
		return adapter;
	}

	@Override
	public void onItemCountChanged(SetBaseAdapter<?> baseAdapter) {
		final int nCount = baseAdapter.getCount();
		// A count of zero leaves the title unchanged. With 12 members the title becomes the
		// group_member text, then "(12", the people text and ")".
		if(nCount > 0){
			mTextViewTitle.setText(getString(R.string.group_member) + "(" + nCount + getString(R.string.people) +")");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof OrgGroupMember){
			OrgGroupMember m = (OrgGroupMember)item;
			ActivityType.launchChatActivity(this, 6, m.getId(), m.getName());
		}
	}
	
	private static class OrgGroupMemberAdapter extends SetBaseAdapter<OrgGroupMember>{
		
		/**
		 * One loader and one avatar manager are shared by every row of this adapter.
		 */
		UserDetailAdapterViewValueLoader mLoader = new UserDetailAdapterViewValueLoader();
		VCardProvider.AvatarNameManager mAvatarManager = VCardProvider.getInstance().createAvatarManager();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			// Injection and hiding the delete button happen only on inflate. Recycled rows keep
			// that state and get their holder back from the tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.im_adapter_imgroup_member);
				holder = new MemberViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				holder.mViewDelete.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (MemberViewHolder)convertView.getTag();
			}
			OrgGroupMember m = (OrgGroupMember) getItem(position);
			// All three views are rebound by member id on every call, so a recycled row never
			// shows the previous member.
			mLoader.bindView(holder.mTextViewDetail, m.getId());
			mAvatarManager.setAvatar(holder.mImageViewAvatar, m.getId(), 1);
			mAvatarManager.setName(holder.mTextViewName, m.getId(), m.getName(), 1);
			return convertView;
		}
	}
	
	/**
	 * Fields are injected by id from im_adapter_imgroup_member; btnDelete is only ever hidden
	 * here.
	 */
	protected static class MemberViewHolder extends AbsBaseAdapter.ViewHolder{

		@ViewInject(idString="ivAvatar")
        public ImageView mImageViewAvatar;
		@ViewInject(idString="tvName")
        public TextView mTextViewName;
		@ViewInject(idString="tvDetail")
        public TextView mTextViewDetail;
		@ViewInject(idString="btnDelete")
		public View mViewDelete;
	}
}
