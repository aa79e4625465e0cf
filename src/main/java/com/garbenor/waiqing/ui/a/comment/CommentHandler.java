/*
 * Sends comment changes and tells its listener when the server took them, so the comment list
 * and counts follow.
 */
package com.garbenor.waiqing.ui.a.comment;

public abstract class CommentHandler implements CommentEditSendHandler{

	public static interface CommentListener{
		public void onCommentAdded(String id,Comment comment);
		public void onCommentDeleted(String id,String commentId);
	}

	private CommentListener mCommentListener;

	public void setCommentListener(CommentListener listener){
		mCommentListener = listener;
	}

	/** Subclasses call this when a comment was added on the server. */
	protected void notifyCommentAdded(String itemId,Comment comment){
		if(mCommentListener != null){
			mCommentListener.onCommentAdded(itemId, comment);
		}
	}

	/** Subclasses call this when a comment was deleted on the server. */
	protected void notifyCommentDeleted(String itemId,String commentId){
		if(mCommentListener != null){
			mCommentListener.onCommentDeleted(itemId, commentId);
		}
	}
}
