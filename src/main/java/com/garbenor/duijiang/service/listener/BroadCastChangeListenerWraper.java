/*
 * Fans each broadcast callback out to every listener held in the public lists field, in insertion
 * order, passing the same arguments unchanged. Owners register and unregister by editing lists
 * directly and call clear to drop all listeners at once.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.http.BroadCastGroup;

import java.util.ArrayList;
import java.util.List;

public class BroadCastChangeListenerWraper implements BroadCastChangeListener {
    /**
     * Dispatch walks this list with a for-each iterator, so a listener must not add or remove
     * entries during a callback; a listener that throws stops delivery to those after it.
     */
    public List<BroadCastChangeListener> lists;

    public BroadCastChangeListenerWraper() {
        lists = new ArrayList<BroadCastChangeListener>();
    }
    @Override
    public void onBroadCastChange(List<BroadCastGroup> newList, BroadCastGroup newAdd) {
        for(BroadCastChangeListener gt:lists){
            gt.onBroadCastChange(newList,newAdd);
        }
    }

    @Override
    public void onBroadCastUnreadChange() {
        for(BroadCastChangeListener gt:lists){
            gt.onBroadCastUnreadChange();
        }
    }
    /**
     * The null check only matters if lists was reassigned, since the constructor always creates
     * it.
     */
    public void clear(){
        if(lists!=null)
            lists.clear();
    }
}
