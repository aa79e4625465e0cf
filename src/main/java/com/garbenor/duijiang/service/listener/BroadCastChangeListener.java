/*
 * Callback contract for broadcast group updates: the refreshed list with the newly added group,
 * plus unread changes.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.http.BroadCastGroup;

import java.util.List;

public interface BroadCastChangeListener {
    void onBroadCastChange(List<BroadCastGroup> newList, BroadCastGroup newAdd);
    void onBroadCastUnreadChange();
}
