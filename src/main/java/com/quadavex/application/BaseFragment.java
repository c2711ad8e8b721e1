/*
 * Gives every fragment the same creation order: the subclass inflates and returns its layout, then
 * initView and addOnClick run before that view is returned to the framework. At that point
 * getView() still returns null, so a subclass must keep the view from getLayoutView, for example
 * in a field, to find its widgets.
 */
package com.quadavex.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 所有 Fragment 的基类: getLayoutView() 返回布局, 之后依次调用 initView() 和 addOnClick()
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutView(inflater, container, savedInstanceState);
        initView();
        addOnClick();
        return view;
    }

    /**
     * 加载布局
     */
    public abstract View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 查找控件, 初始化数据
     */
    public abstract void initView();

    /**
     * 设置监听
     */
    public abstract void addOnClick();

    /**
     * Empty defaults, so a subclass overrides only the listeners it registers.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
