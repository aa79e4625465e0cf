/*
 * Shows a pull-to-refresh list of schedule records loaded from the nearby list endpoint. Tapping a
 * row selects only that record and updates two labels with the count of distinct user ids it
 * holds. The launch button sends the selected record ids to the edit endpoint, unless the only
 * user is the current one. When that request succeeds, a rejected user may be reported in a toast,
 * and the returned users open the dispatch screen.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.duijiang.uis.Activity_DuijiangDispatch;
import com.garbenor.duijiang_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleRecordActivity extends PullToRefreshActivity implements
		SimplePullToRefreshPlugin.LoadEventParamProvider {

	
	/**
	 * Keeps a row's child views in the row's tag, so recycled rows are rebound without lookups.
	 */
	private static class ViewHolder{
		TextView tvName;
		TextView tvDate;
		ImageView ivCheck;
	}
	public static class ScheduleRecordAdapter extends SetBaseAdapter<ScheduleRecord>{

		/**
		 * Builds a row in code only when nothing is recycled. The name and date column has weight
		 * 1 and takes the space left beside the check icon. Binding runs on every call, so reused
		 * rows always show the current record.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				Context ctx = parent.getContext();
				LinearLayout viewFather = new LinearLayout(ctx);
				viewFather.setPadding(Utils.dpToPx(13), Utils.dpToPx(10), Utils.dpToPx(13),  Utils.dpToPx(10));
				viewFather.setGravity(Gravity.CENTER_VERTICAL);
				viewFather.setBackgroundResource(R.drawable.gen_list_withe);
				viewFather.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout laySub = new LinearLayout(ctx);
				laySub.setOrientation(LinearLayout.VERTICAL);
				viewFather.addView(laySub, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				
				TextView tvName = new TextView(ctx);
				tvName.setTextColor(Utils.getColor(R.color.gray_333333));
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				laySub.addView(tvName, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				TextView tvDate = new TextView(ctx);
				tvDate.setTextColor(Utils.getColor(R.color.gray_C6C6C6));
				tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams2.topMargin = Utils.dpToPx(3);
				laySub.addView(tvDate, layoutParams2);
				
				ImageView ivCheck = new ImageView(ctx);
				viewFather.addView(ivCheck, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				ViewHolder holder = new ViewHolder();
				holder.tvName = tvName;
				holder.tvDate = tvDate;
				holder.ivCheck = ivCheck;
				viewFather.setTag(holder);
				
				view = viewFather;
			}
			ScheduleRecord record = (ScheduleRecord) getItem(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.tvName.setText(record.user_name);
			holder.tvDate.setText(Utils.formatDate("yyyy-MM-dd  HH:mm", record.create_time));
			// Shows the selected icon only for records that onItemClick has flagged.
			if(record.isSelect){
				holder.ivCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				holder.ivCheck.setImageResource(R.drawable.gen_icon_check);
			}
			return view;
		}
		
	}
	
	/**
	 * uids holds a comma-separated id list, which is split wherever selected users are counted.
	 * isSelect is set only by onItemClick and cleared in onNewIntent.
	 */
	public static class ScheduleRecord{
		public String id;
		public String create_uid;
		public String create_time;
		public String name;
		public String uids;
		public String user_name;
		public boolean isSelect;
	}
	private ScheduleRecordAdapter mAdapter;
	private TextView mTvLaunch;
	private TextView mTvInfo;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_schedule_record;
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = Utils.getString(R.string.nearby_schedule_record);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new ScheduleRecordAdapter();
		return mAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseScreen().setNoResultTextId(R.string.nearby_no_record);
		
		mEventManager.registerEventRunner("/api/intercom/nearby/list", new SimpleGetListRunner("/api/intercom/nearby/list", ScheduleRecord.class));
		// Built with mAdapter, so onCreateAdapter must already have run by this point.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode("/api/intercom/nearby/list")
				.setLoadEventParamProvider(this));
		
		mEventManager.registerEventRunner("/api/intercom/nearby/edit", new SimpleRunner("/api/intercom/nearby/edit"));
		// Listening on the edit code is what routes its result to onEventRunEnd.
		addAndManageEventListener("/api/intercom/nearby/edit");
		
    	mTvLaunch = findViewById(R.id.tv_launch);
    	mTvLaunch.setText(Utils.getString(R.string.nearby_start_schedule)+"("+"0"+")");
    	mTvLaunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the ids of every selected record with commas and gathers their distinct
				// non-empty uids. A uids value of "a,,b" yields {a, b}, and the same uid in two
				// records counts once.
				Set<String> users = new HashSet<String>();
				StringBuilder ids = new StringBuilder();
				for(ScheduleRecord record:mAdapter.getAllItem()){
					if(record.isSelect){
						if(ids.length() > 0)
							ids.append(",");
						ids.append(record.id);
						for(String uid:record.uids.split(",")){
							if(!TextUtils.isEmpty(uid))
								users.add(uid);
						}
					}
				}
				// If the current user is the only user selected, the request is not sent. This
				// check runs before the empty-selection checks.
				if(users.size() == 1 && users.contains(QavsdkApplication.getUid())){
					ToastManager.getInstance().show(R.string.nearby_scheduled_own);
				}else{
					// With no selection, the toast asks the user to pick a record when the list
					// has items, and reports that there are no records when it is empty.
					if(ids.length() > 0){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", ids.toString());
						pushEvent("/api/intercom/nearby/edit", map);
					}else if(mAdapter.getAllItem().size() > 0){
						ToastManager.getInstance().show(R.string.nearby_toast_select_record);
					}else{
						ToastManager.getInstance().show(R.string.nearby_no_record);
					}
				}
			}
		});
    	mTvInfo = findViewById(R.id.tv_info);
    	mTvInfo.setText(Utils.getString(R.string.nearby_select_num, "0"));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears every record's selection when the activity is reused with a new intent.
		mAdapter.clearSelectItem();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/api/intercom/nearby/edit") && event.isSuccess()){
			HashMap<String,String> map = event.findParam(HashMap.class);
			// Only results whose request map holds "id" are handled, which is the map built by the
			// launch button.
			if(map != null && map.containsKey("id")){
				JSONObject obj = event.findReturnParam(JSONObject.class);
				// optString and optBoolean give "" and false when a key is missing, so no toast
				// appears without both fields.
				String reject_uname = obj.optString("reject_uname");
				boolean have_reject_user = obj.optBoolean("have_reject_user");
				if(have_reject_user && reject_uname.length() > 0){
					ToastManager.getInstance().show(reject_uname+Utils.getString(R.string.nearby_scheduled_by_admin));
				}
				
				try {
					// users_info arrives as a JSON string that is parsed here. If parsing fails,
					// for example on a missing key (which becomes ""), the exception is caught and
					// logged and the dispatch screen is not opened.
					JSONArray uidsInfos = new JSONArray(obj.optString("users_info"));
					if(uidsInfos.length() > 0){
						List<NameObject> list = new ArrayList<NameObject>();
						for(int i = 0; i < uidsInfos.length(); ++i){
							JSONObject user = uidsInfos.optJSONObject(i);
							list.add(new NameObject(user.optString("uid"), user.optString("uname")));
						}
						// Opens only when at least one user came back, passing the returned record
						// id and name.
						Activity_DuijiangDispatch.launchActivity(this, obj.optString("id"), obj.optString("name"), list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// The list request is sent without extra parameters.
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		if(item instanceof ScheduleRecord){
			ScheduleRecord record = (ScheduleRecord) item;
			// Single selection: only the tapped record is flagged, and tapping it again keeps it
			// selected. equals is not overridden in ScheduleRecord, so this compares references.
			for(ScheduleRecord _record:mAdapter.getAllItem()){
				if(_record.equals(record)){
					_record.isSelect = true;
				}else{
					_record.isSelect = false;
				}
			}
			mAdapter.notifyDataSetChanged();
			
			Set<String> users = new HashSet<String>();
			for(ScheduleRecord _record:mAdapter.getAllItem()){
				if(_record.isSelect){
					for(String uid:_record.uids.split(",")){
						if(!TextUtils.isEmpty(uid))
							users.add(uid);
					}
				}
			}
			// Both labels show the number of distinct non-empty uids in the selected record.
			mTvInfo.setText(Utils.getString(R.string.nearby_select_num, users.size()+""));
			mTvLaunch.setText(Utils.getString(R.string.nearby_start_schedule)+"("+users.size()+")");
		}
	}
}
