/*
 * Holds one operator audit record and renders it as a caret-separated line. String setters replace
 * null or blank input with a single space. String getters cap length by trimmed byte count in the
 * platform charset and store the shortened value back, so toString always emits capped fields.
 */
package bjca.org.util.log;

import java.math.BigInteger;

public class OperatorLogInfo
{
	private String m_operator=" ";
	/**
	 * Defaults keep every field non-null, but setObjectcertSN accepts null, which toString would
	 * print as null.
	 */
	private BigInteger m_objectcertSN=BigInteger.valueOf(0);
	private String m_objectDN=" ";
	private String m_objectCertTypeName=" ";
	private String m_operateType=" ";
	private long m_operateTime=0;
	/**
	 * Stored as an int flag and printed as a number; it stays 0 until setSucceedFlag is called.
	 */
	private int m_isSucceed=0;
	private String m_logDesc=" ";
	
	public void setSucceedFlag(int b){m_isSucceed=b;}
	public void setLogDesc(String desc)
	{
		// Whitespace-only text counts as blank; non-blank text is kept untrimmed.
		if(desc!=null&&!desc.trim().equals(""))m_logDesc=desc;
		else m_logDesc=" ";
	}
	public void setObjectcertSN(BigInteger obj){m_objectcertSN=obj;}
	public void setObjectCertTypeName(String name)
	{
		if(name!=null&&!name.trim().equals(""))m_objectCertTypeName=name;
		else m_objectCertTypeName=" ";
	}
	public void setObjectDN(String name)
	{
		if(name!=null&&!name.trim().equals(""))m_objectDN=name;
		else m_objectDN=" ";
	}
	public void setOperateTime(long obj){m_operateTime=obj;}
	public void setOperateType(String name)
	{
		if(name!=null&&!name.trim().equals(""))m_operateType=name;
		else m_operateType=" ";
	}
	public void setOperator(String name)
	{
		if(name!=null&&!name.trim().equals(""))m_operator=name;
		else m_operator=" ";
	}
	/**
	 * Truncated to 127 characters when longer than 254 bytes.
	 */
	public String getOperator()
	{
		// Example: 300 ASCII characters measure 300 bytes, over 254, and are cut to their first
		// 127 characters; the byte test uses the trimmed text but substring cuts the untrimmed
		// one.
		if(m_operator!=null&&m_operator.trim().getBytes().length>254)
			m_operator=m_operator.substring(0,Math.min(127,m_operator.length()));
		return m_operator;
	}

	/**
	 * Truncated to 14 characters when longer than 29 bytes.
	 */
	public String getOperateType()
	{
		if(m_operateType!=null&&m_operateType.trim().getBytes().length>29)
			m_operateType=m_operateType.substring(0,Math.min(14,m_operateType.length()));
		return m_operateType;
	}
	public long getOperateTime()
	{
		return m_operateTime;
	}
	/**
	 * Truncated to 127 characters when longer than 255 bytes.
	 */
	public String getObjectDN()
	{
		if(m_objectDN!=null&&m_objectDN.trim().getBytes().length>255)
			m_objectDN=m_objectDN.substring(0,Math.min(127,m_objectDN.length()));
		return m_objectDN;
	}
	/**
	 * Truncated to 32 characters when longer than 64 bytes.
	 */
	public String getObjectCertTypeName()
	{
		if(m_objectCertTypeName!=null&&m_objectCertTypeName.trim().getBytes().length>64)
			m_objectCertTypeName=m_objectCertTypeName.substring(0,Math.min(32,m_objectCertTypeName.length()));
		return m_objectCertTypeName;
	}
	public BigInteger getObjectcertSN()
	{
		return m_objectcertSN;
	}
	/**
	 * Truncated to 64 characters when longer than 128 bytes.
	 */
	public String getLogDesc()
	{
		if(m_logDesc!=null&&m_logDesc.trim().getBytes().length>128)
			m_logDesc=m_logDesc.substring(0,Math.min(64,m_logDesc.length()));
		return m_logDesc;
	}
	public int isSucceed()
	{
		return m_isSucceed;
	}
	@Override
	public String toString()
	{
		// Field order here is the record layout: operator, serial, DN, cert type, operation, time,
		// success flag, description.
		StringBuffer OperLog_info=new StringBuffer();

		OperLog_info.append(getOperator());
		OperLog_info.append("^").append(getObjectcertSN());
		OperLog_info.append("^").append(getObjectDN());
		OperLog_info.append("^").append(getObjectCertTypeName());
		OperLog_info.append("^").append(getOperateType());
		// Time is printed as the raw long with no formatting.
		OperLog_info.append("^").append(getOperateTime());
		OperLog_info.append("^").append(isSucceed());
		OperLog_info.append("^").append(getLogDesc());

		return OperLog_info.toString();
	}
	public OperatorLogInfo() {}
}
