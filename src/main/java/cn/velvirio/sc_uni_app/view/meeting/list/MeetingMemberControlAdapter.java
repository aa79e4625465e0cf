/*
 * Backs a list of meeting participants. When a host is set, the host takes row 0 and the other
 * members follow, so every row index goes through the offset in getItem. getView rebuilds each row
 * in three steps: it resets the ViewHolder to defaults, lets the member's own state (host,
 * audience, follow, call failed/left/ringing, along) hide buttons or change the icon and color,
 * and then applies the adapter-wide flags. Button clicks go to a MemberControlListener along with
 * that row's member. setHost, setItems and setAllAudience refresh the list at once, but
 * setIsMeeting, setIsWhiteBroad and setIsHost only show on the next redraw.
 */
package cn.velvirio.sc_uni_app.view.meeting.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberControlAdapter extends BaseAdapter {

	public interface MemberControlListener {
		void onClickMore(View view, MeetingMember member);

		void onClickAudience(MeetingMember member);

		void onClickLeave(MeetingMember member);
	}

	private LayoutInflater inflater;
	private Context context;
	/**
	 * A list owned by the adapter: setItems copies the entries in, so later changes to the
	 * caller's list do not appear until setItems is called again.
	 */
	private List<MeetingMember> items = new ArrayList<>();
	private MeetingMember host;
	private MemberControlListener memberControlListener;
	private boolean isMeeting = true;
	private boolean isHost = true;
	/**
	 * The two-argument constructor passes true, so the name text is white unless a caller asks
	 * otherwise.
	 */
	private boolean isBlack;
	private boolean isWhiteBroad = false;
	private boolean isAllAudience = false;

	public MeetingMemberControlAdapter(Context context, MeetingMember host) {
		this(context, host, true);
	}

	public MeetingMemberControlAdapter(Context context, MeetingMember host, boolean isBlack) {
		this.context = context;
		this.host = host;
		this.isBlack = isBlack;
		this.inflater = LayoutInflater.from(context);
	}

	public void setHost(MeetingMember host) {
		this.host = host;
		notifyDataSetChanged();
	}

	public void setAllAudience(boolean isAllAudience) {
		this.isAllAudience = isAllAudience;
		notifyDataSetChanged();
	}
	
	public void setItems(List<MeetingMember> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setMemberControlListener(MemberControlListener memberControlListener) {
		this.memberControlListener = memberControlListener;
	}

	public void setIsMeeting(boolean isMeeting) {
		this.isMeeting = isMeeting;
	}

	public void setIsWhiteBroad(boolean isWhiteBroad) {
		this.isWhiteBroad = isWhiteBroad;
	}

	public void setIsHost(boolean isHost) {
		this.isHost = isHost;
	}

	@Override
	public int getCount() {
		// The host adds one row, so with a host and 3 members the count is 4, and without a host
		// it is 3.
		return host != null ? items.size() + 1 : items.size();
	}

	@Override
	public MeetingMember getItem(int position) {
		if (position < 0 || position >= getCount())
			return null;
		if (host != null && position == 0)
			return host;
		// With a host, row 2 maps to items.get(1); without a host, row 2 maps to items.get(2).
		return host != null ? items.get(position - 1) : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_meeting_member_control, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, and the steps below only hide views or set them. Without this reset,
		// a row reused after the host would keep its buttons hidden and its host icon.
		holder.init();

		final MeetingMember item = getItem(position);
		if (item.isHost()) {
			holder.leftImageView.setImageResource(R.drawable.icon_meeting_list_host);
			holder.audienceButton.setVisibility(View.GONE);
			holder.leaveButton.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
		} else {
			// The audience toggle shows as selected for this member alone or for everyone when the
			// all-audience flag is on.
			holder.audienceButton.setSelected(item.isAudience() || isAllAudience);
		}
		holder.nameTextView.setText(item.getName());

		if(item.isFollow()) {
			holder.sendImageView.setVisibility(View.VISIBLE);
		}

		// A member whose call failed, who has left, or whose call is still ringing loses the
		// audience button, and a ringing member also loses the more button.
		if (item.isCallstFail() || item.isLeave() || item.isCallstRing()) {
			holder.audienceButton.setVisibility(View.GONE);
			if (item.isCallstRing()) {
				holder.moreButton.setVisibility(View.GONE);
			}
		}

		if (item.isAlong()) {
			holder.leftImageView.setImageResource(R.drawable.icon_meeting_list_along);
			holder.nameTextView.setTextColor(context.getResources().getColor(R.color.button_blue));
		}

		// Outside a meeting, all three control buttons are hidden, whatever the member's state.
		if (!isMeeting) {
			holder.audienceButton.setVisibility(View.GONE);
			holder.leaveButton.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
		}

		if (isWhiteBroad) {
			holder.lineView.setBackgroundResource(R.color.recent_list_line);
		}

		// Audience and leave clicks are wired only when the local user is host, and each listener
		// captures this row's member.
		if (isHost) {
			holder.audienceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (memberControlListener != null)
						memberControlListener.onClickAudience(item);
				}
			});
			holder.leaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (memberControlListener != null)
						memberControlListener.onClickLeave(item);
				}
			});
		}
		// The more button reports the clicked view itself, so the listener can anchor something to
		// it.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberControlListener != null)
					memberControlListener.onClickMore(v, item);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView leftImageView;
		TextView nameTextView;
		ImageView sendImageView;
		ImageButton audienceButton;
		ImageButton leaveButton;
		ImageButton moreButton;
		View lineView;

		public ViewHolder(View v) {
			leftImageView = v.findViewById(R.id.img_left);
			nameTextView = v.findViewById(R.id.tv_name);
			sendImageView = v.findViewById(R.id.img_send);
			audienceButton = v.findViewById(R.id.btn_audience);
			leaveButton = v.findViewById(R.id.btn_leave);
			moreButton = v.findViewById(R.id.btn_more);
			lineView = v.findViewById(R.id.line_view);
			// The base text color follows isBlack. init sets it again on every bind, so a blue
			// "along" name does not carry over to a recycled row.
			if (isBlack) {
				nameTextView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				nameTextView.setTextColor(context.getResources().getColor(R.color.black));
			}
		}

		public void init() {
			sendImageView.setVisibility(View.GONE);
			audienceButton.setVisibility(View.VISIBLE);
			leaveButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			leftImageView.setImageResource(R.drawable.icon_meeting_list_member);
			if (isBlack) {
				nameTextView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				nameTextView.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
	}

}
