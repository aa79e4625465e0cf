/*
 * Runs a temporary intercom group screen on top of the bound live service. Binding in onCreate
 * leads to onServiceConnected, which builds an InterPhone from speak-button, voice-light, dialog
 * and screen plugins, registers them and this activity as service listeners, and, if a group came
 * in the intent, asks the server for its latest info. The title button opens a member picker. Its
 * result becomes a CreateDuijiang request, and the server replies arrive in onEventRunEnd, which
 * sets currentGroup, refreshes the plugins, broadcasts room changes and enables speaking. Back
 * press, or a request to switch groups, dissolves the group through DissoveDuijiang.
 */
package com.garbenor.duijiang.uis;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.utils.Constants;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.duijiang.DJEventCode;
import com.garbenor.duijiang.http.CreateDuijiangRunner;
import com.garbenor.duijiang.http.DeleteDuijiangRunner;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.http.PicUrlObjectWithLocation;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.plugin.InterPhone;
import com.garbenor.duijiang.uis.plugin.InterPhoneBasePlugin;
import com.garbenor.duijiang.uis.plugin.InterPhoneDialog;
import com.garbenor.duijiang.uis.plugin.InterPhoneSpeakButton;
import com.garbenor.duijiang.uis.plugin.InterPhoneTransienceScreenPlugin;
import com.garbenor.duijiang.uis.plugin.InterPhoneVoiceRateLight;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.model.BaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Of the status and group callbacks, only onError, onGroupChange and onGroupEdit do anything here.
 * As the speak button's intercept, this activity decides through canPressdown whether a press is
 * accepted.
 */
public class Activity_TransienceDuijiang extends BaseActivity implements SatusChangeListener, GroupChangeListener, InterPhoneSpeakButton.SpeakButtonIntercept {
    /**
     * Stays null until onServiceConnected runs, which is why onDestroy checks it before removing
     * listeners.
     */
    protected LiveService liveservice;
    private ServiceConnection connetion;
    private InterPhone mInterPhone;
    /**
     * Null until a create or group-info reply succeeds. It gates both the speak button
     * (canPressdown) and the dissolve confirmation in onBackPressed.
     */
    Group currentGroup;
    private Dialog dialog;
    List<BaseUser> names = new ArrayList<>();
    /**
     * Passed to the member picker as the preselection. It is rebuilt after a create, without the
     * local user, and after group info, with every member.
     */
    DataContext select;
    /**
     * Group to return to after the current group is dissolved; it is set only by the
     * Transience_ExitOwnAndJoinOther event.
     */
    Group joinGroup;
    /**
     * Dissolve request still in flight. While it is non-null, back presses are ignored; it is
     * cleared when that same event ends.
     */
    private Event dissove = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connetion = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Everything below needs the service instance, so the whole UI setup is deferred
                // to this callback rather than done in onCreate.
                liveservice = ((LiveIBinder) service).getService();
                if(liveservice.isStartContextFailed()){
                    Activity_TransienceDuijiang.this.finish();
                }
                // Plugins are bound to views from the layout that onInitAttribute names, so they
                // can only be built after the base activity has inflated it.
                mInterPhone = new InterPhone.InterPhoneBuilder().setSpeakbutton(new InterPhoneSpeakButton(liveservice, findViewById(R.id.imspeackview))
                        .setProgressView(findViewById(R.id.imspeackprogress))
                        .setSpeaktip((TextView) findViewById(R.id.tvStatus))
                ).setVoiceRateLight(new InterPhoneVoiceRateLight(liveservice, findViewById(R.id.voiceratelight))
                ).setDialog(new InterPhoneDialog(liveservice,getWindow().getDecorView())
                ).addOthers(new InterPhoneTransienceScreenPlugin(liveservice,findViewById(R.id.screen))
                ).buildInterPhone();
                // Plugins are prepared before the InterPhone is added as a service listener, so
                // the service never calls into an unprepared plugin.
                mInterPhone.perpareAllPlugin();
                //增加状态和小组监听
                liveservice.addLister(mInterPhone);
                registerPlugin(mInterPhone);
                liveservice.addLister(Activity_TransienceDuijiang.this);
                liveservice.addGroupLister(Activity_TransienceDuijiang.this);
                //选择建群的直播组这里要联网获取最新的
                if(getIntent().hasExtra("data")){
                    Group group = (Group) getIntent().getSerializableExtra("data");
                    HashMap lp = new HashMap();
                    lp.put("intercom_id", group.getId());
                    pushEvent(DuijiangURLUtils.GetGroupInfo, lp,group);
                }
                // Until currentGroup exists, the speak button is both disabled and guarded by
                // canPressdown. It is enabled again from onEventRunEnd.
                for (InterPhoneBasePlugin plugin : mInterPhone.getPlugins()) {
                    if(plugin instanceof InterPhoneSpeakButton){
                        ((InterPhoneSpeakButton)plugin).setIntercept(Activity_TransienceDuijiang.this);
                        //默认失效
                        ((InterPhoneSpeakButton)plugin).disable();
                    }
                }
            }
        };

        // BIND_AUTO_CREATE starts the service if needed; the binding is released in onDestroy.
        bindService(new Intent(this, QavsdkApplication.service),connetion, BIND_AUTO_CREATE);
        // Registers the runners that carry out the create and dissolve requests started with
        // pushEvent and these codes.
        AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.CreateDuijiang,new CreateDuijiangRunner());
        AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.DissoveDuijiang,new DeleteDuijiangRunner());
        // These two events reach onEventRunEnd from elsewhere in the app and trigger either
        // dissolve-then-join or a plain finish.
        addAndManageEventListener(DJEventCode.Transience_ExitOwnAndJoinOther);
        addAndManageEventListener(DJEventCode.Transience_JoinOther);
        // The right title button opens the member picker (onTitleRightButtonClicked).
        addTextButtonInTitleRight(R.string.duijiang_transience_add);
    }

    //没有当前群时不能按

    @Override
    public boolean canPressdown() {
        // No group yet means presses are refused.
        if(currentGroup == null){
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when launching the picker in onTitleRightButtonClicked.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                // The picker returns a DataContext whose object holds the chosen BaseUser list.
                DataContext context = (DataContext) data.getSerializableExtra("result");
                ArrayList<BaseUser> names = (ArrayList<BaseUser>) context.object;
                StringBuffer userids = new StringBuffer();
                StringBuffer comids = new StringBuffer();
                StringBuffer deptids = new StringBuffer();
                // Picked entries are sorted into companies, departments and single users, each id
                // followed by a comma. For example, users 5 and 7 give "5,7,".
                for (BaseUser baseUser : names) {
                    if(baseUser.isDept()){
                        if(baseUser.isCompany()){
                            comids.append(baseUser.getId()).append(",");
                        }else{
                            deptids.append(baseUser.getId()).append(",");
                        }
                    }else{
                        userids.append(baseUser.getId()).append(",");
                    }
                }
                HashMap map = new HashMap();
                // A key is sent only if its list is non-empty, and the last comma is cut off, so
                // "5,7," becomes "5,7".
                if(userids.length()>0){

                    map.put("uids",userids.substring(0,userids.length()-1));
                }
                if(deptids.length()>0){
                    map.put("dept_ids",deptids.substring(0,deptids.length()-1));
                }
                if(comids.length()>0){
                    map.put("com_ids",comids.substring(0,comids.length()-1));
                }
                // The picker's DataContext goes along as the param, so the create handler can
                // reuse it as the next preselection.
                pushEvent(DuijiangURLUtils.CreateDuijiang,map,context);

            }
        }
    }

    @Override
    protected void onInitAttribute(BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.duijiang_transience;
        baseAttribute.mActivityLayoutId = R.layout.duijiang_transience_activity;
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        Bundle bundle = new Bundle();
        // Picker options for multi-select with departments; the current select list preselects the
        // existing members.
        bundle.putBoolean("choose",true);
        bundle.putBoolean("multichoose",true);
        bundle.putBoolean("need_all",true);
        bundle.putBoolean("departselect",true);
        bundle.putSerializable("data",select);
        bundle.putString("title",getString(R.string.duijiang_transience_addtitle));
        // Request code 1 routes the result to onActivityResult.
        QavsdkApplication.getAppContext().launchOrgActivityForResult(this,bundle,1);
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.isEventCode(DuijiangURLUtils.CreateDuijiang)){

            // A failed_reason from the server is shown whether or not the event succeeded.
            JSONObject json = event.findReturnParam(JSONObject.class);
            if(json!=null){
                if(json.has("failed_reason")){
                    mToastManager.show(json.optString("failed_reason"));
                }

            }
            if(event.isSuccess()){
                try {
                    // A parse failure, or a null json, throws into the catch below. Only the stack
                    // trace is printed, and currentGroup stays as it was.
                    Group group = JsonParseUtils.buildObject(Group.class,json);
                    //刷新用户列表
                    InterPhoneTransienceScreenPlugin.InterData data = new InterPhoneTransienceScreenPlugin.InterData();
                    data.data = new ArrayList<>(group.getUsers());
                    data.groupid = group.getId();
                    mInterPhone.handleData(data);
                    // Marks the local user as allpowerful_uid and sets type "2", the same tagging
                    // done for group-info replies.
                    group.allpowerful_uid = IMKernel.getLocalUser();
                    group.type = "2";
                    // The local user is left out of the preselection so the picker lists only the
                    // other members.
                    ArrayList<BaseUser> users = new ArrayList<>();
                    for (PicUrlObjectWithLocation obj : group.getUsers()) {
                        if(!obj.getId().equals(IMKernel.getLocalUser())){
                            users.add(new BaseUser(obj.getId(),obj.getName()));
                        }
                    }
                    select = event.findParam(DataContext.class);
                    select.object = users;
                    // Read before currentGroup is replaced: the first create broadcasts "add", and
                    // a later re-create broadcasts "edit".
                    boolean isNew = (currentGroup == null);
                    currentGroup = group;
                    // The BD_RoomChange broadcast carries the group and change type so receivers
                    // can update their group lists.
                    Intent intent = new Intent(Constants.BD_RoomChange);
                    intent.putExtra("group", currentGroup);
                    intent.putExtra(
                            "allpowerful_uid",
                            currentGroup.allpowerful_uid);
                    intent.putExtra("change_type", isNew ? "add" : "edit");
                    intent.putExtra("usernumber_all", currentGroup.usernumber_all);
                    QavsdkApplication.getApplication().sendBroadcast(intent);

                    // A group now exists, so the speak button is enabled.
                    for (InterPhoneBasePlugin plugin : mInterPhone.getPlugins()) {
                        if(plugin instanceof InterPhoneSpeakButton){
                            ((InterPhoneSpeakButton)plugin).enable(true);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (event.isEventCode(DuijiangURLUtils.DissoveDuijiang)){
            // Without a current group there is nothing to report, and the pending marker is left
            // unchanged.
            if(currentGroup == null){
                return;
            }
            // The marker is cleared on both success and failure, so the user can press back and
            // try again after a failed dissolve.
            if(event == dissove){
                dissove = null;
            }
            if(event.isSuccess()){
                Intent intent = new Intent(Constants.BD_RoomChange);
                intent.putExtra("group", currentGroup);
                intent.putExtra("change_type", "del");
                QavsdkApplication.getApplication().sendBroadcast(intent);
                //恢复原房间
                if(joinGroup!=null){
                    liveservice.changeGroup(joinGroup);
                }
                liveservice.appointJoinGid = null;
                finish();
            }else{
                // On failure the activity stays open with the group intact.
                mToastManager.show(R.string.duijiang_transience_del_fail);
            }
        }else if(event.isEventCode(DuijiangURLUtils.GetGroupInfo)){
            Group newGroup = null;
            if(event.isSuccess()) {
                newGroup = event.findReturnParam(Group.class);
                // An empty member list is handled as a deleted group. The requested group is
                // broadcast as "del", a toast names it, and the screen closes.
                if (newGroup.getUsers().size() <= 0) {
                    //群没人了，不应该有，直接发广播让列表排序刷新
                    Group group = event.findParam(Group.class) != null ? event.findParam(Group.class) : currentGroup;
                    Intent intent = new Intent(Constants.BD_RoomChange);
                    intent.putExtra("group", group);
                    intent.putExtra("change_type", "del");
                    QavsdkApplication.getApplication().sendBroadcast(intent);
                    ToastManager.getInstance().show(this.getString(R.string.duijiang_group_delete, group.getName()));
                    finish();
                    return;
                }
                // Tagged the same way as after a create, then handed to the service to replace its
                // stored copy.
                newGroup.allpowerful_uid = IMKernel.getLocalUser();
                newGroup.type = "2";
                //从新加入会议还需要重连
                liveservice.replaceGroup(newGroup);
            }else{
                // On failure the group sent as the request param, or else the current group, is
                // used instead, so the list below still has data.
                newGroup = event.findParam(Group.class) != null ? event.findParam(Group.class) : currentGroup;
            }
            //刷新用户列表
            InterPhoneTransienceScreenPlugin.InterData data = new InterPhoneTransienceScreenPlugin.InterData();
            data.data = new ArrayList<>(newGroup.getUsers());
            data.groupid = newGroup.getId();
            mInterPhone.handleData(data);

            // Unlike the create path, the local user is included in the preselection here.
            ArrayList<BaseUser> users = new ArrayList<>();
            for (PicUrlObjectWithLocation obj : newGroup.getUsers()) {
                users.add(new BaseUser(obj.getId(),obj.getName()));
            }
            select = new DataContext("id");
            select.object = users;
            // Only the first group found here enables the speak button; later refreshes leave it
            // as it is.
            if(null == currentGroup){
                for (InterPhoneBasePlugin plugin : mInterPhone.getPlugins()) {
                    if(plugin instanceof InterPhoneSpeakButton){
                        ((InterPhoneSpeakButton)plugin).enable(true);
                    }
                }
            }
            currentGroup = newGroup;
        }else if(event.getEventCode() == DJEventCode.Transience_ExitOwnAndJoinOther){
            joinGroup = event.findParam(Group.class);
            liveservice.appointJoinGid = joinGroup.getId();
            HashMap lp = new HashMap();
            lp.put("intercom_id",currentGroup.getId());
            dissove = pushEvent(DuijiangURLUtils.DissoveDuijiang,lp);
        }else if(event.getEventCode() == DJEventCode.Transience_JoinOther){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With a group open, back asks for confirmation before dissolving; while a dissolve is
        // pending, extra presses do nothing.
        if(currentGroup !=null){
            if(dissove != null){
                return;
            }
            // This local dialog is separate from the notice dialog field.
            final Dialog dialog = new Dialog(this,R.style.dialog);
            dialog.setContentView(R.layout.duijiang_invatite_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    HashMap lp  = new HashMap();
                    lp.put("intercom_id",currentGroup.getId());
                    // Stored so onBackPressed ignores presses until this event ends.
                    dissove = pushEvent(DuijiangURLUtils.DissoveDuijiang,lp);
                }
            });
            ((TextView)dialog.findViewById(R.id.content)).setText(R.string.duijiang_transience_exittip);
            ((TextView)dialog.findViewById(R.id.cancle)).setText(R.string.cancel);
            ((TextView)dialog.findViewById(R.id.sure)).setText(R.string.sure);
        }else{

            // No group has been created or loaded, so back behaves normally.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed only if the service ever connected, since liveservice is null
        // otherwise.
        if(null!=connetion){
            unbindService(connetion);
        }
        if(null!=liveservice){
            liveservice.removeLister(mInterPhone);
            liveservice.removeLister(this);
            liveservice.removeGroupLister(this);
        }
    }

    /**
     * The room, speaking and AV callbacks below are left empty; the InterPhone plugins registered
     * in onServiceConnected receive the same events.
     */
    @Override
    public void startEnterRoom() {

    }

    @Override
    public void endEnterRoom(boolean result) {

    }

    @Override
    public void startQuitRoom() {

    }

    @Override
    public void endQuitRoom(boolean result) {

    }

    @Override
    public void onChangeRoom() {

    }

    @Override
    public void EnterRoomErrorTip(String tip) {

    }

    @Override
    public void startWaitRetryEnterRoom() {

    }

    @Override
    public void waitRetryEnterRoom_Clock(final int msecond) {

    }

    @Override
    public void EnterRoomNumberChanged(int num) {

    }

    @Override
    public void onOutRoomUserStartSpeack(String id) {

    }

    @Override
    public void onSpeackStatusChange() {

    }

    @Override
    public void onSpeackTimeDown(int seconds) {

    }

    @Override
    public void onSpeackTimeOut() {

    }

    @Override
    public void onSpeackTimeOutkeyUp() {

    }

    @Override
    public void onDecibelChange(int decibel) {

    }

    @Override
    public void onNetWorkUnAvailable() {

    }

    @Override
    public void onNetWorkCanAvailable() {

    }

    @Override
    public void onAvContextStartInit() {

    }

    @Override
    public void onAvContextEndClose() {

    }

    @Override
    public void onAvContextStartClose() {

    }

    @Override
    public void onAvContextInitResult(boolean result) {

    }

    @Override
    public void onError(LiveService.LiveService_ERROR error) {
        // Only a connection closed on error ends the screen; other errors are ignored here.
        if(error == LiveService.LiveService_ERROR.Error_ConnectionClosedOnError){
            finish();
        }
    }

    @Override
    public void onGroupChange(List<Group> groups) {
        // Membership is checked with List.contains, so it depends on Group.equals. If the current
        // group is missing from the new list, the screen closes.
        if(null !=currentGroup){
            if(!groups.contains(currentGroup)){//当前群被删除或没了
                finish();
            }
        }
    }

    @Override
    public void onGroupFloatChange() {

    }

    @Override
    public void onGroupPositionChange(Group group) {

    }

    @Override
    public void onGroupUnreadClean(Group group) {

    }

    @Override
    public void onGroupEdit(Group group) {
        // Edits to other groups are ignored.
        if(!group.equals(currentGroup)){
            return;
        }
        // A non-empty notice is shown in one reused tip dialog, but not while the local user is
        // speaking (isOwnSpeack). Either way, the group info is then fetched again.
        if(!TextUtils.isEmpty(group.notice)){
            if(!liveservice.isOwnSpeack){
                if(null == dialog){
                    dialog = new Dialog(this,R.style.dialog);
                    dialog.setContentView(R.layout.duijiang_tip_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel dismisses the dialog, which fires the listener below and
                            // clears the field.
                            dialog.cancel();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the field makes the next notice build a fresh dialog
                            // instead of reusing a dismissed one.
                            Activity_TransienceDuijiang.this.dialog = null;
                        }
                    });
                }
                ((TextView)dialog.findViewById(R.id.content)).setText(group.notice);
            }
            HashMap lp = new HashMap();
            lp.put("intercom_id", currentGroup.getId());
            // Sent without a Group param or progress indicator; the reply is handled by the
            // GetGroupInfo branch of onEventRunEnd.
            pushEventNoProgress(DuijiangURLUtils.GetGroupInfo, lp);
        }
    }

    @Override
    public void onGroupNotExits(Group group) {

    }

    public void onGroupAdd(Group group) {

    }

    public void onGroupDelete(Group group) {

    }

}
