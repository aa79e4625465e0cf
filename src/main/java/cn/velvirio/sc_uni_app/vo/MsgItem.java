/*
 * A conversation-list entry that Android components can pass to each other as a Parcelable. Only
 * uuid, memId, convrId, name, details, time and unreadCount travel through the parcel. The
 * mention, group, do-not-disturb, send-state and priority fields come back at their field
 * defaults.
 */
package cn.velvirio.sc_uni_app.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import velvirio.cn.message.model.SendState;

public class MsgItem implements Parcelable {
	public String name = null;
	public String details = null;
	public boolean isMentioned = false;
	public String uuid = null;
	public long memId = 0;
	public long convrId = 0;
	public Date time;
	// 名称后记录未读数目
	public int unreadCount;
	public boolean isGroup = false;
	public boolean isDispGroup = false; // 是组，还是分组
	public boolean doNotDisturb = false; // 消息免打扰
	public SendState sendState = SendState.STATE_SEND_SUCCESS;
	public int priority = 0; // 消息优先级，0普通，

	public MsgItem(long id, String name) {
		this.memId = id;
		this.name = name;
	}



	public MsgItem(String name, String pre, Date time) {
		this.name = name;
		this.details = pre;
		this.time = time;
	}

	public MsgItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}




	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field, because a Parcel is read back
		// by position.
		dest.writeString(uuid);
		dest.writeLong(memId);
		dest.writeLong(convrId);
		dest.writeString(name);
		dest.writeString(details);
		dest.writeLong(time == null ? 0 : time.getTime());// 时间为空时写0，读取时还原为空
		dest.writeInt(unreadCount);
	}

	public void readFromParcel(Parcel parcel) {
		uuid = parcel.readString();
		memId = parcel.readLong();
		convrId = parcel.readLong();
		name = parcel.readString();
		details = parcel.readString();
		long timeMs = parcel.readLong();
		// A 0 written for a null time is restored as null, so a Date at exactly epoch 0 also reads
		// back as null.
		time = timeMs == 0 ? null : new Date(timeMs);
		unreadCount = parcel.readInt();
	}

	protected MsgItem(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<MsgItem> CREATOR = new Parcelable.Creator<MsgItem>() {
		@Override
		public MsgItem createFromParcel(Parcel source) {
			// Delegates to the protected constructor, which fills the fields through
			// readFromParcel.
			return new MsgItem(source);
		}

		@Override
		public MsgItem[] newArray(int size) {
			return new MsgItem[size];
		}
	};

}
