/*
 * Listener of the occupants of a room, as Smack's own with one addition the project's rooms send:
 * linenumber, when the server reports a new online count for the room (MUCUserNumber).
 */
package org.jivesoftware.smackx.muc;

public interface ParticipantStatusListener {

    void joined(String participant);

    void left(String participant);

    void kicked(String participant, String actor, String reason);

    void voiceGranted(String participant);

    void voiceRevoked(String participant);

    void banned(String participant, String actor, String reason);

    void membershipGranted(String participant);

    void membershipRevoked(String participant);

    void moderatorGranted(String participant);

    void moderatorRevoked(String participant);

    void ownershipGranted(String participant);

    void ownershipRevoked(String participant);

    void adminGranted(String participant);

    void adminRevoked(String participant);

    void nicknameChanged(String participant, String newNickname);

    /** The room's online count changed; the count comes with the room's presence. */
    void linenumber(String room);
}
