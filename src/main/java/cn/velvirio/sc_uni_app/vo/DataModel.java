/*
 * Holds the logged-in session as one shared instance and turns its account configuration into
 * service addresses. setAccountBean unpacks an AccountBean into per-module configs (SIP,
 * basic/Apollo, AppMsg, video, whiteboard). It keeps each one only when present and, except for
 * basic, marked active. The static getters then pick inner or outer hosts and ports from those
 * configs according to SipManager.isInner(), and hosts pass through checkIp so a missing or local
 * address falls back to the account-service host. The is...Available checks report whether a
 * config was kept, and callers must use them before the getters that read that config directly.
 */
package cn.velvirio.sc_uni_app.vo;

import android.content.Context;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.vo.authManage.AccountBean;
import cn.velvirio.sc_uni_app.vo.authManage.UserBean;
import cn.jaldevel.utils.StringUtils;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;

public class DataModel {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares one state.
	 */
	private static DataModel instance = new DataModel();
	private static final String VIDEO_SUFFIX = "/velvirio-video/data/video/";
	private static final String BUSINESS_SUFFIX = "/velvirio-app-msg/";

	public String token;
	private String url;
	private AccountBean accountBean;
	private UserBean userBean;
	private AccountBean.ApolloConfig apolloConfig;
	private AccountBean.SipBean.SipConfig sipConfig;
	private AccountBean.AppMsgBean.AppMsgConfig appMsgConfig;
	private AccountBean.VideoBean.VideoConfig videoConfig;
	private AccountBean.WhiteboardBean.WhiteboardConfig whiteboardConfig;
	private String messageUrl;

	public String getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}

	private DataModel() {
	}

	public static DataModel getInstance() {
		return instance;
	}

	public AccountBean getAccountBean() {
		return accountBean;
	}

	public void setAccountBean(AccountBean accountBean) {
		// Clears the previous configs first so a module missing from the new account does not keep
		// the old account's config; passing null therefore only empties the account part. Example:
		// a new account with video inactive leaves videoConfig null and isVideoUrlAvailable false.
		clearAccountBean();
		if (accountBean != null) {
			this.accountBean = accountBean;
			if (null != accountBean.getSip() && accountBean.getSip().isActived() && accountBean.getSip().getData() != null) {
				sipConfig = accountBean.getSip().getData();
			}
			if (null != accountBean.getBasic()) {
				// The basic config is kept whenever present, without the actived check used for
				// the other modules.
				apolloConfig = accountBean.getBasic();
			}
			if (null != accountBean.getAppMsg() && accountBean.getAppMsg().isActived() && accountBean.getAppMsg().getData() != null) {
				appMsgConfig = accountBean.getAppMsg().getData();
			}
			if (null != accountBean.getVideo() && accountBean.getVideo().isActived() && accountBean.getVideo().getData() != null) {
				videoConfig = accountBean.getVideo().getData();
			}
			if (null != accountBean.getWhiteboard() && accountBean.getWhiteboard().isActived() && accountBean.getWhiteboard().getData() != null) {
				whiteboardConfig = accountBean.getWhiteboard().getData();
			}
		}
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 按内外网取账号服务地址
	 */
	public static String getOnlyBaseUrl(SipManager mngr) {
		String ip;
		int port;
		// Reads host and port from the SIP configuration service for the current network side; the
		// defaults are concatenated as they are when the keys are missing.
		if (mngr.isInner()) {
			ip = mngr.getSipContext().getConfigurationService().getString("ACCHOST.AppConfigurationEntry", "");
			port = mngr.getSipContext().getConfigurationService().getInt("ACCPORT.AppConfigurationEntry", 0);
		} else {
			ip = mngr.getSipContext().getConfigurationService().getString("ACCOUTHOST.AppConfigurationEntry", "");
			port = mngr.getSipContext().getConfigurationService().getInt("ACCOUTPORT.AppConfigurationEntry", 0);

		}
		return "http://" + ip + ":" + port;
	}

	/**
	 * IP无效时按内外网改用账号服务主机
	 */
	private static String checkIp(String ip1, SipManager mngr) {
		if ((ip1 == null) || ("127.0.0.1".equals(ip1)) || ("0.0.0.0".equals(ip1))) {
			if (mngr.isInner()) {
				return mngr.getSipContext().getConfigurationService().getString("ACCHOST.AppConfigurationEntry", "");
			}
			return mngr.getSipContext().getConfigurationService().getString("ACCOUTHOST.AppConfigurationEntry", "");
		}
		return ip1;
	}


	public static int getOrgMemberId() {
		// Returns 0 when no user is logged in.
		return DataModel.getInstance().getUserBean() != null ? DataModel.getInstance().getUserBean().getOrgMemberId() : 0;
	}

	public static String getSelfMemberName(Context ctx) {
		// Looks the member up only once ContactManager has a token; otherwise, or when no member
		// matches the id, the result is null.
		if (ContactManager.getInstance(ctx).hasToken()) {
			OrgMember member = ContactManager.getInstance(ctx).getOrgMemberById(getOrgMemberId());
			if (member != null) {
				return member.getMemName();
			}
		}
		return null;
	}

	public static String getShowName() {

		if (DataModel.getInstance().getUserBean() != null && DataModel.getInstance().getUserBean().getShowname() != null) {
			return DataModel.getInstance().getUserBean().getShowname();
		}
		return null;
	}

	public static int getCorpId() {
		return DataModel.getInstance().getUserBean() != null ? DataModel.getInstance().getUserBean().getCorpId() : 0;
	}

	public static int getUserId() {
		// Returns -1 both when no user is logged in and when its id is 0, unlike getOrgMemberId
		// and getCorpId, which return 0.
		if (DataModel.getInstance().getUserBean() != null && DataModel.getInstance().getUserBean().getUserId() != 0) {
			return DataModel.getInstance().getUserBean().getUserId();
		}
		return -1;
	}

	public AccountBean.SipBean.SipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountBean.ApolloConfig getApolloConfig() {
		return apolloConfig;
	}

	public AccountBean.AppMsgBean.AppMsgConfig getAppMsgConfig() {
		return appMsgConfig;
	}

	public AccountBean.VideoBean.VideoConfig getVideoConfig() {
		return videoConfig;
	}

	private AccountBean.WhiteboardBean.WhiteboardConfig getWhiteboardConfig() {
		return whiteboardConfig;
	}

	/**
	 * 白板是否可用
	 */
	public static boolean isWhiteBoardAvailable() {
		// True only when setAccountBean kept an active whiteboard config; getWhiteBoardIp and
		// getWhiteBoardPort read that config without checking.
		return DataModel.getInstance().getWhiteboardConfig() != null;
	}

	/**
	 * 白板连接IP，外网时优先使用外网IP（若有）
	 */
	public static String getWhiteBoardIp(SipManager mngr) {
		String ip;
		// Requires isWhiteBoardAvailable(); on the outer network the outer IP is used when set,
		// otherwise the inner one.
		if (mngr.isInner()) {
			ip = getInstance().getWhiteboardConfig().getWhiteboardIp();
		} else {
			ip = getInstance().getWhiteboardConfig().getOutWhiteboardIp();
			if (StringUtils.isEmpty(ip)) {
				ip = getInstance().getWhiteboardConfig().getWhiteboardIp();
			}
		}
		return checkIp(ip, mngr);
	}

	public static int getWhiteBoardPort(SipManager mngr) {
		String port;
		if (mngr.isInner()) {
			port = getInstance().getWhiteboardConfig().getWhiteboardPort();
		} else {
			port = getInstance().getWhiteboardConfig().getOutWhiteboardPort();
			if (StringUtils.isEmpty(port)) {
				port = getInstance().getWhiteboardConfig().getWhiteboardPort();
			}
		}
		// StringUtils.toInt is given 6888 as its default for the chosen port string.
		return StringUtils.toInt(port, 6888);
	}

	/******************************Apollo配置*************************************/

	/**
	 * Apollo Service是否可用
	 */
	public static boolean isApolloAvailable() {
		// Checks the AccountBean directly instead of apolloConfig; setAccountBean sets both from
		// the same getBasic() value.
		return DataModel.getInstance().getAccountBean() != null && null != getInstance().getAccountBean().getBasic();
	}

	/**
	 * Apollo Service连接IP，外网时优先使用外网IP（若有）
	 */
	public static String getApolloIp(SipManager mngr) {
		String ip;
		// Requires isApolloAvailable(); the outer side falls back to the inner IP when its own is
		// empty.
		if (mngr.isInner()) {
			ip = getInstance().getApolloConfig().getApolloIp();
		} else {
			ip = getInstance().getApolloConfig().getOutApolloIp();
			if (StringUtils.isEmpty(ip)) {
				ip = getInstance().getApolloConfig().getApolloIp();
			}
		}
		return checkIp(ip, mngr);
	}

	/**
	 * Apollo Service 连接端口，外网时优先使用外网端口（如有）
	 */
	public static String getApolloPort(SipManager mngr) {
		String port;
		if (mngr.isInner()) {
			port = getInstance().getApolloConfig().getApolloPort();
		} else {
			port = getInstance().getApolloConfig().getOutApolloPort();
			if (StringUtils.isEmpty(port)) {
				port = getInstance().getApolloConfig().getApolloPort();
			}
		}
		// An empty port on both sides yields the default "61613".
		return StringUtils.isEmpty(port) ? "61613" : port;
	}

	/******************************GPS配置*************************************/

	public static String getGisTrailUrl(SipManager mngr) {
		// Unlike getAppMsgUrl, this returns null when AppMsg is unavailable; otherwise it builds
		// the same address.
		if (!isAppMsgAvailable()) {
			return null;
		}
		return "http://" + getAppMsgIp(mngr) + ":" + getAppMsgPort(mngr) + BUSINESS_SUFFIX;
	}

	/**
	 * 视频文件下载地址是否可用
	 */
	public static boolean isVideoUrlAvailable() {
		return getInstance().getVideoConfig() != null;
	}

	/**
	 * 视频文件下载地址
	 */
	public static String getVideoUrl(SipManager mngr) {
		// Yields an empty string, not null, when no video config is kept. The outer side uses only
		// the outer IP and port, with no fallback to the inner values as the other modules have.
		StringBuilder sb = new StringBuilder();
		if (isVideoUrlAvailable()) {
			AccountBean.VideoBean.VideoConfig config = getInstance().getVideoConfig();
			if (mngr.isInner()) {
				sb.append("http://");
				sb.append(config.getScVideoIp());
				sb.append(":");
				sb.append(config.getScVideoPort());
				sb.append(VIDEO_SUFFIX);
			} else {
				sb.append("http://");
				sb.append(config.getOutScVideoIp());
				sb.append(":");
				sb.append(config.getOutScVideoPort());
				sb.append(VIDEO_SUFFIX);
			}
		}
		return sb.toString();
	}

	/******************************AppMsg配置*************************************/

	@Deprecated
	public static String getBusinessUrl(SipManager mngr) {
		return getAppMsgUrl(mngr);
	}

	/**
	 * AppMsg是否可用
	 */
	public static boolean isAppMsgAvailable() {
		return getInstance().getAppMsgConfig() != null;
	}

	/**
	 * 取AppMsg 服务地址
	 */
	public static String getAppMsgUrl(SipManager mngr) {
		// Requires isAppMsgAvailable(), since getAppMsgIp and getAppMsgPort read the config
		// without checking.
		return "http://" + getAppMsgIp(mngr) + ":" + getAppMsgPort(mngr) + BUSINESS_SUFFIX;
	}

	/**
	 * 外网时优先使用外网IP（若有）
	 */
	public static String getAppMsgIp(SipManager mngr) {
		String ip;
		if (mngr.isInner()) {
			ip = getInstance().getAppMsgConfig().getAppMsgIp();
		} else {
			ip = getInstance().getAppMsgConfig().getOutAppMsgIp();
			if (StringUtils.isEmpty(ip)) {
				ip = getInstance().getAppMsgConfig().getAppMsgIp();
			}
		}
		return checkIp(ip, mngr);
	}

	/**
	 * 外网时优先使用外网端口（若有）
	 */
	public static String getAppMsgPort(SipManager mngr) {
		String port;
		if (mngr.isInner()) {
			port = getInstance().getAppMsgConfig().getAppMsgPort();
		} else {
			port = getInstance().getAppMsgConfig().getOutAppMsgPort();
			if (StringUtils.isEmpty(port)) {
				port = getInstance().getAppMsgConfig().getAppMsgPort();
			}
		}
		// An empty port on both sides yields the default "8080".
		return StringUtils.isEmpty(port) ? "8080" : port;
	}

	/******************************Sip配置*************************************/

	/**
	 * Sip是否可用
	 */
	public static boolean isSipAvailable() {
		return getInstance().getSipConfig() != null;
	}

	/**
	 * Sip 电话是否可用
	 */
	public static boolean isSipTelAvailable() {
		// Requires both a kept SIP config and a non-null tel.
		return getInstance().getSipConfig() != null && getInstance().getSipConfig().getSipTel() != null;
	}

	/**
	 * 获取Sip电话
	 */
	public static String getSipTel() {
		if (isSipTelAvailable()) {
			return getInstance().getSipConfig().getSipTel();
		}
		return null;
	}

	/******************************PBC配置*************************************/
	/**
	 * PBC连接IP，外网时优先使用外网PBC IP（若有）
	 */
	public static String getPbcIp(SipManager mngr) {
		String ip;
		if (mngr.isInner()) {
			// PBC addresses come from the basic (Apollo) config, and the NAT values play the outer
			// role.
			ip = getInstance().getApolloConfig().getPbcIp();
		} else {
			ip = getInstance().getApolloConfig().getPbcNatIp();
			if (StringUtils.isEmpty(ip)) {
				ip = getInstance().getApolloConfig().getPbcIp();
			}
		}
		return checkIp(ip, mngr);
	}

	public static String getPbcPort(SipManager mngr) {
		String port;
		if (mngr.isInner()) {
			port = getInstance().getApolloConfig().getPbcPort();
		} else {
			port = getInstance().getApolloConfig().getPbcNatPort();
			if (StringUtils.isEmpty(port)) {
				port = getInstance().getApolloConfig().getPbcPort();
			}
		}
		// An empty port on both sides yields the default "20002".
		return StringUtils.isEmpty(port) ? "20002" : port;
	}

	public static String getSipIp(SipManager mngr) {
		String ip;
		// When useSbc is 0 the direct SIP host is used on either network. Otherwise the inner side
		// uses the SBC IP and the outer side the NAT IP, and only a null or local result is
		// replaced by checkIp.
		if (getInstance().getSipConfig().getUseSbc() == 0) {
			ip = getInstance().getSipConfig().getSipIp();
		} else {
			ip = mngr.isInner() ? getInstance().getSipConfig().getSbcIp() : getInstance().getSipConfig().getNatIp();
		}
		return checkIp(ip, mngr);
	}

	/**
	 * 有无sbc端口，TLS时取TLS端口
	 */
	public static int getSipPort(boolean isTls, SipManager mngr) {
		String port;
		// When isTls is true the TLS port is used whatever the SBC setting. The chosen string goes
		// through Integer.parseInt, so a null or non-numeric port throws NumberFormatException.
		// Example: useSbc 1, sbcPort "5062", isTls false gives 5062.
		if (getInstance().getSipConfig().getUseSbc() == 0) {
			port = getInstance().getSipConfig().getSipPort();
		} else {
			port = getInstance().getSipConfig().getSbcPort();
		}
		return Integer.parseInt(isTls ? getInstance().getSipConfig().getTlsPort() : port);
	}

	public void clear() {
		// A full logout also drops token, url, messageUrl and userBean, which setAccountBean
		// leaves untouched.
		clearAccountBean();
		token = null;
		url = null;
		messageUrl = null;
		userBean = null;
	}

	private void clearAccountBean() {
		// Shared by setAccountBean and clear so the derived configs are always reset together with
		// accountBean.
		accountBean = null;
		sipConfig = null;
		apolloConfig = null;
		appMsgConfig = null;
		videoConfig = null;
		whiteboardConfig = null;
	}
}
