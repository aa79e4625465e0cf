/*
 * Base of the framework's screens. The subclass describes its screen in onInitAttribute (layout,
 * title, back button); the screen frame (ActivityScreen from XScreenFactory) builds it. Behaviour
 * is added with registerPlugin (ActivityPlugin and the plug-in interfaces nested here). Events
 * pushed through pushEvent come back to onEventRunEnd, to the ActivityEventHandlers registered
 * for their code and to the OnActivityEventEndPlugins, with the progress dialog shown meanwhile.
 * Listeners added with addAndManageEventListener are removed when the screen is destroyed.
 */
package com.garbenor.core;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.ActivityDestoryListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends FragmentActivity implements EventManager.OnEventListener, View.OnClickListener {

	/** What onInitAttribute fills in to describe the screen. */
	public static class BaseAttribute {
		public int mActivityLayoutId;
		public String mTitleText;
		public int mTitleTextStringId;
		public boolean mAddBackButton;
		public boolean mHasTitle = true;
		public boolean mSetContentView = true;
	}

	/** Handles the end of events of the codes it is registered for. */
	public interface ActivityEventHandler {
		void onHandleEventEnd(Event event, BaseActivity activity);
	}

	/** A plug-in told of the end of every event the activity pushed or listens to. */
	public interface OnActivityEventEndPlugin extends ActivityBasePlugin {
		void onActivityEventEnd(Event event);
	}

	/** A plug-in told of permission results. */
	public interface RequestPermissionsListener extends ActivityBasePlugin {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/** A plug-in that sees the back key before everything else. */
	public interface BackKeyPriorityProvider extends ActivityBasePlugin {
		boolean priorHandleBackPressed();
	}

	/** A plug-in told before the screen frame is built. */
	public interface BaseScreenPreCreatePlugin extends ActivityBasePlugin {
		void onBaseScreenPreCreate(BaseScreen screen);
	}

	/** A plug-in told when a picture has been chosen or taken. */
	public interface ChoosePictureEndPlugin extends ActivityBasePlugin {
		void onPictureChoosed(String path, String tag);
	}

	private static final AtomicInteger sRequestCode = new AtomicInteger(1000);

	protected ToastManager mToastManager;
	protected AndroidEventManager mEventManager;
	protected ActivityScreen mBaseScreen;
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mButtonBack;
	protected View mViewTitleRight;
	/** When true the screen closes as soon as the login screen is launched. */
	protected boolean mDestroyWhenLoginActivityLaunch = true;
	protected boolean mIsChoosePhotoCrop;
	protected boolean mIsCropPhotoSquare;
	/** Whether the screen shows the chat room bar (screens of the IM module set it). */
	protected boolean mIsShowChatRoomBar = true;

	private boolean mIsResume;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final PluginHelper<Object> mPlugins = new PluginHelper<Object>();
	private final HashMap<String, Object> mIdTags = new HashMap<String, Object>();
	private final HashMap<Object, List<ActivityEventHandler>> mEventHandlers = new HashMap<Object, List<ActivityEventHandler>>();
	private final List<Object> mManagedCodes = new ArrayList<Object>();
	private final List<Event> mPushedEvents = new ArrayList<Event>();
	private final List<EditText> mHideImmEditTexts = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(this);
		mEventManager = AndroidEventManager.getInstance();
		ActivityLaunchManager.getInstance().onActivityCreate(this);

		BaseAttribute ba = new BaseAttribute();
		onInitAttribute(ba);
		mBaseScreen = XScreenFactory.wrap(this, ba);
		for (BaseScreenPreCreatePlugin p : getPlugins(BaseScreenPreCreatePlugin.class)) {
			p.onBaseScreenPreCreate(mBaseScreen);
		}
		mBaseScreen.onCreate();
		mRelativeLayoutTitle = mBaseScreen.getViewTitle();
		mTextViewTitle = mBaseScreen.getTextViewTitle();
		mButtonBack = mBaseScreen.getButtonBack();

		addAndManageEventListener(EventCode.LoginActivityLaunched);
		registerIntentPlugins();
		for (ActivityCreateListener l : XApplication.getManagers(ActivityCreateListener.class)) {
			l.onActivityCreate(this);
		}
	}

	protected void onInitAttribute(BaseAttribute ba) {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Object code : mManagedCodes) {
			mEventManager.removeEventListener(code, this);
		}
		mManagedCodes.clear();
		for (Event e : mPushedEvents) {
			e.removeEventListener(this);
		}
		mPushedEvents.clear();
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onDestroy();
		}
		mPlugins.clear();
		if (mBaseScreen != null) {
			mBaseScreen.onDestory();
		}
		mHandler.removeCallbacksAndMessages(null);
		ActivityLaunchManager.getInstance().onActivityDestory(this);
		for (ActivityDestoryListener l : XApplication.getManagers(ActivityDestoryListener.class)) {
			l.onActivityDestory(this);
		}
	}

	// ---------------- choosing a picture ----------------

	private static final int REQUEST_CAMERA = 0xfe01;
	private static final int REQUEST_PICK = 0xfe02;
	private static final int REQUEST_CROP = 0xfe03;
	private String mCameraPath;
	private String mCropPath;

	/** Asks camera or album, without cropping. */
	public void choosePhoto() {
		choosePhoto(false, null);
	}

	/** Asks camera or album; crop cuts the picture after. */
	public void choosePhoto(boolean crop, String filePath) {
		mIsChoosePhotoCrop = crop;
		final boolean c = crop;
		new android.app.AlertDialog.Builder(getDialogContext()).setItems(
				new String[] { getString(R.string.xlib_take_photo), getString(R.string.xlib_choose_album) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							launchCameraPhoto(c);
						} else {
							launchPictureChoose(c);
						}
					}
				}).show();
	}

	public void launchCameraPhoto(boolean crop) {
		mIsChoosePhotoCrop = crop;
		mCameraPath = FilePaths.getCameraTempFolderPath() + java.util.UUID.randomUUID() + ".jpg";
		Intent it = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				com.garbenor.utils.FileUriPermissionCompat.adaptUriAndGrantPermission(this, it, new java.io.File(mCameraPath)));
		startActivityForResult(it, REQUEST_CAMERA);
	}

	public void launchPictureChoose(boolean crop) {
		mIsChoosePhotoCrop = crop;
		Intent it = new Intent(Intent.ACTION_PICK);
		it.setType("image/*");
		startActivityForResult(it, REQUEST_PICK);
	}

	/** Puts the crop size wishes on the crop intent (square when mIsCropPhotoSquare). */
	protected void onSetCropExtra(Intent intent) {
		if (mIsCropPhotoSquare) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
	}

	/** Answer true to take over compressing the picture at path yourself. */
	public boolean onHandleCompress(String path, boolean isOriginal) {
		return false;
	}

	/** Whether a chosen picture is shown for confirmation first. */
	public boolean userPreview() {
		return false;
	}

	/** A picture was taken or chosen (tag: where it came from). */
	protected void onPictureChoosed(String path, String tag) {
		for (ChoosePictureEndPlugin p : getPlugins(ChoosePictureEndPlugin.class)) {
			p.onPictureChoosed(path, tag);
		}
	}

	private void onPictureGot(String path, String tag) {
		if (path == null) {
			return;
		}
		if (mIsChoosePhotoCrop) {
			mCropPath = FilePaths.getCameraTempFolderPath() + java.util.UUID.randomUUID() + ".jpg";
			Intent it = new Intent("com.android.camera.action.CROP");
			it.setDataAndType(android.net.Uri.fromFile(new java.io.File(path)), "image/*");
			it.putExtra("crop", "true");
			it.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new java.io.File(mCropPath)));
			onSetCropExtra(it);
			try {
				startActivityForResult(it, REQUEST_CROP);
				return;
			} catch (android.content.ActivityNotFoundException e) {
				// no crop screen on this device: the picture is used as it is
			}
		}
		onHandleCompress(path, false);
		onPictureChoosed(path, tag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				onPictureGot(mCameraPath, "camera");
			} else if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
				onPictureGot(com.garbenor.utils.GalleryUtils.getRealPathFromUri(this, data.getData()), "album");
			} else if (requestCode == REQUEST_CROP) {
				onHandleCompress(mCropPath, false);
				onPictureChoosed(mCropPath, "crop");
			}
		}
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (RequestPermissionsListener l : getPlugins(RequestPermissionsListener.class)) {
			l.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		ActivityLaunchManager.getInstance().onStartActivity(intent, this);
		super.startActivityForResult(intent, requestCode, options);
	}

	/** Back goes to the priority providers, then to the plug-ins, then to onXBackPressed. */
	@Override
	public void onBackPressed() {
		for (BackKeyPriorityProvider p : getPlugins(BackKeyPriorityProvider.class)) {
			if (p.priorHandleBackPressed()) {
				return;
			}
		}
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			if (p.onBackPressed()) {
				return;
			}
		}
		onXBackPressed();
	}

	public void onXBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mUseEditTextClickOutSideHideIMM && ev.getAction() == MotionEvent.ACTION_DOWN && !mHideImmEditTexts.isEmpty()) {
			View focus = getCurrentFocus();
			if (focus instanceof EditText && mHideImmEditTexts.contains(focus)) {
				Rect r = new Rect();
				focus.getGlobalVisibleRect(r);
				if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					hideInputMethod(focus);
				}
			}
		}
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			if (p.dispatchTouchEvent(ev)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean mUseEditTextClickOutSideHideIMM = true;

	/** Whether touching outside a registered EditText hides the soft keyboard (default true). */
	public void setUseEditTextClickOutSideHideIMM(boolean use) {
		mUseEditTextClickOutSideHideIMM = use;
	}

	/** Touching outside et hides the soft keyboard. */
	public void registerEditTextForClickOutSideHideIMM(EditText et) {
		if (!mHideImmEditTexts.contains(et)) {
			mHideImmEditTexts.add(et);
		}
	}

	public void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// ---------------- plug-ins ----------------

	/** Registers the plug-in classes named in the start intent (SystemUtils.addPluginClassName). */
	private void registerIntentPlugins() {
		java.util.ArrayList<String> names = getIntent() == null ? null
				: getIntent().getStringArrayListExtra(com.garbenor.utils.SystemUtils.EXTRA_PLUGIN_CLASS_NAMES);
		if (names == null) {
			return;
		}
		for (String name : names) {
			try {
				java.lang.reflect.Constructor<?> c = Class.forName(name).getDeclaredConstructor();
				c.setAccessible(true);
				Object o = c.newInstance();
				registerPlugin(o);
			} catch (Exception e) {
				FileLogger.InfoLogger.log("plugin %s: %s", name, e);
			}
		}
	}

	public void registerPlugin(Object plugin) {
		mPlugins.addManager(plugin);
		if (plugin instanceof ActivityPlugin) {
			((ActivityPlugin<?>) plugin).attach(this);
		}
	}

	public void removePlugin(Object plugin) {
		mPlugins.removeManager(plugin);
	}

	public <T> List<T> getPlugins(Class<T> c) {
		return mPlugins.getManagers(c);
	}

	public void setIdTag(String id, Object tag) {
		if (tag == null) {
			mIdTags.remove(id);
		} else {
			mIdTags.put(id, tag);
			if (tag instanceof ActivityPlugin) {
				((ActivityPlugin<?>) tag).pluginRegistered(id);
			}
		}
	}

	public Object getIdTag(String id) {
		return mIdTags.get(id);
	}

	// ---------------- events ----------------

	/** Listens to code for the life of the screen. */
	public void addAndManageEventListener(int code) {
		addAndManageEventListener((Object) code);
	}

	public void addAndManageEventListener(String code) {
		addAndManageEventListener((Object) code);
	}

	/** Stops listening to code (one added with addAndManageEventListener). */
	public void removeEventListener(int code) {
		mManagedCodes.remove((Object) code);
		mEventManager.removeEventListener(code, this);
	}

	private void addAndManageEventListener(Object code) {
		if (!mManagedCodes.contains(code)) {
			mManagedCodes.add(code);
			mEventManager.addEventListener(code, this);
		}
	}

	/** Lets listener hear the end of event and forgets it when the screen is destroyed. */
	public void manageEventListener(Event event, EventManager.OnEventListener listener) {
		event.addEventListener(listener);
	}

	/** handler handles the ends of code events this screen pushes. */
	public void registerActivityEventHandler(int code, ActivityEventHandler handler) {
		addEventHandler(code, handler);
	}

	public void registerActivityEventHandler(String code, ActivityEventHandler handler) {
		addEventHandler(code, handler);
	}

	/** handler handles the ends of all code events, pushed by anyone. */
	public void registerActivityEventHandlerEx(int code, ActivityEventHandler handler) {
		addEventHandler(code, handler);
		addAndManageEventListener(code);
	}

	public void registerActivityEventHandlerEx(String code, ActivityEventHandler handler) {
		addEventHandler(code, handler);
		addAndManageEventListener(code);
	}

	public void unregisterActivityEventHandler(int code, ActivityEventHandler handler) {
		removeEventHandler(code, handler);
	}

	public void unregisterActivityEventHandler(String code, ActivityEventHandler handler) {
		removeEventHandler(code, handler);
	}

	private void removeEventHandler(Object code, ActivityEventHandler handler) {
		List<ActivityEventHandler> list = mEventHandlers.get(code);
		if (list != null) {
			list.remove(handler);
		}
	}

	private void addEventHandler(Object code, ActivityEventHandler handler) {
		List<ActivityEventHandler> list = mEventHandlers.get(code);
		if (list == null) {
			list = new ArrayList<ActivityEventHandler>();
			mEventHandlers.put(code, list);
		}
		if (!list.contains(handler)) {
			list.add(handler);
		}
	}

	private Event track(Event e, boolean progress) {
		if (progress) {
			showXProgressDialog();
		}
		mPushedEvents.add(e);
		e.addTag("progress", progress);
		return e;
	}

	public Event pushEvent(int code, Object... params) {
		return track(mEventManager.pushEventEx(code, this, params), true);
	}

	public Event pushEvent(String code, Object... params) {
		return track(mEventManager.pushEventEx(code, this, params), true);
	}

	/** Pushes with progress; on success shows successStringId and closes the screen. */
	public Event pushEventSuccessFinish(int code, int successStringId, Object... params) {
		return finishOnSuccess(pushEvent(code, params), successStringId);
	}

	public Event pushEventSuccessFinish(String code, final int successStringId, Object... params) {
		return finishOnSuccess(pushEvent(code, params), successStringId);
	}

	private Event finishOnSuccess(Event e, final int successStringId) {
		e.addEventListener(new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if (event.isSuccess()) {
					mToastManager.show(successStringId);
					onSuccessFinishEventEnd(event);
				}
			}
		});
		return e;
	}

	public Event pushEventNoProgress(int code, Object... params) {
		return track(mEventManager.pushEventEx(code, this, params), false);
	}

	public Event pushEventNoProgress(String code, Object... params) {
		return track(mEventManager.pushEventEx(code, this, params), false);
	}

	@Override
	public void onEventRunEnd(Event event) {
		boolean pushed = mPushedEvents.remove(event);
		if (pushed && Boolean.TRUE.equals(event.getTag("progress"))) {
			dismissXProgressDialog();
		}
		// the login screens themselves (LoginActivityInstance) stay; the screen's handlers still hear it
		if (event.isEventCode(EventCode.LoginActivityLaunched)
				&& mDestroyWhenLoginActivityLaunch && !(this instanceof com.garbenor.core.module.LoginActivityInstance)) {
			finish();
		}
		List<ActivityEventHandler> hs = mEventHandlers.get(event.getCode());
		if (hs != null) {
			for (ActivityEventHandler h : new ArrayList<ActivityEventHandler>(hs)) {
				h.onHandleEventEnd(event, this);
			}
		}
		for (OnActivityEventEndPlugin p : getPlugins(OnActivityEventEndPlugin.class)) {
			p.onActivityEventEnd(event);
		}
	}

	// ---------------- screen ----------------

	public ActivityScreen getBaseScreen() {
		return mBaseScreen;
	}

	public Context getDialogContext() {
		return mBaseScreen != null ? mBaseScreen.getDialogContext() : this;
	}

	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	public View getButtonBack() {
		return mButtonBack;
	}

	public View getViewTitleRight() {
		return mViewTitleRight;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (mTextViewTitle != null) {
			mTextViewTitle.setText(title);
		}
	}

	public View addTextButtonInTitleRight(int resId) {
		View v = mBaseScreen.addTextButtonInTitleRight(resId);
		v.setOnClickListener(this);
		mViewTitleRight = v;
		return v;
	}

	public View addImageButtonInTitleRight(int resId) {
		View v = mBaseScreen.addImageButtonInTitleRight(resId);
		v.setOnClickListener(this);
		mViewTitleRight = v;
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == mViewTitleRight) {
			onTitleRightButtonClicked(v);
		}
	}

	protected void onTitleRightButtonClicked(View v) {
	}

	public void showXProgressDialog() {
		showXProgressDialog(null);
	}

	public void showXProgressDialog(String msg) {
		mBaseScreen.showXProgressDialog(msg);
	}

	public void dismissXProgressDialog() {
		mBaseScreen.dismissXProgressDialog();
	}

	public FrameLayout addCoverView() {
		return mBaseScreen.addCoverView();
	}

	public Dialog showYesNoDialog(String message, DialogInterface.OnClickListener l) {
		return mBaseScreen.showYesNoDialog(message, l);
	}

	public Dialog showYesNoDialog(int messageId, DialogInterface.OnClickListener l) {
		return showYesNoDialog(getString(messageId), l);
	}

	/** A dialog with message messageId and buttons positiveId and cancel. */
	public void showYesNoDialog(int positiveId, int messageId, DialogInterface.OnClickListener l) {
		mBaseScreen.createYesNoDialog(getDialogContext(), getString(positiveId), getString(android.R.string.cancel),
				getString(messageId), 0, null, l).show();
	}

	public void showYesNoDialog(int positiveId, int negativeId, String message, DialogInterface.OnClickListener l) {
		mBaseScreen.createYesNoDialog(getDialogContext(), getString(positiveId), getString(negativeId), message, 0, null, l).show();
	}

	/**
	 * A non-cancelable dialog with title and message and buttons positive and negative; iconId 0
	 * for none.
	 */
	public Dialog showYesNoDialog(String positive, String negative, String message, int iconId, String title,
			DialogInterface.OnClickListener l) {
		Dialog d = mBaseScreen.createYesNoDialog(getDialogContext(), positive, negative, message, iconId, title, l);
		d.setCancelable(false);
		d.show();
		return d;
	}

	/** An event pushed with pushEventSuccessFinish succeeded: the screen closes. */
	protected void onSuccessFinishEventEnd(Event event) {
		finish();
	}

	/** A dialog with message messageId and buttons positiveId and negativeId (none when 0). */
	public Dialog showYesNoDialog(int positiveId, int negativeId, int messageId, DialogInterface.OnClickListener l) {
		Dialog d = mBaseScreen.createYesNoDialog(getDialogContext(), getString(positiveId),
				negativeId == 0 ? null : getString(negativeId), getString(messageId), 0, null, l);
		d.show();
		return d;
	}

	/** A dialog with title titleId, message messageId and buttons positiveId and negativeId. */
	public Dialog showYesNoDialog(int positiveId, int negativeId, int messageId, int titleId, DialogInterface.OnClickListener l) {
		Dialog d = mBaseScreen.createYesNoDialog(getDialogContext(), getString(positiveId),
				negativeId == 0 ? null : getString(negativeId), getString(messageId), 0, getString(titleId), l);
		d.show();
		return d;
	}

	public boolean isXProgressDialogShowing() {
		return mBaseScreen.isXProgressDialogShowing();
	}

	public void setXProgressText(String text) {
		mBaseScreen.setXProgressText(text);
	}

	public void setIsXProgressFocusable(boolean focusable) {
		mBaseScreen.setIsXProgressFocusable(focusable);
	}

	public boolean isResume() {
		return mIsResume;
	}

	public int generateRequestCode() {
		return sRequestCode.incrementAndGet() & 0xffff;
	}

	public void post(Runnable r) {
		mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delay) {
		mHandler.postDelayed(r, delay);
	}

	public void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}
}
