/*
 * Callback contract for group changes: whole-list refresh, one group's position, edits, unread
 * clearing, a group that no longer exists, and a parameterless float change.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.http.Group;

import java.util.List;

public interface GroupChangeListener {

    void onGroupChange(List<Group> groups);

    void onGroupPositionChange(Group group);

    void onGroupFloatChange();

    void onGroupUnreadClean(Group group);
    void onGroupNotExits(Group group);

    void onGroupEdit(Group group);
}
