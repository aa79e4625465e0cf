/*
 * One IM message: who sent it (user id and name, own or not), where (group, from-type), what
 * (type, text content, file or voice URL, voice frame count, file size), when (send time), and
 * its transfer and read state (sending, upload and download with their progress, downloaded,
 * played, read). Screens keep their own data on it (ext string and object, bubble id, boolean
 * extensions). A downloaded voice or file lives at getFilePath.
 */
package com.garbenor.im;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public class XMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static String buildMessageId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private final String mId;
	private final int mType;
	private int mFromType;
	private String mGroupId;
	private String mUserId;
	private String mUserName;
	private String mName;
	private String mContent;
	private String mUrl;
	private String mVoiceDownloadUrl;
	private int mVoiceFrameCount;
	private long mFileSize;
	private long mSendTime;
	private boolean mFromSelf;
	private boolean mSendSuccess;
	private boolean mUploadSuccess;
	private boolean mUploading;
	private boolean mDownloading;
	private int mUploadPercentage;
	private int mDownloadPercentage;
	private boolean mDownloaded;
	private boolean mPlayed;
	private boolean mReaded;
	private String mBubbleId;
	private String mExtString;
	private transient Object mExtObj;
	private final HashMap<String, Boolean> mExtensions = new HashMap<String, Boolean>();

	public XMessage(String id, int type) {
		mId = id;
		mType = type;
	}

	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	/** The sender's id. */
	public String getFrom() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setName(String name) {
		mName = name;
	}

	/** The file's name when set, else the sender's name. */
	public String getDisplayName() {
		return mName != null ? mName : mUserName;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getVoiceDownloadUrl() {
		return mVoiceDownloadUrl;
	}

	public void setVoiceDownloadUrl(String url) {
		mVoiceDownloadUrl = url;
	}

	public int getVoiceFrameCount() {
		return mVoiceFrameCount;
	}

	public void setVoiceFrameCount(int count) {
		mVoiceFrameCount = count;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long size) {
		mFileSize = size;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long time) {
		mSendTime = time;
	}

	public boolean isFromSelf() {
		return mFromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		mFromSelf = fromSelf;
	}

	public boolean isSendSuccess() {
		return mSendSuccess;
	}

	public void setSendSuccess(boolean success) {
		mSendSuccess = success;
	}

	public boolean isUploadSuccess() {
		return mUploadSuccess;
	}

	public void setUploadSuccess(boolean success) {
		mUploadSuccess = success;
	}

	public boolean isUploading() {
		return mUploading;
	}

	public void setUploading(boolean uploading) {
		mUploading = uploading;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	public void setDownloading(boolean downloading) {
		mDownloading = downloading;
	}

	public int getUploadPercentage() {
		return mUploadPercentage;
	}

	public void setUploadPercentage(int percentage) {
		mUploadPercentage = percentage;
	}

	public int getDownloadPercentage() {
		return mDownloadPercentage;
	}

	public void setDownloadPercentage(int percentage) {
		mDownloadPercentage = percentage;
	}

	public boolean isDownloaded() {
		return mDownloaded;
	}

	public void setDownloaded() {
		mDownloaded = true;
		mDownloading = false;
	}

	public boolean isPlayed() {
		return mPlayed;
	}

	public void setPlayed(boolean played) {
		mPlayed = played;
	}

	public boolean isReaded() {
		return mReaded;
	}

	public void setReaded(boolean readed) {
		mReaded = readed;
	}

	public String getBubbleId() {
		return mBubbleId;
	}

	public void setBubbleId(String bubbleId) {
		mBubbleId = bubbleId;
	}

	public String getExtString() {
		return mExtString;
	}

	public void setExtString(String ext) {
		mExtString = ext;
	}

	public Object getExtObj() {
		return mExtObj;
	}

	public void setExtObj(Object obj) {
		mExtObj = obj;
	}

	public boolean getExtention(String key) {
		Boolean b = mExtensions.get(key);
		return b != null && b;
	}

	public void setExtension(String key, boolean value) {
		mExtensions.put(key, value);
	}

	/** Numbered extension slot, kept under its number's text. */
	public boolean getExtention(int slot) {
		return getExtention(String.valueOf(slot));
	}

	public void setExtension(int slot, boolean value) {
		setExtension(String.valueOf(slot), value);
	}

	/** Where the message's voice or file is kept on this device. */
	public String getFilePath() {
		return new File(IMFilePathManager.getInstance().getMessageFolderPath(), mId).getAbsolutePath();
	}

	public boolean isFileExists() {
		return new File(getFilePath()).exists();
	}
}
