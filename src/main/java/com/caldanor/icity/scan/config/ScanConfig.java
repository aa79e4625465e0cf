/*
 * Holds the fixed endpoint strings that the scan module posts to or opens. These cover scan-code
 * parsing, help-page info, licence polling, NFC content lookup and friend adding, plus two page
 * addresses for licence listing and the scan-failure help page.
 */
package com.caldanor.icity.scan.config;

/**
 * Constants only, with no instances or state; callers read the fields directly.
 */
public class ScanConfig {
    //获取反扫
    public static final String GET_POLICE_SCAN_LICENCES = "https://service.example:8443/elecLicenses/elecLicense/getPoliceScanLicences";

    //获取帮助页面的相关信息
    public static final String SCAN_HELP = "https://service.example:8443/scancode/scancode/getScanDefaultInfo";

    //获取二维码解析后的状态
    public static final String GET_URL_STATE = "https://service.example:8443/scancode/scancode/parseScanCode";

    //获取nfc读取后的内容
    public static final String GET_NFC_INDUCE_CLOUD_CHAIN = "https://service.example:8443/usercenter/nfc/getNfcInduceCloudChain";

    //获取所有证照查询默认地址
    public static final String LICENSES_ALL = "https://service.example:8443/icity/apps/areas/wuhai/certificate-clamps2/index.html";

    //扫描帮助页面的默认url
    public static final String SCAN_HELP_DEFAULT = "https://help.example/icity/chain/pSapp/index.html#/scanfail-commit";

    //通过扫二维码添加好友
    public static final String ADD_FRIEND_BY_QRCODE = "https://service.example:8443/comunicationcenter/custFriends/QRCode";
}
