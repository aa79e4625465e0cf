/*
 * Central launcher for the talk-back screens, exposed as one shared instance. Each launch method
 * replaces a null Bundle with an empty one and hands the target activity class to SystemUtils. The
 * launch is either a plain start or a start for result with the caller's request code. The class
 * also records which record activity class to use, and the setter can swap in any subclass of
 * Activity_DuijiangRecord.
 */
package com.garbenor.duijiang;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.app.AppContext;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.group.GroupCreatorChooseActivity;
import com.garbenor.duijiang.group.GroupListActivity;
import com.garbenor.duijiang.nearby.NearbyMapActivity;
import com.garbenor.duijiang.nearby.ScheduleRecordActivity;
import com.garbenor.duijiang.uis.Activity_DuijiangDispatch;
import com.garbenor.duijiang.uis.Activity_DuijiangRecord;
import com.garbenor.duijiang.uis.Activity_DuijiangRecordDetail;
import com.garbenor.duijiang.uis.Activity_Set;
import com.garbenor.duijiang.uis.Activity_TransienceDuijiang;
import com.garbenor.duijiang.uis.broadcast.Activity_BroadCastRecord;
import com.garbenor.duijiang.uis.broadcast.GroupListSelectActivity;
import com.garbenor.duijiang.uis.broadcast.ReceiveBroadCastActivity;
import com.garbenor.duijiang.uis.broadcast.SendBroadCastActivity;
import com.garbenor.utils.SystemUtils;

public class DuijiangBaseAppContext extends AppContext{
	
	/**
	 * Created during class initialisation through the protected no-argument constructor, so it
	 * binds to whatever XApplication.getInstance() returns at that moment.
	 */
	public static final DuijiangBaseAppContext sDuijiangBaseAppContext = new DuijiangBaseAppContext();
	
	/**
	 * Defaults to Activity_DuijiangRecord. No launch method here reads it; callers fetch it
	 * through the getter.
	 */
	private Class<? extends Activity_DuijiangRecord> duijiangRecordActivityClass = Activity_DuijiangRecord.class;
	
	/**
	 * Protected so subclasses can reuse the application lookup; the public constructor takes the
	 * application explicitly.
	 */
	protected DuijiangBaseAppContext() {
		this(XApplication.getInstance());
	}
	
	public DuijiangBaseAppContext(XApplication application){
		super(application);
	}
	
	/**
	 * Callers may pass null here and in every launch method below; SystemUtils always receives a
	 * non-null Bundle.
	 */
	public void launchBroadCastActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, SendBroadCastActivity.class, bundle);
	}
	
	
	public void launchBroadCastRecordActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, Activity_BroadCastRecord.class, bundle);
	}
	
	public void launchReceiveBroadCastActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, ReceiveBroadCastActivity.class, bundle);
	}

	/**
	 * reqCode goes to SystemUtils unchanged, so the caller can match the result it gets back.
	 */
	public void launchGroupListSelectActivityForResult(Activity activity,Bundle bundle,int reqCode){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivityForResult(activity, GroupListSelectActivity.class, bundle,reqCode);
	}
	
	public void launchGroupListActivityForResult(Activity activity,Bundle bundle,int reqCode){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivityForResult(activity, GroupListActivity.class, bundle,reqCode);
	}
	public void launchNearbyMapActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, NearbyMapActivity.class, bundle);
	}
	
	public void launchDuijiangDispatchActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, Activity_DuijiangDispatch.class, bundle);
	}
	
	public void launchGroupCreatorChooseActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, GroupCreatorChooseActivity.class, bundle);
	}

	public void launchScheduleRecordActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, ScheduleRecordActivity.class, bundle);
	}
	
	public void launchDuijiangRecordDetailActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, Activity_DuijiangRecordDetail.class, bundle);
	}
	
	public void launchDuijiangSettingActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, Activity_Set.class, bundle);
	}
	
	public void launchDuijiangTransienceActivity(Activity activity,Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		SystemUtils.launchActivity(activity, Activity_TransienceDuijiang.class, bundle);
	}

	public Class<? extends Activity_DuijiangRecord> getDuijiangRecordActivityClass() {
		return duijiangRecordActivityClass;
	}

	/**
	 * Accepts any subclass of Activity_DuijiangRecord; later getter calls return it.
	 */
	public void setDuijiangRecordActivityClass(
			Class<? extends Activity_DuijiangRecord> duijiangRecordActivityClass) {
		this.duijiangRecordActivityClass = duijiangRecordActivityClass;
	}
}
