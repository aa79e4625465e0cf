/*
 * Builds a MUCUserNumber from the text of the element the parser is on. If that text is absent or
 * not an integer, the exception is printed and the number stays 0.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MUCUserNumberProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {
		MUCUserNumber user = new MUCUserNumber();
		String text = parseText(xpp);
		try {
			user.setNumber(Integer.valueOf(text));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return user;
	}
	

	/**
	 * Advances event by event, keeping the latest text, and stops at the first end tag; for
	 * <num>7</num> that is the element's own close, giving "7".
	 */
	public String parseText(XmlPullParser parser) throws Exception {
		boolean done = false;
		String text = null;

		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.TEXT)

			{
				text = parser.getText();
			} else if (eventType == XmlPullParser.END_TAG) {
				done = true;
			}
		}

		return text;
	}

}
