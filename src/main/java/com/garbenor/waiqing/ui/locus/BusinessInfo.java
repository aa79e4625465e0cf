/*
 * One business record (a visit, a phone call, ...) shown on a staff member's locus.
 */
package com.garbenor.waiqing.ui.locus;

public class BusinessInfo {
}
