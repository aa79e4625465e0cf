package com.caldanor.icity.buscode.widght;

import java.util.ArrayList;
import java.util.List;

/** The items of one side's menu of a list row. */
public class SwipeMenu {
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private final int direction;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(int direction) {
        this.direction = direction;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public boolean hasMenuItems() {
        return !items.isEmpty();
    }

    public int getDirection() {
        return direction;
    }
}
