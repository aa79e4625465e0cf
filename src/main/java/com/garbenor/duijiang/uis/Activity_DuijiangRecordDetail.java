/*
 * Shows the detail screen for the group the live service currently has open: an online/total
 * member count, up to three member avatars, a shortcut to the member list and a toggle for this
 * group's float view. The activity binds to the service, and once connected it needs the group's
 * user list. If the list is empty it first fetches the group info over HTTP and continues in
 * onEventRunEnd. Both paths end with the same setup: click listeners, the status listener, a first
 * avatar render, the float state and an online-user request. After that, EnterRoomNumberChanged
 * callbacks redraw the avatars.
 */
package com.garbenor.duijiang.uis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.DJXImageDecoder;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.http.PicUrlObjectWithLocation;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.floatview.Duijiang_FloatGlobe;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Activity_DuijiangRecordDetail extends BaseActivity implements View.OnClickListener,
		SatusChangeListener {
	@ViewInject(idString = "ivAvatar1")
	ImageView ivAvatar1;
	@ViewInject(idString = "ivAvatar2")
	ImageView ivAvatar2;
	@ViewInject(idString = "ivAvatar3")
	ImageView ivAvatar3;
	@ViewInject(idString = "tvGrouMember")
	TextView tvGrouMember;
	@ViewInject(idString = "lvmember")
	LinearLayout lvmember;
	@ViewInject(idString = "ivfloat")
	ImageView ivfloat;

	private LiveService liveservice;
	private ServiceConnection connetion;
	/**
	 * Set only in onServiceConnected, so click and event handlers that use it assume the service
	 * connection has already happened.
	 */
	private Group currentgroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this, Activity_DuijiangRecordDetail.class, getWindow()
				.getDecorView());
		// Nothing here touches the service until this callback runs, because liveservice stays
		// null until then.
		connetion = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				liveservice = ((LiveIBinder) service).getService();
				// With no current group there is nothing to show, so the screen closes instead of
				// failing on a null id below.
				if (liveservice.currentgduijiangroup == null) {
					finish();
					return;
				}
				currentgroup = liveservice.getGroup(liveservice.currentgduijiangroup.getId());
				// An empty user list means the group's members are not loaded yet, so the full
				// setup is delayed until GetGroupInfo finishes.
				if (currentgroup.getUsers().size() == 0) {
					HashMap<String, Object>params = new HashMap<String, Object>();
					params.put("id", currentgroup.getId());
					pushEvent(DuijiangURLUtils.GetGroupInfo,params);
				} else {
					// Listeners are attached only once users are known. This stops the float
					// toggle and member list from acting on a group that was never loaded.
					lvmember.setOnClickListener(Activity_DuijiangRecordDetail.this);
					ivfloat.setOnClickListener(Activity_DuijiangRecordDetail.this);
					liveservice.addLister(Activity_DuijiangRecordDetail.this);
					updateOnlineUser();
					ivfloat.setSelected(currentgroup.isfloatview());
					currentgroup.requestGetOnlineuser();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}
		};
		bindService(new Intent(this, QavsdkApplication.service), connetion,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Redraws the count text and the avatars from scratch. All three avatars are hidden first, so
	 * a smaller list never leaves stale images visible.
	 */
	private void updateOnlineUser() {
		tvGrouMember.setText(getString(R.string.duijiang_group_members,
				liveservice.getGrouplivenumber() + "/" + liveservice.getGroupMembernumber()));
		ivAvatar3.setVisibility(View.INVISIBLE);
		ivAvatar2.setVisibility(View.INVISIBLE);
		ivAvatar1.setVisibility(View.INVISIBLE);
		ArrayList<PicUrlObjectWithLocation> temp = currentgroup.getUsers();
		if (temp.size() == 0) {
			return;
		}
		PicUrlObjectWithLocation temps;
		// The cases fall through on purpose: three or more users fill ivAvatar1..3 from users
		// 2..0, two users fill ivAvatar2 and ivAvatar3, and one user fills only ivAvatar3. With 5
		// users, default runs and only the first three users are drawn.
		switch (temp.size()) {
		default:
			temps = temp.get(2);
			// Command entries fall back to the group icon and everyone else to the user avatar
			// when the image cannot be loaded.
			int default_icon = temps.is_command() ? R.drawable.talkie_group_default
					: R.drawable.avatar_user;
			ivAvatar1.setVisibility(View.VISIBLE);
			QavsdkApplication.setBitmap(
					ivAvatar1,
					isOnlive(temps) ? temps.getPicUrl() : DJXImageDecoder
							.getGrayPicUrl(temps.getPicUrl()), default_icon);
		case 2:
			temps = temp.get(1);
			int default_icon1 = temps.is_command() ? R.drawable.talkie_group_default
					: R.drawable.avatar_user;
			ivAvatar2.setVisibility(View.VISIBLE);
			QavsdkApplication.setBitmap(
					ivAvatar2,
					isOnlive(temps) ? temps.getPicUrl() : DJXImageDecoder.getGrayPicUrl(temps
							.getPicUrl()), default_icon1);
		case 1:
			temps = temp.get(0);
			int default_icon2 = temps.is_command() ? R.drawable.talkie_group_default
					: R.drawable.avatar_user;
			ivAvatar3.setVisibility(View.VISIBLE);
			QavsdkApplication.setBitmap(ivAvatar3,
					isOnlive(temps) ? temps.getPicUrl() : DJXImageDecoder.getGrayPicUrl(temps
							.getPicUrl()), default_icon2);
			break;
		}
	}

	/**
	 * Returns false before the service is bound or the group is known, so early renders draw
	 * everyone grey.
	 */
	private boolean isOnlive(IDObject temp) {
		if (liveservice == null || currentgroup == null) {
			return false;
		}
		return liveservice.containUserid(temp.getId());
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.duijiang_group_detail;
		attribute.mActivityLayoutId = R.layout.duijiang_activity_recorddetail;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding always happens, but the listener is removed only if the connection ever
		// delivered the service.
		unbindService(connetion);
		if (liveservice != null) {
			liveservice.removeLister(this);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(DuijiangURLUtils.GetGroupInfo)) {
			if (event.isSuccess()) {
				Group temp = event.findReturnParam(Group.class);
				// Hands the fetched group to the service and then runs the same setup sequence as
				// the connected branch with a non-empty list.
				liveservice.replaceGroup(temp);
				lvmember.setOnClickListener(this);
				ivfloat.setOnClickListener(this);
				liveservice.addLister(this);
				updateOnlineUser();
				ivfloat.setSelected(currentgroup.isfloatview());
				currentgroup.requestGetOnlineuser();
			} else {
				// A failed group-info request leaves nothing to display, so the screen closes.
				finish();
			}
		}
	}

	@Override
	public void onError(LiveService.LiveService_ERROR liveService_error) {

	}

	@Override
	public void onChangeRoom() {

	}

	@Override
	public void EnterRoomNumberChanged(int num) {
		// Each change in the room count redraws the count text and avatars.
		updateOnlineUser();
	}

	@Override
	public void startEnterRoom() {

	}

	@Override
	public void endEnterRoom(boolean isok) {

	}

	@Override
	public void EnterRoomErrorTip(String error) {

	}

	@Override
	public void onAvContextStartInit() {

	}

	@Override
	public void onAvContextInitResult(boolean issuccess) {

	}

	@Override
	public void onAvContextEndClose() {

	}

	@Override
	public void onOutRoomUserStartSpeack(String identifier) {

	}

	@Override
	public void onAvContextStartClose() {

	}

	@Override
	public void startQuitRoom() {

	}

	@Override
	public void endQuitRoom(boolean isok) {

	}

	@Override
	public void onSpeackTimeDown(int time) {

	}

	@Override
	public void onSpeackTimeOut() {

	}

	@Override
	public void onSpeackTimeOutkeyUp() {

	}

	@Override
	public void onSpeackStatusChange() {

	}

	@Override
	public void onDecibelChange(int decibel) {

	}

	@Override
	public void startWaitRetryEnterRoom() {

	}

	@Override
	public void waitRetryEnterRoom_Clock(int time) {

	}

	@Override
	public void onNetWorkUnAvailable() {

	}

	@Override
	public void onNetWorkCanAvailable() {

	}

	@Override
	public void onClick(View v) {
		if (v == lvmember) {
			SystemUtils.launchActivity(this, QavsdkApplication.member);
		} else if (v == ivfloat) {
			// The service decides whether the toggle is allowed. The selection flips only on
			// success, and a refusal shows the three-float limit toast.
			if (liveservice.changeGroupFloat(currentgroup.getId(), !ivfloat.isSelected())) {
				ivfloat.setSelected(!ivfloat.isSelected());
				if (ivfloat.isSelected()) {
					// Turning a group's float on also switches the global float display on, but
					// turning it off leaves the global setting alone.
					Duijiang_FloatGlobe.SetShowFloat(true);
				}
			} else {
				mToastManager.show(R.string.duijiang_set_maxthreefloat);
			}
		}
	}

}
