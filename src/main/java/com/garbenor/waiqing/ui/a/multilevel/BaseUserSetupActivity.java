/*
 * Lets the user choose people and departments for a setup screen, pre-selects the existing setup
 * the first time the root level loads, and turns the choice into request parameters. When a load
 * event for getExcuteEventCode succeeds at root level with nothing chosen yet, onEventRunEnd reads
 * a SetupInfo and a list from the event's return params. It links the list items and each set-up
 * entry into parent chains of department nodes made by the subclass through buildUser, then adds
 * the set-up entries to the choice. buildHttp later splits the chosen items into comma-joined user
 * and department id strings.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.activity.BaseUserLookActivity.BaseUserLook;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUserSetupActivity extends BaseUserMultiLevelActivity{
	
	/**
	 * The subclass supplies the entries already set up; me_dept becomes the shared parent node of
	 * every item in the returned list.
	 */
	abstract public static class SetupInfo  {
		public abstract Collection<BaseUserLook> getSetupUsers();
		
		@JsonAnnotation(listItem = IdAndName.class)
		public IdAndName me_dept;
	}
	
	/**
	 * Makes a node for an id and name, with isDept marking a department; if it returns null for
	 * me_dept, the list items keep their current parent.
	 */
	abstract public BaseUserLook buildUser(String id,String name,boolean isDept);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getString(R.string.user_setup_people, getTitleFunName());
		ba.mAddBackButton = true;
	}
	
	public String getTitleFunName() {
		return FunUtils.getFunName(this);
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}

	@Override
	protected void onSuccessFinishEventEnd(Event event) {
		setResult(RESULT_OK);
		super.onSuccessFinishEventEnd(event);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		String eventCode = getExcuteEventCode();
		if(event.isEventCode(eventCode)){
			if(event.isSuccess()){
				disableRefresh();
				String level = (String) event.getParamAtIndex(0);
				// The level is the event's first param; pre-selection needs the root level and an
				// empty choice, so it is applied once and never overwrites choices the user has
				// made.
				if(isRootLevel(level) && getChooseItemCount() <= 0){
					SetupInfo info = event.findReturnParam(SetupInfo.class);
					if(info != null){
						List<BaseUserLook> list = event.findReturnParam(List.class);
						// dept of the first returned user is where the parent chains stop
						String firstId = list.size() > 0 ? list.get(0).dept_id : null;
						if(info.me_dept != null){
							BaseUserLook parent = buildUser(info.me_dept.id, info.me_dept.name, true);
							if(parent != null){
								for(BaseUserLook user : list){
									user.mParent = parent;
								}
							}
						}
						// Walks each entry's parents ids upward and skips an id equal to the
						// entry's own. Example: parents ["d1","d2","d3"] with firstId "d2" gives
						// entry.mParent = d1 and d1.mParent = d2, then stops. Each node is built
						// with an empty name.
						for(BaseUserLook setup : info.getSetupUsers()){
							BaseUserLook child = setup;
							for(String parentId : setup.parents){
								if(TextUtils.equals(parentId, setup.getId())){
									continue;
								}
								BaseUserLook parent = buildUser(parentId, "", true);
								child.mParent = parent;
								if(parentId.equals(firstId)){
									break;
								}
								child = parent;
								
							}
						}
						// Runs after the parent links are set, so the added entries already carry
						// their chains.
						addAllChoose(info.getSetupUsers());
					}
				}
			}
		}
		super.onEventRunEnd(event);
	}

	/**
	 * Example: chosen users u1 and u2 and department d1 give {"uids":"u1,u2","dept":"d1"}. The
	 * trailing comma is cut off, and a group with nothing chosen maps to an empty string.
	 */
	protected HashMap<String,String> buildHttp(){
		StringBuffer uids = new StringBuffer();
		StringBuffer deptids = new StringBuffer();
		Collection<BaseUser> mItems = getChooseItems();
		for(BaseUser item : mItems){
			if(item.isDept()){
				deptids.append(item.getId()).append(",");
			}else{
				uids.append(item.getId()).append(",");
			}
		}
		
		String id = "";
		if(uids.length() > 0){
			id = uids.substring(0, uids.length()-1);
		}
		String dept = "";
		if(deptids.length() > 0){
			dept = deptids.substring(0, deptids.length()-1);
		}
		
		HashMap<String,String> hashmap = new HashMap<String,String>();
		hashmap.put("uids", id);
		hashmap.put("dept", dept);

		return hashmap;
	}

}
