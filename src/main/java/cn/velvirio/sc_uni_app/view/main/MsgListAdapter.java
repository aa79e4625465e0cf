/*
 * Shows the conversation list as rows and keeps it sorted on every load or insert. The static
 * comparator puts rows with a priority ahead of rows without one, then orders by newest time, with
 * rows that have no time last. Both the constructor and setMsgItems replace a null list with an
 * empty one, so the other methods can use items without a null check. setupView fills a recycled
 * row from one MsgItem and stores the item as the row's tag.
 */
package cn.velvirio.sc_uni_app.view.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.UIUtils;
import cn.velvirio.sc_uni_app.view.msg.MentionManager;
import cn.velvirio.sc_uni_app.vo.MsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import velvirio.cn.message.model.SendState;

/**
 * 消息列表 Adapter
 */
public class MsgListAdapter extends BaseAdapter {
	private static Comparator<MsgItem> msgItemComparator = new Comparator<MsgItem>() {

		// Returns a negative value when lhs should come first. Two different nonzero priorities
		// count as equal here and fall through to the time comparison.
		@Override
		public int compare(MsgItem lhs, MsgItem rhs) {
			// 有优先级的放在无优先级的前面, 其余情况交给后面的时间逻辑处理
			if (lhs.priority != rhs.priority
					&& (lhs.priority == 0 || rhs.priority == 0)) {
				// With lhs 0 and rhs 3 this returns 3, so rhs sorts ahead of lhs.
				return rhs.priority - lhs.priority;
			}
			// 按时间倒序
			if (lhs.time != null && rhs.time != null) {
				// The long difference is reduced to its sign rather than cast to int, because a
				// cast could overflow for times far apart.
				long t = rhs.time.getTime() - lhs.time.getTime();
				return t > 0 ? 1 : (t < 0 ? -1 : 0);
			}
			if (lhs.time != null || rhs.time != null) {
				// Only one of the two times is set here, and the item with no time sorts after the
				// one that has a time.
				return lhs.time == null ? 1 : -1;
			}
			return 0;
		}
	};

	/**
	 * 列表项
	 */
	private List<MsgItem> items;

	private Context context;

	/**
	 * Keeps the caller's list object and sorts it in place, so the caller's list is reordered too.
	 */
	public MsgListAdapter(Context context, List<MsgItem> items) {
		this.context = context;
		this.items = items;
		if (items == null) {
			this.items = new ArrayList<MsgItem>();
		}
		sortItems();
	}

	/**
	 * The position only decides where the item goes before the sort. The list is re-sorted right
	 * after, and Collections.sort is stable, so the position matters only among items that compare
	 * equal.
	 */
	public void insertItem(int position, MsgItem item) {
		if (item == null || items == null) {
			return;
		}
		if (position >= 0 && position < items.size()) {
			items.add(position, item);
		} else {
			items.add(item);
		}
		sortItems();
		notifyDataSetInvalidated();
	}

	public void setMsgItems(List<MsgItem> items) {
		this.items = items;
		if (items == null) {
			this.items = new ArrayList<MsgItem>();
		}
		sortItems();
		notifyDataSetChanged();
	}

	private void sortItems() {
		Collections.sort(items, msgItemComparator);
	}

	/**
	 * Returns the adapter's own list, in sorted order, not a copy.
	 */
	public List<MsgItem> getMsgItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		}
		if (position < 0) {
			return null;
		}
		if (position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * The row's position serves as its id, so ids change whenever the order changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns null for any position outside 0 to size-1.
		MsgItem departmentItem = (MsgItem) getItem(position);
		if (departmentItem == null) {
			return null;
		}
		if (convertView == null) {
			convertView = UIUtils.loadView(context, parent,
					R.layout.item_message_list);
		}
		setupView(convertView, departmentItem);
		return convertView;
	}

	/**
	 * Reads each child view from the row by id on every call, then sets name, time or send state,
	 * priority styling, unread badge, avatar and detail text.
	 */
	protected void setupView(View view, MsgItem item) {
		if (view == null || item == null) {
			return;
		}
		TextView nameTextView = view.findViewById(R.id.name);
		TextView detailTextView = view.findViewById(R.id.detail);
		TextView timeTextView = view.findViewById(R.id.talk_time);
		TextView unreadTextView = view.findViewById(R.id.new_pin);
		TextView userIcon = view.findViewById(R.id.user);
		ImageView groupIcon = view.findViewById(R.id.iv_user);
		ImageView undisturbIcon = (ImageView) view
				.findViewById(R.id.iv_do_not_disturb);
		View maskView = view.findViewById(R.id.v_new);
		// 优先级置顶
		ImageView priorityView = view.findViewById(R.id.iv_top);

		nameTextView.setText(item.name);
		detailTextView.setText(item.details);

		// Only a sent message shows its time. The other listed states show a status string
		// instead, and any other state leaves the time text as it was.
		if (item.sendState == SendState.STATE_SEND_SUCCESS) {
			timeTextView.setText(DateUtils.convertTimeString(item.time));
		} else if (item.sendState == SendState.STATE_SENDING) {
			timeTextView.setText(R.string.message_list_state_sending);
		} else if (item.sendState == SendState.STATE_SEND_FAILED) {
			timeTextView.setText(R.string.message_list_state_send_failed);
		} else if (item.sendState == SendState.STATE_CANCEL_SEND) {
			timeTextView.setText(R.string.message_list_state_cancel_send);
		}

		// 优先级置顶的背景色特殊处理, 另外需要在最上面有个标志显示
		if (item.priority == 0) {
			view.setBackgroundResource(R.drawable.list_item_bg_sc);
			priorityView.setVisibility(View.GONE);
		} else {
			view.setBackgroundResource(R.drawable.list_item_bg_priority);
			priorityView.setVisibility(View.VISIBLE);
		}

		// 处理消息未读状态
		// 如果是免打扰消息并且未读消息数大于 0, 显示一个小点标示
		if (item.doNotDisturb) {
			unreadTextView.setVisibility(View.GONE);

			undisturbIcon.setVisibility(View.VISIBLE);
			// A muted conversation with unread messages shows only a dot, never the count.
			maskView.setVisibility(item.unreadCount > 0 ? View.VISIBLE
					: View.GONE);
		} else {
			undisturbIcon.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
			// 非免打扰消息显示数字
			// 大于 0, 填入未读数
			if (item.unreadCount > 0) {
				unreadTextView.setVisibility(View.VISIBLE);
				// A count of 150 shows "99+" at text size 10. A count of 7 shows "7" at text size
				// 15.
				if (item.unreadCount > 99) {
					unreadTextView.setText("99+");
					unreadTextView.setTextSize(10);
				} else {
					unreadTextView.setText(String.valueOf(item.unreadCount));
					unreadTextView.setTextSize(15);
				}
			} else {
				unreadTextView.setVisibility(View.GONE);
				// A zero or negative count is written back to the item as 0.
				item.unreadCount = 0;
			}
		}

		// 处理是单聊还是群聊标志显示
		if (item.isGroup) {
			userIcon.setVisibility(View.GONE);
			groupIcon.setVisibility(View.VISIBLE);
			if (item.isDispGroup) {
				groupIcon.setBackgroundResource(R.drawable.icon_contact_local_bg);
				groupIcon.setImageResource(R.drawable.icon_org_member);
			} else {
				groupIcon.setBackgroundResource(R.drawable.icon_group_bg);
				groupIcon.setImageResource(R.drawable.icon_contact_group_shortcuts);
			}
		} else {
			userIcon.setVisibility(View.VISIBLE);
			groupIcon.setVisibility(View.GONE);
			if (TextUtils.isEmpty(item.name)) {
				userIcon.setText("");
			} else if (item.name.length() > 2) {
				// The avatar shows the last two characters of the name, so "abcd" shows "cd".
				// Names of one or two characters are shown whole.
				userIcon.setText(item.name.substring(item.name.length() - 2,
						item.name.length()));
			} else {
				userIcon.setText(item.name);
			}
		}

		// This is the final choice of detail text, and it replaces the text set earlier. Mentioned
		// items get the prefix from MentionManager.
		if (item.isMentioned) {
			detailTextView.setText(MentionManager.addMentionHead(item.details));
		} else {
			detailTextView.setText(item.details);
		}
		view.setTag(item);
	}

};
