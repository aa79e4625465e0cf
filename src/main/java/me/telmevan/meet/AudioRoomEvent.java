/*
 * Holds an audio-room event extension, the "x" element in namespace "xb:rtc:event", keeping its
 * parsed attributes and its text content.
 */
package me.telmevan.meet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AttributeHelper;

public class AudioRoomEvent implements PacketExtension{

	public static final String ElementName = "x";
	public static final String Namespace = "xb:rtc:event";

	public AttributeHelper attribute = new AttributeHelper();
	public String content;
	@Override
	public String getElementName() {
		return ElementName;
	}
	@Override
	public String getNamespace() {
		return Namespace;
	}
	@Override
	public String toXML() {
		return null;
	}
	@Override
	public String toString() {
		// Combines the attributes rendered by AttributeHelper with the raw content into one
		// readable string.
		return "attribute:"+attribute.toAttributeXml()+" content:"+content;
	}
	
}
