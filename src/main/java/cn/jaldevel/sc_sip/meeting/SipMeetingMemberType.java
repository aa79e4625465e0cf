/*
 * How a meeting member is reached: dialled through the phone network, a private (phone book)
 * number, or a platform (public) account.
 */
package cn.jaldevel.sc_sip.meeting;

public enum SipMeetingMemberType {
	Dial,
	Private,
	Public
}
