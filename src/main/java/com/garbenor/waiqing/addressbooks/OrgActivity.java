/*
 * Shows a multi-level tree of departments and people, either for browsing, where tapping a person
 * opens a chat, or in choose mode, where picked users are returned as the activity result.
 * onCreate reads the intent extras, registers the filter and HTTP-parameter plugins, and binds
 * GetRunner and SearchRunner to the load and search event codes. An optional extra entry with id
 * "-1" is placed at the top of the root level and maps to a result with an empty id. The class
 * that launch opens can be replaced globally through setOrgActivityClass.
 */
package com.garbenor.waiqing.addressbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.Collection;

public class OrgActivity extends BaseUserMultiLevelActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Request parameter name for the department id; GetRunner reads it in its constructor, so a
	 * change only affects runners created afterwards.
	 */
	public static String HttpDeptKey = "deptid";
	public static final String Extra_HideSelf = "hide_self";
	public static final String Extra_AddNo = "add_no";
	public static final String Extra_NeedAll = "need_all";
	
	/**
	 * Class opened by launch; registering a subclass here redirects every launch to it.
	 */
	private static Class<? extends OrgActivity> sOrgActivityClass = OrgActivity.class;
	
	public static void setOrgActivityClass(Class<? extends OrgActivity> c){
		sOrgActivityClass = c;
	}
	
	public static void launch(Activity activity,Bundle bundle){
		SystemUtils.launchActivity(activity, sOrgActivityClass, bundle);
	}
	
	/**
	 * Label of the extra root entry; null or empty means no entry is added.
	 */
	protected String mAddNo;
	
	// id of the extra "no" entry added at the root level
	private final String EmptyID = "-1";
	
	public static Class<? extends OrgActivity> getOrgActivityClass(){
		return sOrgActivityClass;
	}
	
	/**
	 * Writes the choose flags into the given bundle and returns that same bundle: multi-choose and
	 * need-all on, department selection off.
	 */
	public static Bundle buildChooseBundle(Bundle bundle){
		bundle.putBoolean("choose", true);
		bundle.putBoolean("multichoose", true);
		bundle.putBoolean(Extra_NeedAll, true);
		bundle.putBoolean("departselect", false);
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddNo = getIntent().getStringExtra(Extra_AddNo);
		
		if(getIntent().getBooleanExtra(Extra_HideSelf, false)){
			registerPlugin(new HideSelfFilterItemPlugin());
		}
		mEditText.setHint(R.string.org_search_hint);
		setNoResultTextId(R.string.org_no_result);
		registerPlugin(new OrgHttpParamActivityPlugin());
		
		// Runners are keyed by these two codes, so events under any other code find no runner in
		// this activity.
		mEventManager.registerEventRunner(getExcuteEventCode(), new GetRunner());
		mEventManager.registerEventRunner(getSearchEventCode(), new SearchRunner());
		
		if(WUtils.isChoose(this)){
			handleInputData();
		}
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.Org;
	}

	@Override
	public String getSearchEventCode() {
		// The suffix makes this code differ from plain URLUtils.OrgSearch, which
		// SocialSearchOrgActivity uses as its own search code.
		return URLUtils.OrgSearch+"_search";
	}

	@Override
	protected int initLeftWidth() {
		// 125 dp converted to pixels for the screen density.
		return SystemUtils.dipToPixel(this, 125);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		if(WUtils.isChoose(this)){
			baseAttribute.mTitleText = WUtils.getInputTitle(this);
		}else{
			baseAttribute.mTitleTextStringId = R.string.org;
		}
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter = super.onCreateUserAdapter();
		// Ids from the "disable_ids" extra; the list is null if the extra is absent.
		adapter.addDisableIds(getIntent().getStringArrayListExtra("disable_ids"));
		return adapter;
	}

	@Override
	protected void onOKBtnClick(View v) {
		// Plugins run in turn, and the first one returning true consumes the click, so later
		// plugins and the default handling are skipped.
		for(OnBtnOkClickPlugin plugin : getPlugins(OnBtnOkClickPlugin.class)){
			if(plugin.onBtnOkClick(v)){
				return;
			}
		}
		if(WUtils.isChoose(this)){
			handleChooseResultWithHandleNoItem();
		}else{
			super.onOKBtnClick(v);
		}
	}

	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser bu) {
		if(bu.isDept()){
			super.onItemClicked(adapter, bu);
		}else{
			if(WUtils.isChoose(this)){
				// A user is chosen only when the filter accepts it and onInterceptChoose, which
				// subclasses can override, returns false.
				if(WUtils.checkChooseUserFilter(this, bu) && 
						!onInterceptChoose(bu)){
					if(isMultiChoose()){
						toggleChooseItem(bu);
					}else{
						setSingleChoose(bu);
					}
				}
			}else{
				ActivityType.launchChatActivity(this, 6, bu.getId(),  bu.getName());
			}
		}
	}
	
	public boolean onInterceptChoose(BaseUser bu){
		return false;
	}
	
	/**
	 * Sends one pick back and closes the screen. The extra entry gives a DataContext with an empty
	 * id and its label: id "-1" named by mAddNo becomes ("", mAddNo). A real user keeps its id and
	 * is also attached as object.
	 */
	public void setSingleChoose(BaseUser bu){
		Intent intent = new Intent();
		
		if(EmptyID.equals(bu.getId())){
			DataContext dc = new DataContext("", bu.getName());
			intent.putExtra("result", dc);
		}else{
			DataContext dc = new DataContext(bu.getId(), bu.getName());
			dc.object = bu;
			intent.putExtra("result", dc);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Loads one level from URLUtils.Org, parses entries as OrgItem and sends the department id
	 * under HttpDeptKey.
	 */
	public static class GetRunner extends SimpleMultiLevelHttpRunner{

		public GetRunner() {
			super(URLUtils.Org, OrgItem.class);
			setDepartIdHttpKey(HttpDeptKey);
		}
		
	}
	
	public static class SearchRunner extends SimpleSearchHttpRunner{

		public SearchRunner() {
			super(URLUtils.OrgSearch, OrgItem.class);
		}
		
	}
	
	public static interface OnBtnOkClickPlugin extends ActivityBasePlugin{
		
		public boolean onBtnOkClick(View v);
	}
	
	/**
	 * Entry parsed from the org responses; the adapter reads department state, count and info line
	 * through these overrides.
	 */
	public static class OrgItem extends BaseUser{
		
		private static final long serialVersionUID = 1L;
		
		public OrgItem(String id) {
			super(id);
		}
		
		public boolean is_mycontact;
		public int num;
		public boolean isdept;
		public String phone;

		@Override
		public boolean isDept() {
			return isdept;
		}

		@Override
		public void setIsDept(boolean isDept) {
			this.isdept = isDept;
		}
		
		@Override
		public int getNum() {
			return num;
		}
		
		@Override
		public String getInfo() {
			// The secondary text is duty_name, a field inherited from BaseUser.
			return duty_name;
		}
	}

	@Override
	public Class<?> getItemClass() {
		return OrgItem.class;
	}

	@Override
	public boolean isNoItem(BaseUser user) {
		// Recognises the extra entry only by its id "-1", so a real record with that id would be
		// treated the same way.
		return EmptyID.equals(user.getId());
	}
	
	@Override
	protected <T extends BaseUser> void updateAdapter(String deptId,BaseUserAdapter adapter,Collection<T> collections){
		super.updateAdapter(deptId, adapter, collections);
		// The entry is added only when a label was given, the level is the root and the screen was
		// not opened from find; index 0 puts it above the loaded items.
		if(!TextUtils.isEmpty(mAddNo) && isRootLevel(deptId) && !WUtils.isFromFind(this)){
			OrgItem iuc = new OrgItem(EmptyID);
			iuc.setName(mAddNo);
			adapter.addItem(0, iuc);
		}
	}
}
