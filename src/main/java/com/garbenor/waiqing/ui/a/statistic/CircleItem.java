/*
 * One count shown in a circle: its type (index), name, colour (hex text) and number.
 */
package com.garbenor.waiqing.ui.a.statistic;

import java.io.Serializable;

public class CircleItem implements Serializable{

	private static final long serialVersionUID = 1L;

	public int type;
	public String name;
	public String color;
	public int num;
}
