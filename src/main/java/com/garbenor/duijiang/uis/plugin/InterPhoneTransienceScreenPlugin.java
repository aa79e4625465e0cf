/*
 * Shows the members of a temporary group as a four-column grid, with a collapsed and an expanded
 * state, plus a member-count panel. handleData takes an InterData, keeps its group id and fills
 * two adapters. The top grid shows at most eight cells, and its eighth cell is a more/less toggle.
 * The bottom grid holds members from index 7 on and is shown only when expanded. Clicking the
 * toggle swaps the bottom grid with the Screen_Detail panel, and room and group callbacks refresh
 * the counts, shown only once a group id has arrived.
 */
package com.garbenor.duijiang.uis.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang.uis.AutoHightListView;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.collections4.CollectionUtils;

public class InterPhoneTransienceScreenPlugin extends InterPhoneBasePlugin implements GroupChangeListener, InterPhone.InterPhonePluginDateHandler, GridAdapterWrapper.OnGridItemClickListener {
	Screen_Detail detail;
	private LinearLayout screen;
	private AutoHightListView	listviewBottom;
	private AutoHightListView	listviewTop;
	
	private MemberAdapter adatperTop;
	private MemberAdapter adatperBottom;
	/**
	 * Set by handleData; an empty or null id means no group has been created yet, and the counts
	 * then display as -1.
	 */
	private String groupid;
	
	public InterPhoneTransienceScreenPlugin(LiveService liveservice, View rootview) {
		super(liveservice, rootview);
		// rootview must be a LinearLayout that contains the detail, lvgroup and menu views, or the
		// cast and lookups fail.
		detail = new Screen_Detail(rootview.findViewById(R.id.detail), liveservice);
		screen = (LinearLayout) rootview;
		listviewBottom = screen.findViewById(R.id.lvgroup);
		listviewBottom.setVisibility(View.GONE);
		listviewTop =screen.findViewById(R.id.menu);
		listviewTop.setVisibility(View.VISIBLE);
		adatperTop = new MemberAdapterMoreWrap();
		adatperBottom = new MemberAdapter();
		listviewTop.setAdapter(new ExGridAdapterWrapper(adatperTop, 4).setOnGridItemClickListener(this));
		listviewTop.setListener(new AutoHightListView.AutoHightListViewHightChangeListener() {
			@Override
			public void onHightChanged(int ret) {
				// The bottom list height is capped so both grids plus 150 dp fit on screen; e.g. a
				// 1920 px screen, a 400 px top grid and 150 dp at 3x density (450 px) leave 1070
				// px.
				listviewBottom.maxheight = XApplication.getScreenHeight() - ret 
						- SystemUtils.dipToPixel(XApplication.getApplication(),150);
			}
		});
		listviewBottom.setAdapter(new ExGridAdapterWrapper(adatperBottom, 4));
		liveservice.addGroupLister(this);
	}
	
	/**
	 * Every row is padded to the column count with invisible placeholder cells, so a short last
	 * row keeps the same cell widths as full rows.
	 */
	private static class ExGridAdapterWrapper extends GridAdapterWrapper {
		public ExGridAdapterWrapper(ListAdapter adapter,int column) {
			super(adapter, column);
		}
		
		/**
		 * Inflates only when no view is given, then builds the holder through its no-arg
		 * constructor and injects its ViewInject fields. A failure is printed, and the view is
		 * returned without a tag.
		 */
		public <T> View buildConvertView(Class<T> holderClass, View convertView,
				Context context,int resId) {
			if(convertView==null){
				convertView = SystemUtils.inflate(context, resId);
				try {
					Constructor<T> c = holderClass.getDeclaredConstructor();
					c.setAccessible(true);
					T h = c.newInstance();
					FinalActivity.initInjectedView(h, convertView);
					convertView.setTag(h);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		@Override
		protected LinearLayout.LayoutParams generateLayoutParams(int indexInRow) {
			// Columns 0 to 2 share width by weight 1 and column 3 wraps its content, so with four
			// columns the last cell is sized by what it holds.
			if(indexInRow == 0 || indexInRow == 1 || indexInRow == 2){
				return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			}else{
				return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LinearLayout ll_row;
			
		    if(view == null){
		        if(mGridLayoutCreator == null){
		            ll_row = new LinearLayout(parent.getContext());
		            ll_row.setOrientation(LinearLayout.HORIZONTAL);
		        }else{
		            ll_row = mGridLayoutCreator.onCreateGridLayout(parent);
		        }
		        
		        ll_row.setPadding(mSettedPadding?mPadding:mHorizontalSpace, mVerticalSpace, mSettedPadding?mPadding:mHorizontalSpace, ll_row.getPaddingBottom());
		    }else{
		        ll_row = (LinearLayout)view;
		    }
		    
		    // Row p covers items p*4 to p*4+3; e.g. with 10 items, row 2 holds items 8 and 9 plus
		    // two placeholders.
		    int nFirstItem = position*mColumnNum;
		    int nCount = mWrappedAdapter.getCount();
		    for(int i=0;i<mColumnNum;i++){
		        int nItem = nFirstItem + i;
		        if(nItem < nCount){
		            // On reuse the existing child at column i is handed to the wrapped adapter; a
		            // new row inserts the returned view at index i.
		            View oldItemView = view != null?ll_row.getChildAt(i):null;
		            View itemView = mWrappedAdapter.getView(nItem, oldItemView, parent);
		            if(oldItemView == null){
		                ll_row.addView(itemView, i,generateLayoutParams(i));
		            }else{
		            	oldItemView.setLayoutParams(generateLayoutParams(i));
		            }
		            itemView.setOnClickListener(this);
		            itemView.setOnLongClickListener(this);
		            // Each live cell is mapped to its item index so the base wrapper's click
		            // handling can report the position.
		            mMapViewToPos.put(itemView, nItem);
		        }else{
		            View itemView = null;
		            if(view != null){
		                itemView = ll_row.getChildAt(i);
		            }
		            // Placeholders use the same layout as real cells, so their size matches; they
		            // stay invisible and carry no listeners.
		            if(itemView == null){
		            	itemView=buildConvertView( ViewHoler.class, null, parent.getContext(), R.layout.duijiang_adapter_transience);
		            	itemView.setVisibility(View.INVISIBLE);
		                ll_row.addView(itemView, generateLayoutParams(i));
		            }else{
		            	itemView.setVisibility(View.INVISIBLE);
		                itemView.setLayoutParams(generateLayoutParams(i));
		            }
		            itemView.setOnClickListener(null);
		            itemView.setOnLongClickListener(null);
		        }
		    }
		    return ll_row;
		}
	}
	
	private static class MemberAdapter extends SetBaseAdapter<PicUrlObject>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHoler.class, convertView, parent.getContext(), R.layout.duijiang_adapter_transience);
			ViewHoler holder = (ViewHoler) convertView.getTag();
			PicUrlObject member = (PicUrlObject) getItem(position);
			if(member != null) {
				// Names are cut to their first six characters, e.g. an eight-letter name keeps six
				// and shorter names stay whole; getName must not return null.
				int mCtLen=member.getName().length();
				String Tct=member.getName();
				if(mCtLen>6){
					Tct=Tct.substring(0, 6);
				}else{
					Tct=Tct.substring(0, mCtLen);
				}
				holder.ct.setText(Tct);
			}
			// Forced visible because a reused view may be a former placeholder, or one hidden by
			// the subclass.
			convertView.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	/**
	 * The top grid is capped at eight cells and reports one cell when empty; e.g. 12 members give
	 * 8 cells, and 0 members give a single hidden cell.
	 */
	private class MemberAdapterMoreWrap extends MemberAdapter{
		@Override
		public int getCount() {
			int size = super.getCount();
			if(size>=8){
				size = 8;
			}else if(size == 0){
				size = 1;
			}
			return size;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout rl = (RelativeLayout) super.getView(position, convertView, parent);
			ImageView ivDown = rl.findViewById(R.id.bg);
			// Cell 7 is the toggle and exists only with eight or more members. Its label is
			// cleared and a centred arrow with id bg is added once, then reused; the icon reads up
			// when expanded and more when collapsed.
			if(position==7){
				rl.setVisibility(View.VISIBLE);
				TextView tvLabel = rl.findViewById(R.id.ct);
				tvLabel.setText("");
				
				if(ivDown == null){
					ivDown = new ImageView(parent.getContext());
					RelativeLayout.LayoutParams  rp = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					rp.addRule(RelativeLayout.CENTER_IN_PARENT);
					rl.addView(ivDown,rp);
					ivDown.setId(R.id.bg);
				}
				ivDown.setVisibility(View.VISIBLE);
				boolean show = isShow();
				ivDown.setImageResource(show?R.drawable.talk_avatar_up:R.drawable.talk_avatar_more);
			}else{
				// The lone cell reported for an empty list is hidden.
				if(super.getCount() == 0){
					rl.setVisibility(View.INVISIBLE);
				}else{
					rl.setVisibility(View.VISIBLE);
				}
				// Hides an arrow left behind when a recycled toggle view is reused for an ordinary
				// member.
				if(ivDown != null){
					ivDown.setVisibility(View.GONE);
				}
			}
			return rl;
		}
	}
	
	/**
	 * Filled by FinalActivity.initInjectedView through the id name ct; it must keep a no-arg
	 * constructor for the reflective build.
	 */
	private static class ViewHoler {
		@ViewInject(idString = "ct")public TextView ct;
	}
	
	protected void setDatas(List<PicUrlObject> members) {
		adatperTop.replaceAll(members);
		// Index 7 is covered by the toggle on top, so the bottom grid starts at index 7; e.g. 10
		// members put 0 to 6 on top and 7 to 9 below. With seven or fewer members the bottom list
		// is emptied.
		if(members.size()>=8){
			adatperBottom.replaceAll(members.subList(7, members.size()));
		}else{
			adatperBottom.replaceAll(CollectionUtils.EMPTY_COLLECTION);
		}
	}

	@Override
	public void handleData(Object data) {
		if(data instanceof InterData) {
			InterData id = (InterData) data;
			groupid = id.groupid;
			if (id.data != null) {
				// A null member list is treated as empty, and a new ArrayList is passed in place
				// of id.data.
				setDatas(new ArrayList<>(id.data));
			} else {
				setDatas(new ArrayList<>());
			}
			updateNumber();
		}
	}
	
	private boolean hasCreated() {
		return !TextUtils.isEmpty(groupid);
	}
	
	private boolean isSameGroup(Group group,String id) {
		if(group == null) {
			return false;
		}
		// Requires a non-null group id; an id that does not match returns false.
		if(group.getId().equals(id)) {
			return true;
		}
		return false;
	}
	
	private void updateNumber() {
		VedioLiveDebugLog.write("InterPhoneTransienceScreenPlugin updateNumber groupid:"+groupid+" liveservice.currentgduijiangroup:"+liveservice.currentgduijiangroup);
		if(hasCreated()) {
			VedioLiveDebugLog.write("InterPhoneTransienceScreenPlugin updateNumber 1");
			// The counts come from the service, not from the member list held here.
			detail.showMember(liveservice.getGrouplivenumber(), liveservice.getGroupMembernumber());
		} else {
			VedioLiveDebugLog.write("InterPhoneTransienceScreenPlugin updateNumber 2");
			detail.showMember(-1, -1);
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper,View view, int position) {
		// Only the toggle cell reacts to clicks; member cells do nothing.
		if(position == 7){
			if(listviewBottom.getVisibility() == View.GONE){
				show();
			}else{
				hide();
			}
		}
	}

	/**
	 * Expanding hides the detail panel. notifyDataSetChanged redraws the toggle so its icon flips,
	 * since isShow reads the bottom list's visibility.
	 */
	public void show(){
		detail.hide();
		if(listviewBottom.getVisibility()==View.GONE){
			listviewBottom.setVisibility(View.VISIBLE);
			adatperTop.notifyDataSetChanged();
		}
	}
	
	public void hide(){
		detail.show();
		if(listviewBottom.getVisibility()!=View.GONE){
			listviewBottom.setVisibility(View.GONE);
			adatperTop.notifyDataSetChanged();
		}
	}
	
	public boolean isShow(){
		if(listviewBottom.getVisibility()==View.VISIBLE){
			return true;
		}
		return false;
	}
	

	@Override
	public void perparePlugin() {
		detail.hide();
	}
	/**
	 * The detail panel, hidden in perparePlugin, appears once the intercom starts.
	 */
	@Override
	public void interPhoneStarted() {
		detail.show();
		updateNumber();
	}

	@Override
	public void interPhoneClosed() {
		liveservice.removeGroupLister(this);
		super.interPhoneClosed();
		detail.release();
	}
	@Override
	public void startEnterRoom() {
		VedioLiveDebugLog.write("InterPhoneTransienceScreenPlugin startEnterRoom");
		// Counts show -1 while entering and are refreshed by updateNumber when endEnterRoom
		// arrives; this override does not call super.
		detail.showMember(-1, -1);
	}
	
	@Override
	public void endEnterRoom(boolean isOK) {
		super.endEnterRoom(isOK);
		VedioLiveDebugLog.write("InterPhoneTransienceScreenPlugin endEnterRoom");
		updateNumber();
	}
	
	@Override
	public void EnterRoomNumberChanged(int number) {
		super.EnterRoomNumberChanged(number);
		VedioLiveDebugLog.write("InterPhoneTransienceScreenPlugin EnterRoomNumberChanged");
		updateNumber();
	}
	
	@Override
	public void onGroupEdit(Group group) {
		// Counts refresh only for edits to the group this screen holds.
		if(hasCreated()) {
			if(isSameGroup(group, groupid)){
				updateNumber();
			}
		}
	}
	
	@Override
	public void EnterRoomErrorTip(String tip) {
		
	}

	@Override
	public void onGroupChange(List<Group> Groups) {
		
	}

	
	@Override
	public void onGroupNotExits(Group group) {
		
	}

	@Override
	public void onGroupFloatChange() {
		
	}

	@Override
	public void onGroupUnreadClean(Group group) {
		
	}
	
	@Override
	public void onGroupPositionChange(Group group) {
		
	}
	
	/**
	 * Payload for handleData; data may be null, and an empty groupid leaves the counts at -1.
	 */
	public static class InterData{
		public List<PicUrlObject> data;
		public String groupid;
	}
}
