/*
 * Parses a command extension by reading events up to the first closing tag and storing the last
 * text seen as the CommandEvent's content.
 */
package me.telmevan.meet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class CommandEventProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		CommandEvent ret = new CommandEvent();
		ret.content = parseText(parser);
		return ret;
	}

	public String parseText(XmlPullParser parser) throws Exception{
		boolean done = false;
		String text = null;
		while(!done){
			// With no text before the end tag, content stays null.
			int eventType = parser.next();
			if (eventType == XmlPullParser.TEXT) {
				text = parser.getText();
			} 
			else if (eventType == XmlPullParser.END_TAG) {
				break;
			}
		}

		return text;
	}
}
