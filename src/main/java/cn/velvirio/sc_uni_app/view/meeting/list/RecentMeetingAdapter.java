/*
 * Shows past meetings, each with a direction icon, a title with the host and head count, the
 * member names and the start time, plus a multi-select edit mode for deleting them. The adapter
 * holds the caller's list directly, so changes go both ways. Deletion takes two calls in order:
 * getDelList gathers the checked items into delList, and removeChecked then drops them from items
 * and empties delList. If removeChecked runs first, it only shows a toast. insertItem does not
 * refresh the view, so the caller must call notifyDataSetChanged afterwards.
 */
package cn.velvirio.sc_uni_app.view.meeting.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingItem;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentMeetingAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<MeetingItem> items;
	protected List<MeetingItem> delList = new ArrayList<>();
	
	private boolean isEdit = false;
	
	public RecentMeetingAdapter(Context context, List<MeetingItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Not copied: the caller's list is kept, and only null is replaced with a new empty list.
		this.items = items;
		if (this.items == null)
			this.items = new ArrayList<>();
	}
	
	public void insertItem(int index, MeetingItem item) {
		if (item == null)
			return;
		// Any index outside 0..size-1 appends. This covers the -1 sent by the one-argument
		// overload and also an index equal to size.
		if (index >= 0 && index < items.size()) {
			items.add(index, item);
		} else {
			items.add(item);
		}
	}
	
	public void insertItem(MeetingItem item) {
		insertItem(-1, item);
	}
	
	public void removeItem(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
			notifyDataSetChanged();
		}
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MeetingItem getItem(int position) {
		if (position < 0 || position >= items.size())
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recent_meeting, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupView(position, holder, getItem(position));
		return convertView;
	}

	private void setupView(final int position, final ViewHolder holder, MeetingItem item) {
		// Outgoing and Incoming each get their own icon, and every other status gets the cancelled
		// icon.
		if (item.status == SipCallStatusType.Outgoing)
			holder.statusImageView.setImageResource(R.drawable.icon_meeting_out);
		else if (item.status == SipCallStatusType.Incoming)
			holder.statusImageView.setImageResource(R.drawable.icon_meeting_in);
		else
			holder.statusImageView.setImageResource(R.drawable.icon_meeting_in_cancel);
		if (SipCallMediaType.isVideoType(item.type))
			holder.typeImageView.setImageResource(R.drawable.icon_list_shipin);
		else
			holder.typeImageView.setImageDrawable(holder.defaultTypeDrawable);
		String hostName = item.host != null && item.host.getName() != null ? item.host.getName() : "";
		// The head count is the members plus the host, so 2 members give 3.
		holder.hostTextView.setText(context.getString(R.string.recent_meet_title, hostName, item.members.size() + 1));
		StringBuilder sb = new StringBuilder();
		// Names are joined with "、" and the host comes last, for example "A、B、Host". With no
		// members, only the host name is shown.
		for (MeetingMember member : item.members) {
			sb.append(member.getName()).append("、");
		}
		sb.append(hostName);
		holder.memberTextView.setText(sb.toString());
		holder.timeTextView.setText(DateUtils.convertTimeString(item.start));

		//多选
		holder.cbIsChecked.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// drop the listener of a recycled row so it does not touch another item
		holder.cbIsChecked.setOnCheckedChangeListener(null);
		// The checked state is set while no listener is attached, so binding never writes a check
		// state into an item.
		holder.cbIsChecked.setChecked(item.isChecked());

		if (isEdit) {
			// The listener writes the box state back into the item at this position. That keeps
			// selections when rows are recycled, and it is what getDelList reads.
			holder.cbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean b = holder.cbIsChecked.isChecked();
					getItem(position).setChecked(b);
				}
			});
		}
	}

	public void removeChecked() {

		// delList only fills through getDelList, so an empty list here means nothing was
		// collected.
		if(delList.size() == 0){
			ToastUtil.showToast(context,"未选择要删除的会议");
			return;
		}
		// Removes from the shared list as well, matching entries by equals.
		items.removeAll(delList);
		delList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Also empties the list the caller passed in, because it is the same object.
	 */
	public void clear(){
		delList.clear();
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends every checked item to delList and returns that same list object, not a copy.
	 */
	public List<MeetingItem> getDelList() {
		for (MeetingItem item : items){
			if(item.isChecked()) {
				delList.add(item);
			}
		}
		return delList;
	}

	public List<MeetingItem> getList() {
		return items;
	}

	public void choseAll(boolean isChecked) {

		// An empty list returns early, without a refresh.
		if(items.size() == 0) return;

		for (MeetingItem item : items){
			item.setChecked(isChecked);
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView statusImageView;
		TextView hostTextView;
		TextView memberTextView;
		TextView timeTextView;
		ImageView typeImageView;
		Drawable defaultTypeDrawable;
		CheckBox cbIsChecked;

		public ViewHolder(View view) {
			cbIsChecked = view.findViewById(R.id.cb_recent);
			statusImageView = view.findViewById(R.id.iv_status);
			hostTextView = view.findViewById(R.id.tv_host);
			memberTextView = view.findViewById(R.id.tv_member);
			timeTextView = view.findViewById(R.id.tv_time);
			typeImageView = view.findViewById(R.id.type_img);
			defaultTypeDrawable = typeImageView.getDrawable();
		}
	}

}
