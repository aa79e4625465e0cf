/*
 * One tutorial entry: its title, short description and the page it opens.
 */
package com.garbenor.waiqing.settings;

import java.io.Serializable;

public class SafetyDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String desc;
	public String url;
}
