/*
 * Makes the submit button of a fill screen.
 */
package com.garbenor.waiqing.activity.fun;

public interface FillSubmitButtonCreator{
	public FillSubmitButtonInterface onCreateSubmitButton(FillActivity activity);
}
