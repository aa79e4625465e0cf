/*
 * Server endpoints for the square's app lists, app collection and unread message count;
 * SquareRemoteDataSource posts to some of them and prefixes its disk-cache key with
 * GET_SQUARE_LIST.
 */
package com.caldanor.icity.square.config;

public interface SquareConfig {

    String GET_SQUARE_LIST = "https://www.icity.example:8443/icityapp/app.v.2.0/getAppLstByCityForSquare.v.2.0";
    String GET_SQUARE_LIST_3_0 = "https://www.icity.example:8443/icityapp/app.v.2.0/getAppLstByCityForSquare.v.3.0";
    String COLLECT_APP = "https://www.icity.example:8443/icityapp/appUsr/collectApp.v.2.0";
    String COLLECT_MY_APP = "https://www.icity.example:8443/icityapp/app.v.2.0/collectHomeApp";
    String GET_MICRO_APPLICATION_MESSAGE_COUNT = "https://www.icity.example:8443/publichotline-standard/publicServiceHotLine/getUnreadCountTogether";
}
