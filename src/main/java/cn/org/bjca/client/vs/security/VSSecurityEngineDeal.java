/*
 * Keeps one engine per application name behind an abstract set of key-management, hashing and
 * storage operations, and handles the static setup of configuration, profile directory and log
 * files. Callers may first call VS_setProperties or VS_setProfilePath. The first VS_getInstance
 * call then runs init, which loads configuration if none was supplied, sets the debug flag and
 * opens the transport connection pool. Each new name gets a VSDefaultSecurityEngine that is probed
 * before it is cached in listApp, so later calls return that same instance. The ip/port overload
 * also replaces the shared server address list with a single entry.
 */
package cn.org.bjca.client.vs.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ExceptionCode;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ParameterNotSupportException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.transport.Transport;
import cn.org.bjca.client.utils.GetPathUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public abstract class VSSecurityEngineDeal {
	private static final String version = "BJCA Client Version:VS0020 build201912101400";
	
	/**
	 * Maps application name to its engine and is shared by all callers; while it is empty,
	 * VS_getInstance treats the client as not yet initialized.
	 */
	private static Hashtable listApp = new Hashtable();
	
	static {
		// Only the log file names are fixed when the class loads; their directory is set later by
		// VS_setProfilePath or init.
		LoggerUtil.setDebugName("SVSClient_debug.log");
		LoggerUtil.setSystemName("SVSClient_system.log");
		LoggerUtil.setErrorName("SVSClient_error.log");
	}

	public static synchronized boolean VS_setProperties(Properties prop)
	{
		// An empty Properties is rejected without changing the current configuration; a null
		// argument throws NullPointerException here.
		if(prop.size() == 0) return false;
		
		PropertiesConfig.setProperties(prop);
		PropertiesConfig.loadConfig();
		
		return true;
	}
	
	public static synchronized void VS_setProfilePath(String path) 
	{
		GetPathUtil.setProfileDir(path);
		LoggerUtil.setLogPath(path+"/logs/", false);
	}
		
	private static boolean init()
	{
		LoggerUtil.setLogPath(GetPathUtil.getProfileDir()+"/logs/");
		// The configuration file is read only when no properties were supplied earlier through
		// VS_setProperties; if that load fails, init stops and returns false.
		if((PropertiesConfig.getProperties().size() == 0) && (!PropertiesConfig.loadConfig())) return false;
		LoggerUtil.setDebug(PropertiesConfig.isDebug());
		
		// A false result here makes VS_getInstance throw SOR_InitException, and the version line
		// is not printed.
		if(!Transport.initConnectionPool()) {
			return false;
			}
		System.out.println(version);
		LoggerUtil.systemlog(version);
		return true;
	}
	
	public static VSSecurityEngineDeal VS_getInstance(String sAppName, String ip ,int port)
			throws SOR_SVSConnectException, SOR_AppNotFoundException, SOR_InitException
	{
		// The profile is read first, as init would, so that its server list cannot replace the
		// address given here.
		if(PropertiesConfig.getProperties().size() == 0) PropertiesConfig.loadConfig();
		SVSAddress sa =new SVSAddress();
		sa.setIp(ip);
		sa.setPort(port);
		// The shared list is cleared and refilled, so this one address replaces every configured
		// server for all engines; because this happens before the engine is obtained, the probe in
		// VS_getInstance(String) uses the given address.
		ArrayList sal = PropertiesConfigForSVS.getAddressList();
		sal.clear();
		sal.add(sa);
		PropertiesConfigForSVS.setAddressList(sal);

		VSSecurityEngineDeal engine;
		// A cached engine is reused; otherwise one is created through VS_getInstance(String).
		if(listApp.containsKey(sAppName))
		{
			engine = (VSSecurityEngineDeal) listApp.get(sAppName);
		}
		else {
			engine=VS_getInstance(sAppName);
		}
		return engine;
	}
	
	public static VSSecurityEngineDeal VS_getInstance() 
			throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException
	{
		return VS_getInstance("TSSDefault");
	}
	
	public static VSSecurityEngineDeal VS_getInstance(String sAppName) 
			throws SOR_SVSConnectException, SOR_AppNotFoundException, SOR_InitException
	{
		// init runs only while no engine is cached; when it fails, the cache stays empty and the
		// next call tries init again.
		if((listApp.size() == 0) && (!init()))
		{
			LoggerUtil.errorlog("\u6769\u70b4\u5e34\u93c8\u5d85\u59df\u7ed4\ue21e\u654a\u7487\ufffd!\u59ab\ufffd\u93cc\u30e7\u7d89\u7f01\u6ec6\u7e5b\u93ba\ufffd!");
			// The numeric code is stored in a static field before the exception is thrown, so
			// callers can read it afterwards.
			SOR_ExceptionCode.lastErrorCode = 184550404L;
			throw new SOR_InitException(
					"VSSecurityEngineDeal initialization error! Please check connection configure!");
		}
		
		// This first lookup takes no lock; the same check is repeated inside the class lock so
		// that only one engine is ever created and stored per name.
		if (listApp.containsKey(sAppName)) {
			return (VSSecurityEngineDeal) listApp.get(sAppName);
		}

		synchronized (VSSecurityEngineDeal.class) {
			if (listApp.containsKey(sAppName)) {
				return (VSSecurityEngineDeal) listApp.get(sAppName);
			}
			VSDefaultSecurityEngine engine=new VSDefaultSecurityEngine(sAppName);
			try
			{
				// The call serves as a probe: a connection failure becomes
				// SOR_SVSConnectException, and an unsupported-parameter reply is treated as an
				// unknown application name and becomes SOR_AppNotFoundException; in both cases
				// nothing is cached.
				engine.getActiveThreadNum();				
			}catch(SOR_SVSConnectException e)
			{
				LoggerUtil.errorlog("\u6769\u70b4\u5e34\u93c8\u5d85\u59df\u7ed4\ue21e\u654a\u7487\ufffd!\u59ab\ufffd\u93cc\u30e7\u7d89\u7f01\u6ec6\u7e5b\u93ba\ufffd!");
				SOR_ExceptionCode.lastErrorCode = 184550434L;
				throw new SOR_SVSConnectException(
						"Connection error! Please check network connections!");
			}catch(SOR_ParameterNotSupportException e)
			{
				LoggerUtil.errorlog("\u6434\u65c2\u6564\u935a\u5d84\u7b09\u701b\u6a3a\u6e6a!");
				SOR_ExceptionCode.lastErrorCode = 184550404L;
				throw new SOR_AppNotFoundException(
						"The application name is not exist!");
			}
			// The engine is cached only after the probe succeeds.
			listApp.put(sAppName, engine);
			return engine;
		}
	}

	/**
	 * Implemented by subclasses such as VSDefaultSecurityEngine, which VS_getInstance creates and
	 * returns through this type.
	 */
	public abstract String SVS_TransEncryptVKEK(byte[] svsCert, String vkekId, int lifeTime, byte[] keyVKEK, byte[] keyCover) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract boolean KMS_SetVEMK(byte[] keyVEMK, byte[] keyCert) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract byte[] KMS_QueryVKEK(byte[] userCert, String vkekId, String signData, String vkekType) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract String KMS_QueryVKEKList(byte[] userCert, String signData, Date startDate, Date endDate, String vkekType) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract int KMS_QueryVKEKListSize(byte[] userCert, String signData, Date startDate, Date endDate, String vkekType) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract byte[] KMS_GenVKEK(byte[] userCert, String signData, String vkekType) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract String SVS_HASHDATA(byte[] plainData,String hashAlg,byte[] signData,String signHashAlg)throws SOR_CommonClientException, UnsupportedEncodingException;	
	public abstract byte[] KMS_GenSonKey(byte[] keyVKEK, String inData, String keyType)	throws Exception;
	public abstract byte[] KMS_OpenDevice() throws SVSConnectException, CommonClientException, SOR_CommonClientException, UnsupportedEncodingException;
	public abstract boolean KMS_CloseDevice() throws SVSConnectException, CommonClientException;
	public abstract boolean KMS_RegistDev(byte[] userCert, String userName, byte[] KMSCert, byte[] KMSSignedCert) throws SOR_CommonClientException, UnsupportedEncodingException;
	public abstract boolean KMS_SmpcAll() throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException, SOR_CommonClientException, UnsupportedEncodingException;
	public abstract boolean VS_finalizeEngine();
	public abstract Boolean KMS_CommonBdbDeleteByKey(String tableName, String key) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException, SOR_CommonClientException, UnsupportedEncodingException;
	public abstract String KMS_CommonBdbQuery(String tableName, String key) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException, SOR_CommonClientException, UnsupportedEncodingException;
	
}
