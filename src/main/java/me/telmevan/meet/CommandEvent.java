/*
 * Carries a command extension, the "x" element in namespace "xb:rtc:command", whose serialized
 * form is the stored content string returned unchanged by toXML.
 */
package me.telmevan.meet;

import org.jivesoftware.smack.packet.PacketExtension;

public class CommandEvent implements PacketExtension{
	public static final String ElementName = "x";
	public static final String Namespace = "xb:rtc:command";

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
		return content;
	}
	
}
