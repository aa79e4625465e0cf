/*
 * Lets a registered listener supply the IM plugin to create.
 */
package com.garbenor.im;

import com.garbenor.core.module.AppBaseListener;

public interface IMServicePlugin extends AppBaseListener{
	
	IMBasePlugin createIMPlugin();

}
