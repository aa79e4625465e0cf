/*
 * Handed to a people chooser (extra "choose_user_filter"): whether a person may be chosen.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.io.Serializable;

public interface ChooseUserFilter extends Serializable {
	boolean canChoose(BaseUser user);
}
