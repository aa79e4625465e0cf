/*
 * The name the locus screens show for the business records of one function type.
 */
package com.garbenor.waiqing.ui.locus;

public interface LocusBusinessNamePlugin {
	String getBusinessName(String funType);
}
