/*
 * The message types the chat screens draw: 1 text, 2 voice, 3 photo, 5 file, 10 time line, 11
 * prompt.
 */
package com.garbenor.im.ui.messageviewprovider;

public class XMessageTypes {
	public static final int TEXT = 1;
	public static final int VOICE = 2;
	public static final int PHOTO = 3;
	public static final int FILE = 5;
	public static final int TIME = 10;
	public static final int PROMPT = 11;
}
