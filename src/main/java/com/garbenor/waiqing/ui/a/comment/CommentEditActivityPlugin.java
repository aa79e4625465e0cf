/*
 * Opens the comment editor for a record, as a reply when replyTo is given.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.IDObject;

public interface CommentEditActivityPlugin extends ActivityBasePlugin{
	public void startEditComment(IDObject item,Comment replyTo);
}
