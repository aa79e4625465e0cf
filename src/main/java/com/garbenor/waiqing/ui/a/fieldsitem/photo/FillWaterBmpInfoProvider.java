/*
 * The water mark of a fill screen's photos: the screen's water-mark type and location.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.waiqing.activity.fun.FillActivity;

public class FillWaterBmpInfoProvider extends PhotoFillItemHandler.FillWaterBmpProvider{

	public FillWaterBmpInfoProvider(FillActivity activity){
		super(activity);
	}
}
