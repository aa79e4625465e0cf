/*
 * Stand-in for saiwu-bigkoo Android-AlertView (not served on Maven Central).
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
