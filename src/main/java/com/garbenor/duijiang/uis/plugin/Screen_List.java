/*
 * Expands and collapses a panel that lists every group after the first three in a four-column
 * grid. show makes the grid visible at alpha 0. When AutoHightListView reports its height,
 * onHightChanged animates the screen layout taller, fades the grid in and hides the Screen_Detail
 * strip. hide animates back to the default height and then removes the grid. animate is set while
 * either animation runs, and onMoreClick refuses toggles until it clears.
 */
package com.garbenor.duijiang.uis.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.AutoHightListView;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.Constructor;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Screen_List implements AutoHightListView.AutoHightListViewHightChangeListener,
		com.garbenor.adapter.GridAdapterWrapper.OnGridItemClickListener
{
	private LiveService liveservice;
	private LinearLayout screen;
	public Screen_Detail detail;
	public Screen_Menu menu;
	private AutoHightListView listview;
	private MemberAdapter adatepr;
	/**
	 * Both stay 0 until the runnable posted in the constructor has run.
	 */
	private int mScreenDefaultHeight;
	private int mLayoutMenuHeight;
	/**
	 * Set while an expand or collapse animation runs; cleared when that animation reaches its end
	 * height.
	 */
	private ValueAnimator animate;
	private View mLayoutMenu;

	private static class ViewHoler
	{
		@ViewInject(idString = "tvname1")
		public TextView tvname1;
		@ViewInject(idString = "tvname2")
		public TextView tvname2;
		@ViewInject(idString = "ivLine")
		public ImageView ivLine;
	}

	private static class MemberAdapter extends SetBaseAdapter<Group>
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			convertView = buildConvertView(ViewHoler.class, convertView, parent.getContext(), R.layout.duijiang_adapter_group);
			ViewHoler holder = (ViewHoler) convertView.getTag();
			Group item = (Group) getItem(position);
			// tvname1 shows at most the first two characters of the name and tvname2 the full
			// name; ivLine marks groups with unread messages.
			String showname = item.getName().length() <= 2 ? item.getName() : item.getName().substring(0, 2);
			holder.tvname1.setText(showname);
			holder.tvname2.setText(item.getName());
			holder.ivLine.setVisibility(item.hasUnread()?View.VISIBLE:View.GONE);
			return convertView;
		}
	}

	public Screen_List(LinearLayout listview2, LiveService duijiangService)
	{
		liveservice = duijiangService;
		screen = listview2;
		listview = listview2.findViewById(com.garbenor.duijiang_core.R.id.lvgroup);
		listview.setVisibility(View.GONE);
		adatepr = new MemberAdapter();
		// Each list row holds four adapter items side by side, and taps on an item are reported to
		// onGridItemClicked.
		listview.setAdapter(new ExGridAdapterWrapper(adatepr, 4).setOnGridItemClickListener(this));
		listview.setListener(this);
		listview.maxheight = XApplication.getScreenHeight() - SystemUtils.dipToPixel(duijiangService, 222);
		mLayoutMenu = listview2.findViewById(com.garbenor.duijiang_core.R.id.layoutMenu);
		// Heights are read from a posted runnable rather than in the constructor, where the views
		// have not been measured yet.
		listview2.post(new Runnable()
		{

			@Override
			public void run()
			{
				mLayoutMenuHeight = mLayoutMenu.getMeasuredHeight();
				mScreenDefaultHeight = screen.getMeasuredHeight();
			}
		});
	}

	public void release()
	{
		liveservice = null;
		detail = null;
		menu = null;
		listview.setListener(null);
	}

	@Override
	public void onHightChanged(int newhight)
	{
		// Ignores height reports while the grid is gone, so only an expansion started by show
		// animates here.
		if (listview.getVisibility() != View.GONE)
		{
			detail.hide();
			final int targetHeight = mLayoutMenuHeight + newhight;
			final float screenDefault = mScreenDefaultHeight;
			// Example: default 150, menu 100 and grid 300 give a target of 400 and a delta of 250;
			// at height 275 the grid alpha is (275-150)/250 = 0.5.
			final float heightDelta = targetHeight - screenDefault;
			animate = ValueAnimator.ofInt((int) screenDefault, targetHeight);
			animate.setInterpolator(new DecelerateInterpolator());
			animate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					ViewGroup.LayoutParams params = screen.getLayoutParams();
					params.height = (Integer) animation.getAnimatedValue();
					screen.setLayoutParams(params);
					ViewHelper.setAlpha(listview, (params.height - screenDefault) / heightDelta);
					// Clearing animate on the last frame lets onMoreClick and isShowWithoutAnimate
					// treat the panel as settled.
					if (params.height == targetHeight)
					{
						animate = null;
					}
				}
			});
			animate.setDuration(250);
			animate.start();
		}
	}

	public boolean isShow()
	{
		return listview.getVisibility() != View.GONE;
	}

	public boolean isShowWithoutAnimate()
	{
		return listview.getVisibility() != View.GONE && animate == null;
	}

	public void show()
	{
		if (listview.getVisibility() == View.GONE)
		{
			listview.setVisibility(View.VISIBLE);
			// The grid starts transparent; onHightChanged fades it in once its height is reported.
			ViewHelper.setAlpha(listview, 0);
		}
	}

	public void hide()
	{
		if (listview.getVisibility() != View.GONE)
		{
			final float defheight = mScreenDefaultHeight;
			final int height = screen.getLayoutParams().height;
			// The delta runs from the current expanded height down to the default, so alpha falls
			// from 1 to 0 as the height shrinks.
			final float heightDelta = height - defheight;
			animate = ValueAnimator.ofInt(height, (int) defheight);
			animate.setInterpolator(new DecelerateInterpolator());
			animate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					ViewGroup.LayoutParams params = screen.getLayoutParams();
					params.height = (Integer) animation.getAnimatedValue();
					screen.setLayoutParams(params);
					ViewHelper.setAlpha(listview, (params.height - defheight) / heightDelta);
					if (params.height == (int) defheight)
					{
						// The grid is removed only after the collapse finishes, and the detail
						// strip returns only if a room has been joined.
						listview.setVisibility(View.GONE);
						if (liveservice.hasJoinEnterRoom())
							detail.show();
						animate = null;
					}
				}
			});
			animate.setDuration(250);
			animate.start();
		}
	}

	public boolean onMoreClick(boolean pressed)
	{
		// Returns false to refuse the toggle while an animation runs. pressed true expands the
		// grid and refreshes it; false collapses it.
		if (animate != null)
		{
			return false;
		}
		if (pressed == false)
		{
			hide();
		}
		else
		{
			show();
			updateUnread();
		}
		return true;
	}

	public void updateUnread()
	{
		if (listview.getVisibility() != View.GONE)
		{
			List<Group> grouplist = liveservice.getGrouplist();
			// Skips the first three groups. subList requires the list to hold at least three, and
			// it returns a view backed by the service list.
			List<Group> sublist = grouplist.subList(3, grouplist.size());
			adatepr.replaceAll(sublist);
		}
	}

	public int getUnreadNumber()
	{
		List<Group> grouplist = liveservice.getGrouplist();
		List<Group> sublist = grouplist.subList(3, grouplist.size());
		int count = 0;
		for (Group iter : sublist)
		{
			count += iter.getUnreadnumber();
		}
		return count;
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper adapter, View view, int position)
	{
		// Hands the tapped group to the menu, which must be assigned before taps arrive.
		menu.selectGroupInOut((Group) adapter.getItem(position));
	}

	private static class ExGridAdapterWrapper extends GridAdapterWrapper
	{

		public ExGridAdapterWrapper(ListAdapter adapter, int columnNum)
		{
			super(adapter, columnNum);
		}

		@Override
		protected LinearLayout.LayoutParams generateLayoutParams(int column)
		{
			// The first three cells share the row width equally, through weight 1 and zero width;
			// the fourth takes only its content width.
			switch (column)
			{
				case 0:
				case 1:
				case 2:
					return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				default:
					return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout l = null;
			if (convertView == null)
			{
				if (mGridLayoutCreator == null)
				{
					l = new LinearLayout(parent.getContext());
					l.setOrientation(LinearLayout.HORIZONTAL);
				}
				else
					l = mGridLayoutCreator.onCreateGridLayout(parent);
				// Horizontal padding uses mPadding when one was set and mHorizontalSpace
				// otherwise. Top padding is the vertical spacing, and bottom padding is kept.
				l.setPadding(mSettedPadding ? mPadding : mHorizontalSpace, mVerticalSpace,
						mSettedPadding ? mPadding : mHorizontalSpace, l.getPaddingBottom());
			}
			else
				l = (LinearLayout) convertView;
			// A row covers items from position*mColumnNum onward. With four columns, row 2 covers
			// items 8 to 11, and with 10 items its cells 2 and 3 become placeholders.
			int startPos = position * mColumnNum;
			int adapterCount = mWrappedAdapter.getCount();
			for (int i = 0; i < mColumnNum; ++i)
			{
				int pos = startPos + i;
				if (pos < adapterCount)
				{
					View childConvertView = (convertView == null) ? null : l.getChildAt(i);
					View item = mWrappedAdapter.getView(pos, childConvertView, parent);
					item.setVisibility(View.VISIBLE);
					if (childConvertView == null)
					{
						LinearLayout.LayoutParams params = generateLayoutParams(i);
						l.addView(item, i, params);
					}
					else
					{
						LinearLayout.LayoutParams params = generateLayoutParams(i);
						childConvertView.setLayoutParams(params);
					}
					item.setOnClickListener(this);
					item.setOnLongClickListener(this);
					// Records the adapter position each cell view holds, for the click and
					// long-click listeners set just above.
					mMapViewToPos.put(item, pos);
				}
				else
				{
					// pad the remaining columns of the last row with invisible placeholder cells
					View convert = (convertView == null)?null:l.getChildAt(i);
					if(convert==null){
						convert = buildConvertView(ViewHoler.class, null, parent.getContext(), R.layout.duijiang_adapter_group);
						convert.setVisibility(View.INVISIBLE);
						l.addView(convert, generateLayoutParams(i));
					}else{
						convert.setVisibility(View.INVISIBLE);
						convert.setLayoutParams(generateLayoutParams(i));
					}
					// Placeholders lose their listeners, so a recycled cell stops reporting taps
					// for an item it no longer shows.
					convert.setOnClickListener(null);
					convert.setOnLongClickListener(null);
				}
			}
			return l;
		}

		/**
		 * Inflates a cell only when none is given. It creates the private holder through its
		 * no-arg constructor, injects the views and stores the holder as the tag. If reflection
		 * fails, the trace is printed and the view is returned without a tag.
		 */
		public <T> View buildConvertView(Class<T> clazz, View convertView, Context context, int layout)
		{
			if (convertView == null)
			{
				convertView = SystemUtils.inflate(context, layout);
				try
				{
					Constructor<T> c = clazz.getDeclaredConstructor();
					c.setAccessible(true);
					T holder = c.newInstance();
					FinalActivity.initInjectedView(holder, convertView);
					convertView.setTag(holder);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
