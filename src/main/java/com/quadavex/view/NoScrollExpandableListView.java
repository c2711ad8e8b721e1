/*
 * An ExpandableListView that measures itself tall enough for every row, so that an enclosing
 * scroll container does the scrolling.
 */
package com.quadavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 不滚动的 ExpandableListView, 高度按全部内容测量, 用于嵌套在 ScrollView 中
 */
public class NoScrollExpandableListView extends ExpandableListView {

    public NoScrollExpandableListView(Context context) {
        super(context);
    }

    public NoScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large limit makes the list add up its children's heights.
        // Shifting right by 2 keeps the size within the 30 bits a MeasureSpec holds, because the
        // top two bits carry the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
