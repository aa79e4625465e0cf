/*
 * Base of the chat screens other modules make (an organisation group chat, say): the chat screen
 * with its layout, id and name; subclasses say whether it is a group chat and what kind.
 */
package com.garbenor.im.ui;

public class BaseChatActivity extends ChatActivity {
}
