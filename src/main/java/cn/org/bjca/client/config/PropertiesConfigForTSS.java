/*
 * Does the same job as the SVS loader for TSS servers, reading keys that carry a tss_ prefix into
 * its own static list and limits. loadConfig reads tss_serverNum and builds SVSAddress entries
 * from tss_address1/tss_port1 upward. It then overrides the connection counts and timeout that are
 * present. It is called from PropertiesConfig.loadConfig right after the SVS loader, using the
 * same Properties object.
 */
package cn.org.bjca.client.config;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.framework.SVSAddress;

import java.util.ArrayList;
import java.util.Properties;

public class PropertiesConfigForTSS {
    private static ArrayList addressList = new ArrayList();
    private static int maxConnNum = 20;
    private static int minConnNum = 10;
    private static int timeout = 1000;

    /**
     * Example: tss_serverNum=3 adds three entries, for indexes 1 to 3. Missing index keys leave
     * that entry's ip or port unset. Absent limit keys keep their current values. Malformed
     * numbers throw NumberFormatException, and the method otherwise always returns true.
     */
    public static boolean loadConfig(Properties props) {
        int serverNum = 0;
        if (props.containsKey("tss_serverNum")) {
            serverNum = Integer.parseInt(props.getProperty("tss_serverNum"));
        }
        LoggerUtil.debuglog("TSS serverNum == " + serverNum);
        // Emptied first so repeated loads replace, rather than extend, the TSS server list.
        addressList.clear();
        int i = 1;
        while (i < serverNum + 1) {
            String ip = "tss_address" + i;
            String port = "tss_port" + i;
            SVSAddress address = new SVSAddress();
            if (props.containsKey(ip)) {
                address.setIp(props.getProperty(ip));
            }
            if (props.containsKey(port)) {
                address.setPort(Integer.parseInt(props.getProperty(port)));
            }
            addressList.add(address);
            i = i + 1;
        }

        if (props.containsKey("tss_minConnNum")) {
            minConnNum = Integer.parseInt(props.getProperty("tss_minConnNum"));
        }

        if (props.containsKey("tss_maxConnNum")) {
            maxConnNum = Integer.parseInt(props.getProperty("tss_maxConnNum"));
        }

        if (props.containsKey("tss_timeout")) {
            timeout = Integer.parseInt(props.getProperty("tss_timeout"));
        }

        return true;
    }

    public static ArrayList getAddressList() {
        return addressList;
    }

    public static void setAddressList(ArrayList addressList) {
        PropertiesConfigForTSS.addressList = addressList;
    }

    public static int getMaxConnNum() {
        return maxConnNum;
    }

    public static void setMaxConnNum(int maxConnNum) {
        PropertiesConfigForTSS.maxConnNum = maxConnNum;
    }

    public static int getMinConnNum() {
        return minConnNum;
    }

    public static void setMinConnNum(int minConnNum) {
        PropertiesConfigForTSS.minConnNum = minConnNum;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int timeout) {
        PropertiesConfigForTSS.timeout = timeout;
    }
}
