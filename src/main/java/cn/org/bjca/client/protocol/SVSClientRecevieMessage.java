/*
 * Plain holder for one protocol message: five header integers plus the length and bytes of its
 * first parameter, set and read through paired accessors with no checks. Equality looks only at
 * four header fields, while the hash also takes in the first parameter.
 */
package cn.org.bjca.client.protocol;

import java.util.Arrays;

public class SVSClientRecevieMessage
{
	private int version;	// 协议版本
	private int businessId;	// 业务ID
	private int totalLength;// 数据包总长度
	private int stateId;	// 状态码
	private int paramNum;	// 参数个数
	private int paramLen;	// 第一个参数的长度
	private byte[] paramBody;//第一个参数的内容

	/**
	 * Two messages are equal when totalLength, version, businessId and paramNum match; stateId,
	 * paramLen and paramBody are not compared, and getClass must match exactly.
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
		SVSClientRecevieMessage other = (SVSClientRecevieMessage) o;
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
	 * Starts at 7 and, for six fields in turn, multiplies by 97 and adds the field with int
	 * wraparound; a null paramBody adds 0, otherwise Arrays.hashCode of its contents.
	 */
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 97 * hash + this.totalLength;
		hash = 97 * hash + this.version;
		hash = 97 * hash + this.businessId;
		hash = 97 * hash + this.paramNum;
		hash = 97 * hash + this.paramLen;
		hash = 97 * hash
				+ (this.paramBody != null ? Arrays.hashCode(this.paramBody) : 0);
		return hash;
	}
	
	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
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
	
	public int getTotalLength()
	{
		return totalLength;
	}
	
	public void setTotalLength(int totalLength)
	{
		this.totalLength = totalLength;
	}
	
	public int getStateId()
	{
		return stateId;
	}
	
	public void setStateId(int stateId)
	{
		this.stateId = stateId;
	}

	public int getParamLen()
	{
		return paramLen;
	}

	public void setParamLen(int paramLen) 
	{
		this.paramLen = paramLen;
	}
	
	public byte[] getParamBody() 
	{
		return paramBody;
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later writes to it change this message and
	 * its hash.
	 */
	public void setParamBody(byte[] paramBody)
	{
		this.paramBody = paramBody;
	}
}
