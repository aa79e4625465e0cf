/*
 * Adds a comment section to a detail screen: a sticky header row with a publish button, followed
 * by a paged comment list loaded from mListUrl for mItemId. A title-bar button shows the comment
 * count and scrolls to the section. The shared count lives in the current item's properties under
 * this field's id. The CommentHandler callbacks keep that count, the list and both count labels in
 * step when comments are added or deleted. Per-row delete and reply buttons go through the
 * DeleteListenerImpl and ReplyListenerImpl listeners.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.anim.XSwingBottomInAnimationAdapter;
import com.garbenor.common.pulltorefresh.ListLoader;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.IDObject;
import com.garbenor.core.Listener;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.DetailActivity.UpdateUIActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.CommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.CommentEditSendHandler;
import com.garbenor.waiqing.ui.a.comment.CommentHandler;
import com.garbenor.waiqing.ui.a.comment.CommentHandler.CommentListener;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.view.DividerViewProviderVersion2.Version2SeperatorViewProvider;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.BottomLineDrawableWrapper;

import java.util.HashMap;
import java.util.List;

public class CommentFieldsItem extends FieldsItem{
	
	/**
	 * Receives add and delete events, and also performs deletes through DeleteListenerImpl.
	 */
	private CommentHandler mSendHandler;
	private String mListUrl;
	private String mItemId;
	private CommentAdapter mCommentAdapter;
	private HttpParamActivityPlugin mListParamProvider;
	private CommentEditActivityPlugin mEditPlugin;
	/**
	 * Item last delivered by a UI update; until it arrives, counts read as 0 and comment events
	 * are ignored.
	 */
	private BaseItem mItem;
	
	public CommentFieldsItem(String id,String itemId,String listUrl,CommentHandler sendHandler,
			CommentEditActivityPlugin editPlugin){
		super(id);
		mItemId = itemId;
		mListUrl = listUrl;
		mSendHandler = sendHandler;
		mEditPlugin = editPlugin;
	}
	
	public CommentFieldsItem setListParamProvider(HttpParamActivityPlugin l){
		mListParamProvider = l;
		
		return this;
	}

	@Override
	protected void onBuildDetailItems(final DetailActivity activity,
			List<InfoItem> list) {
		activity.registerPlugin(new UpdateUIActivityPlugin<BaseItem>() {
			@Override
			public void onUpdateUI(BaseItem item) {
				mItem = item;
			}
		});
		// A separator row goes in ahead of the rows added by the superclass call below.
		list.add(InfoItem.build(getId() + "_top").viewProvider(new Version2SeperatorViewProvider()));
		setInfoItemViewProvider(new DianPinHeadViewProvider());
		
		super.onBuildDetailItems(activity, list);
		
		// The same key links the runner registration to the ListLoader that uses it.
		String cacheKey = mListUrl + "_cfi";
		SimpleGetListRunner runner = new SimpleGetListRunner(mListUrl, Comment.class);
		runner.register(cacheKey);
		mCommentAdapter = new CommentAdapter();
		// The comment adapter is wrapped for paging, then for swing-in animation; only the
		// outermost wrapper is added to the activity's sections.
		XEndlessAdapter endlessAdapter = new XEndlessAdapter(activity, mCommentAdapter);
		XSwingBottomInAnimationAdapter animAdapter = new XSwingBottomInAnimationAdapter(endlessAdapter);
		animAdapter.setAbsListView(activity.getListView());
		endlessAdapter.setAnimatableAdapter(animAdapter);
		endlessAdapter.setHasMore(true);
		activity.addAdapterToSection(animAdapter);
		ListLoader listLoader = new ListLoader(cacheKey,
				activity,
				endlessAdapter,
				mCommentAdapter);
		// Parameters are rebuilt for every request: id is set to mItemId, then the optional
		// provider may add or replace entries.
		listLoader.setParamsCreator(new Creator<Object, Void>() {
			@Override
			public Object createObject(Void from) {
				HashMap<String, String> temp = new HttpMapValueBuilder().put("id",
						mItemId).build();
				if(mListParamProvider != null){
					mListParamProvider.onAddHttpParam(temp);
				}
				return temp;
			}
		}).setWrapPullToRefresh(activity.getPullToRefreshPlugin(),true);
		
		final TextView tv = (TextView) activity.addTextButtonInTitleRight(R.string.dianping);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_chat, 0, 0, 0);
		tv.setTextColor(0xff818ca0);
		tv.setBackgroundResource(0);
		updateCount(tv);
		activity.registerPlugin(new UpdateUIActivityPlugin<BaseItem>() {
			@Override
			public void onUpdateUI(BaseItem item) {
				updateCount(tv);
			}
		});
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = activity.getPositionInListView(getId());
				// Only positions above 0 scroll, so a row that is not found, or one already at the
				// top, does nothing.
				if(pos > 0){
					activity.getPullToRefreshPlugin().smoothSetSelection(pos);
				}
			}
		});

		// Each event moves the stored count by one, updates the list (new comments go to the top),
		// refreshes the header row and the title label; events before mItem is set leave
		// everything untouched.
		mSendHandler.setCommentListener(new CommentListener() {
			@Override
			public void onCommentDeleted(String id,String commentId) {
				if(mItem != null){
					String key = getCommentCountKey();
					int count = mItem.mPropertys.getIntValue(key);
					mItem.mPropertys.put(key, count - 1);
					mCommentAdapter.removeItemById(commentId);
					activity.notifyInfoItemChanged(getId());
					updateCount(tv);
				}
			}
			
			@Override
			public void onCommentAdded(String id,Comment comment) {
				if(mItem != null){
					String key = getCommentCountKey();
					int count = mItem.mPropertys.getIntValue(key);
					mItem.mPropertys.put(key, count + 1);
					mCommentAdapter.addItem(0, comment);
					activity.notifyInfoItemChanged(getId());
					updateCount(tv);
				}
			}
		});
		mCommentAdapter.setListener(new CommentAdapter.DeleteListenerImpl(mItemId,mSendHandler), new CommentAdapter.ReplyListenerImpl(mItemId,mEditPlugin));
	}
	
	private void updateCount(TextView tv){
		// For example, a count of 3 shows "3" followed by the tiao and dianping strings.
		tv.setText(getCommentCount() + WUtils.getString(R.string.tiao) + WUtils.getString(R.string.dianping));
	}
	
	private int getCommentCount(){
		// The count is read from the item's properties under the key from getCommentCountKey,
		// which is this field's id.
		return mItem == null ? 0 : mItem.mPropertys.getIntValue(getCommentCountKey());
	}
	
	private String getCommentCountKey(){
		return getId();
	}

	/**
	 * This field adds nothing to fill forms; it exists only on detail screens.
	 */
	@Override
	protected void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {}
	
	public static class CommentAdapter extends SetBaseAdapter<Comment>{
		
		private Listener<Comment> mDeleteListener;
		private Listener<Comment> mReplyListener;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Click listeners are attached once per inflated row and read the Comment from the
			// clicked view's tag, which is set on every bind, so recycled rows act on the comment
			// they now show.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_comment);
				SimpleViewHolder svh = SimpleViewHolder.get(convertView);
				svh.findView(R.id.tvDelete).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final Comment c = (Comment) v.getTag();
						// Deletion waits for a yes/no dialog and runs only on the positive button;
						// the view's context is cast to BaseActivity.
						if(mDeleteListener != null){
							((BaseActivity)v.getContext()).showYesNoDialog(R.string.dialog_delete_msg, new PositveButtonDialogClickListener() {
								@Override
								public void onPositiveButtonClicked(DialogInterface dialog) {
									mDeleteListener.onListenCallback(c);
								}
							});
						}
					}
				});
				svh.findView(R.id.tvReply).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Comment c = (Comment) v.getTag();
						if(mReplyListener != null){
							mReplyListener.onListenCallback(c);
						}
					}
				});
				CopyHelper.setCopyable((TextView) svh.findView(R.id.tvContent));
			}
			Comment c = (Comment) getItem(position);
			SimpleViewHolder svh = SimpleViewHolder.get(convertView);
			svh.setImage(R.id.ivAvatar, c.avatar, R.drawable.avatar_user);
			svh.setText(R.id.tvName, c.uname);
			svh.setText(R.id.tvTime, DateFormatUtils.format(c.time, DateFormatUtils.getBarsYMdHm()));
			svh.setText(R.id.tvContent, c.content);
			// The user's own comments show only delete, and others' comments show only reply; only
			// the visible button gets the tag.
			if(IMKernel.isLocalUser(c.uid)){
				svh.setVisible(R.id.tvDelete, View.VISIBLE);
				svh.setVisible(R.id.tvReply, View.GONE);
				svh.findView(R.id.tvDelete).setTag(c);
			}else{
				svh.setVisible(R.id.tvDelete, View.GONE);
				svh.setVisible(R.id.tvReply, View.VISIBLE);
				svh.findView(R.id.tvReply).setTag(c);
			}
			return convertView;
		}
		
		public CommentAdapter setListener(Listener<Comment> deleteListener,Listener<Comment> replyListener){
			mDeleteListener = deleteListener;
			mReplyListener = replyListener;
			return this;
		}
		
		/**
		 * Passes the item id, the comment id and the comment's properties to the handler's delete
		 * call.
		 */
		public static class DeleteListenerImpl implements Listener<Comment>{
			
			private String mItemId;
			private CommentEditSendHandler mEditHandler;
			
			public DeleteListenerImpl(String itemId,CommentEditSendHandler editHandler){
				mItemId = itemId;
				mEditHandler = editHandler;
			}

			@Override
			public void onListenCallback(Comment what) {
				mEditHandler.onDeleteComment(mItemId, what.getId(), what.mPropertys);
			}
		}
		
		/**
		 * Opens the comment editor for the item identified by mItemId, with the tapped comment as
		 * the reply target.
		 */
		public static class ReplyListenerImpl implements Listener<Comment>{

			private String mItemId;
			private CommentEditActivityPlugin mEditPlugin;
			public ReplyListenerImpl(String itemId,CommentEditActivityPlugin editHandler){
				mItemId = itemId;
				mEditPlugin = editHandler;
			}
			@Override
			public void onListenCallback(Comment what) {
				mEditPlugin.startEditComment(new IDObject(mItemId), what);
			}
			
		}
		
	}
	
	/**
	 * Builds the sticky section header. Because it is an inner class, it reads mItem and the count
	 * from the enclosing field.
	 */
	private class DianPinHeadViewProvider implements FillItemViewProvider,InfoItemSticky{
		@Override
		public View getView(int position, InfoItem infoItem, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.fields_version2_divider);
				
				WUtils.setViewBackground(convertView, new BottomLineDrawableWrapper(
						new ColorDrawable(WUtils.getColor(R.color.statistic_bg))));
				
				TextView tv = (TextView) SimpleViewHolder.get(convertView).findView(R.id.tvCollapse);
				tv.setText(R.string.dianping_publish);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the first CommentEditActivityPlugin found is used; if there is
						// none, nothing happens. mItem may still be null if the button is tapped
						// before the first UI update.
						for(CommentEditActivityPlugin plugin : ((BaseActivity)v.getContext())
								.getPlugins(CommentEditActivityPlugin.class)){
							plugin.startEditComment(mItem, null);
							break;
						}
					}
				});
			}
			// The title is rebuilt on every bind, so notifyInfoItemChanged shows the new count as
			// "dianping (N tiao)".
			int count = getCommentCount();
			TextView tv = (TextView) SimpleViewHolder.get(convertView).findView(R.id.tvName);
			tv.setText(new StringBuilder(WUtils.getString(R.string.dianping)).append(" (")
					.append(count).append(WUtils.getString(R.string.tiao)).append(")")
					.toString());
			return convertView;
		}
		
		@Override
		public boolean isSticky() {
			// Always sticky, so the header stays pinned while the comment list scrolls.
			return true;
		}
	}
}
