/*
 * The business records of one kind grouped under one point of a staff member's locus.
 */
package com.garbenor.waiqing.ui.locus;

public class BusinessDataGroup {
}
