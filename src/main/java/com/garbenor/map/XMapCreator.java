/*
 * Lets registered modules supply an activity's map; returning null passes to the next creator.
 */
package com.garbenor.map;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

public interface XMapCreator extends AppBaseListener {

    public XMap createXMap(BaseActivity activity);

}
