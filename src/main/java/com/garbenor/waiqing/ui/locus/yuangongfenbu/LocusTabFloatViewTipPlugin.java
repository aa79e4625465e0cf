/*
 * Keeps a floating tip bar over a tabbed pager activity, together with the users and departments
 * chosen as a filter, and adds that filter to outgoing request parameters. When the selection
 * screen returns through onActivityResult, the chosen items are stored and reload moves the pager
 * to its first page, then reloads every RefreshLookSubordinatePlugin on that page's activity. Each
 * tab page can register its own handler, keyed by activity id. When a page is selected, its
 * handler receives the tip views and whether a selection exists, and clicks on subtip2 go to that
 * same handler. The data manager supplies per-page location lists.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.http.RequestParams;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.model.BaseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocusTabFloatViewTipPlugin extends ActivityPlugin<TitleTabViewPagerActivityGroup> implements View.OnClickListener,BaseLocusTabActivity.BaseLocusTabPageListener{
	
	/**
	 * Matched in onActivityResult; callers that open the selection screen read it through
	 * getRequestCode so the result is recognised here.
	 */
	private final int selectSubordinateCode = 101010;
	
	/**
	 * Handlers keyed by page activity id; registering again for the same id replaces the earlier
	 * handler.
	 */
	private HashMap<Integer, ChiledTabFloatViewTipHandler> chiledTabFloatViewTipHandler;
	/**
	 * Null until the first onPageSelected, so clicks before then find no handler and do nothing.
	 */
	private Integer currentActivityID;
	private BaseSubordinateLocationDataManager manager;
	/**
	 * Request parameter names for the comma-joined user and department ids; setHttpParamsKey
	 * replaces both together.
	 */
	private String HttpParamsUidKey = "uid_str";
	private String HttpParamsDepartmentKey = "dept_str";
    protected LinearLayout searchtip;
	protected TextView subtip1;
    /**
     * Null means no filter. It is set from the selection result and cleared by the default subtip2
     * click.
     */
    protected ArrayList<BaseUser> selectusers;
    protected View divider;
    protected TextView subtip2;
	
	public LocusTabFloatViewTipPlugin(BaseSubordinateLocationDataManager manager){
		this.manager = manager;
		chiledTabFloatViewTipHandler = new HashMap<Integer, ChiledTabFloatViewTipHandler>();
	}
	
	/**
	 * Also gives the handler a back reference, so its default click handling can clear the
	 * selection and reload through this plugin.
	 */
	public void registerChiledTabFloatViewTipHandler(int activityID,ChiledTabFloatViewTipHandler handler){
		chiledTabFloatViewTipHandler.put(activityID, handler);
		handler.setLocusTabFloatViewTipPlugin(this);
	}
	
	public LocusTabFloatViewTipPlugin setHttpParamsKey(String uid,String dept){
		HttpParamsUidKey = uid;
		HttpParamsDepartmentKey = dept;
		return this;
	}
	
	@Override
	public void onAttachActivity(TitleTabViewPagerActivityGroup activity) {
		super.onAttachActivity(activity);
		
		mActivity = activity;
		
		searchtip = (LinearLayout)activity.findViewById(R.id.searchtip);
		ViewHelper.setAlpha(searchtip, 0.92f);
		subtip1 = (TextView)activity.findViewById(R.id.subtip1);
		divider = activity.findViewById(R.id.divider);
		subtip2 = (TextView)activity.findViewById(R.id.subtip2);
		subtip2.setOnClickListener(this);
		// The bar starts hidden and stays so until a handler or setVsisibility makes it visible.
		searchtip.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == selectSubordinateCode && resultCode == Activity.RESULT_OK){
			DataContext dataContext = (DataContext) data.getSerializableExtra("result");
			
			// Copies the result into a fresh list, replacing any earlier selection rather than
			// merging with it.
			selectusers = new ArrayList<BaseUser>(dataContext.getItems(BaseUser.class));
			
			try {
				reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void reload() throws Exception {
		// the pager and its child activities are only reachable through the group's private members
		Field ff = XViewPagerActivityGroup.class.getDeclaredField("mViewPager");
		ff.setAccessible(true);
		ViewPager mViewPager = (ViewPager) ff.get(mActivity);
		// Shows the first page because only the activity at position 0 has its plugins reloaded
		// below.
		mViewPager.setCurrentItem(0);
		
		Method m = XViewPagerActivityGroup.class.getDeclaredMethod("getActivity", int.class);
		m.setAccessible(true);
		BaseActivity baseActivity = (BaseActivity) m.invoke(mActivity, 0);
		// Any reflection or reload exception propagates to the callers, which only print the stack
		// trace.
		for(RefreshLookSubordinatePlugin plugin:baseActivity.getPlugins(RefreshLookSubordinatePlugin.class)){
			plugin.reload();
		}
	}

	@Override
	public void onClick(View v) {
		ChiledTabFloatViewTipHandler handler = getCurrentActivityFloatViewTipHandler();
		if(handler != null){
			handler.handleViewClick(mActivity, v);
		}
	}
	public boolean hasselectedusers(){
		return selectusers != null;
	}
	@Override
	public void onPageDataChanged(Integer activityID, int activityPosition) {
	}
	@Override
	public void onPageSelected(Integer activityID, int activityPosition) {
		currentActivityID = activityID;
		ChiledTabFloatViewTipHandler handler = getCurrentActivityFloatViewTipHandler();
		if(handler != null){
			handler.handleFloatTipWhenPageSelected(activityID,hasselectedusers(),searchtip,subtip1,divider,subtip2);
		}
	}
	
	protected ChiledTabFloatViewTipHandler getCurrentActivityFloatViewTipHandler() {
		return chiledTabFloatViewTipHandler.get(currentActivityID);
	}
	
	
	public static abstract class ChiledTabFloatViewTipHandler{
		protected LocusTabFloatViewTipPlugin locusTabFloatViewTip;
		
		protected void setLocusTabFloatViewTipPlugin(LocusTabFloatViewTipPlugin locusTabFloatViewTip){
			this.locusTabFloatViewTip = locusTabFloatViewTip;
		}
		public abstract void handleFloatTipWhenPageSelected(Integer activityID, boolean hasSelectedUser, LinearLayout searchtip, TextView subtip1,View divider, TextView subtip2);
		/**
		 * A tap on subtip2 drops the whole selection and reloads, so later requests carry no
		 * filter. Other views are ignored unless a subclass overrides this.
		 */
		protected void handleViewClick(Activity activity,View view){
			if(view.getId() == R.id.subtip2){
				locusTabFloatViewTip.selectusers = null;
				try {
					locusTabFloatViewTip.reload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns 0 when no manager is set; otherwise the size of the manager's list for that page.
	 */
	public int getNumberOfActivity(int activityid){
		int count = 0;
		if(manager != null){
			count = manager.getSubordinateLocation(activityid).size();
		}
		return count;
	}
	/**
	 * Returns null, not an empty list, when no manager is set.
	 */
	public List<LookSubordinatePlugin.SubordinateLocation> getDataOfActivity(int activityid){
		List<LookSubordinatePlugin.SubordinateLocation> list = null;
		if(manager != null){
			list = manager.getSubordinateLocation(activityid);
		}
		return list;
	}
	public void checkNeedHide() {
		searchtip.setVisibility(View.GONE);
	}
	public void addHttpParams(RequestParams params) {
		// A null or empty selection adds nothing, so neither key is sent. Items are split by
		// isDept. For example, users 3 and 5 plus department 9 give uid "3,5" and dept "9". If
		// every item is of one kind, the other key is still put, with an empty string.
		if(selectusers != null && selectusers.size() > 0){
			StringBuffer userstr = new StringBuffer();
			StringBuffer deptstr = new StringBuffer();
			for(BaseUser base:selectusers){
				if(base.isDept()){
					if(deptstr.length() > 0){
						deptstr.append(",");
					}
					deptstr.append(base.getId());
				}else{
					if(userstr.length() > 0){
						userstr.append(",");
					}
					userstr.append(base.getId());
				}
			}
			params.put(HttpParamsUidKey, userstr.toString());
			params.put(HttpParamsDepartmentKey, deptstr.toString());
		}
	}
	public ArrayList<BaseUser> getSelectusers() {
		return selectusers;
	}
	public int topMargin() {
		if(searchtip != null ){ 
			if(searchtip.getVisibility() == View.VISIBLE){
				// Height is still 0 right after the bar becomes visible and before layout.
				// Measuring with no constraints gives its natural height, so content can be offset
				// at once.
				if(searchtip.getHeight() == 0){
					searchtip.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
					return searchtip.getMeasuredHeight();
				}else{
					return searchtip.getHeight();
				}
			}
		}
		return 0;
	}
	public boolean isShown() {
		return searchtip.isShown();
	}

    public void setVsisibility(int vsisibility){
        searchtip.setVisibility(vsisibility);
    }
	public int getRequestCode() {
		return selectSubordinateCode;
	}
}
