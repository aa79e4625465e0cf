/*
 * Callback interface for connection, room join and leave, service shutdown and incoming message
 * notifications, each method reporting one event to the implementer.
 */
package me.telmevan.meet;

public interface MeetEvent {
	void onConntected();
	void onIMConflict();
	void onConnectionClosedOnError();
	void onSignalingRoomJoin(String chatId);
	void onSignalingRoomLeave(String chatId);
	void onAvRoomJoin();
	void onAvRoomLeave();
	void onSignalingRoomJoinFaile(String chatId);
	void onServiceDestory();
	void onReceiveMessage(String fromUser, String type, String Content,String tag,String format);
}
