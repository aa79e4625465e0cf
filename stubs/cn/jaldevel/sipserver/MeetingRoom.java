/* Stand-in for the meeting (conference) side of the SIP platform server (not available): one
 * meeting room of SipServer. The first caller is the chairman; the room answers every call to its
 * number, calls in the numbers a member's INFO {"op":"request","scope":"meeting","type":"join_meet",
 * "tel":[...]} asks for (with Call-Info type=JK_MEET), hangs up the ones "leave_meet" names, and
 * after each change sends every connected member an in-dialog INFO with the meeting state
 * ({"op":"notify","scope":"meeting","type":"meeting_state",...}) or a member state (ringing,
 * failed, speaking once in; a video member in a video meeting). Media is not mixed: the room's
 * SDP answers audio, and video when the call asks for it (a video meeting: its payloads and
 * transport, offered too to the members called in), and no RTP flows. A member called in gets the
 * call from the chairman's number (whose invitation it is); when the chairman asked a multi-screen
 * server for meet_type=multi_screen, the member's Call-Info says it too. */
package cn.jaldevel.sipserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sip.ClientTransaction;
import javax.sip.ListeningPoint;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class MeetingRoom {

    /** What a request the room sent reports to. */
    interface ResponseHandler {
        void onResponse(Response response);

        void onTimeout();
    }

    private static final class Member {
        final String tel;
        String callId;
        final String roomTag = UUID.randomUUID().toString().substring(0, 8);
        String memberTag;
        String target;
        long cseq = 1;
        boolean connected;

        Member(String tel) {
            this.tel = tel;
        }
    }

    private final SipServer server;
    private final String number;
    private String chairman;
    private boolean multiScreen;
    /** The video section of a video meeting (from the chairman's offer), or null for a voice meeting. */
    private String video;
    private final Map<String, Member> members = new LinkedHashMap<>();

    MeetingRoom(SipServer server, String number) {
        this.server = server;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public synchronized String getChairman() {
        return chairman;
    }

    /** The numbers in the call now. */
    public synchronized List<String> getConnectedMembers() {
        List<String> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.connected) {
                list.add(m.tel);
            }
        }
        return list;
    }

    private static String userOf(Address address) {
        return ((SipURI) address.getURI()).getUser();
    }

    private Member memberOf(Message m) {
        String callId = ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
        for (Member member : members.values()) {
            if (callId.equals(member.callId)) {
                return member;
            }
        }
        return null;
    }

    private String sdp(String video) {
        return "v=0\r\no=- 1 1 IN IP4 " + server.getHost() + "\r\ns=meeting\r\nc=IN IP4 " + server.getHost()
                + "\r\nt=0 0\r\nm=audio 20000 RTP/AVP 8 0\r\na=rtpmap:8 PCMA/8000\r\na=rtpmap:0 PCMU/8000\r\na=sendrecv\r\n"
                + (video == null ? "" : video);
    }

    /** The room's m=video section for an SDP's: its payloads with their rtpmap lines and its a=pro transport; null without one. */
    private String videoOf(byte[] offer) {
        String text = offer == null ? "" : new String(offer, StandardCharsets.UTF_8);
        int at = text.indexOf("m=video ");
        if (at < 0) {
            return null;
        }
        String[] lines = text.substring(at).split("\r?\n");
        String[] m = lines[0].trim().split(" ");
        StringBuilder sb = new StringBuilder("m=video 20002");
        for (int i = 2; i < m.length; i++) {
            sb.append(' ').append(m[i]);
        }
        sb.append("\r\nc=IN IP4 ").append(server.getHost()).append("\r\na=sendrecv\r\n");
        for (int i = 1; i < lines.length && !lines[i].startsWith("m="); i++) {
            if (lines[i].startsWith("a=rtpmap:") || lines[i].startsWith("a=pro:")) {
                sb.append(lines[i].trim()).append("\r\n");
            }
        }
        return sb.toString();
    }

    private ContactHeader contact() throws Exception {
        SipURI uri = server.addressFactory().createSipURI(number, server.getHost());
        uri.setPort(server.getPort());
        return server.headerFactory().createContactHeader(server.addressFactory().createAddress(uri));
    }

    synchronized void onRequest(Request req, ServerTransaction st) throws Exception {
        String method = req.getMethod();
        Member member = memberOf(req);
        if (Request.INVITE.equals(method) && member == null) {
            String tel = userOf(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress());
            member = new Member(tel);
            member.callId = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
            member.memberTag = ((FromHeader) req.getHeader(FromHeader.NAME)).getTag();
            ContactHeader c = (ContactHeader) req.getHeader(ContactHeader.NAME);
            member.target = c.getAddress().getURI().toString();
            members.put(tel, member);
            String offered = videoOf(req.getRawContent());
            if (chairman == null) {
                chairman = tel;
                multiScreen = server.isMultiScreen() && req.toString().contains("meet_type=multi_screen");
                video = offered;
            }
            Response ok = server.messageFactory().createResponse(Response.OK, req);
            ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(member.roomTag);
            ok.addHeader(contact());
            ok.setContent(sdp(offered), server.headerFactory().createContentTypeHeader("application", "sdp"));
            st.sendResponse(ok);
            return;
        }
        if (member == null) {
            if (!Request.ACK.equals(method)) {
                st.sendResponse(server.messageFactory().createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, req));
            }
            return;
        }
        switch (method) {
            case Request.ACK:
                if (!member.connected) {
                    member.connected = true;
                    notifyMeetingState("join", member.tel);
                    notifyMemberState(member.tel, "speaking");
                }
                break;
            case Request.BYE:
                st.sendResponse(server.messageFactory().createResponse(Response.OK, req));
                members.remove(member.tel);
                notifyMeetingState("leave", member.tel);
                if (members.isEmpty()) {
                    server.closeRoom(this);
                }
                break;
            case Request.INFO:
            case Request.MESSAGE:
                st.sendResponse(server.messageFactory().createResponse(Response.OK, req));
                byte[] raw = req.getRawContent();
                if (raw != null) {
                    onControl(new String(raw, StandardCharsets.UTF_8));
                }
                break;
            default:
                st.sendResponse(server.messageFactory().createResponse(Response.OK, req));
        }
    }

    private void onControl(String body) throws Exception {
        JsonObject json;
        try {
            json = JsonParser.parseString(body.trim()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!"meeting".equals(text(json, "scope")) || !"request".equals(text(json, "op"))) {
            return;
        }
        String type = text(json, "type");
        List<String> tels = new ArrayList<>();
        JsonElement tel = json.get("tel");
        if (tel != null && tel.isJsonArray()) {
            for (JsonElement e : tel.getAsJsonArray()) {
                tels.add(e.getAsString());
            }
        } else if (tel != null && tel.isJsonPrimitive()) {
            tels.add(tel.getAsString());
        }
        if ("join_meet".equals(type)) {
            for (String t : tels) {
                callIn(t);
            }
        } else if ("leave_meet".equals(type)) {
            for (String t : tels) {
                Member m = members.get(t);
                if (m != null && m.connected) {
                    send(m, Request.BYE, null);
                    members.remove(t);
                    notifyMeetingState("leave", t);
                }
            }
        } else if ("query_meeting_state".equals(type)) {
            notifyMeetingState(null, null);
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Calls a number into the room; an unregistered number is reported as a failed call. */
    private void callIn(final String tel) throws Exception {
        if (members.containsKey(tel)) {
            return;
        }
        String contact = server.contactOf(tel);
        if (contact == null) {
            notifyMemberState(tel, "callst_fail");
            return;
        }
        final Member m = new Member(tel);
        m.callId = UUID.randomUUID().toString();
        m.target = contact;
        members.put(tel, m);
        Request invite = request(m, Request.INVITE, contact);
        invite.addHeader(contact());
        invite.addHeader(SipServer.verbatim(invite, "Call-Info",
                "type=JK_MEET;media=open;" + (multiScreen ? "meet_type=multi_screen;" : "") + "pstn="));
        invite.setContent(sdp(video), server.headerFactory().createContentTypeHeader("application", "sdp"));
        ClientTransaction ct = server.provider().getNewClientTransaction(invite);
        ct.setApplicationData(new ResponseHandler() {
            @Override
            public void onResponse(Response r) {
                synchronized (MeetingRoom.this) {
                    try {
                        int code = r.getStatusCode();
                        if (code == Response.RINGING) {
                            notifyMemberState(tel, "callst_ring");
                        } else if (code / 100 == 2 && !m.connected) {
                            m.memberTag = ((ToHeader) r.getHeader(ToHeader.NAME)).getTag();
                            ContactHeader c = (ContactHeader) r.getHeader(ContactHeader.NAME);
                            if (c != null) {
                                m.target = c.getAddress().getURI().toString();
                            }
                            Request ack = request(m, Request.ACK, m.target);
                            ((CSeqHeader) ack.getHeader(CSeqHeader.NAME)).setSeqNumber(1);
                            server.provider().sendRequest(ack);
                            m.connected = true;
                            notifyMeetingState("join", tel);
                            notifyMemberState(tel, "speaking");
                        } else if (code >= 300) {
                            members.remove(tel);
                            notifyMemberState(tel, "callst_fail");
                        }
                    } catch (Exception e) {
                        System.err.println("MeetingRoom " + number + ": " + e);
                    }
                }
            }

            @Override
            public void onTimeout() {
                synchronized (MeetingRoom.this) {
                    members.remove(tel);
                    try {
                        notifyMemberState(tel, "callst_fail");
                    } catch (Exception e) {
                        System.err.println("MeetingRoom " + number + ": " + e);
                    }
                }
            }
        });
        ct.sendRequest();
    }

    /** A request of the room in the member's dialog (or, for INVITE, the one that opens it). */
    private Request request(Member m, String method, String target) throws Exception {
        Address room = server.addressFactory().createAddress(server.addressFactory().createSipURI(
                chairman == null || chairman.equals(m.tel) ? number : chairman, server.getHost()));
        Address peer = server.addressFactory().createAddress(
                server.addressFactory().createSipURI(m.tel, server.getHost()));
        List<ViaHeader> vias = new ArrayList<>();
        vias.add(server.headerFactory().createViaHeader(server.getHost(), server.getPort(), ListeningPoint.UDP,
                SipServer.newBranch()));
        long cseq = Request.ACK.equals(method) ? 1 : m.cseq++;
        return server.messageFactory().createRequest(server.addressFactory().createURI(target), method,
                server.headerFactory().createCallIdHeader(m.callId),
                server.headerFactory().createCSeqHeader(cseq, method),
                server.headerFactory().createFromHeader(room, m.roomTag),
                server.headerFactory().createToHeader(peer, m.memberTag),
                vias, server.headerFactory().createMaxForwardsHeader(70));
    }

    private void send(Member m, String method, String json) throws Exception {
        Request req = request(m, method, m.target);
        if (json != null) {
            req.setContent(json, server.headerFactory().createContentTypeHeader("application", "xml"));
        }
        ClientTransaction ct = server.provider().getNewClientTransaction(req);
        ct.setApplicationData(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onTimeout() {
            }
        });
        ct.sendRequest();
    }

    private void broadcast(JsonObject json) throws Exception {
        for (Member m : members.values()) {
            if (m.connected) {
                send(m, Request.INFO, json.toString());
            }
        }
    }

    /** The whole state, with change ("join"/"leave") naming who joined or left. */
    private void notifyMeetingState(String change, String tel) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("op", "notify");
        json.addProperty("scope", "meeting");
        json.addProperty("type", "meeting_state");
        json.addProperty("chairman", chairman);
        JsonArray connected = new JsonArray();
        JsonArray all = new JsonArray();
        for (Member m : members.values()) {
            all.add(m.tel);
            if (m.connected) {
                connected.add(m.tel);
            }
        }
        json.add("members", connected);
        json.add("all_members", all);
        if (change != null) {
            JsonArray who = new JsonArray();
            who.add(tel);
            json.add(change, who);
        }
        broadcast(json);
    }

    private void notifyMemberState(String tel, String state) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("op", "notify");
        json.addProperty("scope", "meeting");
        json.addProperty("type", "member_state");
        json.addProperty("member", tel);
        json.addProperty("state", state);
        json.addProperty("member_type", video == null ? "0" : "1"); // a voice or a video member
        broadcast(json);
    }
}
