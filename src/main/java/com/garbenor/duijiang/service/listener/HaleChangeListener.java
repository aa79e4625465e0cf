/*
 * Single callback, onHaleChange, receiving the affected Group.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.http.Group;

public interface HaleChangeListener {
    void onHaleChange(Group group);
}
