/*
 * Forwards onHaleChange to every listener in lists, in insertion order; clear empties the
 * registry.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.http.Group;

import java.util.ArrayList;
import java.util.List;

public class HaleChangeListenerWraper implements HaleChangeListener{
    /**
     * Callers add and remove listeners here directly, never during dispatch.
     */
    public List<HaleChangeListener> lists;

    public HaleChangeListenerWraper() {
        lists = new ArrayList<HaleChangeListener>();
    }

    @Override
    public void onHaleChange(Group group) {
        for(HaleChangeListener gt:lists){
            gt.onHaleChange(group);
        }
    }

    public void clear(){
        if(lists!=null)
            lists.clear();
    }
}
