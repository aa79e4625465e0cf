/*
 * Holds one account's settings, split into four service sections and a basic block of addresses.
 * Each service bean (whiteboard, sip, appMsg, video) has the same shape: two booleans, actived and
 * online, a section-specific config object in data, and a state record in accountStateVo. The
 * basic block is a flat ApolloConfig with no flags or state. Every type is a mutable holder with a
 * no-arg constructor and setters that do no checking and derive nothing, so each field stays null,
 * false or zero until set. The toString overrides nest into each other only where a nested type
 * defines its own.
 */
package cn.velvirio.sc_uni_app.vo.authManage;

/**
 * Each section is independent and may be null if never set; nothing here requires all five to be
 * present.
 */
public class AccountBean {

    /**
     * WhiteboardBean defines no toString, so this section prints in the default
     * class-name-and-hash form.
     */
    private WhiteboardBean whiteboard;
    private SipBean sip;
    /**
     * Unlike the four service sections, basic is a flat ApolloConfig with no actived, online or
     * state record.
     */
    private ApolloConfig basic;
    private AppMsgBean appMsg;
    private VideoBean video;

    public WhiteboardBean getWhiteboard() {
        return whiteboard;
    }

    public void setWhiteboard(WhiteboardBean whiteboard) {
        this.whiteboard = whiteboard;
    }

    public SipBean getSip() {
        return sip;
    }

    public void setSip(SipBean sip) {
        this.sip = sip;
    }

    public ApolloConfig getBasic() {
        return basic;
    }

    public void setBasic(ApolloConfig basic) {
        this.basic = basic;
    }

    public AppMsgBean getAppMsg() {
        return appMsg;
    }

    public void setAppMsg(AppMsgBean appMsg) {
        this.appMsg = appMsg;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    /**
     * String concatenation prints a null section as the text null and otherwise calls that
     * section's own toString, so how deep the output goes depends on which nested types override
     * it.
     */
    @Override
    public String toString() {
        return "AccountBean{" +
                "whiteboard=" + whiteboard +
                ", sip=" + sip +
                ", basic=" + basic +
                ", appMsg=" + appMsg +
                ", video=" + video +
                '}';
    }

    /**
     * Groups the whiteboard flags, its address config in data and its state record in
     * accountStateVo; the three are set separately and nothing keeps them consistent with each
     * other.
     */
    public static class WhiteboardBean {

        /**
         * State record, separate from the actived and online flags declared after the nested
         * types.
         */
        private WhiteboardState accountStateVo;

        public WhiteboardState getAccountStateVo() {
            return accountStateVo;
        }

        public void setAccountStateVo(WhiteboardState accountStateVo) {
            this.accountStateVo = accountStateVo;
        }

        /**
         * Has the same seven fields as SipState and AppMsgState but is a distinct type. Values
         * cannot be assigned across sections without copying them field by field.
         */
        public static class WhiteboardState {

            private int id;
            private int accId;
            private String type;
            /**
             * An int here, while the enclosing bean's actived is a boolean; no code maps one to
             * the other.
             */
            private int actived;
            /**
             * Kept as raw text; no date parsing happens in this class, so callers parse it
             * themselves.
             */
            private String lastOnline;
            private String modifyTime;
            /**
             * Free-form extra text, stored and returned unchanged.
             */
            private String ext;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getAccId() {
                return accId;
            }

            public void setAccId(int accId) {
                this.accId = accId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getActived() {
                return actived;
            }

            public void setActived(int actived) {
                this.actived = actived;
            }

            public String getLastOnline() {
                return lastOnline;
            }

            public void setLastOnline(String lastOnline) {
                this.lastOnline = lastOnline;
            }

            public String getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(String modifyTime) {
                this.modifyTime = modifyTime;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }
        }

        /**
         * Two address-and-port pairs, a plain one and an out-prefixed one; the choice between them
         * is left to the caller.
         */
        public static class WhiteboardConfig {

            private String whiteboardIp;
            /**
             * Ports are strings. A caller must parse them before use and handle null or
             * non-numeric text.
             */
            private String whiteboardPort;
            private String outWhiteboardIp;
            private String outWhiteboardPort;

            public String getWhiteboardIp() {
                return whiteboardIp;
            }

            public void setWhiteboardIp(String whiteboardIp) {
                this.whiteboardIp = whiteboardIp;
            }

            public String getWhiteboardPort() {
                return whiteboardPort;
            }

            public void setWhiteboardPort(String whiteboardPort) {
                this.whiteboardPort = whiteboardPort;
            }

            public String getOutWhiteboardIp() {
                return outWhiteboardIp;
            }

            public void setOutWhiteboardIp(String outWhiteboardIp) {
                this.outWhiteboardIp = outWhiteboardIp;
            }

            public String getOutWhiteboardPort() {
                return outWhiteboardPort;
            }

            public void setOutWhiteboardPort(String outWhiteboardPort) {
                this.outWhiteboardPort = outWhiteboardPort;
            }
        }

        /**
         * These fields belong to WhiteboardBean itself; both booleans are false until set.
         */
        private boolean actived;
        private boolean online;
        /**
         * Null until set, so a caller must check it before reading the whiteboard address.
         */
        private WhiteboardConfig data;

        public boolean isActived() {
            return actived;
        }

        public void setActived(boolean actived) {
            this.actived = actived;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public WhiteboardConfig getData() {
            return data;
        }

        public void setData(WhiteboardConfig data) {
            this.data = data;
        }
    }

    /**
     * Same layout as WhiteboardBean: flags, SipConfig in data and SipState in accountStateVo.
     * Unlike WhiteboardBean, it overrides toString.
     */
    public static class SipBean {

        private SipState accountStateVo;

        public SipState getAccountStateVo() {
            return accountStateVo;
        }

        public void setAccountStateVo(SipState accountStateVo) {
            this.accountStateVo = accountStateVo;
        }

        /**
         * Field-for-field copy of WhiteboardState. Only the enclosing bean makes it sip-specific.
         */
        public static class SipState {

            private int id;
            private int accId;
            private String type;
            private int actived;
            private String lastOnline;
            private String modifyTime;
            private String ext;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getAccId() {
                return accId;
            }

            public void setAccId(int accId) {
                this.accId = accId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getActived() {
                return actived;
            }

            public void setActived(int actived) {
                this.actived = actived;
            }

            public String getLastOnline() {
                return lastOnline;
            }

            public void setLastOnline(String lastOnline) {
                this.lastOnline = lastOnline;
            }

            public String getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(String modifyTime) {
                this.modifyTime = modifyTime;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }
        }

        /**
         * Credentials and endpoints for the sip section. It holds a sipIp/sipPort pair, a natIp,
         * an sbcIp/sbcPort pair and a separate tlsPort, all stored independently.
         */
        public static class SipConfig {

            private String sipTel;
            private String sipPwd;
            /**
             * An int flag, not a boolean. This class only stores it, so callers decide which
             * values select the sbc endpoint.
             */
            private int useSbc;
            private String sipIp;
            private String sipPort;
            /**
             * natIp has no port field of its own, unlike the other endpoint groups.
             */
            private String natIp;
            private String sbcIp;
            private String sbcPort;
            /**
             * A separate port with no address field of its own; pairing it with an address is up
             * to the caller.
             */
            private String tlsPort;

            public String getSipTel() {
                return sipTel;
            }

            public void setSipTel(String sipTel) {
                this.sipTel = sipTel;
            }

            public String getSipPwd() {
                return sipPwd;
            }

            public void setSipPwd(String sipPwd) {
                this.sipPwd = sipPwd;
            }

            public int getUseSbc() {
                return useSbc;
            }

            public void setUseSbc(int useSbc) {
                this.useSbc = useSbc;
            }

            public String getSipIp() {
                return sipIp;
            }

            public void setSipIp(String sipIp) {
                this.sipIp = sipIp;
            }

            public String getSipPort() {
                return sipPort;
            }

            public void setSipPort(String sipPort) {
                this.sipPort = sipPort;
            }

            public String getNatIp() {
                return natIp;
            }

            public void setNatIp(String natIp) {
                this.natIp = natIp;
            }

            public String getSbcIp() {
                return sbcIp;
            }

            public void setSbcIp(String sbcIp) {
                this.sbcIp = sbcIp;
            }

            public String getSbcPort() {
                return sbcPort;
            }

            public void setSbcPort(String sbcPort) {
                this.sbcPort = sbcPort;
            }

            public String getTlsPort() {
                return tlsPort;
            }

            public void setTlsPort(String tlsPort) {
                this.tlsPort = tlsPort;
            }

            /**
             * Wraps each string field in single quotes, so an empty value prints as '' and a null
             * one as 'null'. useSbc prints bare because it is an int.
             */
            @Override
            public String toString() {
                return "SipConfig{" +
                        "sipTel='" + sipTel + '\'' +
                        ", sipPwd='" + sipPwd + '\'' +
                        ", useSbc=" + useSbc +
                        ", sipIp='" + sipIp + '\'' +
                        ", sipPort='" + sipPort + '\'' +
                        ", natIp='" + natIp + '\'' +
                        ", sbcIp='" + sbcIp + '\'' +
                        ", sbcPort='" + sbcPort + '\'' +
                        ", tlsPort='" + tlsPort + '\'' +
                        '}';
            }
        }

        /**
         * Default false. Nothing derives them from the int actived in the state record.
         */
        private boolean actived;
        private boolean online;
        /**
         * Null until set; SipBean.toString still works then and prints data=null.
         */
        private SipConfig data;

        public boolean isActived() {
            return actived;
        }

        public void setActived(boolean actived) {
            this.actived = actived;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public SipConfig getData() {
            return data;
        }

        public void setData(SipConfig data) {
            this.data = data;
        }

        /**
         * data is expanded through SipConfig.toString, but accountStateVo appears only in default
         * Object form because SipState has no override.
         */
        @Override
        public String toString() {
            return "SipBean{" +
                    "actived=" + actived +
                    ", online=" + online +
                    ", data=" + data +
                    ", accountStateVo=" + accountStateVo +
                    '}';
        }
    }

    /**
     * Flat set of endpoints for the basic section, with no flags or state. Every value is kept as
     * a string, including the ports and natConnectEnable.
     */
    public static class ApolloConfig {

        private String apolloIp;
        /**
         * Each address here is paired with a port field, and the out-prefixed pair follows the
         * same layout as in the service configs.
         */
        private String apolloPort;
        private String outApolloIp;
        private String outApolloPort;
        /**
         * The msgQueue pair is a separate endpoint from the apollo pairs; nothing in this class
         * links them.
         */
        private String msgQueueIp;
        private String msgQueuePort;
        /**
         * The pbc endpoint has a nat-prefixed variant below; the two pairs are set and read
         * independently.
         */
        private String pbcIp;
        private String pbcPort;
        private String pbcNatIp;
        private String pbcNatPort;
        /**
         * Text rather than a boolean, so callers must compare its content; null means it was never
         * set.
         */
        private String natConnectEnable;

        public String getApolloIp() {
            return apolloIp;
        }

        public void setApolloIp(String apolloIp) {
            this.apolloIp = apolloIp;
        }

        public String getApolloPort() {
            return apolloPort;
        }

        public void setApolloPort(String apolloPort) {
            this.apolloPort = apolloPort;
        }

        public String getMsgQueueIp() {
            return msgQueueIp;
        }

        public void setMsgQueueIp(String msgQueueIp) {
            this.msgQueueIp = msgQueueIp;
        }

        public String getMsgQueuePort() {
            return msgQueuePort;
        }

        public void setMsgQueuePort(String msgQueuePort) {
            this.msgQueuePort = msgQueuePort;
        }

        public String getOutApolloIp() {
            return outApolloIp;
        }

        public void setOutApolloIp(String outApolloIp) {
            this.outApolloIp = outApolloIp;
        }

        public String getOutApolloPort() {
            return outApolloPort;
        }

        public void setOutApolloPort(String outApolloPort) {
            this.outApolloPort = outApolloPort;
        }

        public String getPbcIp() {
            return pbcIp;
        }

        public void setPbcIp(String pbcIp) {
            this.pbcIp = pbcIp;
        }

        public String getPbcPort() {
            return pbcPort;
        }

        public void setPbcPort(String pbcPort) {
            this.pbcPort = pbcPort;
        }

        public String getPbcNatIp() {
            return pbcNatIp;
        }

        public void setPbcNatIp(String pbcNatIp) {
            this.pbcNatIp = pbcNatIp;
        }

        public String getPbcNatPort() {
            return pbcNatPort;
        }

        public void setPbcNatPort(String pbcNatPort) {
            this.pbcNatPort = pbcNatPort;
        }

        public String getNatConnectEnable() {
            return natConnectEnable;
        }

        public void setNatConnectEnable(String natConnectEnable) {
            this.natConnectEnable = natConnectEnable;
        }

        /**
         * Lists fields in declaration order, which differs from the accessor order above; only the
         * output order is affected.
         */
        @Override
        public String toString() {
            return "ApolloConfig{" +
                    "apolloIp='" + apolloIp + '\'' +
                    ", apolloPort='" + apolloPort + '\'' +
                    ", outApolloIp='" + outApolloIp + '\'' +
                    ", outApolloPort='" + outApolloPort + '\'' +
                    ", msgQueueIp='" + msgQueueIp + '\'' +
                    ", msgQueuePort='" + msgQueuePort + '\'' +
                    ", pbcIp='" + pbcIp + '\'' +
                    ", pbcPort='" + pbcPort + '\'' +
                    ", pbcNatIp='" + pbcNatIp + '\'' +
                    ", pbcNatPort='" + pbcNatPort + '\'' +
                    ", natConnectEnable='" + natConnectEnable + '\'' +
                    '}';
        }
    }

    /**
     * App message section with the common shape: flags, AppMsgConfig in data and AppMsgState in
     * accountStateVo.
     */
    public static class AppMsgBean {

        /**
         * Null until set; AppMsgBean.toString prints it in default Object form because AppMsgState
         * has no override.
         */
        private AppMsgState accountStateVo;

        public AppMsgState getAccountStateVo() {
            return accountStateVo;
        }

        public void setAccountStateVo(AppMsgState accountStateVo) {
            this.accountStateVo = accountStateVo;
        }

        /**
         * Identical to WhiteboardState and SipState apart from its type name; code that reads one
         * cannot take another without conversion.
         */
        public static class AppMsgState {

            private int id;
            private int accId;
            private String type;
            private int actived;
            private String lastOnline;
            private String modifyTime;
            private String ext;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getAccId() {
                return accId;
            }

            public void setAccId(int accId) {
                this.accId = accId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getActived() {
                return actived;
            }

            public void setActived(int actived) {
                this.actived = actived;
            }

            public String getLastOnline() {
                return lastOnline;
            }

            public void setLastOnline(String lastOnline) {
                this.lastOnline = lastOnline;
            }

            public String getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(String modifyTime) {
                this.modifyTime = modifyTime;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }
        }

        /**
         * Two address-and-port pairs as in WhiteboardConfig. This one overrides toString, so the
         * pairs appear in the section's printed form.
         */
        public static class AppMsgConfig {

            private String appMsgIp;
            /**
             * A string port, so callers must parse it and handle null or non-numeric text.
             */
            private String appMsgPort;
            private String outAppMsgIp;
            private String outAppMsgPort;

            public String getAppMsgIp() {
                return appMsgIp;
            }

            public void setAppMsgIp(String appMsgIp) {
                this.appMsgIp = appMsgIp;
            }

            public String getAppMsgPort() {
                return appMsgPort;
            }

            public void setAppMsgPort(String appMsgPort) {
                this.appMsgPort = appMsgPort;
            }

            public String getOutAppMsgIp() {
                return outAppMsgIp;
            }

            public void setOutAppMsgIp(String outAppMsgIp) {
                this.outAppMsgIp = outAppMsgIp;
            }

            public String getOutAppMsgPort() {
                return outAppMsgPort;
            }

            public void setOutAppMsgPort(String outAppMsgPort) {
                this.outAppMsgPort = outAppMsgPort;
            }

            /**
             * Quotes each value; a field that was never set prints as 'null'.
             */
            @Override
            public String toString() {
                return "AppMsgConfig{" +
                        "appMsgIp='" + appMsgIp + '\'' +
                        ", appMsgPort='" + appMsgPort + '\'' +
                        ", outAppMsgIp='" + outAppMsgIp + '\'' +
                        ", outAppMsgPort='" + outAppMsgPort + '\'' +
                        '}';
            }
        }

        /**
         * Both flags default to false and are set independently of the state record's int actived.
         */
        private boolean actived;
        private boolean online;
        /**
         * Null until set; callers must check it before reading the message endpoints.
         */
        private AppMsgConfig data;

        public boolean isActived() {
            return actived;
        }

        public void setActived(boolean actived) {
            this.actived = actived;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public AppMsgConfig getData() {
            return data;
        }

        public void setData(AppMsgConfig data) {
            this.data = data;
        }

        /**
         * Expands data through AppMsgConfig.toString; accountStateVo falls back to the default
         * Object string.
         */
        @Override
        public String toString() {
            return "AppMsgBean{" +
                    "actived=" + actived +
                    ", online=" + online +
                    ", data=" + data +
                    ", accountStateVo=" + accountStateVo +
                    '}';
        }
    }

    /**
     * Video section with the common shape: flags, VideoConfig in data and VideoState in
     * accountStateVo.
     */
    public static class VideoBean {

        private VideoState accountStateVo;

        public VideoState getAccountStateVo() {
            return accountStateVo;
        }

        public void setAccountStateVo(VideoState accountStateVo) {
            this.accountStateVo = accountStateVo;
        }

        /**
         * Has one field fewer than the other state records because it has no lastOnline. Code
         * written against them cannot be reused here unchanged.
         */
        public static class VideoState {

            private int id;
            private int accId;
            private String type;
            /**
             * An int, not tied by any code to the boolean actived of VideoBean.
             */
            private int actived;
            /**
             * Raw text with no parsing in this class.
             */
            private String modifyTime;
            private String ext;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getAccId() {
                return accId;
            }

            public void setAccId(int accId) {
                this.accId = accId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getActived() {
                return actived;
            }

            public void setActived(int actived) {
                this.actived = actived;
            }

            public String getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(String modifyTime) {
                this.modifyTime = modifyTime;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }
        }

        /**
         * Same two-pair layout as the other configs, with the scVideo prefix on every field.
         */
        public static class VideoConfig {

            private String scVideoIp;
            /**
             * A string port; callers parse it themselves and must handle null.
             */
            private String scVideoPort;
            private String outScVideoIp;
            private String outScVideoPort;

            public String getScVideoIp() {
                return scVideoIp;
            }

            public void setScVideoIp(String scVideoIp) {
                this.scVideoIp = scVideoIp;
            }

            public String getScVideoPort() {
                return scVideoPort;
            }

            public void setScVideoPort(String scVideoPort) {
                this.scVideoPort = scVideoPort;
            }

            public String getOutScVideoIp() {
                return outScVideoIp;
            }

            public void setOutScVideoIp(String outScVideoIp) {
                this.outScVideoIp = outScVideoIp;
            }

            public String getOutScVideoPort() {
                return outScVideoPort;
            }

            public void setOutScVideoPort(String outScVideoPort) {
                this.outScVideoPort = outScVideoPort;
            }

            /**
             * Single-quotes every value, so an unset field prints as 'null' inside the quotes.
             */
            @Override
            public String toString() {
                return "VideoConfig{" +
                        "scVideoIp='" + scVideoIp + '\'' +
                        ", scVideoPort='" + scVideoPort + '\'' +
                        ", outScVideoIp='" + outScVideoIp + '\'' +
                        ", outScVideoPort='" + outScVideoPort + '\'' +
                        '}';
            }
        }

        /**
         * Both flags start false and are changed only through their setters.
         */
        private boolean actived;
        private boolean online;
        /**
         * Null until set, so callers must check it before reading the video endpoints.
         */
        private VideoConfig data;

        public boolean isActived() {
            return actived;
        }

        public void setActived(boolean actived) {
            this.actived = actived;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public VideoConfig getData() {
            return data;
        }

        public void setData(VideoConfig data) {
            this.data = data;
        }

        /**
         * Expands data through VideoConfig.toString, while accountStateVo prints in default Object
         * form because VideoState defines no override.
         */
        @Override
        public String toString() {
            return "VideoBean{" +
                    "actived=" + actived +
                    ", online=" + online +
                    ", data=" + data +
                    ", accountStateVo=" + accountStateVo +
                    '}';
        }
    }
}
