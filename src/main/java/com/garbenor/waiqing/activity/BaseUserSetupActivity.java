package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.BaseUserLookActivity.BaseUserLook;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUserSetupActivity extends BaseUserMultiLevelActivity{
	
	protected static class SetRunner extends XHttpRunner{
		
		String mUrl;
		
		public SetRunner(String url){
			mUrl = url;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> params = event.findParam(HashMap.class);
			RequestParams rp = new RequestParams(params);
			doPost(event, mUrl, rp);
			event.setSuccess(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = getString(R.string.user_setup_people,getTitleFunName());
		baseAttribute.mAddBackButton = true;
	}

	public String getTitleFunName(){
		return FunUtils.getFunName(this);
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	protected void onSuccessFinishEventEnd(Event event) {
		setResult(RESULT_OK);
		super.onSuccessFinishEventEnd(event);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode(getExcuteEventCode())){
			if(event.isSuccess()){
				disableRefresh();
				if(isRootLevel((String)event.getParamAtIndex(0))
						&& getChooseItemCount() <= 0){
					SetupInfo setInfo = event.findReturnParam(SetupInfo.class);
					if(setInfo != null){
						List<BaseUserLook> users = event.findReturnParam(List.class);
						String myDeptId = null;
						if(users.size() > 0){
							myDeptId = users.get(0).dept_id;
						}
						
						if(setInfo.me_dept != null){
							BaseUserLook me_dept = buildUser(setInfo.me_dept.id, setInfo.me_dept.name, true);
							if(me_dept != null){
								for(BaseUserLook user : users){
									user.mParent = me_dept;
								}
							}
						}
						
						for(BaseUserLook user : setInfo.getSetupUsers()){
							BaseUserLook u = user;
							for(String s : user.parents){
								if(TextUtils.equals(s, user.getId())){
									continue;
								}
								
								u.mParent = buildUser(s, "", true);
								if(s.equals(myDeptId)){
									break;
								}
								u = (BaseUserLook) u.mParent;
							}
						}
						
						addAllChoose(setInfo.getSetupUsers());
					}
				}
			}
		}
		super.onEventRunEnd(event);
	}
	
	protected HashMap<String, String> buildHttp(){
		HashMap<String, String> params = new HashMap<String, String>();
		StringBuffer users = new StringBuffer();
		StringBuffer depatsBuffer = new StringBuffer();
		for(BaseUser u : getChooseItems()){
			if(u.isDept()){
				depatsBuffer.append(u.getId()).append(",");
			}else{
				users.append(u.getId()).append(",");
			}
		}
		String user_ids = users.length() > 0 ? users.substring(0, users.length() - 1) : "";
		String dept_ids = depatsBuffer.length() > 0 ? depatsBuffer.substring(0, depatsBuffer.length() - 1) : "";
		params.put("uids", user_ids);
		params.put("dept", dept_ids);
		return params;
	}

	public static abstract class SetupInfo{
		@JsonAnnotation(listItem=IdAndName.class)
		public IdAndName me_dept;
		public abstract Collection<BaseUserLook> getSetupUsers();
	}
	
	public abstract BaseUserLook buildUser(String id,String name,boolean isDept);
}
