/*
 * The user's own address book: entries on top (the organisation, and the IM groups when
 * ShowAllGroup), then the colleagues the user added (/message/colleaguelist). Tapping a colleague
 * opens their detail.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;
import com.garbenor.waiqing.model.BaseUser;

import java.util.Collection;
import java.util.List;

public class InternalAddressBooksActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static boolean ShowAllGroup = true;

	protected static final int PLUGIN_ORG = 1;
	private static final int PLUGIN_GROUP = 2;

	/** An entry on top of the list. */
	public static class Plugin {
		public final int mId;
		public final String mName;

		public Plugin(int id, String name) {
			mId = id;
			mName = name;
		}
	}

	public static class PluginAdapter extends SetBaseAdapter<Plugin> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
			}
			((TextView) convertView.findViewById(R.id.tvName)).setText(((Plugin) getItem(position)).mName);
			return convertView;
		}
	}

	private static class UserAdapter extends SetBaseAdapter<BaseUser> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
			}
			BaseUser bu = (BaseUser) getItem(position);
			((TextView) convertView.findViewById(R.id.tvName)).setText(bu.getName());
			return convertView;
		}
	}

	private UserAdapter mUserAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = findViewById(R.id.lv);
		PluginAdapter plugins = new PluginAdapter();
		plugins.addItem(new Plugin(PLUGIN_ORG, getString(R.string.org)));
		if (ShowAllGroup) {
			plugins.addItem(new Plugin(PLUGIN_GROUP, getString(R.string.groups)));
		}
		mUserAdapter = new UserAdapter();
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(plugins);
		adapter.addSection(mUserAdapter);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		mEventManager.registerEventRunner(URLUtils.InternalAddressBooks,
				new SimpleGetListRunner<BaseUser>(URLUtils.InternalAddressBooks, BaseUser.class));
		addAndManageEventListener(URLUtils.AddAddressBooks);
		addAndManageEventListener(URLUtils.DeleteAddressBooks);
		pushEventNoProgress(URLUtils.InternalAddressBooks);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(URLUtils.InternalAddressBooks)) {
			if (event.isSuccess()) {
				mUserAdapter.replaceAll((Collection<BaseUser>) event.findReturnParam(List.class));
			}
		} else if (event.isEventCode(URLUtils.AddAddressBooks) || event.isEventCode(URLUtils.DeleteAddressBooks)) {
			if (event.isSuccess()) {
				pushEventNoProgress(URLUtils.InternalAddressBooks);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Plugin) {
			int pid = ((Plugin) item).mId;
			if (pid == PLUGIN_ORG) {
				OrgActivity.launch(this, null);
			} else if (pid == PLUGIN_GROUP) {
				SystemUtils.launchActivity(this, IMGroupActivity.class);
			}
		} else if (item instanceof BaseUser) {
			BaseUser bu = (BaseUser) item;
			ActivityType.launchChatActivity(this, ActivityType.UserDetail, bu.getId(), bu.getName());
		}
	}
}
