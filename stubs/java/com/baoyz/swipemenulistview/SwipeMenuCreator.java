package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe menu library (not served by Maven Central): builds the menu of one row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
