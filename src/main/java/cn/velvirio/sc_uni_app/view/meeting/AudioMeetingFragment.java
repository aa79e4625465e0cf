/*
 * Drives the audio meeting control screen: a grid of members, a title with the host and member
 * count, a timer, a notice line and buttons for mute, speaker, lock-all, mute-all and stop. The
 * meeting side pushes state in through the IMeetingView calls. update may run before the views
 * exist, so it stores host, list and flags, and onViewCreated builds the grid adapter from them.
 * Actions on a single member come back through the popup's MemberControlListener and go to the
 * MeetingManager. Stop and minimise are forwarded to the MeetingActionListener. Both collaborators
 * are set from outside and cleared in onDestroy.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.list.MeetingMemberAdapter;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.MeetingMemberPopupWindow;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.meeting.MeetingManager;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.sc_base.log.SCLog;

public class AudioMeetingFragment extends BaseFragment implements IMeetingView,
		MeetingMemberPopupWindow.MemberControlListener {
	private static final String TAG = "cn.velvirio.sc_uni_app.view.meeting.AudioMeetingFragment";

	protected ImageButton minButton;
	protected TextView titleTextView;
	protected TextView timeTextView;
	protected TextView notifyTextView;

	protected ImageButton silentButton;
	protected ImageButton speakerButton;
	protected ImageButton allLockedButton;
	protected ImageButton allAudienceButton;
	protected LinearLayout stopLayout;

	protected GridView gridView;
	private MeetingMemberAdapter gridAdapter;
	private MeetingMemberPopupWindow popupWindow;

	private MeetingActionListener meetingActionListener;

	/**
	 * Never null. It starts empty, and update replaces a null list with an empty one.
	 */
	private List<MeetingMember> list = new ArrayList<MeetingMember>();
	private MeetingMember host;
	private SipSession sipSession;
	private boolean isAllAudience;
	private boolean isAllLocked;
	private MeetingManager meetingManager;

	public void setMeetingManager(MeetingManager meetingManager) {
		this.meetingManager = meetingManager;
	}

	public void setMeetingActionListener(
			MeetingActionListener meetingActionListener) {
		this.meetingActionListener = meetingActionListener;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_meeting_audio;
	}

	@Override
	protected void initView() {
		minButton = rootView.findViewById(R.id.btn_min);
		titleTextView = rootView.findViewById(R.id.tv_title);
		timeTextView = rootView.findViewById(R.id.tv_time);
		notifyTextView = rootView.findViewById(R.id.tv_notify);

		gridView = rootView.findViewById(R.id.gridView);

		silentButton = rootView.findViewById(R.id.btn_silent);
		speakerButton = rootView.findViewById(R.id.btn_speaker);
		allLockedButton = (ImageButton) rootView
				.findViewById(R.id.btn_all_locked);
		allAudienceButton = (ImageButton) rootView
				.findViewById(R.id.btn_all_audience);
		stopLayout = rootView.findViewById(R.id.ll_stop);

		// 隐藏最小化按钮
		minButton.setVisibility(View.GONE);
		// The listener is attached even though the button is hidden just above.
		minButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMin();
			}
		});

		silentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVolumeSilent();
			}
		});

		speakerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSpeakerphoneOn();
			}
		});

		allLockedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeAllLocked();
			}
		});

		allAudienceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeAllAudience();
			}
		});

		stopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStopMeetingClick();
			}
		});

		// Position 0 opens member selection and position 1 does nothing. Positions from 2 up open
		// the control popup for that member.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					addMember();
				} else if (position > 1) { // 位置 1 不弹出成员操作
					MeetingMember member = gridAdapter.getItem(position);
					showPopupWindow(member);
				}
			}
		});

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Builds the adapter from the host and list that update stored before the view existed. If
		// update has not run yet, host is still null.
		gridAdapter = new MeetingMemberAdapter(mContext,
				sipContext.getLoginUser(), host);
		gridAdapter.setItems(list);
		gridView.setAdapter(gridAdapter);
		// The count shown is the list size plus one, so a list of 3 members gives 4.
		titleTextView.setText(getString(R.string.meeting_control_title,
				(host != null ? host.getName() : ""), list.size() + 1));
		allAudienceButton.setSelected(isAllAudience);
		allLockedButton.setSelected(isAllLocked);
	}

	@Override
	public void onDestroy() {
		meetingManager = null;
		meetingActionListener = null;
		super.onDestroy();
	}

	/**
	 * Stores the new state first so that onViewCreated can use it later. The views are touched
	 * only when the adapter and title view already exist.
	 */
	@Override
	public void update(MeetingMember host, List<MeetingMember> list,
			boolean isAllAudience, boolean isAllLocked, boolean isOn) {
		this.host = host;
		this.list = list;
		this.isAllAudience = isAllAudience;
		this.isAllLocked = isAllLocked;
		if (this.list == null) {
			this.list = new ArrayList<MeetingMember>(0);
		}
		if (gridAdapter != null) {
			gridAdapter.setItems(this.list);
		}
		if (titleTextView != null) {
			titleTextView.setText(getString(R.string.meeting_control_title,
					(host != null ? host.getName() : ""), this.list.size() + 1));
			allAudienceButton.setSelected(isAllAudience);
			allLockedButton.setSelected(isAllLocked);
			// The speaker button is synced from the SIP context on each update, not from a flag
			// passed in.
			speakerButton.setSelected(sipContext.isSpeakerOn());
		}
	}

	@Override
	public void connected() {

	}

	@Override
	public void setSession(SipSession session) {
		this.sipSession = session;
	}

	@Override
	public void setSipContect(SipContext sipContext) {
		this.sipContext = sipContext;
	}

	/**
	 * A startedAt of 0 gives a duration of 0. The text change is posted to the UI thread, so
	 * callers on other threads can use this method. If getActivity() returns null because the
	 * fragment is detached, the exception is caught and logged.
	 */
	@Override
	public void updateTimeView(final long startedAt) {

		long duration = 0;

		try {
			if (startedAt != 0) {
				duration = System.currentTimeMillis() - startedAt;
			}
			final long finalDuration = duration;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						timeTextView.setText(DateUtils
								.reckonByTime(finalDuration));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void showNotify(final String notify) {
		// Returns without effect before initView has found the views or when the fragment is
		// detached.
		final Activity activity = getActivity();
		if (notifyTextView == null || activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyTextView.setVisibility(View.VISIBLE);
				notifyTextView.setText(notify);
			}
		});
	}

	@Override
	public void joinMeet(List<MeetingMember> joins) {

	}

	@Override
	public void leaveMeet(List<MeetingMember> leaves) {

	}

	@Override
	public void closeWebcam(String id) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClickRecall(MeetingMember member) {
		meetingManager.reCall(member.getState(), member.getTel());
	}

	@Override
	public void onClickLeave(MeetingMember member) {
		// The listener is told about the leave before the hang-up request goes to the meeting
		// manager.
		if (null != meetingActionListener)
			meetingActionListener.onClickLeave(member);
		meetingManager.hangup(member.getState(), member.getTel());
	}

	@Override
	public void onClickAudience(MeetingMember member) {
		meetingManager.sendAudience(member.getTel(), member.isAudience());
	}

	@Override
	public void onClickAlong(MeetingMember member) {
		meetingManager.alongCall(member.getTel(), member.isAlong());
	}

	/**
	 *
	 * <p/>
	 * Function: changeVolumeSilent
	 * <p/>
	 * Description: 麦克风静音启闭
	 */
	private void changeVolumeSilent() {
		SCLog.i(TAG, "changeSilentState");
		// The wanted state is the opposite of the button's current selection. Nothing changes
		// until a session has been set.
		boolean isSelected = !silentButton.isSelected();
		if (sipSession != null) {
			sipContext.setMicrophoneMute(isSelected);
			// The button is set from the state the SIP context reports back, so it shows the real
			// mute state rather than the one asked for.
			silentButton.setSelected(sipContext.isMicrophoneMute());
		}
	}

	/**
	 *
	 * <p/>
	 * Function: changeSpeakerphoneOn
	 * <p/>
	 * Description: 扬声器启闭
	 */
	private void changeSpeakerphoneOn() {
		SCLog.i(TAG, "changeSpeakerphoneOn");
		boolean isSelected = !speakerButton.isSelected();
		if (null != sipSession) {
			sipContext.setSpeakerphoneOn(isSelected);
			speakerButton.setSelected(sipContext.isSpeakerOn());
		}
	}

	/**
	 *
	 * <p/>
	 * Function: changeAllLocked
	 * <p/>
	 * Description: 锁定会议
	 */
	private void changeAllLocked() {
		SCLog.i(TAG, "changeAllLocked");

		// The lock button is not toggled here. Its selected state changes only when update or
		// onViewCreated runs.
		if (null != meetingManager) {
			meetingManager.sendAllLock();
		}
	}

	/**
	 *
	 * <p/>
	 * Function: changeAllAudience
	 * <p/>
	 * Description: 静音全部
	 */
	private void changeAllAudience() {
		SCLog.i(TAG, "changeAllAudience");

		if (null != meetingManager) {
			meetingManager.sendAllAudience();
		}
	}

	/**
	 *
	 * <p/>
	 * Function: onStopMeetingClick
	 * <p/>
	 * Description: 点击停止的时候处理
	 */
	private void onStopMeetingClick() {
		SCLog.i(TAG, "onStopMeetingClick");
		if (null != meetingActionListener) {
			meetingActionListener.onHangUpClick();
		}
	}

	/**
	 * The request is started on the hosting activity with request code 1, so the result goes to
	 * that activity's onActivityResult.
	 */
	private void addMember() {
		Intent intent = new Intent(getActivity(), SelectMeetMemberActivity.class);
		getActivity().startActivityForResult(intent, 1);
	}

	private void showPopupWindow(MeetingMember member) {
		// Creates the popup once, with this fragment as its listener, and reuses it for later
		// members. It is anchored to the grid.
		if (null == popupWindow) {
			popupWindow = new MeetingMemberPopupWindow(getActivity());
			popupWindow.setMemberControlListener(this);
		}
		popupWindow.showPopupWindow(gridView, member);
	}

	/**
	 *
	 * <p/>
	 * Function: onClickMin
	 * <p/>
	 * Description: 点击最小化
	 */
	private void onClickMin() {
		SCLog.i(TAG, "onClickMin");
		if (meetingActionListener != null) {
			meetingActionListener.onClickMin();
		}
	}

}
