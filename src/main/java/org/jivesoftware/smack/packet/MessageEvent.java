/*
 * IM notice carried in a message: an "event" element in namespace "xb:im:event" whose attributes
 * (type, subtype, ...) and text the IM kernel turns into an IMNotice.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class MessageEvent implements PacketExtension {
    public static final String ElementName = "event";
    public static final String Namespace = "xb:im:event";

    public AttributeHelper mAttris = new AttributeHelper();
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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
        StringBuilder sb = new StringBuilder("<").append(ElementName).append(" xmlns=\"").append(Namespace).append("\"");
        sb.append(mAttris.toAttributeXml()).append(">");
        if (content != null) {
            sb.append(StringUtils.escapeForXML(content));
        }
        return sb.append("</").append(ElementName).append(">").toString();
    }

    /** Reads the element's attributes and text; registered by SMXMPPConnection. */
    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            MessageEvent event = new MessageEvent();
            event.mAttris.parserAttribute(parser);
            StringBuilder text = new StringBuilder();
            int depth = parser.getDepth();
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (type == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    break;
                }
            }
            event.content = text.toString();
            return event;
        }
    }
}
