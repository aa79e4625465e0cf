/*
 * Builds a row of four menu slots from the service's group list and keeps the highlighted slot in
 * step with the service's selected and joined groups. The constructor wraps the injected views
 * into four Menu_item bundles, listens for clicks on each slot's short-name text and registers for
 * group events, which release must later undo. The first three groups fill item2, item1 and item3
 * in that order. With four or more groups, item4 becomes a "more" slot whose click toggles the
 * external Screen_List through the public list field, so list must be set before any click or
 * unread refresh reaches item4. Each slot's menu_tv1 tag holds its Group, and each lv tag holds
 * its running size animator.
 */
package com.garbenor.duijiang.uis.plugin;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.SystemUtils;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang_core.R;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Screen_Menu implements View.OnClickListener,GroupChangeListener{

	private View view;
	protected LiveService liveservice;
	@ViewInject(idString="rl1")
	protected RelativeLayout rl1;
	@ViewInject(idString="rl2")
	protected RelativeLayout rl2;
	@ViewInject(idString="rl3")
	protected RelativeLayout rl3;
	@ViewInject(idString="rl4")
	protected RelativeLayout rl4;
	@ViewInject(idString="panding0") protected View panding0;
	@ViewInject(idString="panding1") protected View panding1;
	@ViewInject(idString="panding2") protected View panding2;
	@ViewInject(idString="panding3") protected View panding3;
	@ViewInject(idString="panding4") protected View panding4;
	
	
	 private Menu_item item1;	private Menu_item item2;
	 private Menu_item item3;	private Menu_item item4;
	public Screen_List list;
	@ViewInject(idString="menu1")
	protected LinearLayout menu1;	
	@ViewInject(idString="menu1_iv")
	protected ImageView menu1_iv;	
	@ViewInject(idString="menu1_tv1")
	protected TextView menu1_tv1;
	@ViewInject(idString="menu1_tv2")
	protected TextView menu1_tv2;
	
	@ViewInject(idString="menu2")
	protected LinearLayout menu2;	
	@ViewInject(idString="menu2_iv")
	protected ImageView menu2_iv;	
	@ViewInject(idString="menu2_tv1")
	protected TextView menu2_tv1;
	@ViewInject(idString="menu2_tv2")
	protected TextView menu2_tv2;
	
	@ViewInject(idString="menu3")
	protected LinearLayout menu3;	
	@ViewInject(idString="menu3_iv")
	protected ImageView menu3_iv;	
	@ViewInject(idString="menu3_tv1")
	protected TextView menu3_tv1;
	@ViewInject(idString="menu3_tv2")
	protected TextView menu3_tv2;
	
	@ViewInject(idString="menu4")
	protected LinearLayout menu4;	
	@ViewInject(idString="menu4_img")
	protected ImageView menu4_img;
	@ViewInject(idString="menu4_tv1")
	protected TextView menu4_tv1;
	@ViewInject(idString="menu4_iv")
	protected ImageView menu4_iv;
	
	
	@ViewInject(idString="menu4_tv2")
	protected TextView menu4_tv2;
	
	/**
	 * Max_Size is static and every constructor rewrites it, so the static Menu_item can read it;
	 * both sizes are dp and are converted per context. Selected slots grow to Max_Size and the
	 * others shrink to Min_Size.
	 */
	private static int Max_Size=60;
	private static int Min_Size=47;//dp
	
	public Screen_Menu(View view,LiveService liveservice) {
		super();
		
		// A model string match picks 60dp for that one device and 68dp for every other device.
		if("DATANG T92".equals(Build.MODEL)){
			Max_Size=60;
		}else{
			Max_Size=68;
		}
		this.liveservice = liveservice;
		this.view = view;
		// Injection must come before the Menu_item wiring below, because that wiring copies the
		// injected fields; initView is a hook for subclasses and is empty here.
		FinalActivity.initInjectedView(this,view);
		initView(view);
		 item1 =new Menu_item();
		item1.menu=menu1;
		item1.lv=rl1;
		item1.menu_tv1=menu1_tv1;
		item1.menu_tv2=menu1_tv2;
		item1.menu_unread=menu1_iv;
		// item2 gets no padding view, so Menu_item.show and hide skip the padding step for it.
		item1.panding=panding1;
		
		item2 =new Menu_item();
		item2.menu=menu2;
		item2.lv=rl2;
		item2.menu_tv1=menu2_tv1;
		item2.menu_tv2=menu2_tv2;
		item2.menu_unread=menu2_iv;
		
		item3 =new Menu_item();
		item3.menu=menu3;
		item3.lv=rl3;
		item3.menu_tv1=menu3_tv1;
		item3.menu_tv2=menu3_tv2;
		item3.menu_unread=menu3_iv;
		item3.panding=panding2;
		
		item4 =new Menu_item();
		item4.menu=menu4;
		item4.lv=rl4;
		item4.menu_tv1=menu4_tv1;
		item4.menu_img=menu4_img;
		item4.menu_tv2=menu4_tv2;
		item4.menu_unread=menu4_iv;
		item4.panding=panding3;
		
		item4.menu_tv1.setOnClickListener(this);
		item3.menu_tv1.setOnClickListener(this);
		item2.menu_tv1.setOnClickListener(this);
		item1.menu_tv1.setOnClickListener(this);
		
		this.liveservice.addGroupLister(this);
	}
	protected void initView(View view){
		
	}
	/**
	 * Undoes the constructor's registration. After this both liveservice and list are null, so the
	 * instance must not receive clicks or refresh calls.
	 */
	public void release(){
		liveservice.removeGroupLister(this);
		liveservice=null;
		list=null;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the user is speaking, while the service context is starting, or
		// after logout.
		if(liveservice.isOwnSpeack){
			return;
		}
		if(liveservice.isStartingContext()||liveservice.isLogout()){
			return;
		}
		// The tag is the Group set by Menu_item.show or updateMore. Only the placeholder from
		// getFour has an empty id, so a click on it toggles the more list, and a click on a real
		// group selects that group.
		Group group =(Group)v.getTag();
		if(TextUtils.isEmpty(group.getId())){
			clickMore();
		}else{
			selectGroup(group);
		}
	}
	/**
	 * Persists the choice, asks the service to switch, collapses an open more list and refreshes
	 * the unread dots. The highlight is not changed here; showCurrentSelectGroup does that.
	 */
	public void selectGroup(Group group){
		group.saveToDB();
		liveservice.changeGroup(group);
		hidemore();
		updateUnread();
	}
	/**
	 * Handles a group chosen outside this menu, and is ignored while isIng is true. A group that
	 * is not in the service list only collapses the more list and refreshes the dots. Otherwise
	 * the group is saved and the service swaps it into the current selection's position.
	 */
	public void  selectGroupInOut(Group group){
		if(liveservice.isIng()){
			return;
		}
		
		int position =liveservice.getGrouplist().indexOf(group);
		if(position==-1){
			hidemore();
			updateUnread();
			return;
		}
		group.saveToDB();
		liveservice.swicthPositionWithCurrentSelect(position);
	}
	/**
	 * The more icon's selected state doubles as the "list open" flag, so this closes the list only
	 * when it is open.
	 */
	public void hidemore(){
		if(item4.menu_img.isSelected()){
			clickMore();
		}
	} 
	public void  clickMore(){
		// Requests the opposite of the current state. The icon flips between the up and more
		// drawables only when Screen_List returns true, so a refused toggle leaves the icon and
		// the list in step.
		boolean up =list.onMoreClick(!item4.menu_img.isSelected());
		if(up) {
			item4.menu_img.setSelected(!item4.menu_img.isSelected());
			item4.menu_img.setImageResource(item4.menu_img.isSelected()?R.drawable.talk_avatar_up :R.drawable.talk_avatar_more);
		}
	}
	
	
	@Override
	public void onGroupChange(List<Group> grouplist) {
		VedioLiveDebugLog.write("Screen_Menu onGroupChange 1");
		// The change is skipped while the menu is hidden; show() rebuilds from the current list
		// when the menu next becomes visible.
		if(view.getVisibility()==View.VISIBLE){
			VedioLiveDebugLog.write("Screen_Menu onGroupChange 2");
			init(getAllGroup());
			showCurrentSelectGroup();
			hidemore();
		}
	
	}
	@Override
	public void onGroupEdit(Group group) {
		
	}


	@Override
	public void onGroupUnreadClean(Group group) {
	}
	@Override
	public void onGroupNotExits(Group group) {
	}
	@Override
	public void onGroupFloatChange() {
	}
	@Override
	public void onGroupPositionChange(Group group) {
		// Each update indexes the service list directly, so the list must hold at least three
		// groups when this runs.
		updateFirst();
		updateSecond();
		updateThreed();
		hidemore();
		updateUnread();
	}
	protected void startEnterRoom(){
		// show builds the slot tags if the menu was gone, and the highlight lookup needs those
		// tags.
		show();
		showCurrentSelectGroup();
	}



	/**
	 * Highlights the slot that holds the service's selected group and tracks it in last so the
	 * previous slot can be shrunk. Example: last is item2 and item1 now holds the selection. Then
	 * item1 grows, gets the joined style if the selection is also currentgduijiangroup, and item2
	 * shrinks.
	 */
	public void showCurrentSelectGroup(){
		Group group =liveservice.currentselectduijiangroup;
		VedioLiveDebugLog.write("Screen_Menu showCurrentSelectGroup :"+(group==null?"null":group.getName()));
		VedioLiveDebugLog.write("showCurrentSelectGroup "+group);
		Menu_item now=getCurrntView(group);
		if(now!=null){
			if(!now.equals(getLastView())){
				VedioLiveDebugLog.write("Screen_Menu showCurrentSelectGroup 1");
				now.setSelected();
				if(group.equals(liveservice.currentgduijiangroup)){
					VedioLiveDebugLog.write("Screen_Menu showCurrentSelectGroup 2");
					now.setJoin();
				}
				if(last!=null){
					last.setUnSelected();
				}
				last=now;
			}else{
				 // When the selection is still in the same slot, only its style is refreshed. A
				 // joined group gets the joined style; otherwise setSelected resets the joined
				 // look and skips the animation if the slot is already full size.
				 VedioLiveDebugLog.write("Screen_Menu showCurrentSelectGroup 3");
				 if(group.equals(liveservice.currentgduijiangroup)){
					now.setJoin();
					VedioLiveDebugLog.write("Screen_Menu showCurrentSelectGroup 4");
				 }else{
					 now.setSelected();
				 }
			}
		}else{
			// No slot shows the selection, either because the group is null or because it is
			// reached only through the more list, so all slots shrink. last is kept, and if that
			// slot is later found again the branch above re-selects and regrows it.
			VedioLiveDebugLog.write("Screen_Menu showCurrentSelectGroup 5");
			item4.setUnSelected();
			item3.setUnSelected();
			item2.setUnSelected();
			item1.setUnSelected();
			
		}
	}
	protected Menu_item last;
	/**
	 * Matches the group against the tags of the first three slots only. item4 holds the
	 * placeholder and is never returned, and hidden slots have null tags, so they never match.
	 */
	protected Menu_item getCurrntView(Group group){
		if(group==null)return null;
		VedioLiveDebugLog.write("getCurrntView 1"+menu1_tv1.getTag());
		if(group.equals(menu1_tv1.getTag())){
			return item1;
		}
		VedioLiveDebugLog.write("getCurrntView 2"+menu2_tv1.getTag());
		if(group.equals(menu2_tv1.getTag())){
			return item2;
		}
		VedioLiveDebugLog.write("getCurrntView 3"+menu3_tv1.getTag());
		if(group.equals(menu3_tv1.getTag())){
			return item3;
		}
		VedioLiveDebugLog.write("getCurrntView 4");
		return null;
	}
	protected Menu_item getLastView(){
		return last;
	}


	/**
	 * Sets both outer paddings visible and hides every slot, which clears the tags, then fills one
	 * slot per group up to three. With four or more groups, item4 becomes the more slot and the
	 * outer paddings are removed. With no groups, every slot stays hidden.
	 */
	private void init(List<Group> grouplist) {
		panding0.setVisibility(View.VISIBLE);
		panding4.setVisibility(View.VISIBLE);
		item4.hide();
		item3.hide();
		item2.hide();
		item1.hide();
		if(grouplist.size()>=4){
			VedioLiveDebugLog.write("init 1");
			updateFirst();
			updateSecond();
			updateThreed();
			updateMore();
			panding0.setVisibility(View.GONE);
			panding4.setVisibility(View.GONE);
		}else if(grouplist.size()==3){
			VedioLiveDebugLog.write("init 2");
			updateFirst();
			updateSecond();
			updateThreed();
		}else if(grouplist.size()==2){
			updateFirst();
			updateSecond();
		}else if(grouplist.size()==1){
			updateFirst();
		}
		updateUnread();
	} 
	/**
	 * Only tagged slots are touched, and INVISIBLE rather than GONE keeps the dot's space. The
	 * more slot's dot comes from list.getUnreadNumber(), not from its placeholder group.
	 */
	public void updateUnread(){
		Group g1=(Group)item1.menu_tv1.getTag();
		if(g1!=null){
			item1.menu_unread.setVisibility(g1.hasUnread()?View.VISIBLE:View.INVISIBLE);
		}
		Group g2=(Group)item2.menu_tv1.getTag();
		if(g2!=null){
			item2.menu_unread.setVisibility(g2.hasUnread()?View.VISIBLE:View.INVISIBLE);
		}
		Group g3=(Group)item3.menu_tv1.getTag();
		if(g3!=null){
			item3.menu_unread.setVisibility(g3.hasUnread()?View.VISIBLE:View.INVISIBLE);
		}
		Group g4=(Group)item4.menu_tv1.getTag();
		if(g4!=null){
			item4.menu_unread.setVisibility(list.getUnreadNumber()>0?View.VISIBLE:View.INVISIBLE);}
	}
	protected List<Group> getAllGroup(){
		return liveservice.getGrouplist();
	}
	/**
	 * Rebuilds only when the menu moves from GONE to visible; a menu that is already VISIBLE or
	 * INVISIBLE is left as it is.
	 */
	public void show(){
		if(view.getVisibility()==View.GONE){
			view.setVisibility(View.VISIBLE);
			init(getAllGroup());
		}
	}
	public void hide(){
		// Collapses the more list as well, so it is not left open behind a hidden menu.
		view.setVisibility(View.GONE);
		hidemore();
	}
	
	
	public boolean isShow(){
		return view.getVisibility()==View.VISIBLE;
	}
	
	public void updateFirst(){
		item2.show(getFirst());
		VedioLiveDebugLog.write("Screen_Menu item2 :"+getFirst().getName());
	}
	public void updateSecond(){
		item1.show(getSecond());
		VedioLiveDebugLog.write("Screen_Menu item1 :"+getSecond().getName());
	}
	public void updateThreed(){
		item3.show(getThreed());
		VedioLiveDebugLog.write("Screen_Menu item3 :"+getThreed().getName());
	}
	/**
	 * Fills item4 by hand rather than through show(), leaving menu_tv1 without text and showing
	 * the arrow image instead. The arrow matches the current open state, so a rebuild keeps the up
	 * arrow of an open list.
	 */
	public void updateMore(){
		Group group=getFour();
		item4.menu.setVisibility(View.VISIBLE);
		item4.panding.setVisibility(View.VISIBLE);
		item4.menu_tv1.setTag(group);
		item4.menu_tv2.setText(group.getName());
		item4.menu_img.setVisibility(View.VISIBLE);
		item4.menu_img.setImageResource(item4.menu_img.isSelected()?R.drawable.talk_avatar_up :R.drawable.talk_avatar_more);
	} 
	
	private Group getFirst(){
		List<Group> list=getAllGroup();
		return list.get(0);
	}
	private Group getSecond(){
		List<Group> list=getAllGroup();
		return list.get(1);
	}
	private Group getThreed(){
		List<Group> list=getAllGroup();
		return list.get(2);
	}
	// Placeholder group with an empty id; a click on it toggles the "more" list
	private Group getFour(){
		return new Group("",XApplication.getApplication().getString(R.string.more));
	}
	
	
	
	
	/**
	 * Holds the views of one slot. lv is the square whose width and height animate, menu_tv1
	 * carries the Group tag, menu_unread is the unread dot and panding is optional spacing.
	 */
	public static class Menu_item{
		LinearLayout menu;
		TextView menu_tv2;
		RelativeLayout lv;
		ImageView menu_img;
		TextView menu_tv1;
		ImageView menu_unread;
		View panding;
		protected Menu_item(){
		}
		/**
		 * Clearing the tag marks the slot as empty for getCurrntView, updateUnread and onClick.
		 */
		public void hide() {
			menu.setVisibility(View.GONE);
			if(panding!=null)panding.setVisibility(View.GONE);
			menu_tv1.setTag(null);
		}
		public void show(Group group){
			menu.setVisibility(View.VISIBLE);
			if(panding!=null)panding.setVisibility(View.VISIBLE);
			menu_tv1.setTag(group);
			menu_tv1.setText(SystemUtils.getShortName(group));
			menu_tv2.setText(group.getName());
		}
		/**
		 * The joined style uses white text on the joined background and moves the unread dot 4dp
		 * in from the top and right edges; setUnJoin resets all of this.
		 */
		public void setJoin(){
			menu_tv2.setTextColor(menu_tv2.getResources().getColor(R.color.text_main));
			menu_tv1.setTextColor(Color.WHITE);
			menu_tv1.setBackgroundResource(R.drawable.talk_avatar_p);
			
			int dp4=com.garbenor.utils.SystemUtils.dipToPixel(menu_unread.getContext(), 4);
			ViewGroup.MarginLayoutParams lp= (ViewGroup.MarginLayoutParams) menu_unread.getLayoutParams();
			lp.topMargin=dp4;
			lp.rightMargin=dp4;
			menu_unread.setLayoutParams(lp);
		}
		public void setUnJoin(){
			 menu_tv2.setTextColor(0xff5a5a5a);
			menu_tv1.setBackgroundResource(R.drawable.talk_avatar);
			ViewGroup.MarginLayoutParams lp= (ViewGroup.MarginLayoutParams) menu_unread.getLayoutParams();
			lp.topMargin=0;
			lp.rightMargin=0;
			menu_unread.setLayoutParams(lp);
		}
		/**
		 * Grows lv to Max_Size dp. Any animator stored in lv's tag is cancelled first, so two
		 * animations never fight over the size. If the width is already within 1px of the target,
		 * the method returns after restyling and does not animate.
		 */
		public void setSelected (){
			setUnJoin();
			menu_tv1.setTextColor(Color.WHITE);
			ValueAnimator va=(ValueAnimator) lv.getTag();
			if(va!=null){
				va.cancel();
			}
			ViewGroup.LayoutParams lp=lv.getLayoutParams();
			final int size_68 =com.garbenor.utils.SystemUtils.dipToPixel(lv.getContext(), Max_Size);
			final int diff=size_68-lp.width;
			if(Math.abs(diff)<1)return;
			
			
			ViewGroup.MarginLayoutParams lpt= (ViewGroup.MarginLayoutParams) menu_tv1.getLayoutParams();
			lpt.bottomMargin=0;
			lpt.topMargin=0;
			lpt.leftMargin=0;
			lpt.rightMargin=0;
			menu_tv1.setLayoutParams(lpt);
			
			VedioLiveDebugLog.write("Screen_Menu setSelected");
			// Animates width and height together over 200 ms, setting the text size to 16 + 6 ×
			// width/target, which reaches 22 at full size. Example at density 2 with Max_Size 68
			// and Min_Size 47: the target is 136px, and starting from 94px the first frame gives
			// about 20.1 and the last gives 22. The tag is cleared when the target is reached.
			ValueAnimator aa=ValueAnimator.ofInt(lp.width,size_68);
			aa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					   ViewGroup.LayoutParams lp_value=lv.getLayoutParams();
					   int value =(Integer)valueAnimator.getAnimatedValue();
					   lp_value.width=value;lp_value.height=value;
					   float f=(float)lp_value.width /size_68;
						menu_tv1.setTextSize(f*6+16);
						lv.setLayoutParams(lp_value);
						if(lp_value.width==size_68){
							lv.setTag(null);
						}
				}
			});
			
			aa.setDuration(200);aa.start();
			lv.setTag(aa);
		}
		/**
		 * Shrinks lv to Min_Size dp in the same way as setSelected, and puts 2dp margins around
		 * menu_tv1.
		 */
		public void setUnSelected () {
			setUnJoin();
			menu_tv1.setTextColor(0xffcdcdcd);
			ValueAnimator va=(ValueAnimator) lv.getTag();
			if(va!=null){
				va.cancel();
			}
			ViewGroup.LayoutParams lp=lv.getLayoutParams();
			final int size_45 =com.garbenor.utils.SystemUtils.dipToPixel(lv.getContext(), Min_Size);
			final int size_68 =lp.width;
			// diff is the remaining shrink distance. Below 1px nothing animates, which also keeps
			// the division in the listener from dividing by zero.
			final int diff=size_68-size_45;
			VedioLiveDebugLog.write("Screen_Menu setUnSelected 1");
			if(Math.abs(diff)<1)return;
				int dp =com.garbenor.utils.SystemUtils.dipToPixel(menu_tv1.getContext(),2);
				ViewGroup.MarginLayoutParams lpt= (ViewGroup.MarginLayoutParams) menu_tv1.getLayoutParams();
				lpt.bottomMargin=dp;
				lpt.topMargin=dp;
				lpt.leftMargin=dp;
				lpt.rightMargin=dp;
				menu_tv1.setLayoutParams(lpt);
		    VedioLiveDebugLog.write("Screen_Menu setUnSelected 2");
			ValueAnimator aa=ValueAnimator.ofInt(lp.width,size_45);
			aa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					   ViewGroup.LayoutParams lp_value=lv.getLayoutParams();
					   lp_value.width=(Integer)valueAnimator.getAnimatedValue();lp_value.height=lp_value.width;
					   
					   // f runs from 1 down to 0 as the width falls, so the text size goes from 22
					   // to 16. Example at density 2: shrinking from 136px to 94px gives a diff of
					   // 42, and at 115px f is 0.5 and the size is 19.
					   float f=(float)(lp_value.width-size_45) /diff;
						menu_tv1.setTextSize(f*6+16);
						lv.setLayoutParams(lp_value);
						if(lp_value.width==size_45){
							lv.setTag(null);
						}
				}
			});
			
			aa.setDuration(200);aa.start();
			lv.setTag(aa);
		}
		
		
	}

}
