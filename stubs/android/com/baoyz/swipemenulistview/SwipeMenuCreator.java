// Stand-in for the unserved baoyz swipemenulistview library: only the members this app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of a row: called once for each row view the list builds, with an empty
 * menu that carries the row's view type.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
