/*
 * Lists the Bluetooth devices known to the Bluetooth object held by the bound service, and lets
 * the user connect to one or drop one. onCreate binds the service. Once the service connects, the
 * activity registers itself as a BluetoothListener and fills the adapter. Later listener callbacks
 * redraw the rows or swap the refresh controls. The title bar shows a text refresh button when
 * idle and a spinning image while scanning. Tapping a row opens a yes/no dialog that calls
 * openConnect or closeConnect on the shared Bluetooth object.
 */
package com.garbenor.duijiang.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Activity_BleList extends BaseActivity 
		implements Bluetooth.BluetoothListener, AdapterView.OnItemClickListener, View.OnClickListener{
	
	private static class ViewHolder{
		
		@ViewInject(idString="name")
		public TextView name;
		
		@ViewInject(idString="statu")
		public TextView statu;
		
		/**
		 * Shows the name, or the address when the name is empty. A row reads connected or
		 * connecting only when its address matches getCurrentHandleA(), and every other row reads
		 * disconnected. While ble is still null, the status text keeps whatever it held before.
		 */
		public void update(Bluetooth ble,Bluetooth.BluetoothDeviceBean b){
			if (TextUtils.isEmpty(b.name)) {
				name.setText(b.address);
			}else {
				name.setText(b.name);
			}
			if (ble != null) {
				String current = ble.getCurrentHandleA();
				if (b.address.equals(current)) {
					if (ble.isConnected()) {
						statu.setText(R.string.connected);
					}else if (ble.isConnection()) {
						statu.setText(R.string.connecting);
					}else {
						statu.setText(R.string.disconnect);
					}
				}else {
					statu.setText(R.string.disconnect);
				}
			}
		}
		
		
	}

	@ViewInject(idString="listview")
	ListView listview;
	
	private ServiceConnection connetion;
	private Bluetooth ble;
	
	private MyAdatper adapter;
	
	private View tv;
	private View im;
	private ObjectAnimator animator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		adapter = new MyAdatper();
		listview.setAdapter(adapter);
		
		// ble stays null until this callback runs, which is why onDestroy and onClick check it.
		connetion = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ble = ((LiveIBinder)service).getService().getBluetooth();
				ble.addListener(Activity_BleList.this);
				adapter.replaceAll(ble.getDevices());
				// Service callbacks arrive on the main thread after onCreate returns, so tv and
				// im, which are created further down, are already set when this runs.
				if (ble.isScanning()) {
					tv.setVisibility(View.GONE);
					im.setVisibility(View.VISIBLE);
				}else {
					tv.setVisibility(View.VISIBLE);
					im.setVisibility(View.GONE);
				}
			}
		};
		bindService(new Intent(this,QavsdkApplication.service), connetion, Context.BIND_AUTO_CREATE);
		listview.setOnItemClickListener(this);
		tv = addTextButtonInTitleRight(R.string.refresh);
		im = addImageButtonInTitleRight(R.drawable.refresh);
		tv.setOnClickListener(this);
		// Both controls stay hidden until the service connects and reports whether a scan is
		// running.
		tv.setVisibility(View.GONE);
		im.setVisibility(View.GONE);
		
		// The image spins without end at constant speed, one full turn every 1600 ms, and it is
		// visible only while scanning.
		animator = ObjectAnimator.ofFloat(im, "rotation", 0f,360f);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(1600);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		animator.cancel();
		// The listener is removed before unbinding so the Bluetooth object stops calling into a
		// destroyed activity. ble is still null if the service never connected.
		if (ble != null) {
			ble.removeListener(this);
		}
		unbindService(connetion);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.duijiang_set_bluetooth;
		baseAttribute.mActivityLayoutId = R.layout.duijiang_activity_blelist;
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Bluetooth.BluetoothDeviceBean b = (Bluetooth.BluetoothDeviceBean)parent.getItemAtPosition(position);
		// The current device gets a disconnect prompt while it is connected or connecting, and a
		// connect prompt otherwise. Any other device always gets a connect prompt.
		if (b.equals(ble.getCurrentHandleD())) {
			//当前设备
			if (ble.isConnected() || ble.isConnection()) {
				showYesNoDialog(getString(R.string.duijiang_bluetooth_interrupt, b.getShowFlag()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ble.closeConnect();
						}
					}
				});
			}else {
				showYesNoDialog(getString(R.string.duijiang_bluetooth_connect, b.getShowFlag()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ble.openConnect(b.address);
						}
					}
				});
			}
		}else {
			//其他设备
			showYesNoDialog(getString(R.string.duijiang_bluetooth_connect, b.getShowFlag()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						ble.openConnect(b.address);
					}
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// Only the text button has a click listener, so the spinner cannot start a second scan.
		if (tv == v) {//刷新按钮
			if (ble != null) {
				ble.startscaning();
			}
		}
	}
	@Override
	public void onDeviceItemChanged() {
		// A change in the device list replaces all rows. Connection changes only redraw, since
		// each row reads its status from ble in update.
		adapter.replaceAll(ble.getDevices());
	}
	@Override
	public void onStartDeviceConnect() {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onDeviceConnectedChange() {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onDeviceScanChange() {
		if (ble.isScanning()) {
			tv.setVisibility(View.GONE);
			im.setVisibility(View.VISIBLE);
		}else {
			tv.setVisibility(View.VISIBLE);
			im.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBleChange() {
		//关闭了
		if (!ble.isBlueOpened()) {
			finish();
		}
	}

	private class MyAdatper extends SetBaseAdapter<Bluetooth.BluetoothDeviceBean>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// buildConvertView reuses or inflates the row. Its tag holds the ViewHolder that
			// update fills from ble and the row's device.
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.duijiang_adapter_bleitem);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.update(ble,(Bluetooth.BluetoothDeviceBean)getItem(position));
			return convertView;
		}
		
	}
}
