/*
 * Holds the server endpoint URLs used by the bus-code and payment features, all on one host and
 * port. There are groups for bus QR creation and state, card binding and removal, code generation,
 * page lists, password checks, health-code links and pay limits. OPEN_BUS is the one entry that is
 * a plain string rather than a URL.
 */
package com.caldanor.icity.buscode.config;

public interface BusConfig {
    /**
     * The two bus QR endpoints sit under the colorfulstonebus path, while card, limit and close
     * calls sit under icitypay/unionPayCode.
     */
    String CREATE_BUS_CODE = "https://app.example:8443/colorfulstonebus/busPay/createPayQR";
    String INIT_BUS_CODE = "https://app.example:8443/colorfulstonebus/busPay/queryPreposeState";

    /**
     * Not an endpoint, unlike every other constant here.
     */
    String OPEN_BUS = "bus_open_status";
    String CLOSE_BUS_CODE = "https://app.example:8443/icitypay/unionPayCode/closeQrcode";
    String LIST_BANK_CARDS = "https://app.example:8443/icitypay/unionPayCode/queryBindCards";
    String DELETE_BANK_CARDS = "https://app.example:8443/icitypay/unionPayCode/removeCard";
    String BIND_BANK_CARD = "https://app.example:8443/icitypay/unionPayCode/openCard";

    String CREATE_CODE = "https://app.example:8443/icitypay/eCard/genCodeNo";
    String GET_CODES = "https://app.example:8443/operation/dynamicPage/getPageList";
    String BANK_H5_BASE = "https://app.example:8443/icity/apps/areas/neimenggu/pay/index.html";
    String MORE_GO_ON = "https://app.example:8443/icitypay/unionPayCode/addnOpNotif";
    String SETED_SECRET = "https://app.example:8443/usercenter/user/isPwdSet";
    String GET_HEALTH_URL = "https://app.example:8443/healthcode-mengsuban/healthCode/getIHealthCodeH5Url";
    String SET_PAY_LIMIT = "https://app.example:8443/icitypay/unionPayCode/setLimitPay";
    String PAY_LIMIT = "https://app.example:8443/icitypay/unionPayCode/queryLimitPay";

}
