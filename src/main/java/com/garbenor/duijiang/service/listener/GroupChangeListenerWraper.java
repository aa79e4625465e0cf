/*
 * Relays every group-change callback to each registered listener in turn, acting as a single
 * listener that multiplexes to many. Registration is done by adding to or removing from the public
 * lists field; dispatch order is the order of insertion, and arguments pass through untouched, so
 * every listener sees the same List or Group instance.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.http.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupChangeListenerWraper implements GroupChangeListener{

    /**
     * Iterated directly on each callback, so changing it from inside a callback throws
     * ConcurrentModificationException; an exception from one listener skips the remaining ones.
     */
    public List<GroupChangeListener> lists;

    public GroupChangeListenerWraper() {
        lists = new ArrayList<GroupChangeListener>();
    }

    @Override
    public void onGroupChange(List<Group> groups) {
        for(GroupChangeListener gt:lists){
            gt.onGroupChange(groups);
        }
    }

    @Override
    public void onGroupPositionChange(Group group) {
        for(GroupChangeListener gt:lists){
            gt.onGroupPositionChange(group);
        }
    }

    @Override
    public void onGroupFloatChange() {
        for(GroupChangeListener gt:lists){
            gt.onGroupFloatChange();
        }
    }

    @Override
    public void onGroupUnreadClean(Group group) {
        for(GroupChangeListener gt:lists){
            gt.onGroupUnreadClean(group);
        }
    }

    @Override
    public void onGroupNotExits(Group group) {
        for(GroupChangeListener gt:lists){
            gt.onGroupNotExits(group);
        }
    }

    @Override
    public void onGroupEdit(Group group) {
        for(GroupChangeListener gt:lists){
            gt.onGroupEdit(group);
        }
    }

    /**
     * Empties the registry so later callbacks reach nobody.
     */
    public void clear(){
        if(lists!=null)
            lists.clear();
    }
}
