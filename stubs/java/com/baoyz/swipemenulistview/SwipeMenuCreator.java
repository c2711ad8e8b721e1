/*
 * Stand-in for the swipe menu library (it cannot be had here): builds the menu of one row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
