/*
 * One reply from the server as the engines hand it to their callers: the state id (0 on success)
 * and the first parameter body, or null when the reply carried none.
 */
package cn.org.bjca.client.entity;

public class MessageEntity {

	private int stateId;

	private byte[] paramBody;

	public MessageEntity(int stateId, byte[] paramBody) {
		this.stateId = stateId;
		this.paramBody = paramBody;
	}

	public int getStateId() {
		return stateId;
	}

	public byte[] getParamBody() {
		return paramBody;
	}
}
