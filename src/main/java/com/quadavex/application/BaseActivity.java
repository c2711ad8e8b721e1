/*
 * Gives every screen one creation order and empty default listeners. initView runs inside
 * onCreate, so a subclass that looks up views there must call setContentView before calling
 * super.onCreate. All four listener interfaces have no-op bodies, which lets a subclass override
 * only the ones it registers in addOnClick.
 */
package com.quadavex.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * 所有页面的基类: 子类先 setContentView, 再调用 super.onCreate, 由这里依次调用 initView() 和 addOnClick()
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        addOnClick();
    }

    /**
     * 查找控件, 初始化数据
     */
    public abstract void initView();

    /**
     * 设置监听
     */
    public abstract void addOnClick();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false reports the child click as not consumed.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets ExpandableListView expand or collapse the tapped group as usual.
        return false;
    }
}
