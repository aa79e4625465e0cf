/*
 * Wraps one location fix as an outgoing "x" element in namespace "xb:rtc:data" whose body is a
 * JSON object built from the LocationInfo fields.
 */
package me.telmevan.meet;

import com.garbenor.duijiang.service.locate.LocateService;

import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDataEvent implements PacketExtension{
	public static final String ElementName = "x";
	public static final String Namespace = "xb:rtc:data";
	
	public LocateService.LocationInfo locationInfo;
	
	public LocationDataEvent(LocateService.LocationInfo locationInfo) {
		super();
		this.locationInfo = locationInfo;
	}
	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
        buffer.append("<").append(getElementName());
        buffer.append(" xmlns=\"").append(getNamespace()).append("\">");
        // A JSONException while building the body is printed and swallowed, so the element is
        // still emitted, with an empty body.
        try {
            buffer.append(toSubXML());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        buffer.append("</").append(getElementName()).append(">");
        return buffer.toString();
	}
	/**
	 * Numeric fields are stored as strings through String.valueOf, so a lat of 31.2 becomes
	 * "31.2"; comid and uid are put as they are.
	 */
	public String toSubXML() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("type", "location");
		jo.put("comid", locationInfo.comid);
		jo.put("uid", locationInfo.uid);
		jo.put("lat", String.valueOf(locationInfo.lat));
		jo.put("lng", String.valueOf(locationInfo.lng));
		jo.put("time", String.valueOf(locationInfo.loc_time));
		jo.put("acc", String.valueOf(locationInfo.accuracy));
		return jo.toString();
	}
	@Override
	public String getElementName() {
		return ElementName;
	}
	@Override
	public String getNamespace() {
		return Namespace;
	}
	
}
