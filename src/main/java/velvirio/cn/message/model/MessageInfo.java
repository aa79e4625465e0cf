/*
 * Holds one chat message: who sent it, to which conversation, its type, text, read flags and send
 * state, plus an optional MessageFile attachment and a display form of the text. Received messages
 * are built from a server MessageBean, where the current user's id decides whether the message
 * counts as sent and already seen. Outgoing text, location and file messages come from the static
 * builders, which all start in the sending state. writeToParcel and readFromParcel share one field
 * order so the message can move between Android components.
 */
package velvirio.cn.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import velvirio.cn.message.http.dto.MessageBean;

/**
 * Description: 包括消息类型，消息状态等信息
 */
public class MessageInfo implements Parcelable {
	/** id */
	private Long id;
	/** 信息UUID */
	private String uuid;
	/** 用户Id */
	private Long localId;
	/** 消息服务器id */
	private Long serverId;
	/** 发送者id*/
	private Long senderId;
	/** 发送者名称*/
	private String senderName;
	/** 用户与用户对话识别码*/
	private Long conversationId = -1L;
	/** 自己发的消息 */
	private boolean isSend;
	/** 消息类型 */
	private MessageType type;
	/** 消息内容 */
	private String message;
	/** 发送时间*/
	private Long timestamp;
	/** 消息是否已读 */
	private Integer isSeen;
	/** 语音消息是否已播放 */
	private Integer voiceIsSeen;
	/** 消息发送状态*/
	private SendState sendState;
	/** 拓展字段 */
	private String remark;
	/** 消息附件 */
	private MessageFile file;
	/**用于显示的消息内容**/
	private CharSequence showMessage;
	
	/**
	 * Leaves conversationId at its default of -1 and every other field unset.
	 */
	public MessageInfo() {

	}

	public MessageInfo(Long id, String uuid, Long localId, Long serverId, Long senderId, String senderName, Long conversationId, boolean isSend, MessageType type, String message, Long timestamp, Integer isSeen, Integer voiceIsSeen, SendState sendState, String remark) {
		this.id = id;
		this.uuid = uuid;
		this.localId = localId;
		this.serverId = serverId;
		this.senderId = senderId;
		this.senderName = senderName;
		this.conversationId = conversationId;
		this.isSend = isSend;
		this.type = type;
		this.message = message;
		this.timestamp = timestamp;
		this.isSeen = isSeen;
		this.voiceIsSeen = voiceIsSeen;
		this.sendState = sendState;
		this.remark = remark;
	}

	/**
	 * 构造函数，由服务器返回的消息生成
	 */
	public MessageInfo(MessageBean messageBean, long userId, String uuid) {

		// Comparing the sender with userId sets both flags. With sender 42 and userId 42, the
		// message is marked sent and seen (1); with sender 7, it is received and unseen (0).
		this.isSend = messageBean.getSender() == userId;
		this.isSeen = messageBean.getSender() == userId ? 1 : 0;
		this.uuid = uuid;
		this.type = MessageType.convert(messageBean.getType());
		// localId holds the current user's id, not an id taken from the bean.
		this.localId = userId;
		this.serverId = messageBean.getId();
		this.senderId = messageBean.getSender();
		this.senderName = messageBean.getSenderName();
		this.conversationId = messageBean.getConversationId();
		this.message = messageBean.getContent();
		// The send time falls back to the current time when the bean has no date.
		this.timestamp = messageBean.getSendTimeDate() != null ? messageBean.getSendTimeLong() : System.currentTimeMillis();
		// A message that came from the server is always taken as already sent.
		this.sendState = SendState.STATE_SEND_SUCCESS;
		this.remark = messageBean.getExtra();
		// Received messages start with voiceIsSeen 0, while the builders below set 1 for the
		// user's own messages.
		this.voiceIsSeen = 0;
	}

	/**
	 * 生成文本的消息
	 */
	public static MessageInfo buildTextMessageInfo(String uuid, long localId, long conversationId, String message) {
		
		// Outgoing text: the sender is the current user, named "self", already seen and in
		// STATE_SENDING. serverId and remark stay null.
		MessageInfo msg = new MessageInfo();
		
		msg.isSend = true;
		msg.isSeen = 1;
		msg.uuid = uuid;
		msg.type = MessageType.TYPE_TEXT;
		msg.localId = localId;
		
		msg.senderId = localId;
		msg.senderName = "self";
		msg.conversationId = conversationId;
		msg.message = message;
		msg.timestamp = System.currentTimeMillis();
		msg.sendState = SendState.STATE_SENDING;
		msg.voiceIsSeen = 1;
		
		return msg;
	}

	/**
	 * 生成位置的消息
	 */
	public static MessageInfo buildLocationMessageInfo(String uuid, long localId, long conversationId, String message) {

		// Same as the text builder except for TYPE_LOCATION; the message string is stored as
		// given.
		MessageInfo msg = new MessageInfo();

		msg.isSend = true;
		msg.isSeen = 1;
		msg.uuid = uuid;
		msg.type = MessageType.TYPE_LOCATION;
		msg.localId = localId;

		msg.senderId = localId;
		msg.senderName = "self";
		msg.conversationId = conversationId;
		msg.message = message;
		msg.timestamp = System.currentTimeMillis();
		msg.sendState = SendState.STATE_SENDING;
		msg.voiceIsSeen = 1;

		return msg;
	}

	/**
	 * 生成文件消息体
	 */
	public static MessageInfo buildFileMessageInfo(String uuid, MessageType messageType, long localId, long conversationId, String message, String remark) {
		
		// Takes the type from the caller and also stores remark. The attachment itself is not set
		// here and is attached separately through setFile.
		MessageInfo msg = new MessageInfo();
		
		msg.isSend = true;
		msg.isSeen = 1;
		msg.uuid = uuid;
		msg.type = messageType;
		msg.localId = localId;
		
		msg.senderId = localId;
		msg.conversationId = conversationId;
		msg.senderName = "self";
		msg.message = message;
		msg.timestamp = System.currentTimeMillis();
		msg.sendState = SendState.STATE_SENDING;
		msg.remark = remark;
		msg.voiceIsSeen = 1;
		
		return msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * id, localId, senderId, conversationId, timestamp, isSeen, voiceIsSeen, type and sendState
	 * must be non-null when this runs, because they are unboxed or dereferenced. isSend is stored
	 * as 1 or -1, and type and sendState as their getId values. The order must match
	 * readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(uuid);
		out.writeLong(localId);
		out.writeValue(serverId);
		out.writeLong(senderId);
		out.writeString(senderName);
		out.writeLong(conversationId);
		out.writeInt(isSend ? 1 : -1);
		out.writeInt(type.getId());
		out.writeString(message);
		out.writeLong(timestamp);
		out.writeInt(isSeen);
		out.writeInt(voiceIsSeen);
		out.writeInt(sendState.getId());
		out.writeString(remark);
	}

	protected MessageInfo(Parcel in) {
		readFromParcel(in);
	}

	public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
		@Override
		public MessageInfo createFromParcel(Parcel in) {
			return new MessageInfo(in);
		}

		@Override
		public MessageInfo[] newArray(int size) {
			return new MessageInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel wrote them. isSend is true only for 1, and the
	 * stored ids go back through MessageType.convert and SendState.convert.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		uuid = in.readString();
		localId = in.readLong();
		serverId = (Long) in.readValue(Long.class.getClassLoader());
		senderId = in.readLong();
		senderName = in.readString();
		conversationId = in.readLong();
		isSend = in.readInt() == 1 ? true : false;
		type = MessageType.convert(in.readInt());
		message = in.readString();
		timestamp = in.readLong();
		isSeen = in.readInt();
		voiceIsSeen = in.readInt();
		sendState = SendState.convert(in.readInt());
		remark = in.readString();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

	public boolean getIsSend() {
		return isSend;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getIsSeen() {
		return isSeen;
	}

	public void setIsSeen(Integer isSeen) {
		this.isSeen = isSeen;
	}

	public Integer getVoiceIsSeen() {
		return voiceIsSeen;
	}

	public void setVoiceIsSeen(Integer voiceIsSeen) {
		this.voiceIsSeen = voiceIsSeen;
	}

	public SendState getSendState() {
		return sendState;
	}

	public void setSendState(SendState sendState) {
		this.sendState = sendState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public MessageFile getFile() {
		return file;
	}

	public void setFile(MessageFile file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return "MessageInfo{" +
				"id=" + id +
				", uuid='" + uuid + '\'' +
				", localId=" + localId +
				", senderId=" + senderId +
				", senderName='" + senderName + '\'' +
				", conversationId=" + conversationId +
				", isSend=" + isSend +
				", type=" + type +
				", message='" + message + '\'' +
				", timestamp=" + timestamp +
				", isSeen=" + isSeen +
				", voiceIsSeen=" + voiceIsSeen +
				", sendState=" + sendState +
				", remark='" + remark + '\'' +
				'}';
	}

	/**
	 * Display text kept apart from message; no constructor, builder or parcel call sets it, only
	 * setShowMessage.
	 */
	public CharSequence getShowMessage() {
		return showMessage;
	}

	public void setShowMessage(CharSequence showMessage) {
		this.showMessage = showMessage;
	}
}
