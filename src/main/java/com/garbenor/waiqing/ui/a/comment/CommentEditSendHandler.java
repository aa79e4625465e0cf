/*
 * Sends comment changes to the server.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.waiqing.Propertys;

public interface CommentEditSendHandler{
	public void onSendComment(String itemId,Comment replyTo,String content);
	public void onDeleteComment(String itemId,String commentId,Propertys commentValues);
}
