/*
 * Drives the approver's side of an approval detail screen: it shows or hides the pass/reject
 * buttons and the suggestion box, adds a modify tab, and turns agree, reject, delete and chat
 * actions into pushed events. onHandleSetCustomFields and onUpdateUI feed the state (the remark
 * field settings and the current ApprovalProcessDetail), and both lazily wire the button and
 * edit-text providers through buildApprovalSuggestionView. When the local user is the last
 * approver, a cached dialog asks for a next approver or for ending the process, and it remembers
 * the chosen person in XDB. AgreeRunner posts the built parameter map and patches the local
 * process detail before parsing the server reply into the item.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both setApprovalButtonprovider and setSuggestionEditTextProvider must be called before
 * onUpdateUI or onHandleSetCustomFields reaches buildApprovalSuggestionView, which uses both
 * providers without null checks.
 */
public class ApprovalFieldsDetailActivityPlugin extends ActivityPlugin<DetailActivity> implements TextWatcher,
 	DetailActivity.SetCustomFieldsPlugin,TabButtonClickActivityPlugin,
	View.OnClickListener,BaseActivity.ActivityEventHandler,DetailActivity.UpdateUIActivityPlugin<ApprovalItemBase> {
	
	/**
	 * Built once on the first showApprovalDialog call and reused for later shows.
	 */
	private Dialog mApprovalDialog;
	/**
	 * The chosen next approver: it is preloaded from the stored default, replaced by the org
	 * picker result, and sent as approval_id.
	 */
	private DataContext mNextApproverFindResult;
	/**
	 * Filled by FinalActivity.initInjectedView from the dialog's views, so these four fields stay
	 * null until the dialog has been built.
	 */
	@ViewInject(idString="btnOK")
	private View mBtnOK;
	@ViewInject(idString="tvName")
	private TextView mTextViewNextUserName;
	@ViewInject(idString="viewChooseNext")
	private View mViewChooseNext;
	@ViewInject(idString="viewEnd")
	private View mViewEnd;
	
	private EditText mEtSuggestion;
	private boolean mIsSuggestionUse;
	/**
	 * Stays false when the remark field is unused, so the pass button is never blocked on empty
	 * text.
	 */
	private boolean mIsSuggestionMustFit;
	private String mApprovalName;
	/**
	 * Guards buildApprovalSuggestionView so the listeners and the text watcher are attached only
	 * once, even though both the update and the custom-field paths call it.
	 */
	private boolean mApprovalButtonInited;
	
	private ApprovalButtonProvider mApprovalButtonProvider;
	private SuggestionEditTextProvider mSuggestionEditTextProvider;
	
	private ApprovalInterface mApprovalInterface;
	/**
	 * Matched in onActivityResult to pick up the org picker result.
	 */
	private int RequestCode_ChooseNextApprover = 20000;
	private ApprovalStatusAdapter mStatusAdapter;
	private ApprovalProcessDetail mDetail;
	private ApprovalSettingProvider mApprovalSettingProvider;
	
	public ApprovalFieldsDetailActivityPlugin(ApprovalInterface approvalInterface
			,ApprovalSettingProvider approvalSettingProvider
			,ApprovalStatusAdapter approvalStatusAdapter){
		mStatusAdapter = approvalStatusAdapter;
		mApprovalInterface = approvalInterface;
		mApprovalSettingProvider = approvalSettingProvider;
		// With no provider given, a default one is used whose isApproverCanModify returns false,
		// so only the creator can open the fill screen from the modify tab.
		if(mApprovalSettingProvider == null){
			mApprovalSettingProvider = new ApprovalSettingProvider();
		}
	}
	
	public ApprovalFieldsDetailActivityPlugin setApprovalButtonprovider(ApprovalButtonProvider btnProvider){
		mApprovalButtonProvider = btnProvider;
		return this;
	}
	
	public ApprovalFieldsDetailActivityPlugin setSuggestionEditTextProvider(SuggestionEditTextProvider provider){
		mSuggestionEditTextProvider = provider;
		return this;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Re-evaluates the pass button's enabled state on every edit of the suggestion text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkSuggestionEmpty();
	}
	
	/**
	 * Attaches the pass and reject listeners and takes the suggestion EditText. Pass goes to the
	 * next-approver dialog only for the last approver; otherwise it goes straight to a confirm.
	 * Reject always confirms first, then pushes the approve event with agree set to false.
	 */
	public void buildApprovalSuggestionView(){
		if(mApprovalButtonInited == false){
			mApprovalButtonInited = true;
			mApprovalButtonProvider.setPassButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDetail.isSelfLastApproval()){
						showApprovalDialog();
					}else{
						requestApproval();
					}
				}
			});
			
			mApprovalButtonProvider.setNoPassButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.showYesNoDialog(R.string.approval_dialog_disagree, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
										buildApprovalHttpValues(false, null),mApprovalInterface.getApprovalItem());
							}
						}
					});
				}
			});
			
			mEtSuggestion = mSuggestionEditTextProvider.getSuggestionEditText();
			mEtSuggestion.addTextChangedListener(this);
		}
	}
	
	/**
	 * mEtSuggestion can still be null here if buildApprovalSuggestionView has not run.
	 */
	public void hideSuggestionView(){
		mApprovalButtonProvider.setIsShow(false);
		if(mEtSuggestion != null){
			mEtSuggestion.setVisibility(View.GONE);
		}
	}
	
	public void showSuggestionView(){
		mApprovalButtonProvider.setIsShow(true);
	}
	
	/**
	 * A null process detail returns early and leaves the views as they were. The modify tab is
	 * added once: at index 1 when the adapter has more than one item, else at the end. Its click
	 * listener is replaced on every update and reads mDetail at click time.
	 */
	@Override
	public void onUpdateUI(ApprovalItemBase i) {
		mDetail = i.getProcessDetail();
		if(mDetail == null){
			return;
		}
		mStatusAdapter.updateUI(mDetail);
		if(mDetail.isSelfCurrentApproval()){
			buildApprovalSuggestionView();
			checkSuggestionUse();
			showSuggestionView();
		}else{
			hideSuggestionView();
		}
		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(mDetail.canModify() || mDetail.canModifyNextApprover()){
			TabButtonAdapter.TabButtonInfo info = adapter.findTabButtonInfo(R.string.modify);
			if(info == null){
				if(adapter.getCount() > 1){
					adapter.insertItem(1, R.string.modify,R.drawable.tab_btn_edit);
				}else{
					adapter.addItem(R.string.modify,R.drawable.tab_btn_edit);
				}
			}
			adapter.showItem(R.string.modify);
			
			info = adapter.findTabButtonInfo(R.string.modify);
			if(info != null){
				info.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mDetail == null){
							return;
						}
						// The creator, or an approver allowed by the setting provider who still
						// has to approve, opens the fill screen. Someone who can only change the
						// next approver gets the next-approver dialog instead.
						if(IMKernel.isLocalUser(mDetail.uid) || checkSelfApproverCanModify()){
							mActivity.launchFillActivity();
						}else if(mDetail.canModifyNextApprover()){
							showApprovalDialog();
						}
					}
				});
			}
		}else{
			adapter.hideItem(R.string.modify);
		}
	}
	
	private boolean checkSelfApproverCanModify(){
		return mApprovalSettingProvider.isApproverCanModify() && mDetail.isSelfNeedApproval();
	}

	/**
	 * Only system fields are used: approve_remark sets up the suggestion box, and either
	 * approval_id or approve_id supplies the alias that the next-approver titles use.
	 */
	@Override
	public void onHandleSetCustomFields(List<CustomFields> customFields,
			SectionAdapter adapter) {
		for(CustomFields fields : customFields){
			if(fields.is_system ){
				if("approve_remark".equals(fields.name)){
					handleSuggestionCustomFields(fields);
				}else if("approval_id".equals(fields.name) || "approve_id".equals(fields.name)){
					mApprovalName = fields.getAlias();
				}
			}
		}
	}
	
	/**
	 * Also calls buildApprovalSuggestionView, because custom fields may arrive before onUpdateUI.
	 * It then re-applies visibility only when a detail is already loaded.
	 */
	public void handleSuggestionCustomFields(CustomFields fields){
		boolean isUse = fields.is_use;
		boolean isMustFit = fields.is_must;
		buildApprovalSuggestionView();
		if(isUse){
			// The hint embeds the field alias, and a must-fill field gets a different hint colour.
			mEtSuggestion.setHint(mActivity.getString(R.string.approval_fill_input_hint,fields.getAlias()));
			mIsSuggestionMustFit = isMustFit;
			if(isMustFit){
				mEtSuggestion.setHintTextColor(mActivity.getResources().getColor(R.color.must_fit_light));
			}else{
				mEtSuggestion.setHintTextColor(mActivity.getResources().getColor(R.color.gray));
			}
		}else{
			mIsSuggestionMustFit = false;
		}
		mIsSuggestionUse = isUse;
		checkSuggestionEmpty();
		if(mDetail != null){
			if(mDetail.isSelfCurrentApproval()){
				showSuggestionView();
				checkSuggestionUse();
			}else{
				hideSuggestionView();
			}
		}
	}
	
	protected void checkSuggestionUse(){
		mEtSuggestion.setVisibility(mIsSuggestionUse ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * When the remark must be filled, the pass button is enabled only if the trimmed text is
	 * non-empty. For example, typing "  " keeps it disabled, because getSuggestion trims it to "".
	 */
	protected void checkSuggestionEmpty(){
		if(mIsSuggestionMustFit){
			boolean enable = TextUtils.isEmpty(getSuggestion()) == false;
			mApprovalButtonProvider.setButtonEnable(enable);
		}else{
			mApprovalButtonProvider.setButtonEnable(true);
		}
	}

	/**
	 * Tab ids are compared with the localised resource strings. Every path returns false,
	 * including when no detail is loaded yet.
	 */
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,
			TabButtonAdapter.TabButtonInfo info) {
		if(mDetail == null){
			return false;
		}
		
		if(info.getId().equals(WUtils.getString(R.string.approval_chat))){
			handleChatBtnClicked();
		}else if(info.getId().equals(WUtils.getString(R.string.delete))){
			mActivity.showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletion pushes the delete event with the detail id and closes the screen
					// through pushEventSuccessFinish.
					if(which == DialogInterface.BUTTON_POSITIVE){
						mActivity.pushEventSuccessFinish(mApprovalInterface.getDeleteEventCode(),
								R.string.toast_delete_success, mDetail.id);
					}
				}
			});
			
		}else if(info.getId().equals(WUtils.getString(R.string.approval_agree))){
			// 同意
			if(mDetail.isSelfLastApproval()){
				showApprovalDialog();
			}else{
				requestApproval();
			}
		}else if(info.getId().equals(WUtils.getString(R.string.approval_disagree))){
			// 拒绝
			mActivity.showYesNoDialog(R.string.approval_dialog_disagree, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
								buildApprovalHttpValues(false, null),mApprovalInterface.getApprovalItem());
					}
				}
			});
		}
		return false;
	}
	
	/**
	 * When is_show_next_approve is false, the dialog is skipped and a plain agree confirm is used.
	 * The first build reads the stored default next approver, and if one exists it preselects the
	 * choose-next option so OK is enabled at once.
	 */
	private void showApprovalDialog(){
		if(mDetail.is_show_next_approve){
			if(mApprovalDialog == null){
				DefaultNextApprover defaultNextApprover = XDB.getInstance().
						readById(ApprovalUtils.getDefaultNextApproverId(mActivity), 
								DefaultNextApprover.class, true);
				if(defaultNextApprover != null){
					mNextApproverFindResult = defaultNextApprover.mDataContext;
				}
				mApprovalDialog = new Dialog(mActivity.getDialogContext(),R.style.dialog);
				mApprovalDialog.setContentView(R.layout.approval_dialog_next_step);
				// Binds the @ViewInject fields to views inside the dialog's decor view, which must
				// happen before the listeners below are set.
				FinalActivity.initInjectedView(this, mApprovalDialog.getWindow().getDecorView());
				
		        mBtnOK.setOnClickListener(this);
		        mViewEnd.setOnClickListener(this);
		        mApprovalDialog.findViewById(R.id.viewChooseClick).setOnClickListener(this);
		        mApprovalDialog.findViewById(R.id.ivChooseArrow).setOnClickListener(this);
		        mApprovalDialog.findViewById(R.id.ivChooseCheck).setOnClickListener(this);
		        TextView tv = mApprovalDialog.findViewById(R.id.tvChooseNext);
		        tv.setText(mActivity.getString(R.string.approval_choose_next_people,getApprovalName()));
		        mTextViewNextUserName.setOnClickListener(this);
		        
		        // OK starts disabled until either choose-next or end is selected.
		        setOKBtnEnabled(false);
		        
		        if(mNextApproverFindResult != null){
		        	mTextViewNextUserName.setText(mNextApproverFindResult.showString);
					selectChooseNext();
		        }
			}
			mApprovalDialog.show();
		}else{
			requestApproval();
		}
	}
	
	/**
	 * Confirms, then pushes an agree with no next approver, which gives type 1 or 3 depending on
	 * canModifyNextApprover.
	 */
	private void requestApproval(){
		mActivity.showYesNoDialog(R.string.approval_dialog_agree, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
							buildApprovalHttpValues(true, null),mApprovalInterface.getApprovalItem());
				}
			}
		});
	}
	
	/**
	 * Falls back to the generic approver string when no alias came from the custom fields, and
	 * caches that fallback.
	 */
	private String getApprovalName(){
		if(TextUtils.isEmpty(mApprovalName)){
			mApprovalName = mActivity.getString(R.string.approval_approver);
		}
		return mApprovalName;
	}
	
	private void setOKBtnEnabled(boolean enabled){
		WUtils.setViewEnable(mBtnOK, enabled);
	}

	/**
	 * Refreshes only after a successful event whose returned ApprovalItemBase is an IDObject with
	 * the same id as the shown detail, so results for other items are ignored.
	 */
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(mDetail == null){
			return;
		}
		if(event.isSuccess()){
			ApprovalItemBase item = event.findReturnParam(ApprovalItemBase.class);
			if(item != null){
				if(item instanceof IDObject){
					if(TextUtils.equals(((IDObject) item).getId(), mDetail.id)){
						onUpdateUI(item);
					}
				}
			}
		}
	}

	/**
	 * One listener is shared by every clickable view in the dialog and dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ivChooseArrow || id == R.id.tvName){
			launchChooseNext();
		}else if(id == R.id.viewEnd){
			mViewChooseNext.setSelected(false);
			mViewEnd.setSelected(true);
			setOKBtnEnabled(true);
		}else if(id == R.id.ivChooseCheck || id == R.id.viewChooseClick){
			if(mNextApproverFindResult == null){
				launchChooseNext();
			}else{
				selectChooseNext();
			}
		}else if(id == R.id.btnOK){
			if(mViewChooseNext.isSelected()){
				if(mNextApproverFindResult != null){
					mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
							buildApprovalHttpValues(true, mNextApproverFindResult.getId()),mApprovalInterface.getApprovalItem());
					
					// After pushing, the chosen approver is stored as the default under the id
					// from ApprovalUtils, so the next dialog preselects them.
					DefaultNextApprover defaultNextApprover = new DefaultNextApprover(ApprovalUtils.getDefaultNextApproverId(mActivity));
					defaultNextApprover.mDataContext = mNextApproverFindResult;
					XDB.getInstance().updateOrInsert(defaultNextApprover, true);
				}
			}else if(mViewEnd.isSelected()){
				// Ending the process asks a second confirmation and then sends an agree with no
				// next approver.
				mActivity.showYesNoDialog(R.string.ok, R.string.back, R.string.approval_end_dialog_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
									buildApprovalHttpValues(true, null),mApprovalInterface.getApprovalItem());
						}
					}
				});
			}
			mApprovalDialog.dismiss();
		}
	}
	
	/**
	 * Opens the org picker with the approval chooser filter, preselects the current choice if
	 * there is one, and titles it with the approver alias.
	 */
	protected void launchChooseNext(){
		Bundle bundle = new Bundle();
        ApprovalFieldsFillActivityPlugin.buildLaunchChooseBundle(bundle);
        bundle.putSerializable("choose_user_filter", new ApprovalChooseUserFilter());
        if(mNextApproverFindResult != null){
        	bundle.putSerializable("data", mNextApproverFindResult);
        }
		
		bundle.putString("title", WUtils.getString(R.string.approval_choose_next_people,getApprovalName()));
		
		SystemUtils.launchActivityForResult(mActivity, OrgActivity.getOrgActivityClass()
            		, WUtils.buildChooseBundle(bundle,false)
            , RequestCode_ChooseNextApprover);
	}
	
	/**
	 * Type is "2" for reject, and for agree it is "3" when the next approver can be modified, else
	 * "1". The next approver is added only on agree with a non-empty id. For example, agree with
	 * id "u1" and canModifyNextApprover false gives type=1, id, approve_remark, approval_id=u1,
	 * plus approval_name when an approver context is set.
	 */
	protected HashMap<String,String> buildApprovalHttpValues(boolean agree,String nextApproverId){
		HashMap<String, String> params = new HashMap<String, String>();
		if(agree){
			if(mDetail.canModifyNextApprover()){
				params.put("type", "3");
			}else{
				params.put("type", "1");
			}
		}else{
			params.put("type", "2");
		}
		params.put("id", mDetail.id);
		params.put("approve_remark", getSuggestion());
		
		if(agree){
			if(TextUtils.isEmpty(nextApproverId) == false){
				params.put("approval_id", nextApproverId);
				if(mNextApproverFindResult != null){
					params.put("approval_name", mNextApproverFindResult.showString);
				}
			}
		}
		return params;
	}
	
	/**
	 * Only the next-approver request is handled. The name view is updated and choose-next selected
	 * only if the dialog was already built, while the result is kept for a later build either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_ChooseNextApprover){
			if(resultCode == Activity.RESULT_OK){
				mNextApproverFindResult = WUtils.getReturnDataContext(data);
				if(mTextViewNextUserName != null){
					mTextViewNextUserName.setText(mNextApproverFindResult.showString);
					selectChooseNext();
				}
			}
		}
	}
	
	protected void selectChooseNext(){
		mViewChooseNext.setSelected(true);
		mViewEnd.setSelected(false);
		setOKBtnEnabled(true);
	}
	
	/**
	 * When the local user created the item, the chat opens with the last user of the process entry
	 * taken with WUtils.getItem(1, ...). Otherwise it opens with the last user of the node before
	 * the local user's, or with the creator when there is no such node.
	 */
	protected void handleChatBtnClicked(){
		if(mDetail == null){
			return;
		}
		String uid = mDetail.uid;
		String uname = mDetail.uname;
		
		BaseActivity activity = mActivity;
		if(IMKernel.isLocalUser(uid)){
			ApprovalInfo approvalInfo = WUtils.getItem(1, mDetail.process_list);
			if(approvalInfo != null){
				IdAndName idAndName = WUtils.getLastItem(approvalInfo.user);
				if(idAndName != null){
					ActivityType.launchChatActivity(activity, 1, idAndName.id, idAndName.name);
				}
			}
		}else{
			ApprovalInfo approvalInfo = mDetail.getPrevApprovalInfo(IMKernel.getLocalUser());
			if(approvalInfo == null){
				ActivityType.launchChatActivity(activity, 1, uid, uname);
			}else{
				IdAndName idAndName = WUtils.getLastItem(approvalInfo.user);
				if(idAndName != null){
					ActivityType.launchChatActivity(activity, 1, idAndName.id, idAndName.name);
				}
			}
		}
	}
	
	/**
	 * Returns "" when no suggestion EditText has been obtained; otherwise returns the trimmed
	 * text.
	 */
	public String getSuggestion(){
		return mEtSuggestion == null ? "" : SystemUtils.getTrimText(mEtSuggestion);
	}
	
	public static interface SuggestionEditTextProvider{
		public EditText getSuggestionEditText();
	}
	
	/**
	 * The buttons' visibility is controlled through the Hideable contract, and setButtonEnable
	 * carries the must-fill rule.
	 */
	public static interface ApprovalButtonProvider extends Hideable{
		public void setPassButtonClickListener(View.OnClickListener l);
		public void setNoPassButtonClickListener(View.OnClickListener l);
		public void setButtonEnable(boolean enable);
	}
	
	/**
	 * Supplies the event codes that the pushed events use and the item passed with each approve
	 * event, which AgreeRunner reads back.
	 */
	public static interface ApprovalInterface{
		public String getApproveEventCode();
		public String getDeleteEventCode();
		
		public ApprovalItemBase getApprovalItem();
	}
	
	public static class ApprovalSettingProvider{
		
		public boolean isApproverCanModify(){
			return false;
		}
	}
	
	/**
	 * Runs the approve event: it reads the HashMap built by buildApprovalHttpValues, adds
	 * send_im=1, and posts to the given URL.
	 */
	public static class AgreeRunner extends XHttpRunner{

		private final String mUrl;
		
		public AgreeRunner(String url){
			mUrl = url;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> map = event.findParam(HashMap.class);
			RequestParams params = new RequestParams(map);
			params.add("send_im", "1");
			JSONObject jObj = doPost(event, mUrl, params);
			
			// Before the server JSON is parsed into the item, the first waiting node is updated
			// locally with the remark, a status mapped from type, and the current time in seconds.
			ApprovalItemBase item = event.findParam(ApprovalItemBase.class);
			ApprovalProcessDetail detail = item.getProcessDetail();
			if(detail != null){
				// 修改审批流程结点
				ApprovalInfo info = detail.getFirstWaitApproval();
				info.remark = params.get("approve_remark");
				String type = params.get("type");
				String approval_id = params.get("approval_id");
				// Type 1 marks the node passed. If there is no next approver and this node is the
				// last one, the whole item is marked "1". Otherwise a new node is appended for the
				// chosen approver and editmode becomes 2.
				if("1".equals(type)){
					info.status = "1";
					
					detail.editmode = 0;
					if(TextUtils.isEmpty(approval_id)){
						if(info == detail.getLastApprovalInfo()){
							item.setStatus("1");
						}
					}else{
						detail.editmode = 2;
						detail.process_list.add(buildApprovalInfo(approval_id, params.get("approval_name")));
					}
				}else if("2".equals(type)){
					info.status = "3";
					item.setStatus("3");
				}else if("3".equals(type)){
					detail.removeLastApprovalInfo();
					if(TextUtils.isEmpty(approval_id)){
						item.setStatus("1");
					}else{
						detail.process_list.add(buildApprovalInfo(approval_id, params.get("approval_name")));
					}
		        }
		        
		        info.time = XApplication.getFixSystemTime() / 1000;
			}
			
			// The server response is parsed over the locally patched item, and both are returned
			// so onHandleEventEnd can match the item by id.
			JsonParseUtils.parse(jObj, item);
			event.addReturnParam(item);
			event.addReturnParam(jObj);
			event.setSuccess(true);
		}
		
		/**
		 * Builds a one-user node as JSON, {"user":[{"id","name"}],"status":"2"}, and passes it to
		 * the ApprovalInfo constructor.
		 */
		private ApprovalInfo buildApprovalInfo(String id,String name) throws Exception{
			JSONObject jobj = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("name",name);
			array.put(jo);
			jobj.put("user", array);
			jobj.put("status", "2");
			return new ApprovalInfo(jobj);
		}
	};
}
