/*
 * Stand-in for the swipe-menu fork bundled with the handmark pull-to-refresh library (not served).
 */
package com.handmark.pulltorefresh.library.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
