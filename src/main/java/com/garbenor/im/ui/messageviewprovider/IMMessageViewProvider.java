/*
 * Draws the chat rows of the messages it accepts. The message adapter asks its providers in turn
 * (the last added first) which one handles a message.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.XMessage;

public abstract class IMMessageViewProvider {

	public abstract boolean acceptHandle(XMessage message);

	public abstract View getView(XMessage message, View convertView, ViewGroup parent);
}
