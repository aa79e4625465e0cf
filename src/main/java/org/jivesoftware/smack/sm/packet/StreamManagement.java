/*
 * The XEP-0198 stream-management elements (namespace urn:xmpp:sm:3) as Smack 3 packets, so they
 * go through the packet writer and the reader hands the answers to packet collectors.
 */
package org.jivesoftware.smack.sm.packet;

import org.jivesoftware.smack.packet.Packet;

public class StreamManagement {
    public static final String NAMESPACE = "urn:xmpp:sm:3";

    private abstract static class SMPacket extends Packet {
        SMPacket() {
            setPacketID(Packet.ID_NOT_AVAILABLE);
        }
    }

    public static class Enable extends SMPacket {
        public static final String ELEMENT = "enable";
        private final boolean resume;
        private final int max;

        public Enable(boolean resume, int max) {
            this.resume = resume;
            this.max = max;
        }

        @Override
        public String toXML() {
            StringBuilder sb = new StringBuilder("<enable xmlns=\"" + NAMESPACE + "\"");
            if (resume) {
                sb.append(" resume=\"true\"");
            }
            if (max > 0) {
                sb.append(" max=\"").append(max).append("\"");
            }
            return sb.append("/>").toString();
        }
    }

    public static class Enabled extends SMPacket {
        public static final String ELEMENT = "enabled";
        private final String id;
        private final boolean resume;
        private final String location;
        private final int max;

        public Enabled(String id, boolean resume, String location, int max) {
            this.id = id;
            this.resume = resume;
            this.location = location;
            this.max = max;
        }

        public String getId() {
            return id;
        }

        public boolean isResumeSet() {
            return resume;
        }

        public String getLocation() {
            return location;
        }

        public int getMaxResumptionTime() {
            return max;
        }

        @Override
        public String toXML() {
            StringBuilder sb = new StringBuilder("<enabled xmlns=\"" + NAMESPACE + "\"");
            if (id != null) sb.append(" id=\"").append(id).append("\"");
            if (resume) sb.append(" resume=\"true\"");
            if (max > 0) sb.append(" max=\"").append(max).append("\"");
            return sb.append("/>").toString();
        }
    }

    public static class Failed extends SMPacket {
        public static final String ELEMENT = "failed";
        private final String condition;

        public Failed(String condition) {
            this.condition = condition;
        }

        public String getCondition() {
            return condition;
        }

        @Override
        public String toXML() {
            if (condition == null) {
                return "<failed xmlns=\"" + NAMESPACE + "\"/>";
            }
            return "<failed xmlns=\"" + NAMESPACE + "\"><" + condition
                    + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></failed>";
        }
    }

    /** resume and resumed: the count of stanzas handled and the id of the stream resumed. */
    public abstract static class ResumePacket extends SMPacket {
        private final String element;
        private final long handledCount;
        private final String previd;

        ResumePacket(String element, long handledCount, String previd) {
            this.element = element;
            this.handledCount = handledCount;
            this.previd = previd;
        }

        public long getHandledCount() {
            return handledCount;
        }

        public String getPrevId() {
            return previd;
        }

        @Override
        public String toXML() {
            return "<" + element + " xmlns=\"" + NAMESPACE + "\" h=\"" + handledCount + "\" previd=\"" + previd + "\"/>";
        }
    }

    public static class Resume extends ResumePacket {
        public static final String ELEMENT = "resume";

        public Resume(long handledCount, String previd) {
            super(ELEMENT, handledCount, previd);
        }
    }

    public static class Resumed extends ResumePacket {
        public static final String ELEMENT = "resumed";

        public Resumed(long handledCount, String previd) {
            super(ELEMENT, handledCount, previd);
        }
    }

    public static class AckAnswer extends SMPacket {
        public static final String ELEMENT = "a";
        private final long handledCount;

        public AckAnswer(long handledCount) {
            this.handledCount = handledCount;
        }

        public long getHandledCount() {
            return handledCount;
        }

        @Override
        public String toXML() {
            return "<a xmlns=\"" + NAMESPACE + "\" h=\"" + handledCount + "\"/>";
        }
    }

    public static class AckRequest extends SMPacket {
        public static final String ELEMENT = "r";
        public static final AckRequest INSTANCE = new AckRequest();

        private AckRequest() {
        }

        @Override
        public String toXML() {
            return "<r xmlns=\"" + NAMESPACE + "\"/>";
        }
    }
}
