/*
 * Fixed server endpoints for fetching the business hall, guide and service square data.
 */
package com.caldanor.icity.busi_msb_banshi;

public interface ServerUrl {
    String GET_BUSINESS_DATA = "https://gov.service.example:8443/officehall/officeHall/getInfo";
    String GET_BANSHI_DATA = "https://gov.service.example:8443/appcollection-city/govGuide/getAppSquareByType";
    String GET_SERVICE_DATA = "https://gov.service.example:8443/icityapp/app.v.2.0/getSquareServerAppLst";
}
