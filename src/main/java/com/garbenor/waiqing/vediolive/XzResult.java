/*
 * Plain holder for two public strings, com_id and com_domain.
 */
package com.garbenor.waiqing.vediolive;

public class XzResult {
	public String com_id;
	public String com_domain;
}
