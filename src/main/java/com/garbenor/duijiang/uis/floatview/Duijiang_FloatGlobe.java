/*
 * Keeps a floating overlay window that shows the LiveService's float groups and reflects the
 * service's room, network and speaking state on it. The object registers itself with the service
 * as a status and group listener, and with the event manager for SetBall results. A SetBall result
 * rebuilds the service's float list. The service then calls onGroupFloatChange, which stores
 * floatgroups and schedules a debounced check that adds or removes the FloatView through the
 * WindowManager. Once the view is added, showPopupWindow replays the current service state onto
 * it. Touches are turned into drags that move the window, and on release it animates to the
 * nearest side edge. A static counter allows only one live instance, so release must be called
 * before another is constructed.
 */
package com.garbenor.duijiang.uis.floatview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import androidx.core.view.ViewConfigurationCompat;

import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.SoundPoolManager;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.VedioLiveUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionUtil;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.LiveServiceUtils;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.Activity_DuijiangRecord;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class Duijiang_FloatGlobe implements SatusChangeListener,
		GroupChangeListener, ExFrameLayout.TouchEventListener, FloatView.FloatViewStatuListener,
		EventManager.OnEventListener {

	/**
	 * Set to null by release; every callback below dereferences it, so none may run after release.
	 */
	protected LiveService liveservice;

	/**
	 * Edge-snap animation; a new ACTION_DOWN or a new snap cancels any running one.
	 */
	ValueAnimator xTraslate;
	/**
	 * True from ACTION_DOWN until a move passes mTouchSlop, at which point startdrag takes over.
	 */
	private boolean startdown;
	private boolean startdrag;
	/**
	 * Raw screen coordinates of the drag reference point; they are reset when the drag starts, so
	 * offsets begin at zero rather than at the slop distance.
	 */
	private int x;
	private int y;
	/**
	 * Display size in pixels; stays 0 until updateScreenSize runs with a window manager.
	 */
	private int width;
	private int hight;
	/**
	 * Lowest allowed y for the bottom of the top view: screen height minus 22dp, shared
	 * statically.
	 */
	public static int floatmaxy;
	private int mTouchSlop;
	private Boolean isShown = false;
	/**
	 * Window position when the drag began; onDrag adds the finger offsets to it.
	 */
	private int mPositionx;
	private int mPositiony;
	/**
	 * Float groups from the service; getTopGroup, getSecondGroup and getThreedGroup assume at
	 * least one, two and three entries.
	 */
	private List<Group> floatgroups;
	private FloatView view;
	private WindowManager mWindowManager;
	/**
	 * Cached user switch; it stays null until it is first read from preferences.
	 */
	private static Boolean whethershowfloat = null;
	/**
	 * True only after addView succeeded, so removeView and updateViewLayout are never called on a
	 * view that was not added.
	 */
	private boolean isViewAdded;

	public Duijiang_FloatGlobe(LiveService liveservice_param) {
		liveservice = liveservice_param;
		liveservice.addLister(this);
		liveservice.addGroupLister(this);

		AndroidEventManager.getInstance().addEventListener(
				DuijiangURLUtils.SetBall, this);

		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(XApplication.getApplication()));
		// Counts live instances; a second one before release throws.
		++CheckObjectTime;
		if (CheckObjectTime >= 2) {
			throw new RuntimeException("Duijiang_FloatGlobe 2 objects");
		}
	}

	private static int CheckObjectTime = 0;

	// 设置是否显示用户开关，默认是用户没有打开，如果用户打开了，则显示
	public static boolean WhetherShowFloat() {
		// Lazy read; the default is off, so the ball shows only after the switch is set.
		if (null == whethershowfloat) {
			whethershowfloat = SharedPreferenceDefine.getBooleanValue(
					"Duijiang_FloatGlobe", false);
		}
		return whethershowfloat;
	}

	/**
	 * Updates the cache and persists the value, so later reads skip preferences.
	 */
	public static void SetShowFloat(boolean showflag) {
		whethershowfloat = showflag;
		SharedPreferenceDefine.setBooleanValue("Duijiang_FloatGlobe",
				whethershowfloat);
	}

	/**
	 * Listeners are removed first so no service callback arrives mid-teardown; hidePopupWindow
	 * must run before mWindowManager is nulled because it uses it to remove the view.
	 */
	public void release() {
		liveservice.removeLister(this);
		liveservice.removeGroupLister(this);
		XApplication.getMainThreadHandler().removeCallbacks(
				checkShowPopupFloatWindow);
		liveservice = null;
		hidePopupWindow();
		mWindowManager = null;
		// Cancelling the running SetBall request before removing the listener leaves no pending
		// result aimed at this object.
		AndroidEventManager.getInstance().cancelRunningEvent(
				DuijiangURLUtils.SetBall);
		AndroidEventManager.getInstance().removeEventListener(
				DuijiangURLUtils.SetBall, this);

		// A negative count means release ran more times than the constructor.
		--CheckObjectTime;
		if (CheckObjectTime < 0) {
			throw new RuntimeException("Duijiang_FloatGlobe -1 objects");
		}
	}

	public void getBallFromServer() {
		AndroidEventManager.getInstance().pushEventCheckRunning(
				DuijiangURLUtils.SetBall, new Object[] {});
	}

	protected Group getTopGroup() {
		return floatgroups.get(0);
	}

	protected Group getSecondGroup() {
		return floatgroups.get(1);
	}

	protected Group getThreedGroup() {
		return floatgroups.get(2);
	}

	/**
	 * floatmaxy is recomputed even without a window manager, from the last known height; e.g.
	 * height 1920 and 22dp = 66px give 1854.
	 */
	private void updateScreenSize() {
		if (mWindowManager != null) {
			hight = mWindowManager.getDefaultDisplay().getHeight();
			width = mWindowManager.getDefaultDisplay().getWidth();
		}
		floatmaxy = getScreenHeight()
				- SystemUtils.dipToPixel(XApplication.getApplication(), 22);
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		// Returns early when the view is already added; a failed earlier add leaves isViewAdded
		// false, so the add is retried.
		if (isShown()) {
			return;
		}
		// Set before addView; isShown() still needs isViewAdded, so a failed add does not count as
		// shown.
		isShown = true;
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) XApplication.getApplication()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		updateScreenSize();
		Application ctx = XApplication.getApplication();
		WindowManager.LayoutParams mLayoutParams = null;

		if (PermissionUtil.hasPermissionOverlays(ctx)) {
			// The FloatView is built once and reused; later shows take its existing layout params,
			// so the last position is kept.
			if (view == null) {
				view = new FloatView(ctx, this, this);
				mLayoutParams = new WindowManager.LayoutParams();
				// API 26 and above require TYPE_APPLICATION_OVERLAY for overlays; older releases
				// use TYPE_SYSTEM_ALERT.
				if (Build.VERSION.SDK_INT >= 26) {
					mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}else{
					mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				}
				// Not focusable, so keys and input go to the app underneath; no-limits lets the
				// window extend past the screen edges.
				mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				mLayoutParams.format = PixelFormat.TRANSLUCENT;
				// Top-left gravity makes x and y absolute offsets from the corner, which the
				// clamping and edge snapping rely on.
				mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				// Starts at the right edge, shifted by the top view's offset, one third of the way
				// down the screen.
				mLayoutParams.x = getScreenWidth() - view.mGroupViewWidth
						+ view.getTopview().getOffsetx();
				mLayoutParams.y = getScreenHeight() / 3;
				mLayoutParams.width = LayoutParams.WRAP_CONTENT;
				mLayoutParams.height = LayoutParams.WRAP_CONTENT;
				view.setOnTouchListener(this);
			} else {
				mLayoutParams = view.getLayoutParams();
			}
			// Failures are only printed; isViewAdded stays false and the view counts as not shown.
			try {
				FileLogger.InfoLogger.log("hasPermissionOverlays");
				mWindowManager.addView(view.getView(), mLayoutParams);
				isViewAdded = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			// Without overlay permission nothing is added; the user is told, and on API 23 and
			// above the permission is requested.
			ToastManager.getInstance().show(R.string.permission_tip_overlay);
			if (Build.VERSION.SDK_INT >= 23) {
				PermissionUtil.requestAlertWindowPermission();
			}
		}
	}

	// 判断应该在之前显示小悬浮球
	protected boolean innerCheckShowFloat() {
		// On mIsX1Phone the keyguard or launcher status decides; otherwise the ball shows whenever
		// either background flag is set.
		boolean keyguard_show = VedioLiveUtil.app_keyguard_status(liveservice
				.getContentResolver());
		boolean launcher_show = VedioLiveUtil.app_launcher_status(liveservice
				.getContentResolver());
		VedioLiveDebugLog.write("Duijiang_FloatGlobe checkShowPopupWindow "
				+ "keyguard_show:" + keyguard_show + " launcher_show:"
				+ launcher_show);
		if (QavsdkApplication.mIsX1Phone) {
			return keyguard_show || launcher_show;
		} else {
			return QavsdkApplication.sIsInBackground
					|| IMKernel.isInBackground(QavsdkApplication
							.getApplication());
		}
	}

	/**
	 * Hides the ball when there are no float groups, when the user switch is off, or when
	 * innerCheckShowFloat says the app is in front.
	 */
	protected Runnable checkShowPopupFloatWindow = new Runnable() {

		@Override
		public void run() {
			if (floatgroups == null || floatgroups.size() <= 0) {
				hidePopupWindow();
				VedioLiveDebugLog
						.write("Duijiang_FloatGlobe checkShowPopupWindow 1");
				return;
			}
			if (WhetherShowFloat()) {
				boolean keyguard_show = innerCheckShowFloat();
				if (keyguard_show) {
					VedioLiveDebugLog
							.write("Duijiang_FloatGlobe checkShowPopupWindow 2");
					showPopupWindow();
				} else {
					hidePopupWindow();
					VedioLiveDebugLog
							.write("Duijiang_FloatGlobe checkShowPopupWindow 3");
				}
			} else {
				VedioLiveDebugLog
						.write("Duijiang_FloatGlobe checkShowPopupWindow 5");
				hidePopupWindow();
			}
		}
	};

	/**
	 * Debounce: a pending check is dropped and a new one is posted 200ms later, so a burst of
	 * changes yields one check on the main thread.
	 */
	public void checkShowPopupWindow() {
		XApplication.getMainThreadHandler().removeCallbacks(
				checkShowPopupFloatWindow);
		XApplication.getMainThreadHandler().postDelayed(
				checkShowPopupFloatWindow, 200);
	}

	/**
	 * After adding the view, the groups are drawn and the service state is replayed. A joined room
	 * shows green, or the error look when offline. A failed or starting context leaves the view as
	 * it is. Otherwise the quit, enter or retry state is shown, or else the idle state.
	 */
	private void showPopupWindow() {
		if (WhetherShowFloat()) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe showPopupWindow 3");
			initPopupWindow();
			if (view != null) {
				view.updateUI(floatgroups);
			}

			if (liveservice.hasJoinEnterRoom()) {
				if (!SystemUtils.isNetworkAvailable(liveservice)) {
					onNetWorkUnAvailable();
				} else {
					endEnterRoom(true);
					onSpeackStatusChange();
				}
			} else {
				if (liveservice.isStartContextFailed()) {
				} else if (liveservice.isStartingContext()) {
				} else {
					if (liveservice.isExitingGroup()) {
						startQuitRoom();
					} else if (liveservice.isEnteringGroup()) {
						startEnterRoom();
					} else {
						if (liveservice.isRetryEnteringGroup()) {
							startWaitRetryEnterRoom();
						} else {
							// Reaching this branch with a joined group set breaks the service's
							// state rules, so it throws rather than drawing a wrong state.
							if (liveservice.currentgduijiangroup != null) {
								throw new RuntimeException("duijiang exception");
							}
							if (!SystemUtils
									.isNetworkAvailable(liveservice)) {
								onNetWorkUnAvailable();
							} else {
								endEnterRoom(false);
							}
						}
					}
				}
			}
		} else {
			hidePopupWindow();
		}
	}

	// 视图
	private void hidePopupWindow() {
		VedioLiveDebugLog.write("Duijiang_FloatGlobe hidePopupWindow");
		if (isShown() && view != null) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe hidePopupWindow 1");
			try {
				// removeView is skipped when the add never succeeded; isShown is cleared in
				// finally, so even a failed removal marks the ball hidden.
				if (isViewAdded) {
					mWindowManager.removeView(view.getView());
					isViewAdded = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isShown = false;
			}

		}
	}

	/**
	 * Moves the window vertically by y pixels from its current place; zero does nothing.
	 */
	public void translateY(int y) {
		if (y == 0) {
			return;
		}
		LayoutParams param = view.getLayoutParams();
		setFloatViewPosition(param.x, param.y + y);
	}

	/**
	 * Only y is clamped, so the top view stays between 0 and floatmaxy, using fold or unfold
	 * margins. E.g. floatmaxy 1854, unfolded bottom margin 300, y 1700: 2000 > 1854, so y becomes
	 * 1554. x passes through unchanged. Nothing happens while the ball is not shown.
	 */
	public void setFloatViewPosition(int x, int y) {
		if (isShown()) {
			if (!view.isFold()) {
				if (y + view.topViewTopMargin_unfold() < 0) {
					y = -view.topViewTopMargin_unfold();
				} else if (y + view.topViewBottomMargin_unfold() > floatmaxy) {
					y = floatmaxy - view.topViewBottomMargin_unfold();
				}
			} else {
				if (y + view.topViewTopMargin_fold() < 0) {
					y = -view.topViewTopMargin_fold();
				} else if (y + view.topViewBottomMargin_fold() > floatmaxy) {
					y = floatmaxy - view.topViewBottomMargin_fold();
				}
			}
			LayoutParams mLayoutParams = view.getLayoutParams();
			mLayoutParams.x = x;
			mLayoutParams.y = y;
			if (isViewAdded) {
				mWindowManager.updateViewLayout(view.getView(), mLayoutParams);
			}
		}
	}

	public void setFloatViewHight(int hight, int width) {
		if (isShown()) {
			LayoutParams mLayoutParams = view.getLayoutParams();
			mLayoutParams.height = hight;
			// A width of -1 keeps the current width, so this method cannot set MATCH_PARENT width.
			if (-1 != width) {
				mLayoutParams.width = width;
			}
			if (isViewAdded) {
				mWindowManager.updateViewLayout(view.getView(), mLayoutParams);
			}
		}
	}

	/**
	 * The width has changed, so a snap is forced even when x already equals the old target.
	 */
	public void onConfigurationChanged() {
		updateScreenSize();
		if (isShown()) {
			onDragEnd(true);
		}
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return hight;
	}

	private void onDrag(int offsetx, int offsety) {
		setFloatViewPosition(mPositionx + offsetx, mPositiony + offsety);
	}

	private void onDragEnd(boolean onConfigurationChanged) {
		LayoutParams mLayoutParams = view.getLayoutParams();
		int currentx = mLayoutParams.x;
		int target;
		// x doubled against the width picks the side: width 1080 and x 600 give 1200 > 1080, so it
		// goes to the right edge (1080 minus the view width); x 500 goes to 0.
		if ((mLayoutParams.x << 1) > getScreenWidth()) {
			target = getScreenWidth() - view.getViewWidth();
		} else {
			target = 0;
		}
		view.setGrivaty();
		if (currentx != target || onConfigurationChanged) {
			// mPositionx set to 0 makes onDrag(tmpx, 0) place x at the animated value directly,
			// while y stays where it was.
			mPositionx = 0;
			mPositiony = mLayoutParams.y;
			if (xTraslate != null) {
				xTraslate.cancel();
			}
			xTraslate = ValueAnimator.ofInt(currentx, target);
			xTraslate
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							int tmpx = (Integer) animator.getAnimatedValue();
							onDrag(tmpx, 0);
						}
					});
			xTraslate.setDuration(200);
			xTraslate.start();
		}
	}

	/**
	 * True only while the service is not busy.
	 */
	protected boolean canHandle() {
		return !liveservice.isIng();
	}

	/**
	 * Dragging is allowed when idle, and also while exiting, entering or starting the context.
	 */
	protected boolean canHandleDrag() {
		return !liveservice.isIng() || liveservice.isExitingGroup()
				|| liveservice.isEnteringGroup()
				|| liveservice.isStartingContext();
	}

	private void changeGroup(Group group) {
		LiveServiceUtils.changeGroup(liveservice, group);
	}

	// 显示聊天记录
	protected void showRecord(Group group) {
		Context ctx = liveservice;
		ctx.sendBroadcast(new Intent(
				"com.garbenor.xlockscreen.broadcast.try_unlock_screen"));
		Activity_DuijiangRecord
				.LunchNewTaskActivity(liveservice,
						liveservice.currentselectduijiangroup.getId(),
						liveservice.currentselectduijiangroup.getName(), true);
		liveservice.cleanCurrentGroupunread();
	}

	// event
	public boolean click(Group group) {
		if (liveservice.hasJoinEnterRoom()
				&& liveservice.currentgduijiangroup.equals(group)) {
			showRecord(group);
		} else {
			changeGroup(group);
		}
		return true;
	}

	public boolean startTalk(View view) {
		Group group = (Group) view.getTag();
		// Talking starts only when the pressed view's group is the selected one.
		if (liveservice.currentselectduijiangroup == null
				|| !group.equals(liveservice.currentselectduijiangroup)) {
			// 顶部列表滑动到其它对讲，手指还没有从底部对讲移开
		} else {
			// With record permission the service decides the result; without it, only an alarm
			// sound may play and false is returned.
			if (liveservice.hasAudioRecordPermission()) {
				return liveservice.ViewTouchDownHandle();
			} else {
				if (liveservice.canKeyDownHandle()) {
					if (liveservice.canPressDown()) {
						liveservice.sound
								.playPPTSound(SoundPoolManager.alarm);
					}
				}
			}
		}
		return false;
	}

	public void stopTalk() {
		liveservice.ViewTouchUpHandle();
	}

	/**
	 * floatgroups must be set whenever a group is selected, or contains would fail.
	 */
	public boolean floatContainCurrentDuijing() {
		if (liveservice.currentselectduijiangroup == null) {
			return false;
		}
		return floatgroups.contains(liveservice.currentselectduijiangroup);
	}

	/**
	 * Returns false on down and before the slop is passed, so child views still get taps; true is
	 * returned only once dragging, which consumes the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent aevent) {
		// E.g. down at raw (500,800) with the window at (900,600): the window position is saved,
		// and a move to (530,800) with slop 16 starts a drag and resets the reference.
		if (aevent.getAction() == MotionEvent.ACTION_DOWN) {
			if (xTraslate != null) {
				xTraslate.cancel();
			}
			startdown = true;
			startdrag = false;
			x = (int) aevent.getRawX();
			y = (int) aevent.getRawY();
			LayoutParams mLayoutParams = view.getLayoutParams();
			mPositionx = mLayoutParams.x;
			mPositiony = mLayoutParams.y;
			return false;
		} else if (aevent.getAction() == MotionEvent.ACTION_MOVE) {
			int tmpX = (int) aevent.getRawX();
			int tmpY = (int) aevent.getRawY();
			if (startdown) {
				if (Math.abs(tmpX - x) > mTouchSlop
						|| Math.abs(tmpY - y) > mTouchSlop) {
					startdown = false;
					startdrag = true;
					x = tmpX;
					y = tmpY;
				} else {
					return false;
				}
			} else if (startdrag) {
				if (canHandleDrag()) {
					onDrag(tmpX - x, tmpY - y);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (aevent.getAction() == MotionEvent.ACTION_UP
				|| aevent.getAction() == MotionEvent.ACTION_CANCEL
				|| aevent.getAction() == MotionEvent.ACTION_OUTSIDE) {
			VedioLiveDebugLog.write("onTouchEvent 1 ...............");
			// Snaps to an edge only when a drag was running; a plain tap falls through unconsumed.
			if (startdrag && canHandleDrag()) {
				onDragEnd(false);
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/***************** 群切换监听 *****************************/
	@Override
	public void onGroupUnreadClean(Group group_param) {
		if (!isShown()) {
			return;
		}
		view.updateUnreadWithContent();
	}

	@Override
	public void onGroupChange(List<Group> grouplist) {
		AndroidEventManager.getInstance().cancelRunningEvent(
				DuijiangURLUtils.SetBall);
		AndroidEventManager.getInstance().pushEventCheckRunning(
				DuijiangURLUtils.SetBall, new Object[] {});
	}

	@Override
	public void onGroupFloatChange() {
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe onGroupFloatChange");
		// The service is the source of the float list; this only caches it and schedules the show
		// check.
		floatgroups = liveservice.getFloatGroups();
		checkShowPopupWindow();
	}

	@Override
	public void onGroupEdit(Group group) {
	}

	@Override
	public void onGroupPositionChange(Group group_param) {
	}

	@Override
	public void onGroupNotExits(Group group_param) {
	}

	@Override
	public void onError(LiveService.LiveService_ERROR error_code) {

	}

	@Override
	public void onChangeRoom() {
	}

	@Override
	public void onDecibelChange(int db) {

	}

	@Override
	public void onNetWorkUnAvailable() {
		if (!isShown()) {
			return;
		}
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe onNetWorkUnAvailable 1");
		if (liveservice.currentselectduijiangroup != null) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe onNetWorkUnAvailable 2");
			view.setImageBackground(R.drawable.screen_dark, null);
			view.switchIndexViewFront(view
					.getImageViewIndex(liveservice.currentselectduijiangroup
							.getId()));
			view.setErrorStatu(liveservice.currentselectduijiangroup.getId());
			view.stopRotateBg();
			view.setDrawTextColor_Gray(liveservice.currentselectduijiangroup
					.getId());
		}
	}

	@Override
	public void onNetWorkCanAvailable() {
		// Redraws only when the service is still in a room; endEnterRoom itself checks that the
		// ball is shown.
		if (liveservice.hasJoinEnterRoom()) {
			endEnterRoom(true);
		}
	}

	@Override
	public void startWaitRetryEnterRoom() {
		// Shows a rotating background on the group being retried.
		if (!isShown()) {
			return;
		}
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe startWaitRetryEnterRoom");
		view.setImageBackground(R.drawable.screen_dark, null);
		view.switchIndexViewFront(view.getImageViewIndex(liveservice
				.getRetryEnteringGroup().getId()));
		view.startRoateBg(liveservice.getRetryEnteringGroup().getId());
	}

	@Override
	public void waitRetryEnterRoom_Clock(int Clock) {
	}

	@Override
	public void onAvContextStartInit() {
		hidePopupWindow();
	}

	@Override
	public void onAvContextInitResult(boolean bSuccess) {
		hidePopupWindow();
	}

	@Override
	public void onAvContextStartClose() {
		hidePopupWindow();
	}

	@Override
	public void onAvContextEndClose() {
		hidePopupWindow();
	}

	@Override
	public void startQuitRoom() {
		if (!isShown()) {
			return;
		}
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe startQuitRoom 1");
		view.setImageBackground(R.drawable.screen_dark, null);
		if (liveservice.currentgenterroup != null) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe startQuitRoom 2");
			view.switchIndexViewFront(view.getImageViewIndex(liveservice.currentgenterroup
					.getId()));
			view.stopErrorStatu();
			view.startRoateBg(liveservice.currentgenterroup.getId());
		} else {
			view.stopErrorStatu();
		}
	}

	@Override
	public void endQuitRoom(boolean success) {
	}

	/**
	 * Shown means both marked shown and really added to the window manager.
	 */
	public boolean isShown() {
		return isShown && isViewAdded;
	}

	@Override
	public void startEnterRoom() {
		if (!isShown()) {
			return;
		}
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe startEnterRoom");
		view.setImageBackground(R.drawable.screen_dark, null);
		view.switchIndexViewFront(view.getImageViewIndex(liveservice.currentgenterroup
				.getId()));
		view.stopErrorStatu();
		view.startRoateBg(liveservice.currentgenterroup.getId());
	}

	@Override
	public void endEnterRoom(boolean success) {
		if (!isShown()) {
			return;
		}
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe endEnterRoom 1");
		view.setImageBackground(R.drawable.screen_dark, null);
		if (success) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe endEnterRoom 2");
			view.switchIndexViewFront(view.setImageBackground(
					R.drawable.screen_green,
					liveservice.currentgduijiangroup.getId()));
		}
		view.stopRotateBg();
		view.stopErrorStatu();
	}

	@Override
	public void onSpeackStatusChange() {
		if (!isShown()) {
			return;
		}
		VedioLiveDebugLog
				.write("Duijiang_FloatGlobe endEnterRoom onSpeackStatusChange 1");
		if (liveservice.isOwnSpeack) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe endEnterRoom onSpeackStatusChange 2");
			view.startSpeack(liveservice.currentgduijiangroup.getId());
		} else if (!liveservice.isOwnSpeack && !liveservice.isOtherSpeack) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe endEnterRoom onSpeackStatusChange 3");
			view.stopSpeack();
			view.stopOtherSpeack();
			if (liveservice.currentgduijiangroup != null) {
				VedioLiveDebugLog
						.write("Duijiang_FloatGlobe endEnterRoom onSpeackStatusChange 4");
				view.setImageBackground(R.drawable.screen_green,
						liveservice.currentgduijiangroup.getId());
			}
		} else if (liveservice.isOtherSpeack) {
			VedioLiveDebugLog
					.write("Duijiang_FloatGlobe endEnterRoom onSpeackStatusChange 5");
			view.stopSpeack();
			view.startOtherSpeack(liveservice.currentgduijiangroup.getId());
			view.setDrawTextColor_LightGray(liveservice.currentselectduijiangroup
					.getId());
		}
	}

	@Override
	public void onUnFoldAnimateComplete() {
	}

	@Override
	public void onFoldAnimateComplete() {
	}

	@Override
	public void onOutRoomUserStartSpeack(String groupid) {
		if (!isShown()) {
			return;
		}
		view.updateUnreadWithContent();
	}

	@Override
	public void onSpeackTimeOut() {
	}

	@Override
	public void onSpeackTimeOutkeyUp() {
	}

	@Override
	public void onSpeackTimeDown(int secondcount) {
		if (!isShown()) {
			return;
		}
		view.startTimedownSpeack();
	}

	@Override
	public void EnterRoomErrorTip(String error) {
		ToastManager.getInstance().show(error);
	}

	@Override
	public void EnterRoomNumberChanged(int number) {
	}

	/**
	 * Handles only successful, uncancelled SetBall runs pushed with no parameters, as
	 * getBallFromServer and onGroupChange push them.
	 */
	@Override
	public void onEventRunEnd(Event e) {
		if (e.isEventCode(DuijiangURLUtils.SetBall)) {
			if (e.getParamAtIndex(0) == null) {
				if (!e.isCancel() && e.isSuccess()) {
					@SuppressWarnings("unchecked")
					List<String> gmids = (List<String>) e
							.findReturnParam(List.class);
					List<Group> groupfloats = liveservice
							.getFloatGroups();
					List<Group> new_float = new ArrayList<Group>();
					boolean needsetfloat = false;
					boolean voicechanged = false;
					VedioLiveDebugLog.write("changeGroupFloat getGroup:"
							+ liveservice.getGrouplist().size());
					// Server ids are mapped to known groups in server order; an unknown id sets
					// needsetfloat, and a known group not yet floating sets voicechanged.
					for (String id : gmids) {
						Group tmp = liveservice.getGroup(id);
						if (tmp != null) {
							new_float.add(tmp);
							if (!tmp.isfloatview()) {
								voicechanged = true;
							}
						} else {
							needsetfloat = true;
						}
					}
					// Any current float group missing from the server list also counts as a
					// change. E.g. current [A,B], server [B,C]: C is new and A is gone, so
					// changeGroupFloat([B,C]) runs. Server [B,A] with both floating changes
					// nothing, so order alone never triggers an update.
					for (Group saved : groupfloats) {
						if (!new_float.contains(saved)) {
							voicechanged = true;
							break;
						}
					}
					// Any non-empty server list turns the user switch on.
					if (new_float.size() > 0) {
						SetShowFloat(true);
					}
					VedioLiveDebugLog.write("changeGroupFloat new_float:"
							+ new_float.size());
					if (voicechanged) {
						liveservice.changeGroupFloat(new_float);
					}
					if (needsetfloat) {
						liveservice.requestSetFloat();
					}
					return;
				}
			}
		}
	}
}
