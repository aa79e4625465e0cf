/*
 * Conversation record that Gson fills from JSON, with snake_case keys mapped by SerializedName,
 * and that Android passes between components as a Parcelable. readFromParcel and writeToParcel
 * must keep one field order: id, groupChat, name, objectName, createId, lastMsgId, type id,
 * content, sendTime, localId. dispGroupId and state are never written, so a copy rebuilt from a
 * parcel has both null and isDispGroupChat is false. isGroupChat and isDispGroupChat derive the
 * kind of chat from groupChat and dispGroupId.
 */
package velvirio.cn.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Conversation implements Parcelable {

  private Long id;
  @SerializedName("group_chat")
  private int groupChat;
  private String name;
  @SerializedName("object_name")
  private String objectName;
  @SerializedName("creater_id")
  private Long createId;
  @SerializedName("disp_group_id")
  private Long dispGroupId;
  @SerializedName("last_msg_id")
  private String lastMsgId;
  private MessageType type;
  private String content;
  @SerializedName("send_time")
  private String sendTime;
  /**
   * -1 marks a conversation with no local id assigned.
   */
  private long localId = -1;
  private ConversationState state;

  public Conversation() {}

  /**
   * objectName and state are left unset by this constructor.
   */
  public Conversation(Long id,
                      int groupChat,
                      String name,
                      Long createId,
                      Long dispGroupId,
                      String lastMsgId,
                      MessageType type,
                      String content,
                      String sendTime,
                      long localId) {
    this.id = id;
    this.groupChat = groupChat;
    this.name = name;
    this.createId = createId;
    this.dispGroupId = dispGroupId;
    this.lastMsgId = lastMsgId;
    this.type = type;
    this.content = content;
    this.sendTime = sendTime;
    this.localId = localId;
  }

  protected Conversation(Parcel in) {
    readFromParcel(in);
  }

  protected void readFromParcel(Parcel in) {
    // Reads must follow exactly the order writeToParcel uses, or every later field gets the wrong
    // value.
    id = in.readLong();
    groupChat = in.readInt();
    name = in.readString();
    objectName = in.readString();
    createId = in.readLong();
    lastMsgId = in.readString();
    // The type is restored from the int that writeToParcel got from getId.
    type = MessageType.convert(in.readInt());
    content = in.readString();
    sendTime = in.readString();
    localId = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // id and createId are unboxed to long and type is dereferenced, so all three must be non-null
    // before parceling or a NullPointerException is thrown.
    dest.writeLong(id);
    dest.writeInt(groupChat);
    dest.writeString(name);
    dest.writeString(objectName);
    dest.writeLong(createId);
    dest.writeString(lastMsgId);
    dest.writeInt(type.getId());
    dest.writeString(content);
    dest.writeString(sendTime);
    dest.writeLong(localId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
    @Override
    public Conversation createFromParcel(Parcel in) {
      return new Conversation(in);
    }

    @Override
    public Conversation[] newArray(int size) {
      return new Conversation[size];
    }
  };

  public boolean isGroupChat(){
    // Only the value 1 counts as a group; 0, 2 or any other value does not.
    return groupChat == 1;
  }

  public boolean isDispGroupChat(){
    // groupChat 1 with dispGroupId 5 gives true; a null or 0 dispGroupId, or a non-group chat,
    // gives false.
    return isGroupChat() && (null != dispGroupId && dispGroupId > 0);
  }

  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public int getGroupChat() {
    return groupChat;
  }

  public void setGroupChat(int groupChat) {
    this.groupChat = groupChat;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Long getCreateId() {
    return createId;
  }

  public void setCreateId(Long createId) {
    this.createId = createId;
  }

  public Long getDispGroupId() {
    return dispGroupId;
  }

  public void setDispGroupId(Long dispGroupId) {
    this.dispGroupId = dispGroupId;
  }

  public String getLastMsgId() {
    return lastMsgId;
  }

  public void setLastMsgId(String lastMsgId) {
    this.lastMsgId = lastMsgId;
  }

  public MessageType getType() {
    return type;
  }

  public void setType(MessageType type) {
    this.type = type;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getSendTime() {
    return sendTime;
  }

  public void setSendTime(String sendTime) {
    this.sendTime = sendTime;
  }

  public long getLocalId() {
    return localId;
  }

  public void setLocalId(long localId) {
    this.localId = localId;
  }

  public ConversationState getState() {
    return state;
  }

  public void setState(ConversationState state) {
    this.state = state;
  }
}
