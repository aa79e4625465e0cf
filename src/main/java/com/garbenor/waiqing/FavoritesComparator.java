/*
 * Orders function ids ascending by the sort value that WQApplication.getFuntionSort gives each
 * one.
 */
package com.garbenor.waiqing;

import java.util.Comparator;

public class FavoritesComparator implements Comparator<String>{

	@Override
	public int compare(String lhs, String rhs) {
		return WQApplication.getFuntionSort(lhs) - WQApplication.getFuntionSort(rhs);
	}
}
