/*
 * Feeds a grid of course packages, one package name per cell, reading the list passed to the
 * constructor on every call, and highlights the cell whose position equals parentPosition.
 * setParentPosition only stores the index and requests no redraw, so the caller must refresh the
 * grid for a new highlight to show.
 */
package com.quadavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavex.entity.EntityCourse;
import com.quadavex.org.R;

import java.util.List;

/**
 * 下载页的课程包网格, setParentPosition 选中的课程包高亮显示
 */
public class CourseParentContentsAdapter extends BaseAdapter {
    private Context context;
    private List<EntityCourse> packageList;
    /**
     * Starts at 0, so the first package is highlighted before any call to setParentPosition; an
     * index outside the list highlights no cell.
     */
    private int parentPosition = 0;

    public CourseParentContentsAdapter(Context context, List<EntityCourse> packageList) {
        this.context = context;
        this.packageList = packageList;
    }

    /**
     * 设置选中的课程包
     */
    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int position) {
        return packageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_package, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.package_name);
        name.setText(packageList.get(position).getName());
        // Colour and background are set for both states on every bind, because a recycled cell may
        // still carry the highlight of the position it showed before.
        boolean selected = position == parentPosition;
        name.setTextColor(context.getResources().getColor(selected ? R.color.Blue : R.color.text_color_normal));
        name.setBackgroundResource(selected ? R.color.package_selected : R.color.white);
        return convertView;
    }
}
