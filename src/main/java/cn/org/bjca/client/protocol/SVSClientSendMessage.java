/*
 * Plain holder for an outgoing protocol message: header integers and a raw list of parameters, set
 * together by the constructor or one at a time through setters. Equality rests on the same four
 * header fields as the received message type, while the hash also takes in the parameter list.
 */
package cn.org.bjca.client.protocol;

import java.util.ArrayList;

public class SVSClientSendMessage
{
	private int totalLength;	// 数据包总长度
	private int version;		// 协议版本
	private int businessId;		// 业务ID
	private int stateId;		// 状态码
	private int paramNum;		// 参数个数
	private ArrayList paramList;//参数列表
	
	/**
	 * Stores paramList by reference, so the caller's list and this message share later edits;
	 * paramNum is taken as given and not checked against the list size.
	 */
	public SVSClientSendMessage(int totalLength ,int version,int businessId,int stateId,int paramNum,ArrayList paramList)
	{
		this.totalLength = totalLength;
		this.version = version;
		this.businessId = businessId;
		this.stateId = stateId;
		this.paramNum = paramNum;
		this.paramList = paramList;
	}
	
	/**
	 * Ignores stateId and paramList, so messages with different parameters can still be equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (getClass() != o.getClass())
		{
			return false;
		}
		SVSClientSendMessage other = (SVSClientSendMessage) o;
		if (this.totalLength != other.totalLength)
		{
			return false;
		}
		if (this.version != other.version)
		{
			return false;
		}
		if (this.businessId != other.businessId)
		{
			return false;
		}
		if (this.paramNum != other.paramNum)
		{
			return false;
		}
		return true;
	}

	/**
	 * Same 7 and 97 scheme as the received message, with the list's own hashCode as the last term,
	 * or 0 when the list is null.
	 */
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 97 * hash + this.totalLength;
		hash = 97 * hash + this.version;
		hash = 97 * hash + this.businessId;
		hash = 97 * hash + this.paramNum;
		hash = 97 * hash + (this.paramList != null ? this.paramList.hashCode() : 0);
		return hash;
	}
	
	public int getBusinessId() 
	{
		return businessId;
	}
	
	public void setBusinessId(int businessId)
	{
		this.businessId = businessId;
	}
	
	public int getParamNum() 
	{
		return paramNum;
	}
	
	public void setParamNum(int paramNum)
	{
		this.paramNum = paramNum;
	}
		
	public int getVersion()
	{
		return version;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public int getTotalLength()
	{
		return totalLength;
	}
	
	public void setTotalLength(int totalLength)
	{
		this.totalLength = totalLength;
	}
	
	public ArrayList getParamList() 
	{
		return paramList;
	}
	
	public void setParamList(ArrayList paramList)
	{
		this.paramList = paramList;
	}
	
	public int getStateId()
	{
		return stateId;
	}
	
	public void setStateId(int stateId)
	{
		this.stateId = stateId;
	}

}
