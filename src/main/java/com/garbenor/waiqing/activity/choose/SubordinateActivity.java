/*
 * Lists the local user's subordinates by department level over HTTP and lets the caller pick one
 * or several. onCreate first decides mAddSelf from the choose mode. It then registers the list and
 * search runners under their event codes and sets the hint, the empty text and an optional cancel
 * button. When the root level is filled, updateAdapter inserts the local user, built from its
 * vCard, after the leading department rows. In single-choose mode a single select finishes at
 * once, and OK always goes straight to handleChooseResult.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.addressbooks.OrgHttpParamActivityPlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.Subordinate;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;

public class SubordinateActivity extends BaseUserMultiLevelActivity{

	public static final String Extra_AddSelf = "isadd";
	protected boolean mAddSelf;
	
	@Override
	protected String onGetExcuteEventCode(){
		return "/index/subordinate";
	}
	
	/**
	 * Loads one level of Subordinate items and sends the department id under the key "deptid".
	 */
	private static class GetRunner extends SimpleMultiLevelHttpRunner{
		
		public GetRunner(){
			super("/index/subordinate",Subordinate.class);
			setDepartIdHttpKey("deptid");
		}
	}
	
	private static class SearchRunner extends SimpleSearchHttpRunner{
		
		public SearchRunner(){
			super("/index/searchsubordinate",Subordinate.class);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In multi choose the local user is added only when the extra asks for it; in single
		// choose it is added unless the extra says false.
		if(isMultiChoose()){
			mAddSelf = this.getIntent().getBooleanExtra(Extra_AddSelf, false);
		}else{
			mAddSelf = this.getIntent().getBooleanExtra(Extra_AddSelf, true);
		}
		
		handleInputData();
		
		registerPlugin(new OrgHttpParamActivityPlugin());
		setNoResultTextId(R.string.no_result_subordinate);
		if(mEditText != null){
			mEditText.setHint(R.string.org_search_hint);
		}
		mEventManager.registerEventRunner("/index/subordinate", new GetRunner());
		mEventManager.registerEventRunner("/index/searchsubordinate",new SearchRunner());
		
		if(this.getIntent().getBooleanExtra("add_cancel", false)){
			addCancelButton();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		// The title comes from "title", else "name", else "id", and always replaces the one from
		// the base attributes.
		if(getIntent().hasExtra("title")){
			ba.mTitleText = getIntent().getStringExtra("title");
		}else if(getIntent().hasExtra("name")){
			ba.mTitleText = getIntent().getStringExtra("name");
		}else{
			ba.mTitleText = getIntent().getStringExtra("id");
		}
		ba.mAddBackButton = true;
	}
	
	protected void addCancelButton(){
		addTextButtonInTitleRight(R.string.cancel);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The right button is the cancel button only when "add_cancel" is set, so otherwise a
		// click does nothing.
		if(this.getIntent().getBooleanExtra("add_cancel", false)){
			this.finish();
		}
	}
	
	@Override
	protected void onHandleSingleSelect() {
		if(isMultiChoose()){
			super.onHandleSingleSelect();
		}else{
			handleChooseResult();
		}
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		
		// Sends only_lead as "1" or "0"; without the "only_leader" extra it is "0".
		values.put("only_lead", getIntent().getBooleanExtra("only_leader",false) ? "1" : "0");
	}
	
	@Override
	public boolean isMultiChoose() {
		// Multi choose is the default; only an explicit false "multichoose" extra turns it off.
		if(getIntent().hasExtra("multichoose")){
			return getIntent().getBooleanExtra("multichoose", true);
		}
		return true;
	}
	
	@Override
	public Class<?> getItemClass() {
		return Subordinate.class;
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		handleChooseResult();
	}
	
	@Override
	protected <T extends BaseUser> void updateAdapter(String pid,
			BaseUserAdapter adapter, Collection<T> datas) {
		super.updateAdapter(pid,adapter,datas);
		// Runs only on the root level, only when mAddSelf is set, and only if the local user is
		// not already listed.
		if(mAddSelf && isRootLevel(pid) && !adapter.containUser(IMKernel.getLocalUser())){
			try {
				int index = 0;
				// Counts the leading department rows so the user goes right after them. For
				// example, [dept, dept, user] gives index 2, and an all-department list gives its
				// size, placing the user at the end.
				for(BaseUser user : adapter.getAllItem()){
					if(user.isDept()){
						index++;
					}else{
						break;
					}
				}
				adapter.addItem(index,buildSelf());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected static Subordinate buildSelf() throws JSONException{
		// Expects loadVCard to return a UserDetail for the local user; name, avatar, department
		// and duty are copied from it.
		UserDetail ud = (UserDetail)VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		Subordinate s = new Subordinate(IMKernel.getLocalUser());
		s.setName(ud.getName());
		s.avatar = ud.avatar;
		s.dept_name = ud.dept_name;
		s.duty_name = ud.duty_name;
		return s;
	}
	
	@Override
	public String getSearchEventCode() {
		return "/index/searchsubordinate";
	}
	
	
}
