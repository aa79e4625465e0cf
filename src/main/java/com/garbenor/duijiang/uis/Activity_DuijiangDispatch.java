/*
 * Hosts a group dispatch screen that works only once it is bound to the app's live service class,
 * `QavsdkApplication.service`. When the binding connects, the activity does four things: it
 * registers itself as a status and hale listener, reads the group and the slave flag from the
 * intent, sets the visibility of its controls, and builds the `InterPhone` plugin set once. The
 * back key, the title-right button and the stop button all go through `stop()`. `stop()` pushes
 * one delete request for the current group. `onEventRunEnd` then handles the result: it broadcasts
 * a room change and opens the live screen or the nearby map, depending on `isback`.
 */
package com.garbenor.duijiang.uis;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.Constants;
import com.x.security.IntentUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.http.PicUrlObjectWithLocation;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.HaleChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.plugin.InterPhone;
import com.garbenor.duijiang.uis.plugin.InterPhoneDialog;
import com.garbenor.duijiang.uis.plugin.InterPhoneSpeakButton;
import com.garbenor.duijiang.uis.plugin.InterPhoneVoiceRateLight;
import com.garbenor.duijiang.uis.plugin.dispatch.InterPhoneScreenPlugin_Dispatch;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_DuijiangDispatch extends BaseActivity implements SatusChangeListener,HaleChangeListener{
    private final int layout_id=R.layout.duijiangdispatch_activity;
    private final int speackview_id=R.id.imspeackview;
    /**
     * Set by `handle`. While it is null, `stop()` has nothing to delete and lets the caller leave
     * at once.
     */
    Group currentGroup;
    /**
     * The pending delete request. While it is non-null, `stop()` pushes nothing new and
     * `onHaleChange` skips its first branch. `onEventRunEnd` clears it whether or not the request
     * succeeded.
     */
    private Event event;
    /**
     * Picks where a successful delete leads. True opens the nearby map and false opens the live
     * screen. The back key sets it to true and the title-right button sets it to false.
     */
    private boolean isback;
    protected LiveService liveservice;
    private ServiceConnection connetion;
    private InterPhone mInterPhone;
    private View rightButton;

    @Override
    protected void onInitAttribute(BaseAttribute attribute) {
        super.onInitAttribute(attribute);
        attribute.mActivityLayoutId=layout_id;
        attribute.mAddBackButton=true;
        attribute.mTitleText="附近调度";

    }
    /**
     * The keys "data" and "slave" are the ones read back in `onServiceConnected` and
     * `onNewIntent`.
     */
    public static void launchActivity(Activity activity,Group group,boolean slave){
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",group);
        bundle.putBoolean("slave",slave);
        QavsdkApplication.getAppContext().launchDuijiangDispatchActivity(activity,bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VedioLiveDebugLog.write("Activity_DuijiangDispatch onCreate");
        super.onCreate(savedInstanceState);
        // The runner must be registered before `stop()` can push this event code. That is why it
        // happens first in `onCreate`.
        mEventManager.registerEventRunner("/intercom/index/delete",new SimpleRunner("/intercom/index/delete"));
        connetion=new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // `liveservice` is non-null only from this point on. `onNewIntent` and `finish`
                // test for that.
                liveservice=((LiveIBinder)service).getService();
                liveservice.addLister(Activity_DuijiangDispatch.this);
                liveservice.addHaleLister(Activity_DuijiangDispatch.this);
                // The intent is read here rather than in `onCreate` because `handle` calls
                // `liveservice.isStartContextFailed()`.
                Group group=(Group) getIntent().getSerializableExtra("data");
                handle(group,getIntent().getBooleanExtra("slave",false));
                // The service is told the network is unusable only when there is no network and
                // its context is already prepared.
                if(!SystemUtils.isNetworkAvailable(liveservice)){
                    if(liveservice.contextPrepared()){
                        liveservice.nofityNetWorkCantUse();
                    }
                }
                // This guard keeps a second connection from building another `InterPhone` and
                // registering it twice as a listener and as a plugin.
                if(mInterPhone==null){
                    mInterPhone=new InterPhone.InterPhoneBuilder().setSpeakbutton(new InterPhoneSpeakButton(liveservice,findViewById(speackview_id))
                            .setProgressView(findViewById(R.id.imspeackprogress))
                            .setSpeaktip((TextView) findViewById(R.id.tvStatus)))
                            .setVoiceRateLight(new InterPhoneVoiceRateLight(liveservice,findViewById(R.id.voiceratelight)))
                            .setScreen(new InterPhoneScreenPlugin_Dispatch(Activity_DuijiangDispatch.this,liveservice,findViewById(R.id.screen)))
                            .setDialog(new InterPhoneDialog(liveservice,getWindow().getDecorView())).buildInterPhone();
                    mInterPhone.perpareAllPlugin();
                    liveservice.addLister(mInterPhone);
                    Activity_DuijiangDispatch.this.registerPlugin(mInterPhone);
                }
            }
        };
        VedioLiveDebugLog.write("Activity_Duijiang bindService");
        // `BIND_AUTO_CREATE` starts the service if it is not already running. All group handling
        // waits for the connection callback.
        bindService(new Intent(this, QavsdkApplication.service),connetion,BIND_AUTO_CREATE);
        findViewById(R.id.ivmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QavsdkApplication.getAppContext().launchScheduleRecordActivity(Activity_DuijiangDispatch.this,null);
            }
        });
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               stop();
            }
        });
        // The button is kept so that `handle` can hide it in slave mode. `handle` runs from the
        // connection callback, which comes after `onCreate` has set this field.
        rightButton=addImageButtonInTitleRight(R.drawable.bt_backhome_white);
    }

    /**
     * Written by `handle` from the intent. When it is true, the back key does nothing and the
     * leave controls are hidden.
     */
    boolean slave=false;
    @Override
    public void onBackPressed() {
        if(slave){
            return;
        }
        isback=true;
        // `stop()` returns true only when there is no group. In that case the activity closes
        // here. Otherwise it closes later, from `onEventRunEnd`, once the delete succeeds.
        if(stop()){
            finish();
        }
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        isback=false;
        // With no group the live screen opens at once. Otherwise, after a successful delete,
        // `onEventRunEnd` opens it because `isback` is false.
        if(stop()){
            SystemUtils.launchActivity(Activity_DuijiangDispatch.this, QavsdkApplication.live);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes `getIntent()` return the new extras. If the service is
        // not bound yet, `onServiceConnected` reads them later instead.
        setIntent(intent);
        VedioLiveDebugLog.write("Activity_DuijiangDispatch onNewIntent");
        if(liveservice!=null){
            handle((Group) getIntent().getSerializableExtra("data"),getIntent().getBooleanExtra("slave",false));
        }
    }

    /**
     * Returns true only when no group is set. Otherwise it returns false and pushes at most one
     * delete request, carrying the group's id. For example, a first call pushes the request, and a
     * second call made while it is pending pushes nothing; both calls return false.
     */
    private boolean stop() {
        if(currentGroup!=null){
            if(event==null){
                HashMap<String,Object> map = new HashMap<>();
                map.put("id", currentGroup.getId());
                event=pushEvent("/intercom/index/delete",map);
            }
        }else{
            return true;
        }

        return false;
    }

    private void handle(Group group,boolean slave) {
        // Visibility is updated on every call, even when the group turns out to be unchanged
        // below. In slave mode, every control that can leave the screen is hidden.
        this.slave=slave;
        VedioLiveDebugLog.write("Activity_DuijiangDispatch handle 1 slave="+this.slave);
        if(slave){
            findViewById(R.id.ivmore).setVisibility(View.GONE);
            findViewById(R.id.stop).setVisibility(View.GONE);
            ((ImageView)getButtonBack()).setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }else{
            findViewById(R.id.ivmore).setVisibility(View.VISIBLE);
            findViewById(R.id.stop).setVisibility(View.VISIBLE);
            ((ImageView)getButtonBack()).setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
        // An equal group is left as it is. A first group or a different group is stored, and a
        // failed service context is started again.
        if(currentGroup!=null&&currentGroup.equals(group)){
            return;
        }
        this.currentGroup=group;
        if(liveservice.isStartContextFailed()){
            VedioLiveDebugLog.write("Activity_DuijiangDispatch onServiceConnected 2");
            IntentUtils.initContext(this);
        }
    }



    /**
     * The dispatch the server answered (its id, name and members), led by this user: the talk
     * service is haled into it, then the screen opens on it.
     */
    public static void launchActivity(Activity activity, String id,
                                      String name, List<NameObject> codes) {
        Group group=new Group(id,name);
        ArrayList<PicUrlObjectWithLocation> users=new ArrayList<>();
        for(NameObject code:codes){
            PicUrlObjectWithLocation user=new PicUrlObjectWithLocation(code.getId());
            user.setName(code.getName());
            users.add(user);
        }
        group.setUsers(users);
        Intent intent = new Intent(Constants.BD_RoomHale);
        intent.putExtra("group", group);
        intent.putExtra("allpowerful_uid", QavsdkApplication.getUid());
        intent.putExtra("usernumber_all", users.size());
        intent.putExtra("type", "2");
        QavsdkApplication.getApplication().sendBroadcast(intent);
        launchActivity(activity,group,false);
    }
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // The request is cleared before the success check, so a failed delete can be tried again
        // through `stop()`.
        if(event.isEventCode("/intercom/index/delete")){
            this.event=null;
            if(event.isSuccess()){
                // Other receivers learn that the group was removed through `change_type` "del",
                // with the group attached.
                Intent intent = new Intent(Constants.BD_RoomChange);
                intent.putExtra("group", currentGroup);
                intent.putExtra("change_type", "del");
                QavsdkApplication.getApplication().sendBroadcast(intent);
                if(!isback){
                    SystemUtils.launchActivity(Activity_DuijiangDispatch.this, QavsdkApplication.live);
                }else{
                    QavsdkApplication.getAppContext().launchNearbyMapActivity(this,null);
                }
                VedioLiveDebugLog.write("Activity_DuijiangDispatch launchActivity "+(isback?"NearbyMapActivity":"Activity_Duijiang"));
                this.finish();
            }
        }
    }
    @Override
    public void onSpeackTimeOutkeyUp() {

    }

    @Override
    public void onAvContextStartInit() {

    }

    @Override
    public void startWaitRetryEnterRoom() {

    }

    @Override
    public void waitRetryEnterRoom_Clock(int second) {

    }

    @Override
    public void EnterRoomErrorTip(String tip) {

    }

    @Override
    public void onSpeackTimeDown(int seconds) {

    }

    @Override
    public void onChangeRoom() {

    }

    @Override
    public void onNetWorkUnAvailable() {

    }

    @Override
    public void onNetWorkCanAvailable() {

    }

    @Override
    public void EnterRoomNumberChanged(int number) {

    }

    @Override
    public void onDecibelChange(int decibel) {

    }

    @Override
    public void onSpeackStatusChange() {

    }

    @Override
    public void onError(LiveService.LiveService_ERROR error) {

    }

    @Override
    public void onSpeackTimeOut() {

    }

    @Override
    public void onOutRoomUserStartSpeack(String identifier) {

    }

    @Override
    public void endQuitRoom(boolean Success) {

    }

    @Override
    public void startEnterRoom() {

    }

    @Override
    public void endEnterRoom(boolean Succes) {

    }

    @Override
    public void onAvContextEndClose() {

    }

    @Override
    public void onAvContextInitResult(boolean success){}

    @Override
    public void startQuitRoom() {

    }

    @Override
    public void onAvContextStartClose() {

    }
    @Override
    public void onHaleChange(Group group) {
        // When the service is not haled and no delete is pending, the activity switches to the
        // live screen. Otherwise it switches only when `haletype` is "1".
        if(!liveservice.Haled&&event==null){
            VedioLiveDebugLog.write("Activity_DuijiangDispatch launchActivity Duijiang 1");
            SystemUtils.launchActivity(this,QavsdkApplication.live);
            finish();
        }else{
            if(liveservice.haletype.equals("1")){
                VedioLiveDebugLog.write("Activity_DuijiangDispatch launchActivity Duijiang 2");
                SystemUtils.launchActivity(this,QavsdkApplication.live);
                finish();
            }
        }
    }

    /**
     * Listeners are removed as soon as the activity finishes, so service callbacks stop before
     * `onDestroy`. `onDestroy` removes them again for the case where the activity is destroyed
     * without `finish`.
     */
    @Override
    public void finish() {
        super.finish();
        if(liveservice!=null){
            liveservice.removeLister(this);
            liveservice.removeLister(mInterPhone);
            liveservice.removeHaleLister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `connetion` is always set in `onCreate`, so this unbinds the connection made there.
        if(connetion!=null){
            unbindService(connetion);
        }
        if(liveservice!=null){
            liveservice.removeLister(this);
            liveservice.removeLister(mInterPhone);
            liveservice.removeHaleLister(this);
        }
    }

}
