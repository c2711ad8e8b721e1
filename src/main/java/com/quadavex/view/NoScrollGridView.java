/*
 * A GridView that measures itself tall enough for all its rows, so that an enclosing scroll
 * container scrolls instead.
 */
package com.quadavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView, 高度按全部内容测量, 用于嵌套在 ScrollView 中
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large limit makes the grid sum its rows. The shift by 2
        // keeps the value clear of the two mode bits of the MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
