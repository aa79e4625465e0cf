/*
 * Shows one contact's details, either from the private local address book or from the organisation
 * directory, depending on the intent extras. initView reads the id and the flag, then loads the
 * contact from local storage, from the directory cache or through a network request. It fills in
 * the name, the department and a list of numbers. The message, voice, video and meeting handlers
 * all act on the shared info field, which stays null until loading succeeds. Tapping a number
 * dials it through CallUtil, except rows titled 手机, which first offer a choice between the device
 * dialer and a network call.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.list.ContactNumberAdapter;
import cn.velvirio.sc_uni_app.view.meeting.MeetingActivity;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.velvirio.sc_uni_app.view.msg.ChatRoomActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.StringUtils;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class ContactDetailActivity extends BaseActivity {
    
    /** 联系人ID */
    public static final String EXTRA_ID = "id";
    
    /** 是否为私人通讯录 */
    public static final String EXTRA_IS_PRIVATE_CONTACT = "isPrivate";
    
    /**
     * Log tag used when the directory request fails.
     */
    private static final String TAG = ContactDetailActivity.class.getName();
    
    /** 头像 */
    protected CircleImageView memPicImgView;
    /** 姓名 */
    protected TextView titleTextView;
    /** 姓名 */
    protected TextView nameTextView;
    /** 部门 */
    protected TextView deptTextView;
    /** 消息布局 */
    protected LinearLayout messageLayout;
    /** 消息图标 */
    protected ImageView imgMsg;
    /** 视频布局 */
    protected LinearLayout videoLayout;
    /** 视频图标 */
    protected ImageView imgVideo;
    /** 会议布局 */
    protected LinearLayout meetingLayout;
    /** 号码列表 */
    protected ListView listView;
    
    /** 人员信息 */
    protected OrgMember info;
    /** 号码列表 */
    protected List<ContactNumberAdapter.NumberItem> numberList = new ArrayList<>();
    
    /** 是否是私人通讯录 */
    private boolean isPrivate;
    
    /**
     * Shared by loading in initView and by the host lookup in startMeeting.
     */
    protected ContactManager contactManager;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_detail;
    }
    
    @Override
    public void initView() {
        memPicImgView = findViewById(R.id.civ_mem_pic);
        titleTextView = findViewById(R.id.title);
        nameTextView = findViewById(R.id.tv_name);
        deptTextView = findViewById(R.id.tv_dept);
        messageLayout = findViewById(R.id.ll_message);
        imgMsg = findViewById(R.id.img_msg);
        videoLayout = findViewById(R.id.ll_video);
        imgVideo = findViewById(R.id.img_video);
        meetingLayout = findViewById(R.id.ll_meeting);
        listView = findViewById(R.id.listView);
        contactManager = ContactManager.getInstance(this);
        // 获取参数
        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing; the lookups below then find nothing, giving
        // the toast or the network request.
        long id = intent.getLongExtra(EXTRA_ID, -1);
        this.isPrivate = intent.getBooleanExtra(EXTRA_IS_PRIVATE_CONTACT, false);
        if (isPrivate) {
            meetingLayout.setVisibility(View.GONE);
            LocalContact contact = contactManager.getLocalContactById((int)id);
            // On failure the screen is left unfilled and info stays null, so sendMessage and
            // callVideo do nothing and callVoice shows its error toast.
            if (contact == null) {
                ToastUtil.showToast(this, R.string.load_data_err);
                return;
            }
            initLocalContact(contact);
        } else {
            // 获取人员通讯录
            info = contactManager.getOrgMemberById(id);
            if (info == null) {
                // Asynchronous: the views are filled later, from the callback, and info stays null
                // until then.
                getOrgMemberDetail(id);
            } else {
                initOrgMember(info);
            }
        }
        
    }
    
    /**
     * 初始化本地通讯录
     */
    private void initLocalContact(LocalContact contact) {
        // A stand-alone OrgMember is built so the shared handlers have a name and, from the first
        // phone entry, a default tel.
        this.info = new OrgMember();
        info.setMemName(contact.getName());
        if (contact.getPhone() != null && contact.getPhone().size() > 0) {
            info.setMemTel(contact.getPhone().get(0));
        }
        nameTextView.setText(contact.getName());
        titleTextView.setText(contact.getName());
        ((View)deptTextView.getParent()).setVisibility(View.GONE);
        // 设置消息按钮不可用
        messageLayout.setOnClickListener(null);
        imgMsg.setBackgroundResource(R.drawable.contact_info_circle_icon_disable_bg);
        // 设置视频电话不可用
        videoLayout.setOnClickListener(null);
        imgVideo.setBackgroundResource(R.drawable.contact_info_circle_icon_disable_bg);
        // 通讯录电话列表
        numberList.clear();
        if (contact.getPhone() != null) {
            for (String tel : contact.getPhone()) {
                // Spaces are stripped so that both the mobile check and the dialing see the bare
                // number.
                String phoneNumber = tel.replace(" ", "");
                if (StringUtils.isCellPhone(phoneNumber)) {
                    // Only rows labelled 手机 get the dialer choice in the click handler below.
                    numberList.add(new ContactNumberAdapter.NumberItem("手机", phoneNumber));
                } else {
                    numberList.add(new ContactNumberAdapter.NumberItem("电话", phoneNumber));
                }
            }
        }
        listView.setAdapter(new ContactNumberAdapter(this, numberList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // instanceof already rejects null, so the row must be a NumberItem to be handled
                // at all.
                if (item != null && item instanceof ContactNumberAdapter.NumberItem) {
                    ContactNumberAdapter.NumberItem ni = (ContactNumberAdapter.NumberItem)item;
                    if (ni.title.equals("手机")) {
                        showCallType(item);
                        return;
                    }
                    clickNumber(ni.number);
                }
            }
        });
    }
    
    /**
     * 获取人员通讯录详情
     * 
     * @param id 人ID
     */
    private void getOrgMemberDetail(long id) {
        contactManager.requestOrgMemberById(id, new ICallBack<OrgMember>() {
            @Override
            public void onResponseSuccess(OrgMember info) {
                // Stores the result so the message, video and meeting handlers can use it.
                ContactDetailActivity.this.info = info;
                initOrgMember(ContactDetailActivity.this.info);
            }
            
            @Override
            public void onResponseFail(int shResultCode, String errorMsg) {
                // Shows the error text supplied with the failed response.
                ToastUtil.showToast(ContactDetailActivity.this, errorMsg);
            }
            
            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, error.toString());
                ToastUtil.showToast(ContactDetailActivity.this, "用户数据加载失败");
            }
        });
    }
    
    /**
     * 初始化信息
     */
    private void initOrgMember(OrgMember member) {
        // Always the default portrait; no member picture is loaded here.
        memPicImgView.setImageResource(R.drawable.default_mem_portrait);
        nameTextView.setText(member.getMemName());
        titleTextView.setText(member.getMemName());
        // 部门
        if (TextUtils.isEmpty(member.getDeptName())) {
            ((View)deptTextView.getParent()).setVisibility(View.GONE);
        } else {
            deptTextView.setText(member.getDeptName());
        }
        // Rows are added in a fixed order, default number first, and each empty field is skipped,
        // so position 0 is memTel whenever it is set.
        numberList.clear();
        // 默认号码
        if (!TextUtils.isEmpty(member.getMemTel())) {
            numberList.add(new ContactNumberAdapter.NumberItem("默认号码", member.getMemTel()));
        }
        // 手机号码
        if (!TextUtils.isEmpty(member.getMemMobile())) {
            numberList.add(new ContactNumberAdapter.NumberItem("手机号码", member.getMemMobile()));
        }
        // memTel2
        if (!TextUtils.isEmpty(member.getMemTel2())) {
            numberList.add(new ContactNumberAdapter.NumberItem("分机号码", member.getMemTel2()));
        }
        // memTel3
        if (!TextUtils.isEmpty(member.getMemTel3())) {
            numberList.add(new ContactNumberAdapter.NumberItem("其他号码1", member.getMemTel3()));
        }
        // memTel4
        if (!TextUtils.isEmpty(member.getMemTel4())) {
            numberList.add(new ContactNumberAdapter.NumberItem("其他号码2", member.getMemTel4()));
        }
        // memTel5
        if (!TextUtils.isEmpty(member.getMemTel5())) {
            numberList.add(new ContactNumberAdapter.NumberItem("其他号码3", member.getMemTel5()));
        }
        listView.setAdapter(new ContactNumberAdapter(this, numberList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item != null && item instanceof ContactNumberAdapter.NumberItem) {
                    ContactNumberAdapter.NumberItem ni = (ContactNumberAdapter.NumberItem)item;
                    // None of the titles built above is exactly 手机, so in this list every tap goes
                    // straight to clickNumber.
                    if (ni.title.equals("手机")) {
                        showCallType(item);
                        return;
                    }
                    clickNumber(ni.number);
                }
            }
        });
    }
    
    /**
     * 拨号按钮
     */
    public void clickNumber(String number) {
        // Every directly tapped number is dialled as a voice call.
        makeCall("voice_call", number);
    }
    
    /**
     * 发送消息
     */
    public void sendMessage(View v) {
        if (info == null) {
            return;
        }
        // Refused when the contact's id equals the logged-in user's org member id; the check is
        // skipped if no user bean is loaded.
        if (DataModel.getInstance().getUserBean() != null &&
            info.getId() == DataModel.getInstance().getUserBean().getOrgMemberId()) {
            ToastUtil.showToast(this, "不可以向自己发消息！");
            return;
        }
        ChatRoomActivity.show(this, info.getId(), info.getMemName());
    }
    
    /**
     * 拨打语音电话
     */
    public void callVoice(View v) {
        String number;
        // A private contact uses the first listed number, the same phone copied into info's tel. A
        // directory contact uses memTel.
        if (isPrivate) {
            if (numberList.size() == 0) {
                ToastUtil.showToast(this, R.string.contact_detail_toast_voice_tel_error);
                return;
            }
            number = numberList.get(0).number;
        } else {
            if (info == null) {
                ToastUtil.showToast(this, R.string.contact_detail_toast_voice_tel_error);
                return;
            }
            number = info.getMemTel();
        }
        // Guards only against null; an empty string still reaches makeCall.
        if (number == null) {
            return;
        }
        makeCall("voice_call", number);
    }
    
    /**
     * 拨打视频电话
     */
    public void callVideo(View v) {
        if (info == null) {
            return;
        }
        // Uses the default tel only; for a private contact this is the first phone entry.
        makeCall("video_call", info.getMemTel());
    }
    
    public void startMeeting(View v) {
        // Only available for directory contacts that have finished loading.
        if (info == null || isPrivate) {
            return;
        }
        // The logged-in user becomes the host, named from the directory when their own number is
        // found there.
        MeetingMember host = new MeetingMember();
        host.setMemberType(SipMeetingMemberType.Public);
        host.setHost(true);
        String hostNumber = sipContext.getLoginUser();
        host.setTel(hostNumber);
        OrgMember orgMember = contactManager.getOrgMemberByTel(hostNumber);
        if (orgMember != null) {
            host.setName(orgMember.getMemName());
        }
        // The viewed contact is the single invitee, passed as a parcelable list next to the host.
        MeetingMember inviteMember = new MeetingMember(info);
        ArrayList<MeetingMember> inviteMemberList = new ArrayList<>();
        inviteMemberList.add(inviteMember);
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.setAction("video_call");
        intent.putExtra("extra_host", host);
        intent.putParcelableArrayListExtra("extra_list", inviteMemberList);
        startActivity(intent);
    }
    
    /**
     * 拨打电话
     */
    protected void makeCall(String action, String number) {
        CallUtil.makeCall(this, sipContext, action, number);
    }
    
    public void showCallType(final Object item) {
        AlertView alertView = new AlertView("选择拨号方式", null, null, null,
            new String[]{"普通电话拨打", "网络电话拨打"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        showLocalSipCall(item);
                        break;
                    case 1:
                        // Cast is safe because both click handlers pass only NumberItem rows here.
                        ContactNumberAdapter.NumberItem ni = (ContactNumberAdapter.NumberItem)item;
                        clickNumber(ni.number);
                        break;
                    default:
                        break;
                }
            }
        });
        alertView.show();
    }
    
    public void showLocalSipCall(Object item) {
        // ACTION_CALL starts the call at once rather than opening the dialer, and Android requires
        // the CALL_PHONE permission for it; without the permission the user is told so instead.
        Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContactNumberAdapter.NumberItem ni = (ContactNumberAdapter.NumberItem)item;
        String number = ni.number;
        // The stored number is appended to the tel: scheme unchanged.
        Uri u = Uri.parse("tel:" + number);
        intent.setData(u);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 没有拨打电话的权限
            ToastUtil.showToast(context, "没有拨打电话的权限");
        } else {
            context.startActivity(intent);
        }
    }
}
