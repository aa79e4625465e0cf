/*
 * Stand-in for AMap search SDK (com.amap.api:search): a cycling route answer (nothing asks for one).
 */
package com.amap.api.services.route;

public class RideRouteResult extends RouteResult {
}
