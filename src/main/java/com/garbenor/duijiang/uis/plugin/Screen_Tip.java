/*
 * Shows one status banner at a time: network loss, a failed context start with a retry button, or
 * no groups. The class listens for group changes from LiveService and for the HTTP_Login event on
 * the activity. A retry pushes a login with the stored user name and password, and when that event
 * finishes, IntentUtils.initContext runs with the banner's context. release detaches it from the
 * service.
 */
package com.garbenor.duijiang.uis.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.x.security.IntentUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang_core.R;
import com.garbenor.waiqing.WQEventCode;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Screen_Tip  implements BaseActivity.ActivityEventHandler,View.OnClickListener,GroupChangeListener{

	@ViewInject(idString="tvRetry")
	TextView		tvRetry;
	@ViewInject(idString="tvtip")
	TextView		tvtip;
	@ViewInject(idString="tip")
	LinearLayout tip;
	private BaseActivity mActivity;
	private LiveService liveservice;
	
	public Screen_Tip(BaseActivity act,View view,LiveService liveservice) {
		super();
		mActivity=act;
		act.registerActivityEventHandler(WQEventCode.HTTP_Login, this);
		this.liveservice = liveservice;
		// Injection must run before tvRetry gets its listener, because the field is filled from
		// view.
		FinalActivity.initInjectedView(this,view);
		tvRetry.setOnClickListener(this);
		this.liveservice.addGroupLister(this);
	}
	public void release(){
		liveservice.removeGroupLister(this);
		liveservice=null;
	}
	
	@Override
	public void onGroupChange(List<Group> grouplist) {
		// Any non-empty group list hides the banner, including a network or context message shown
		// earlier.
		if(grouplist.size()==0){
			showNotGroup();
			VedioLiveDebugLog.write("Screen_Tip showNotGroup");
		}else{
			hide();
			VedioLiveDebugLog.write("Screen_Tip hide");
		}
		
	}
	@Override
	public void onGroupEdit(Group group) {
	}
	@Override
	public void onGroupUnreadClean(Group group) {
	}
	@Override
	public void onGroupNotExits(Group group) {
		
	}
	@Override
	public void onGroupFloatChange() {
	}
	@Override
	public void onGroupPositionChange(Group group) {
		
	}
	@Override
	public void onClick(View v) {
		if(v==tvRetry){
			mActivity.pushEvent(WQEventCode.HTTP_Login,new Object[]{QavsdkApplication.getUname(),QavsdkApplication.getUpassword()});
		}
	}
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode()==WQEventCode.HTTP_Login){
			IntentUtils.initContext(tvtip.getContext());
		}
	}
	
	public void showNetNotWork(){
		// Red text and no retry button, because retrying the login does not address a missing
		// network.
		tvtip.setTextColor(0xffff0000);
		tvtip.setText(R.string.duijiang_tip_net);
		tip.setVisibility(View.VISIBLE);
		tvRetry.setVisibility(View.GONE);
	}
	
	public void showIntContextFaile(){
		tvtip.setTextColor(0xffff0000);
		// Picks the message by cause: an empty stored "imip" value is checked first, then missing
		// voice permission, and otherwise a generic failure is shown. Only this message shows the
		// retry button.
		if(TextUtils.isEmpty(QavsdkApplication.GetKeyStringValue("imip"))){
			tvtip.setText(R.string.duijiang_tip_initcontext2);
		}else if(!liveservice.HaseVoicePermission){
			tvtip.setText(R.string.duijiang_tip_initcontext3);
		}else{
			tvtip.setText(R.string.duijiang_tip_initcontext);
		}
		tip.setVisibility(View.VISIBLE);
		tvRetry.setVisibility(View.VISIBLE);
	} 
	
	public void showNotGroup(){
		tvtip.setTextColor(tvtip.getResources().getColor(R.color.text_main));
		tvtip.setText(R.string.duijiang_tip_group);
		tip.setVisibility(View.VISIBLE);
		tvRetry.setVisibility(View.GONE);
	}
	public void hide(){
		tip.setVisibility(View.GONE);
		tvRetry.setVisibility(View.GONE);
	}
	
}
