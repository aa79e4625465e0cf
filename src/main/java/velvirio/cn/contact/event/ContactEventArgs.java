/*
 * Carries a contact change as a Parcelable event argument: a type code from the TYPE_ constants,
 * an ID, and an optional Parcelable payload. Instances are built directly by the constructors or
 * rebuilt from a Parcel through CREATOR, which calls the Parcel constructor and so readFromParcel.
 * writeToParcel and readFromParcel must stay in step. The type written first is what tells the
 * reader which model CREATOR should consume the payload bytes.
 */
package velvirio.cn.contact.event;

import android.os.Parcel;
import android.os.Parcelable;

import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;

/**
 * 事件调用参数 for Contact
 */
public class ContactEventArgs extends AbsEventArgs {

    private static final String TAG = "velvirio.cn.contact.ContactEventArgs";

    /** 反序列化器 */
    public static final Creator<ContactEventArgs> CREATOR = new Creator<ContactEventArgs>() {

        @Override
        public ContactEventArgs createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so unparcelling follows readFromParcel field by
            // field.
            return new ContactEventArgs(source);
        }

        @Override
        public ContactEventArgs[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null.
            return new ContactEventArgs[size];
        }
    };

    // //////////////////////////////////事件列表///////////////////////////////////////////

    /** 初始加载数据 */
    public static final String ACTION_LOADED = "velvirio.cn.contact.ContactEventArgs.ACTION_LOADED";
    /**
     * 更新数据
     */
    public static final String ACTION_UPDATE = "velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE";

    /** 重置数据 */
    public static final String ACTION_RESET = "velvirio.cn.contact.ContactEventArgs.ACTION_RESET";
    /** 新增数据 */
    public static final String ACTION_ADD = "velvirio.cn.contact.ContactEventArgs.ACTION_ADD";
    /** 删除数据 */
    public static final String ACTION_DEL = "velvirio.cn.contact.ContactEventArgs.ACTION_DEL";
    /** 修改数据 */
    public static final String ACTION_MOD = "velvirio.cn.contact.ContactEventArgs.ACTION_MOD";

    // //////////////////////////////////单项数据事件///////////////////////////////////////////
    /** 更新MC部门 */
    public static final String KEY_ORG_DEPT_UPDATED = "velvirio.cn.contact.ContactEventArgs.KEY_ORG_DEPT_UPDATED";
    /** 更新MC用户 */
    public static final String KEY_ORG_MEMBER_UPDATED = "velvirio.cn.contact.ContactEventArgs.KEY_ORG_MEMBER_UPDATED";
    /**
     * 更新调度组
     */
    public static final String KEY_DISP_GROUP_UPDATED = "velvirio.cn.contact.ContactEventArgs.KEY_DISP_GROUP_UPDATED";

    // ////////////////////////////////////Extra列表///////////////////////////////////////////
    /** Extra参数 关键字 */
    public static final String EXTRA_ARGS = "Extra_AbsEventArgs";

    // //////////////////////////////////类型列表/////////////////////////////////////////////////

    /** 调度组 */
    public static final int TYPE_DISP_GROUP = 1;

    /** 单位通讯录-组织架构部门 */
    public static final int TYPE_ORG_DEPARTMENT = 2;

    /** 单位通讯录-用户 */
    public static final int TYPE_ORG_MEMBER = 3;

    /** 本地手机通讯录 */
    public static final int TYPE_LOCAL_CONTACT = 4;

    /** 单位通讯录-单位 */
    public static final int TYPE_ORG_CORP = 5;

    /** 调度成员 */
    public static final int TYPE_DISP_MEMBER = 6;


    /** 类型 */
    private int type = 0;
    /** ID */
    private long id = -1;
    /** 数据 */
    private Parcelable data = null;

    /**
     * 构造函数
     */
    public ContactEventArgs() {

    }

    /**
     * 构造函数
     * @param type 类型
     */
    public ContactEventArgs(int type) {
        this.type = type;
    }

    /**
     * 构造函数
     * @param in 反序列化对象
     */
    public ContactEventArgs(Parcel in) {
        // Fields keep their defaults (type 0, id -1, data null) until this call overwrites them;
        // data stays null for types that have no case in readFromParcel.
        readFromParcel(in);
    }

    /**
     * 构造函数
     * @param type 类型
     * @param id 参数
     * @param data 数据
     */
    public ContactEventArgs(int type, long id, Parcelable data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    /**
     * 获取类型
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取ID
     * @return ID
     */
    public long getId() {
        return id;
    }

    /**
     * 获取数据
     * @return 数据
     */
    public Parcelable getData() {
        return data;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Read order mirrors writeToParcel: an int type, then a long id, then an int presence flag,
        // then the payload bytes.
        this.type = in.readInt();
        this.id = in.readLong();
        if (in.readInt() == 0) {
            return;
        }

        // 仅部门、成员、调度组类型携带数据
        switch (this.type) {
            // The payload carries no class name, because writeToParcel writes the model's fields
            // inline, so the type read above picks the CREATOR; for example type 3
            // (TYPE_ORG_MEMBER) reads an OrgMember. Types 4, 5 and 6 and any unknown value fall
            // through and leave data null.
            case TYPE_ORG_MEMBER:
                this.data = OrgMember.CREATOR.createFromParcel(in);
                break;
            case TYPE_DISP_GROUP:
                this.data = DispGroup.CREATOR.createFromParcel(in);
                break;
            case TYPE_ORG_DEPARTMENT:
                this.data = OrgDept.CREATOR.createFromParcel(in);
                break;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeLong(id);
        // A presence flag precedes the payload; a null payload writes only the flag, with no
        // model fields.
        if (data == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            // The payload's own fields are written directly, without its class name, which is why
            // readers rely on type to pick the matching CREATOR.
            data.writeToParcel(dest, flags);
        }
    }
}
