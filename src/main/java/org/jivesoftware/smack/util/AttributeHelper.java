/*
 * Keeps a lazily created name-to-value map of XML attributes, filled from the parser's current
 * start tag or by explicit calls, and writes it back out as an attribute string. The map stays
 * null until the first add, so every reader treats null as empty. A later put under an existing
 * name replaces its value.
 */
package org.jivesoftware.smack.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AttributeHelper{

    /**
     * Null until parserAttribute or an add method creates it. It is a HashMap, so toAttributeXml
     * emits pairs in hash order, not insertion order.
     */
    private Map<String, String> mapAttribute;

    public AttributeHelper(){
    }

    public void parserAttribute(XmlPullParser parser){
        // XmlPullParser returns -1 here unless it is positioned on a START_TAG, so calling this
        // anywhere else leaves the map unchanged.
        int attributeCount = parser.getAttributeCount();
        if (attributeCount<=0){
            return;
        }
        if (this.mapAttribute == null){
            this.mapAttribute = new HashMap();
        }
        for(int index=0;index<attributeCount;index++){
            this.mapAttribute.put(parser.getAttributeName(index),parser.getAttributeValue(index));
        }
    }

    public void addAttribute(String name,String value){
        if (name==null || name.length()==0){
            return;
        }
        if (value == null){
            return;
        }
        if (this.mapAttribute == null){
            this.mapAttribute = new HashMap<>();
        }
        this.mapAttribute.put(name,value);
    }

    public void addAttributes(Map<String, String> attributes){
        if (attributes==null){
            return;
        }
        if (this.mapAttribute == null){
            this.mapAttribute = new HashMap<>();
        }
        this.mapAttribute.putAll(attributes);
    }

    public void removeAttribute(String name){
        if (this.mapAttribute!=null){
            this.mapAttribute.remove(name);
        }
    }

    public Collection<String> getAttributeNames(){
        // The unmodifiable wrapper is a live view of the key set, so later adds and removes show
        // through it.
        return this.mapAttribute == null ? Collections.EMPTY_SET : Collections.unmodifiableCollection(this.mapAttribute.keySet());
    }

    public String getAttributeValue(String name){
        return this.mapAttribute == null ? null : this.mapAttribute.get(name);
    }

    public String toAttributeXml(){
        if (this.mapAttribute==null){
            return "";
        }
        // Each pair gets a leading space, e.g. type=chat becomes ` type="chat"`, so the result can
        // follow an element name directly; only values are escaped.
        StringBuilder builder = new StringBuilder();
        Iterator iterator = getAttributeNames().iterator();
        while(iterator.hasNext()){
            String name = (String)iterator.next();
            builder.append(" ");
            builder.append(name);
            builder.append("=\"");
            builder.append(StringUtils.escapeForXML(getAttributeValue(name)));
            builder.append("\"");
        }
        return builder.toString();
    }
}
