/*
 * Holds the pay-service endpoint addresses for unified ordering, payment status query, supported
 * channel query and closing a payment.
 */
package com.talvotro.comp_pay;

public interface ServerUrl {

    String APP_PAY = "https://www.service.example:8443/icitypay/dzPay/unifiedOrder";

    String PAY_STATUS = "https://www.service.example:8443/icitypay/dzPay/queryPayResult";

    String GET_SUPPORT_PAY_TYPE = "https://www.service.example:8443/icitypay/dzPay/queryPayChannel";

    String CLOSE_PAY = "https://www.service.example:8443/icitypay/iCityPay/closePay";


}
