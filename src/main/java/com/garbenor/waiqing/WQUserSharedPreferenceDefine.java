/*
 * Preferences of the logged-in user: the same keys of different users do not meet.
 */
package com.garbenor.waiqing;

import com.garbenor.common.UserSharedPreferenceDefine;

public class WQUserSharedPreferenceDefine extends UserSharedPreferenceDefine {
}
