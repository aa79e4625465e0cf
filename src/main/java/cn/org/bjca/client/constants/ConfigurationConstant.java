/*
 * Names the keys under which connection settings are looked up, as string constants with no
 * behavior.
 */
package cn.org.bjca.client.constants;

public class ConfigurationConstant {

    /**
     * A key is matched by its string value, not by the constant name. Renaming a constant is
     * harmless, but changing a string changes which key is read; heatbeatTime must be written
     * exactly as it stands.
     */
    public static final String ADDRESS = "address";
    public static final String PORT = "port";
    public static final String TIMEOUT = "timeout";
    public static final String RETRYTIMES = "retryTimes";
    public static final String CONNECTIONMODE="connectionMode";
    public static final String HEATBEAT_TIME="heatbeatTime";
    public static final String MINCONNNUM="minConnNum";
    public static final String MAXCONNNUM="maxConnNum";
    public static final String SERVERNUM="serverNum";

    public static final String CONNECTION_TIMEOUT="connectionTimeout";
    public static final String LIMITER="limiter";

    public static final String ENCODING="encoding";
    public static final String ISDEBUG="isDebug";

    /**
     * The pdf_ and tss_ keys repeat address, port, timeout, connection counts and server count
     * with a prefix. Retry, mode, heartbeat, limiter and encoding have no prefixed form here.
     */
    public static final String ADDRESS_pdf = "pdf_address";
    public static final String PORT_pdf = "pdf_port";
    public static final String TIMEOUT_pdf = "pdf_timeout";
    public static final String MINCONNNUM_pdf = "pdf_minConnNum";
    public static final String MAXCONNNUM_pdf = "pdf_maxConnNum";
    public static final String SERVERNUM_pdf = "pdf_serverNum";
    
    public static final String ADDRESS_tss = "tss_address";
    public static final String PORT_tss = "tss_port";
    public static final String TIMEOUT_tss = "tss_timeout";
    public static final String MINCONNNUM_tss = "tss_minConnNum";
    public static final String MAXCONNNUM_tss = "tss_maxConnNum";
    public static final String SERVERNUM_tss =  "tss_serverNum";
  
}
