/*
 * Stand-in for AMap search SDK (com.amap.api:search): the error a search reports.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException() {
	}

	public AMapException(String message) {
		super(message);
	}
}
