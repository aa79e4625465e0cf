/*
 * Shows the members of the service's current group in a grid of three columns, marking who is in
 * the room. The activity binds to the live service and registers as a status listener. On
 * connection it closes if the service has no current group. Otherwise it loads that group's users
 * into the adapter once and shows a title with the in-room count over the member count. When the
 * service reports a change in the room count, the title is rebuilt and the grid is redrawn, so
 * each member's online state is checked again. A wrapper gives each row a background based on
 * where it sits.
 */
package com.garbenor.duijiang.uis;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.DJXImageDecoder;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.PicUrlObjectWithLocation;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class Activity_DuijiangMember extends BaseActivity implements SatusChangeListener {

    private ListView listv;
    private MemberAdapter adapter;
    private LiveService liveservice;
    private ServiceConnection connetion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listv=findViewById(R.id.listv);
        View headview=new View(this);

        // A blank header adds 44+19 dip of space above the grid, and a blank footer adds 15 dip
        // below it.
        headview.setMinimumHeight(SystemUtils.dipToPixel(this, 44+19));
        listv.addHeaderView(headview);
        View footview=new View(this);

        footview.setMinimumHeight(SystemUtils.dipToPixel(this, 15));
        listv.addFooterView(footview);
        adapter=new MemberAdapter(this);
        // The member adapter is wrapped with a column count of 3. The wrapper's own positions are
        // the ones its `getView` colours.
        listv.setAdapter(new ExGridAdapterWrapper(adapter, 3));
        connetion=new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                liveservice=((LiveIBinder)service).getService();
                liveservice.addLister(Activity_DuijiangMember.this);
                // With no current group there is nothing to list, so the screen closes before
                // touching the adapter.
                if(liveservice.currentgduijiangroup==null){
                    finish();
                    return;
                }
                // Users are added only here. Later events redraw the same entries but never add or
                // remove members.
                adapter.addAll(liveservice.currentgduijiangroup.getUsers());
                setTitle();
            }
        };
        bindService(new Intent(this, QavsdkApplication.service),connetion, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `connetion` is always created in `onCreate`, so there is always a connection to unbind
        // here.
        unbindService(connetion);
        if(liveservice!=null){
            liveservice.removeLister(this);
        }
    }

    @Override
    protected void onInitAttribute(BaseAttribute attribute) {
        super.onInitAttribute(attribute);
        attribute.mAddBackButton=true;
        attribute.mActivityLayoutId=R.layout.duijiang_activity_memberex;
    }


    private void setTitle(){
        // The format argument is the in-room count, a slash, then the member count. For example, 3
        // members in the room out of 10 gives "3/10".
        getTextViewTitle().setText(getString(R.string.duijiang_group_members,liveservice.getGrouplivenumber()+"/"+liveservice.getGroupMembernumber()));
    }

    @Override
    public void EnterRoomNumberChanged(int number) {
        setTitle();
        // A redraw makes `getView` ask `isOnlive` again for each member, so avatars and the line
        // marker follow the new room state.
        adapter.notifyDataSetChanged();
    }

    /**
     * This returns false until the service connects, so every member is drawn as offline until
     * then.
     */
    private boolean isOnlive(IDObject io){
        if(liveservice!=null){
            return liveservice.containUserid(io.getId());
        }
        return false;
    }

    private static class MemberAdapter extends SetBaseAdapter<PicUrlObjectWithLocation> {
        private Activity_DuijiangMember context;
        public MemberAdapter(Activity_DuijiangMember context)
        {
            this.context=context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // `buildConvertView` inflates or reuses the row and keeps a `ViewHoler` in its tag,
            // which is read back on the next line.
            convertView=buildConvertView(ViewHoler.class,convertView,parent.getContext(),R.layout.duijiang_adapter_member);
            ViewHoler holer=(ViewHoler)convertView.getTag();
            PicUrlObjectWithLocation pu=(PicUrlObjectWithLocation) getItem(position);
            holer.tvName.setText(pu.getName());
            int pic=R.drawable.avatar_user;
            // Members whose `is_command()` is true use the group drawable instead of the user
            // drawable as the fallback image.
            if(pu.is_command()){
                pic=R.drawable.talkie_group_default;
            }
            
            // Members in the room show the line marker and their normal picture. Others hide the
            // marker and load the grey version of their picture URL. `INVISIBLE` keeps the
            // marker's space, so the layout does not shift.
            if(context.isOnlive(pu)){
                holer.ivLine.setVisibility(View.VISIBLE);
                XApplication.setBitmap(holer.ivAvatar, pu.getPicUrl(), pic);
            }else{
                holer.ivLine.setVisibility(View.INVISIBLE);
                XApplication.setBitmap(holer.ivAvatar,DJXImageDecoder.getGrayPicUrl(pu.getPicUrl()),pic);
            }
            return convertView;
        }
    }
    /**
     * Each field is filled from the view whose id string matches the annotation.
     */
    private static class ViewHoler{
        @ViewInject(idString="ivAvatar")
        public ImageView ivAvatar;
        @ViewInject(idString="tvName")
        public TextView tvName;
        @ViewInject(idString="ivLine")
        public ImageView ivLine;
    }

    private static class ExGridAdapterWrapper extends GridAdapterWrapper{

        public ExGridAdapterWrapper(ListAdapter adapter, int iGridColumnCount)
        {
            super(adapter, iGridColumnCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=super.getView(position, convertView, parent);
            // The first row gets `button_white` when it is the only row and `button_top_white`
            // otherwise. The last row gets `button_bottom_white`, and every other row gets plain
            // opaque white. For example, with a count of 3, row 0 is top, row 1 is white and row 2
            // is bottom.
            if(position==0){
                if(getCount()<=1){
                    view.setBackgroundResource(R.drawable.button_white);
                }else{
                    view.setBackgroundResource(R.drawable.button_top_white);
                }

            }else if(position==getCount()-1){
                view.setBackgroundResource(R.drawable.button_bottom_white);
            }else{
                view.setBackgroundColor(0xffffffff);
            }
            return view;
        }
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
    public void endQuitRoom(boolean Success) {
    }

    @Override
    public void onOutRoomUserStartSpeack(String identifier) {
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
    public void onAvContextStartClose() {

    }

    @Override
    public void onError(LiveService.LiveService_ERROR error) {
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
    public void onDecibelChange(int decibel) {

    }

    @Override
    public void onSpeackTimeOut() {
    }
    @Override
    public void onSpeackStatusChange() {

    }

    @Override
    public void onSpeackTimeOutkeyUp() {

    }

}
