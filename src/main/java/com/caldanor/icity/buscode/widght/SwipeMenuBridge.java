package com.caldanor.icity.buscode.widght;

/** Tells a menu click's listener which side and which button was clicked, and closes the menu. */
public class SwipeMenuBridge {
    private final SwipeRecyclerView recyclerView;
    private final int direction;
    private final int position;

    SwipeMenuBridge(SwipeRecyclerView recyclerView, int direction, int position) {
        this.recyclerView = recyclerView;
        this.direction = direction;
        this.position = position;
    }

    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }

    public void closeMenu() {
        recyclerView.closeMenu();
    }
}
