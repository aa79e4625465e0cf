/*
 * Builds an AudioRoomEvent from a parser positioned on the extension element, reading its
 * attributes first and then its text.
 */
package me.telmevan.meet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AudioRoomEventProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		AudioRoomEvent ret = new AudioRoomEvent();
		ret.attribute.parserAttribute(parser);
		ret.content = parseText(parser);
		return ret;
	}

	public String parseText(XmlPullParser parser) throws Exception{
		boolean done = false;
		String text = null;
		while(!done){
			// Stops at the first END_TAG; if several TEXT events come first only the last is kept,
			// and with none the result is null.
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
