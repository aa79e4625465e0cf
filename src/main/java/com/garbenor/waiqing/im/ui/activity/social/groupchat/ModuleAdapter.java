/*
 * These adapters show a group's members as a five-column grid of avatar cells.
 * ModuleContainerAdapter wraps a RecyclerView driven by ModuleAdapter inside a single list row.
 * ModulePartContainerAdapter caps that grid at a preview size. When the viewer is a group admin,
 * two extra cells are appended: one to add members and one to remove them. Tapping a cell opens a
 * chat with that contact, or starts the add or remove flow for the group id found in the host
 * activity's intent.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.im.ui.activity.social.SocialAddGroupMemberFromOrgActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each cell's tag holds either its IMContact or one of the two marker strings, and onClick
 * dispatches on that tag.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> implements View.OnClickListener {
	
	/**
	 * The list passed in is kept by reference, not copied, so it must not change without the
	 * adapter being notified.
	 */
	private List<IMContact> mItemList;
	private boolean mIsSelfAdmin;
	
	/**
	 * Marker tags for the two admin-only action cells, compared with equals in onClick.
	 */
	private final String ADD = "add_item";
	private final String DELETE = "delete_item";
	
	/**
	 * A null item list is replaced by an empty list, so size() and get() never meet null later.
	 */
	public ModuleAdapter(List<IMContact> items,boolean isSelfAdmin) {
		mAvatarManager = VCardProvider.getInstance().createAvatarManager();
		mIsSelfAdmin = isSelfAdmin;
		if (items != null) {
			this.mItemList = items;
		}else {
			this.mItemList = new ArrayList<IMContact>();
		}
	}
	
	@Override
	public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LinearLayout itemLl = new LinearLayout(context);
		// A fifth of the screen width matches the five-column grid set up by
		// ModuleContainerAdapter.
		itemLl.setMinimumWidth(XApplication.getScreenWidth() / 5);
		itemLl.setOnClickListener(this);
        itemLl.setOrientation(LinearLayout.VERTICAL);
        itemLl.setGravity(Gravity.CENTER_HORIZONTAL);
        
        RoundAngleImageView iv = new RoundAngleImageView(context);
        iv.setId(R.id.iv);
        // The 19dp value is half the 38dp side set just below.
        iv.setRoundAngle(WUtils.dipToPixel(19));
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(WUtils.dipToPixel(38), WUtils.dipToPixel(38));
        ll.topMargin = WUtils.dipToPixel(12);
        ll.bottomMargin = WUtils.dipToPixel(12);
        itemLl.addView(iv,ll);
        
        TextView nameTv = new TextView(context);
        nameTv.setId(R.id.tv);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        nameTv.setIncludeFontPadding(false);
        nameTv.setSingleLine();
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll2.bottomMargin = WUtils.dipToPixel(12);
        itemLl.addView(nameTv,ll2);
        return new ModuleViewHolder(itemLl);
	}
	
	@Override
	public void onBindViewHolder(ModuleViewHolder holder, int position) {
		// Positions below the member count are contacts, and the next two are the admin cells. For
		// example, with 3 members and an admin viewer, getItemCount is 5: positions 0–2 are
		// contacts, 3 is add and 4 is remove.
		int normalSize = mItemList.size();
		if (position < normalSize) {
			IMContact item = mItemList.get(position);
			mAvatarManager.setAvatar(holder.mImageView,item.getId(), 1);
			mAvatarManager.setName(holder.mTextView, item.getId(), item.getName(),
								1);
			holder.itemView.setTag(item);
		}else if (mIsSelfAdmin) {
			if (position == normalSize) {
				holder.itemView.setTag(ADD);
				holder.mImageView.setImageResource(R.drawable.chat_staff_add);
				holder.mTextView.setVisibility(View.GONE);
			}else if (position == normalSize + 1) {
				holder.mImageView.setImageResource(R.drawable.chat_staff_remove);
				holder.mTextView.setVisibility(View.GONE);
				holder.itemView.setTag(DELETE);
			}
		}
	}
	
	@Override
	public int getItemCount() {
		if (mIsSelfAdmin) {
			// Two extra cells: add at size() and remove at size() + 1.
			return mItemList.size() + 2;
		}else {
			return mItemList.size();
		}
	}
	
	public static class ModuleViewHolder extends RecyclerView.ViewHolder {
		public ImageView mImageView;
		public TextView mTextView;
		public ModuleViewHolder(View view) {
			super(view);
			mImageView = view.findViewById(R.id.iv);
			mTextView = view.findViewById(R.id.tv);
		}
	}
	
	/**
	 * Created once in the constructor and used in onBindViewHolder to load avatars and display
	 * names by contact id.
	 */
	VCardProvider.AvatarNameManager mAvatarManager;
	
	@Override
	public void onClick(View v) {
		Object model = v.getTag();
		// The cast assumes the RecyclerView was inflated in an Activity context. The group id is
		// then read from that activity's "id" extra.
		Activity activity = (Activity) v.getContext();
		String id = activity.getIntent().getStringExtra("id");
		if (model instanceof IMContact) {
			IMContact item = (IMContact) model;
			// The local user and other members open the chat screen with different type codes.
			if (IMKernel.isLocalUser(item.getId())) {
				ActivityType.launchChatActivity(activity, 7, item.getId(), item.getName());
			}else {
				ActivityType.launchChatActivity(activity, 6, item.getId(), item.getName());
			}
		}else if (model instanceof String && !TextUtils.isEmpty(id)) {
			if(ADD.equals(model)) {
				SocialAddGroupMemberFromOrgActivity.launch(activity,id, "", "");
			}else if (DELETE.equals(model)) {
				SystemUtils.launchIDActivity(activity, SocialGroupDeleteMemberActivity.class, id);
			}
		}
	}
}
