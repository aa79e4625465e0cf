/*
 * Serializable pair of a request message's bytes and a key-pair identifier, both public fields
 * that start out null.
 */
package cn.org.bjca.client.entity;

import java.io.Serializable;

public class P10Info implements Serializable {

	public byte[] p10Data = null; //	请求证书报文内容
	public String keyPairID = null; //	密钥对标识

	public String getKeyPairID() {
		return keyPairID;
	}

	public void setKeyPairID(String keyPairID) {
		this.keyPairID = keyPairID;
	}


	/**
	 * Hands back the stored array itself, so a caller's edits show through.
	 */
	public byte[] getP10Data() {
		return p10Data;
	}

	public void setP10Data(byte[] p10Data) {
		this.p10Data = p10Data;
	}


}
