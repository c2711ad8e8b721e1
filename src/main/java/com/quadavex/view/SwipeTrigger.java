package com.quadavex.view;

/**
 * Use Swipe Trigger to handle the change of UI.
 */
public interface SwipeTrigger {
    /**
     * Each method maps one swipe stage to a UI change.
     */
    void onPrepare();
    void onMove(int y, boolean isComplete, final boolean automatic);
    void onRelease();
    void onComplete();
    void onReset();
}
