/*
 * Stand-in for H07000223 FlycoTabLayout (not served on Maven Central).
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
