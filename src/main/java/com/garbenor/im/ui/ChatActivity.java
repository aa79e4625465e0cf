/*
 * A chat with one user (or, in subclasses, a group): the messages of the chat's table, newest at
 * the bottom, older ones loaded by pulling the list down; an edit bar that sends text through the
 * IM connection; the "more" panel of IMGlobalSetting's send entries, whose photos and files go out
 * once uploaded; a bar that shows while the IM connection is down. Extras: id (the user or group)
 * and name.
 */
package com.garbenor.im.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessageFileDownloadRunner;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.DBColumns;
import com.garbenor.im.db.IMDatabaseManager;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.message.file.FileViewLeftProvider;
import com.garbenor.im.message.file.FileViewRightProvider;
import com.garbenor.im.ui.messageviewprovider.PhotoViewProvider;
import com.garbenor.im.ui.messageviewprovider.TextViewProvider;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.PulldownableListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends BaseActivity implements PulldownableListView.OnPullDownListener {

	/** Request code of send entries whose result (data's uri) is a file to send. */
	public static final int RequestCode_SendFile = 31000;

	/** Messages read from the table per load. */
	protected static final int PAGE = 15;

	protected String mId;
	protected String mName;
	protected PulldownableListView mListView;
	protected IMMessageAdapter mMessageAdapter;
	protected View mEditView;
	protected EditText mEditText;
	protected View mViewMore;

	private NotifyConnectionEventHandler mNotifyConnectionEventHandler;
	private int mLoadedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		mListView = findViewById(R.id.lv);
		mEditView = findViewById(R.id.viewEdit);
		mEditText = findViewById(R.id.etTalk);
		mViewMore = findViewById(R.id.viewMore);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.btnMore).setOnClickListener(this);
		mMessageAdapter = new IMMessageAdapter();
		onAddMessageViewProvider();
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnPullDownListener(this);
		initSendPlugins();

		mNotifyConnectionEventHandler = new NotifyConnectionEventHandler(findViewById(R.id.viewPromptConnection));
		registerActivityEventHandlerEx(EventCode.IM_ConnectionInterrupt, mNotifyConnectionEventHandler);
		registerActivityEventHandlerEx(EventCode.IM_Login, mNotifyConnectionEventHandler);
		registerActivityEventHandlerEx(EventCode.IM_LoginStart, mNotifyConnectionEventHandler);
		findViewById(R.id.viewPromptConnection).setVisibility(ChatMessagePlugin.isConnected() ? View.GONE : View.VISIBLE);
		addAndManageEventListener(ChatMessagePlugin.EVENT_RECEIVE);
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
		mEventManager.registerEventRunner(EventCode.DownloadMessageFile, new MessageFileDownloadRunner());
		onInit();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_chat;
		ba.mAddBackButton = true;
		ba.mTitleText = getIntent().getStringExtra("name");
	}

	/** Adds the providers that draw the rows; subclasses add theirs before or after. */
	protected void onAddMessageViewProvider() {
		mMessageAdapter.addIMMessageViewProvider(new TimeViewProvider());
		TextViewProvider left = new TextViewProvider(false);
		TextViewProvider right = new TextViewProvider(true);
		View.OnClickListener warning = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWarningViewClicked((XMessage) v.getTag());
			}
		};
		left.setOnWarningClickListener(warning);
		right.setOnWarningClickListener(warning);
		mMessageAdapter.addIMMessageViewProvider(left);
		mMessageAdapter.addIMMessageViewProvider(right);
		FileViewLeftProvider fileLeft = new FileViewLeftProvider();
		FileViewRightProvider fileRight = new FileViewRightProvider();
		fileLeft.setOnWarningClickListener(warning);
		fileRight.setOnWarningClickListener(warning);
		mMessageAdapter.addIMMessageViewProvider(fileLeft);
		mMessageAdapter.addIMMessageViewProvider(fileRight);
		PhotoViewProvider photoLeft = new PhotoViewProvider(false);
		PhotoViewProvider photoRight = new PhotoViewProvider(true);
		photoLeft.setOnWarningClickListener(warning);
		photoRight.setOnWarningClickListener(warning);
		mMessageAdapter.addIMMessageViewProvider(photoLeft);
		mMessageAdapter.addIMMessageViewProvider(photoRight);
	}

	/** Loads the newest messages. */
	protected void onInit() {
		List<XMessage> list = readMessages(0, PAGE);
		mLoadedCount = list.size();
		mMessageAdapter.replaceAll(addGroupTimeMessage(list));
		mListView.setSelection(mMessageAdapter.getCount() - 1);
	}

	protected boolean isGroupChat() {
		return false;
	}

	/** 1 single chat, 2 group chat, 3 discussion. */
	protected int getFromType() {
		return isGroupChat() ? 2 : 1;
	}

	/** The chat's table, newest first from offset, returned oldest first. */
	protected List<XMessage> readMessages(int offset, int count) {
		List<XMessage> list = new ArrayList<XMessage>();
		if (TextUtils.isEmpty(mId) || !IMKernel.getInstance().isUserInitial()) {
			return list;
		}
		String table = DBColumns.MessageDB.formatTableName(mId);
		Cursor c = null;
		try {
			SQLiteDatabase db = IMDatabaseManager.getInstance().getReadableDatabase();
			c = db.query(table, new String[] { DBColumns.MessageDB.COLUMN_DATA }, null, null, null, null,
					DBColumns.MessageDB.COLUMN_SENDTIME + " DESC", offset + "," + count);
			while (c.moveToNext()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
				list.add((XMessage) in.readObject());
				in.close();
			}
		} catch (Exception e) {
			// no table yet: no messages
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** Redraws the row of msg (its state changed). */
	public void redrawMessage(XMessage msg) {
		mMessageAdapter.notifyDataSetChanged();
	}

	/**
	 * messages (oldest first) with a time line (type 10) before each one sent more than five
	 * minutes after the one before it, and before the first.
	 */
	public List<XMessage> addGroupTimeMessage(List<XMessage> messages) {
		List<XMessage> result = new ArrayList<XMessage>();
		long last = 0;
		for (XMessage m : messages) {
			if (m.getType() != XMessageTypes.TIME && (last == 0 || m.getSendTime() - last > 5 * 60 * 1000)) {
				XMessage time = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessageTypes.TIME);
				time.setSendTime(m.getSendTime());
				result.add(time);
			}
			if (m.getType() != XMessageTypes.TIME) {
				last = m.getSendTime();
			}
			result.add(m);
		}
		return result;
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		List<XMessage> older = readMessages(mLoadedCount, PAGE);
		mLoadedCount += older.size();
		if (older.size() > 0) {
			older = addGroupTimeMessage(older);
			mMessageAdapter.addAllItem(0, older);
			mListView.setSelection(older.size());
		}
		listView.endRun();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSend) {
			String text = mEditText.getText().toString().trim();
			if (text.length() > 0) {
				sendText(text);
				mEditText.setText("");
			}
		} else if (id == R.id.btnMore) {
			mViewMore.setVisibility(mViewMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else {
			super.onClick(v);
		}
	}

	public XMessage sendText(String text) {
		XMessage msg = newOwnMessage(XMessageTypes.TEXT);
		msg.setContent(text);
		ChatMessagePlugin.send(mId, isGroupChat(), msg);
		showOwnMessage(msg);
		return msg;
	}

	/** A new message of this user's in this chat, of the given type, stamped now. */
	private XMessage newOwnMessage(int type) {
		XMessage msg = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), type);
		msg.setFromSelf(true);
		msg.setUserId(IMKernel.getLocalUser());
		msg.setUserName(IMKernel.getLocalUser());
		msg.setFromType(getFromType());
		if (isGroupChat()) {
			msg.setGroupId(mId);
		}
		msg.setSendTime(XApplication.getFixSystemTime());
		return msg;
	}

	private void showOwnMessage(XMessage msg) {
		mMessageAdapter.addItem(msg);
		++mLoadedCount;
		mListView.setSelection(mMessageAdapter.getCount() - 1);
	}

	private void initSendPlugins() {
		GridView gv = findViewById(R.id.gvMore);
		final List<SendPlugin> plugins = new ArrayList<SendPlugin>(IMGlobalSetting.publicSendPlugins);
		gv.setAdapter(new android.widget.BaseAdapter() {
			@Override
			public int getCount() {
				return plugins.size();
			}

			@Override
			public Object getItem(int position) {
				return plugins.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
				SendPlugin p = plugins.get(position);
				tv.setText(p.getName());
				tv.setCompoundDrawablesWithIntrinsicBounds(0, p.getIcon(), 0, 0);
				return tv;
			}
		});
		gv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				plugins.get(position).onSend(ChatActivity.this);
			}
		});
	}

	/** A send entry of a type was chosen; type 1 picks a photo. */
	public void onSendPluginType(int type) {
		if (type == 1) {
			choosePhoto();
		}
	}

	@Override
	protected void onPictureChoosed(String path, String tag) {
		super.onPictureChoosed(path, tag);
		if (!TextUtils.isEmpty(path)) {
			sendFile(XMessageTypes.PHOTO, Uri.fromFile(new File(path)), "im");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode_SendFile && resultCode == RESULT_OK && data != null && data.getData() != null) {
			sendFile(XMessageTypes.FILE, data.getData(), "video");
		}
	}

	/**
	 * A photo or file message: the file at uri is kept as the message's file and uploaded (upload
	 * type "im" or "video"); once the server holds it, the message goes out with its url.
	 */
	protected void sendFile(int type, Uri uri, String uploadType) {
		XMessage msg = newOwnMessage(type);
		msg.setName(uri.getLastPathSegment());
		msg.setContent(uri.getLastPathSegment());
		try (InputStream is = getContentResolver().openInputStream(uri);
				OutputStream os = FileHelper.createFileOutputStream(msg.getFilePath())) {
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				os.write(buf, 0, n);
			}
		} catch (Exception e) {
			return;
		}
		msg.setFileSize(new File(msg.getFilePath()).length());
		uploadFile(msg, uploadType);
		showOwnMessage(msg);
	}

	private void uploadFile(XMessage msg, String uploadType) {
		msg.setUploading(true);
		pushEventNoProgress(EventCode.HTTP_PostFile, uploadType, msg.getFilePath(), msg);
	}

	/**
	 * The warning or button of a message was tapped: a sent text is sent again, a photo or file whose
	 * upload failed uploaded again, a photo opened in the photo viewer, a received file fetched.
	 */
	protected void onWarningViewClicked(XMessage msg) {
		if (msg == null) {
			return;
		}
		if (msg.isFromSelf() && msg.getType() == XMessageTypes.TEXT) {
			ChatMessagePlugin.send(mId, isGroupChat(), msg);
			mMessageAdapter.notifyDataSetChanged();
		} else if (msg.isFromSelf() && !msg.isUploading() && !msg.isUploadSuccess()) {
			uploadFile(msg, msg.getType() == XMessageTypes.PHOTO ? "im" : "video");
			mMessageAdapter.notifyDataSetChanged();
		} else if (msg.getType() == XMessageTypes.PHOTO) {
			ArrayList<IMGlobalSetting.IMPhotoInfo> photos = new ArrayList<IMGlobalSetting.IMPhotoInfo>();
			photos.add(new IMGlobalSetting.IMPhotoInfo(msg.getUrl(), msg.getFilePath()));
			Class<?> c = ActivityType.getActivityClass(ActivityType.LookPhotos);
			if (c != null) {
				startActivity(new android.content.Intent(this, c).putExtra("photos", photos));
			}
		} else if (!msg.isFromSelf()) {
			openOrDownloadMessage(msg);
		}
	}

	private void openOrDownloadMessage(XMessage msg) {
		String path = msg.getFilePath();
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			msg.setDownloaded();
			mMessageAdapter.notifyDataSetChanged();
		} else if (!msg.isDownloading()) {
			msg.setDownloading(true);
			pushEventNoProgress(EventCode.DownloadMessageFile, msg);
			mMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(ChatMessagePlugin.EVENT_RECEIVE)) {
			String chatId = (String) event.getParamAtIndex(0);
			XMessage msg = event.findParam(XMessage.class);
			if (msg != null && TextUtils.equals(chatId, mId) && mMessageAdapter.findItem(msg.getId()) == null) {
				mMessageAdapter.addItem(msg);
				++mLoadedCount;
				mListView.setSelection(mMessageAdapter.getCount() - 1);
			}
		} else if (event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged) {
			// the roster or a card came: a colleague still named by his id gets his name
			if (!isGroupChat() && TextUtils.equals(mName, mId)) {
				mName = ChatMessagePlugin.nameOf(mId);
				setTitle(mName);
			}
			mMessageAdapter.notifyDataSetChanged();
		} else if (event.getEventCode() == EventCode.DownloadMessageFile) {
			mMessageAdapter.notifyDataSetChanged();
		} else if (event.getEventCode() == EventCode.HTTP_PostFile && event.findParam(XMessage.class) != null) {
			XMessage msg = event.findParam(XMessage.class);
			msg.setUploading(false);
			msg.setUploadSuccess(event.isSuccess());
			if (event.isSuccess()) {
				msg.setUrl((String) event.getReturnParamAtIndex(0));
				ChatMessagePlugin.send(mId, isGroupChat(), msg);
			}
			mMessageAdapter.notifyDataSetChanged();
		}
	}
}
