// Stand-in for the unserved baoyz swipemenulistview library: only the members this app calls.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row of a {@link SwipeMenuListView}, in the order they were added; that
 * order is the index the click listener receives.
 */
public class SwipeMenu {

    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /** The list adapter's view type for the row this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
