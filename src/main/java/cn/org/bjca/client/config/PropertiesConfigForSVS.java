/*
 * Turns the shared properties into settings for SVS servers, which are kept as static fields.
 * loadConfig reads serverNum and builds one SVSAddress per server from the numbered keys
 * address1/port1 through addressN/portN. It then overrides the connection-count, timeout and
 * heartbeat values that are present. PropertiesConfig.loadConfig calls it on every load.
 */
package cn.org.bjca.client.config;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.framework.SVSAddress;

import java.util.ArrayList;
import java.util.Properties;

public class PropertiesConfigForSVS {
    /**
     * Rebuilt from scratch on each loadConfig; the getter returns this same list, not a copy.
     */
    private static ArrayList addressList = new ArrayList();
    private static int maxConnNum = 20;
    private static int minConnNum = 10;
    private static int timeout = 1000;
    private static int connectionTimeout = 2000;
    private static int heatbeatTime = 15000;

    /**
     * Example: serverNum=2 reads address1, port1, address2 and port2. A serverNum of zero,
     * negative or absent yields an empty list. Keys that are absent keep the current value rather
     * than resetting to the declared defaults. Non-numeric values throw NumberFormatException to
     * the caller, and the method always returns true otherwise.
     */
    public synchronized static boolean loadConfig(Properties props) {
        int serverNum = 0;
        if(props.containsKey("serverNum")){
            serverNum = Integer.parseInt(props.getProperty("serverNum"));
        }
        LoggerUtil.debuglog("serverNum == " + serverNum);
        // Clearing first makes a reload replace the earlier server list instead of appending to
        // it.
        addressList.clear();
        int i = 1;
        while (i<(serverNum+1)) {
            String ip = "address"+i;
            String port = "port"+i;
            // A server whose address or port key is missing is still added, with that field never
            // set.
            SVSAddress address = new SVSAddress();
            if(props.containsKey(ip)){
                address.setIp(props.getProperty(ip));
            }
            if(props.containsKey(port)){
                address.setPort(Integer.parseInt(props.getProperty(port)));
            }
            addressList.add(address);
            i = i + 1;
        }

        if(props.containsKey("minConnNum")){
            minConnNum = Integer.parseInt(props.getProperty("minConnNum"));
        }

        if(props.containsKey("maxConnNum")){
            maxConnNum = Integer.parseInt(props.getProperty("maxConnNum"));
        }

        if(props.containsKey("timeout")){
            timeout = Integer.parseInt(props.getProperty("timeout"));
        }
        if(props.containsKey("connectionTimeout")){
            connectionTimeout = Integer.parseInt(props.getProperty("connectionTimeout"));
        }

        if(props.containsKey("heatbeatTime")){
            heatbeatTime = Integer.parseInt(props.getProperty("heatbeatTime"));
        }

        return true;
    }

    public static ArrayList getAddressList() {
        return addressList;
    }

    public static void setAddressList(ArrayList addressList) {
        PropertiesConfigForSVS.addressList = addressList;
    }

    public static int getMaxConnNum() {
        return maxConnNum;
    }

    public static void setMaxConnNum(int maxConnNum) {
        PropertiesConfigForSVS.maxConnNum = maxConnNum;
    }

    public static int getMinConnNum() {
        return minConnNum;
    }

    public static void setMinConnNum(int minConnNum) {
        PropertiesConfigForSVS.minConnNum = minConnNum;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int timeout) {
        PropertiesConfigForSVS.timeout = timeout;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        PropertiesConfigForSVS.connectionTimeout = connectionTimeout;
    }

    public static int getHeatbeatTime() {
        return heatbeatTime;
    }

    public static void setHeatbeatTime(int heatbeatTime) {
        PropertiesConfigForSVS.heatbeatTime = heatbeatTime;
    }
}
