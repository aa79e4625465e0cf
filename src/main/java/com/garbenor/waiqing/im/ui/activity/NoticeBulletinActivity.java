/*
 * Lists notice bulletins with pull-to-refresh, loading them through an event runner registered for
 * "/message/noticelist". The results are parsed into Bulletin objects. BulletinAdapter places a
 * time-label row before a bulletin when its time differs from the previous one by at least 120. It
 * uses two view types so that label rows and bulletin rows are never recycled into each other.
 * After a successful refresh, the unread count for NoticeBulletinManager.Id is cleared. Tapping a
 * real bulletin opens its detail page by id.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.NoticeBulletinManager;
import com.garbenor.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBulletinActivity extends PullToRefreshActivity {
	
	private BulletinAdapter mAdapter;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.notice_bulletin_no_result);
		// The same path string is both the event code and the request path, and it is the load
		// code given to the refresh plugin below.
		mEventManager.registerEventRunner("/message/noticelist", 
				new SimpleGetListRunner("/message/noticelist", Bulletin.class));
		// mAdapter is only assigned in onCreateAdapter; the plugin gets a non-null adapter only if
		// that has already run.
		SimplePullToRefreshPlugin spr = new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mAdapter);
		spr.setLoadEventCode("/message/noticelist");
		registerPlugin(spr);
	}
    
    @Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
    	super.onInitAttribute(baseAttribute);
    	baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
    	baseAttribute.mTitleTextStringId = R.string.notice_bulletin;
    	baseAttribute.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new BulletinAdapter();
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>(){
			@Override
			protected ListView onCreateListView() {
				ListView lv = super.onCreateListView();
				View vHeader = new View(NoticeBulletinActivity.this);
				// A blank 12dp header view adds space above the first row.
				vHeader.setMinimumHeight(SystemUtils.dipToPixel(NoticeBulletinActivity.this, 12));
				lv.addHeaderView(vHeader);
				return lv;
			}
		};
	}
    
	@Override
    public void onOneRefreshEventEnd(Event event) {
    	super.onOneRefreshEventEnd(event);
    	if(event.isSuccess()){
    		// Unread counts are cleared only on success, so a failed refresh leaves the badge as
    		// it was.
    		RecentChatManager.getInstance().clearUnreadMessageCount(NoticeBulletinManager.Id);
    	}
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Bulletin){
			Bulletin bulletin = (Bulletin) item;
			// Time-label rows are inert; only real bulletins open the detail page.
			if(!bulletin.isTime){
				SystemUtils.launchIDActivity(this, NoticeBulletinDetailActivity.class, bulletin.getId());
			}
		}
	}
	
	/**
	 * One list row: either a notice parsed from JSON or a synthetic time label with isTime true
	 * that holds only a time.
	 */
	static class Bulletin extends IDObject{

		private static final long serialVersionUID = 1L;

		String title;
		String pic;
		String _abstract;
		
		long time;
		
		boolean isTime;

		public Bulletin(JSONObject jsonObject) throws JSONException {
			super(jsonObject.getString("id"));
			JsonParseUtils.parse(jsonObject, this);
			// "abstract" is a Java keyword, so that JSON key is copied into _abstract by hand
			// after the generic parse.
			_abstract = jsonObject.getString("abstract");
		}
		
		public Bulletin(long time){
			// Each time label gets a random UUID as its id, so labels never share an id with each
			// other or with a notice.
			super(UUID.randomUUID().toString());
			isTime = true;
			this.time = time;
		}
		
	}
	
	private static class BulletinAdapter extends SetBaseAdapter<Bulletin>{
		
		@Override
		public <T extends Bulletin> void replaceAll(Collection<T> collection) {
			List<Bulletin> list = new ArrayList<Bulletin>();
			Bulletin last = null;
			// Builds a new list with label rows inserted ahead of bulletins. For example, with
			// times 1000, 1050 and 1300, labels go before 1000 and 1300 but not before 1050,
			// because 1050 − 1000 = 50, which is below 120.
			for(T b : collection){
				Bulletin time = checkOrCreateTimeItem(b,last);
				if(time != null){
					list.add(time);
				}
				list.add(b);
				
				last = b;
			}
			super.replaceAll(list);
		}
		
		@Override
		public <T extends Bulletin> void addAll(Collection<T> collection) {
			List<Bulletin> list = new ArrayList<Bulletin>();
			// last starts at null for each appended batch, so the first bulletin of every page is
			// compared against 0, not against the last row already shown.
			Bulletin last = null;
			for(T b : collection){
				Bulletin time = checkOrCreateTimeItem(b,last);
				if(time != null){
					list.add(time);
				}
				list.add(b);
				
				last = b;
			}
			super.addAll(list);
		}
		
		protected Bulletin checkOrCreateTimeItem(Bulletin current,Bulletin last){
			
			// With no previous bulletin, the comparison uses 0, so a first item with time of 120
			// or more always gets a label.
			long lastTime = last == null ? 0 : last.time;
			if(Math.abs(current.time - lastTime) >= 120){
				return new Bulletin(current.time);
			}
			return null;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types, with 1 for time labels and 0 for bulletins, ensure that getView only
			// receives a convertView of the matching kind.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			Bulletin b = mListObject.get(position);
			return b.isTime ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bulletin b = (Bulletin) getItem(position);
			if(b.isTime){
				if(convertView == null){
					TextView tv = new TextView(parent.getContext());
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tv.setGravity(Gravity.CENTER);
					convertView = tv;
				}
				// This cast holds because getItemViewType gives label rows their own recycle pool.
				TextView tv = (TextView) convertView;
				tv.setText(DateFormatUtils.formatBarsYMdHm(b.time));
			}else{
				convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(),
						R.layout.notice_bulletin_adapter);
				// The tag is expected to hold the ViewHolder attached by buildConvertView for this
				// layout.
				ViewHolder vh = (ViewHolder) convertView.getTag();
				vh.mTextViewTitle.setText(b.title);
				// Both branches set visibility because a recycled row may still carry the state of
				// a different bulletin.
				if(TextUtils.isEmpty(b.pic)){
					vh.mImageViewPic.setVisibility(View.GONE);
				}else{
					vh.mImageViewPic.setVisibility(View.VISIBLE);
					XApplication.setBitmap(vh.mImageViewPic, b.pic, 0);
				}
				if(TextUtils.isEmpty(b._abstract)){
					vh.mTextViewContent.setVisibility(View.GONE);
				}else{
					vh.mTextViewContent.setVisibility(View.VISIBLE);
					vh.mTextViewContent.setText(b._abstract);
				}
				vh.mTextViewTime.setText(DateFormatUtils.formatMd(b.time));
			}
			return convertView;
		}
		
		private static class ViewHolder{
			
			/**
			 * Each field is bound to the view whose id name is given in idString.
			 */
			@ViewInject(idString="ivPic")
			ImageView mImageViewPic;
			@ViewInject(idString="tvTitle")
			TextView mTextViewTitle;
			@ViewInject(idString="tvContent")
			TextView mTextViewContent;
			@ViewInject(idString="tvTime")
			TextView mTextViewTime;
		}
	}
}
