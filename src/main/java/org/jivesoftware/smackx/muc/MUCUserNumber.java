/*
 * Carries one integer as the text of a num element in its own namespace, e.g. number 5 writes <num
 * xmlns="xb:rtc:room#num">5</num>; an unset number writes 0.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.packet.PacketExtension;

public class MUCUserNumber implements PacketExtension {
	
	public final static String ElementName = "num";
	public final static String Namespace = "xb:rtc:room#num";
	
	private int number;
	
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
		
		return "<"+ElementName+" xmlns=\"" + Namespace + "\">"+number+"</"+ElementName+">";
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	

}
