/*
 * Shows the settings screen: the user's avatar and name, a global float-view switch with a
 * per-group float list, optional Bluetooth controls and, in some setups, a sign-out button. Views
 * and local state are set up in onCreate. The group list and Bluetooth object arrive only after
 * the service binds. Group float changes come back through onGroupFloatChange and refill the
 * adapter. Bluetooth state changes come through the BluetoothListener callbacks that refresh the
 * switch and device name. onDestroy detaches both listeners and unbinds.
 */
package com.garbenor.duijiang.uis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.SystemUtils;
import com.x.security.IntentUtils;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.ble.Activity_BleList;
import com.garbenor.duijiang.ble.Bluetooth;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang.uis.floatview.Duijiang_FloatGlobe;
import com.garbenor.duijiang_core.R;
import com.garbenor.view.RoundAngleSquareImageView;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Activity_Set extends BaseActivity implements View.OnClickListener, GroupChangeListener, Bluetooth.BluetoothListener {

	@ViewInject(idString = "listv")
	private ListView listv;
	@ViewInject(idString = "scroll")
	ScrollView scroll;
	@ViewInject(idString = "ivAvatar")
	ImageView ivAvatar;
	@ViewInject(idString = "tvName")
	TextView tvName;
	@ViewInject(idString = "btSwitch")
	ImageView btSwitch;
	@ViewInject(idString = "blebtSwitch")
	ImageView blebtSwitch;
	@ViewInject(idString = "blename")
	TextView blename;
	@ViewInject(idString = "lvble")
	LinearLayout lvble;
	/**
	 * Null until onServiceConnected, and ble stays null there as well when LiveService.UseBLE is
	 * false.
	 */
	private LiveService liveservice;
	private Bluetooth ble;
	private MemberAdapter adapter;
	private ServiceConnection connetion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppAccountManager.isAutoLogin()) {
			// The avatar is refreshed only when the account is not auto-logged-in.
			QavsdkApplication.updateUserAvatar();
		}
		FinalActivity.initInjectedView(this, Activity_Set.class, getWindow().getDecorView());
		adapter = new MemberAdapter();
		listv.setAdapter(adapter);
		listv.setVisibility(View.GONE);
		btSwitch.setOnClickListener(this);
		blebtSwitch.setOnClickListener(this);
		// Without BLE support the whole Bluetooth row is hidden, and none of its listeners matter.
		if (LiveService.UseBLE) {
			lvble.setOnClickListener(this);
		} else {
			lvble.setVisibility(View.GONE);
		}
		QavsdkApplication.setBitmap(ivAvatar, QavsdkApplication.getAvatar(),
				R.drawable.avatar_user);
		tvName.setText(QavsdkApplication.getUnikename());
		connetion = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				liveservice = ((LiveIBinder) service).getService();
				if (LiveService.UseBLE) {
					ble = liveservice.getBluetooth();
					ble.addListener(Activity_Set.this);
					updateBleText();
					// The switch mirrors the shared Bluetooth.opened flag, and the device row is
					// clickable only while Bluetooth is on.
					blebtSwitch.setSelected(Bluetooth.opened);
					SystemUtils.setViewEnable(lvble, blebtSwitch.isSelected());
				}
				liveservice.addGroupLister(Activity_Set.this);
				// The list is filled only after binding, so it is empty until the service
				// connects.
				adapter.addAll(liveservice.getGrouplist());
				// After a short delay the scroll view returns to the top once the list has been
				// filled.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(0, 0);
					}
				}, 100);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}
		};
		bindService(new Intent(this, QavsdkApplication.service), connetion,
				Context.BIND_AUTO_CREATE);
		// The global switch and the list's visibility are set from the stored float preference,
		// before the service connects.
		btSwitch.setSelected(Duijiang_FloatGlobe.WhetherShowFloat());
		listv.setVisibility(btSwitch.isSelected() ? View.VISIBLE : View.GONE);
		// Sign-out is offered only off the xb ROM and for accounts that are not auto-logged-in.
		if (!QavsdkApplication.isXbRom() && !AppAccountManager.isAutoLogin()) {
			addTextButtonInTitleRight(R.string.duijiang_set_signout);
		}
	}

	/**
	 * Three states, checked in order: connected shows the device name, connecting shows a
	 * placeholder, and anything else, including a null ble, clears the text.
	 */
	private void updateBleText() {
		if (ble != null && ble.isConnected()) {
			blename.setText(ble.getConnectedName());
			VedioLiveDebugLog.write("蓝牙更新1");
		} else if (ble != null && ble.isConnection()) {
			blename.setText(R.string.connecting);
			VedioLiveDebugLog.write("蓝牙更新2");
		} else {
			blename.setText("");
			VedioLiveDebugLog.write("蓝牙更新3：" + ble);
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.duijiang_set;
		attribute.mActivityLayoutId = R.layout.duijiang_activity_set;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// A progress dialog is shown, then the app-level logout runs, then the intent-based
		// logout.
		showXProgressDialog();
		XApplication.Logout();
		IntentUtils.logout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Bluetooth listener is removed before unbinding. The group listener is removed only
		// if the service was ever delivered.
		if (ble != null) {
			ble.removeListener(this);
		}
		unbindService(connetion);
		if (liveservice != null) {
			liveservice.removeGroupLister(this);
		}
	}

	@Override
	public void onGroupFloatChange() {
		btSwitch.setSelected(Duijiang_FloatGlobe.WhetherShowFloat());
		listv.setVisibility(btSwitch.isSelected() ? View.VISIBLE : View.GONE);
		// Called after a group's float flag changes. The global switch is re-read and the list is
		// rebuilt from the service's current groups.
		adapter.replaceAll(liveservice.getGrouplist());
	}

	/**
	 * Row view holder. Its fields are injected by id from the row layout when buildConvertView
	 * creates a new row.
	 */
	private static class ViewHoler {
		@ViewInject(idString = "tvName")
		public TextView tvName;
		@ViewInject(idString = "tvHeadNameBg")
		public RoundAngleSquareImageView tvHeadNameBg;
		@ViewInject(idString = "tvHeadName")
		public TextView tvHeadName;
		@ViewInject(idString = "btSwitch")
		public ImageView btSwitch;
	}

	private class MemberAdapter extends SetBaseAdapter<Group> implements View.OnClickListener {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHoler.class, convertView, parent.getContext(),
					R.layout.duijiang_adapter_setfloat);
			ViewHoler holder = (ViewHoler) convertView.getTag();
			Group temp = (Group) getItem(position);
			holder.tvName.setText(temp.getName());
			holder.tvHeadName.setText(SystemUtils.getShortName(temp));
			// The switch carries the adapter's Group so onClick can read its id without knowing
			// the row position.
			holder.btSwitch.setTag(temp);
			holder.btSwitch.setOnClickListener(this);
			// The service's copy of the group, when present, decides the float state, so rows
			// follow live changes. Otherwise the adapter's own copy is used.
			Group grouplive = liveservice.getGroup(temp.getId());
			if (grouplive!=null) {
				temp = grouplive;
			}
			holder.btSwitch.setSelected(temp.isfloatview());
			if (temp.isfloatview()) {
				holder.tvHeadNameBg.setBackgroundColor(holder.tvHeadNameBg.getResources().getColor(
						R.color.text_main));
			} else {
				holder.tvHeadNameBg.setBackgroundColor(holder.tvHeadNameBg.getResources().getColor(
						R.color.text_gary));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			Group temp = (Group) v.getTag();
			// The switch does not flip itself here. Its state comes from getView, for example
			// after onGroupFloatChange rebuilds the list. A refused change only shows the
			// three-float limit toast.
			if (!liveservice.changeGroupFloat(temp.getId(), !v.isSelected())) {
				mToastManager.show(R.string.duijiang_set_maxthreefloat);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btSwitch) {
			btSwitch.setSelected(!btSwitch.isSelected());
			listv.setVisibility(btSwitch.isSelected() ? View.VISIBLE : View.GONE);
			Duijiang_FloatGlobe.SetShowFloat(btSwitch.isSelected());
			// Turning the global switch off also clears the float flag on every group the service
			// reports as floating.
			if (!btSwitch.isSelected()) {
				if (liveservice != null) {
					for (Group group : liveservice.getFloatGroups()) {
						liveservice.changeGroupFloat(group.getId(), false);
					}
				}
				mToastManager.show(R.string.duijiang_set_tip);
			}
		} else if (v == blebtSwitch) {
			// Ignored until Bluetooth is available, meaning BLE is enabled and the service has
			// connected.
			if (ble != null) {
				blebtSwitch.setSelected(!blebtSwitch.isSelected());
				SystemUtils.setViewEnable(lvble, blebtSwitch.isSelected());
				if (blebtSwitch.isSelected()) {
					ble.open();
				} else {
					ble.close();
				}
			}
		} else if (v == lvble) {
			startActivity(new Intent(this, Activity_BleList.class));
		}
	}

	@Override
	public void onStartDeviceConnect() {
		updateBleText();
	}

	@Override
	public void onDeviceItemChanged() {

	}

	@Override
	public void onDeviceConnectedChange() {
		updateBleText();
	}

	@Override
	public void onDeviceScanChange() {

	}

	@Override
	public void onBleChange() {
		// Syncs the switch and the device row's enabled state with the shared Bluetooth.opened
		// flag after Bluetooth turns on or off.
		blebtSwitch.setSelected(Bluetooth.opened);
		SystemUtils.setViewEnable(lvble, blebtSwitch.isSelected());
	}

	@Override
	public void onGroupNotExits(Group temp) {

	}

	@Override
	public void onGroupChange(List<Group> attentiongroups) {

	}

	@Override
	public void onGroupUnreadClean(Group group) {

	}

	@Override
	public void onGroupEdit(Group temp) {
	}

	@Override
	public void onGroupPositionChange(Group temp) {

	}

}
