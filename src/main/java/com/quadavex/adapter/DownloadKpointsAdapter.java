package com.quadavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.entity.EntityCourse;
import com.quadavex.org.R;

import java.util.List;

/**
 * 下载页的章节列表: 章为 courseKpoints, 节为各章的 childKpoints.
 * 节的行带有 chile_image、download_playType 和 download_child_text, 由 DownLoadSelectActivity 的 onChildClick 改变选中状态
 */
public class DownloadKpointsAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<EntityCourse> courseKpoints;

    public DownloadKpointsAdapter(Context context, List<EntityCourse> courseKpoints) {
        this.context = context;
        this.courseKpoints = courseKpoints;
    }

    @Override
    public int getGroupCount() {
        return courseKpoints == null ? 0 : courseKpoints.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<EntityCourse> childKpoints = courseKpoints.get(groupPosition).getChildKpoints();
        return childKpoints == null ? 0 : childKpoints.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return courseKpoints.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return courseKpoints.get(groupPosition).getChildKpoints().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.download_group_text)).setText(courseKpoints.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_child, parent, false);
        }
        EntityCourse child = (EntityCourse) getChild(groupPosition, childPosition);
        convertView.findViewById(R.id.chile_image).setBackgroundResource(R.drawable.section);
        ((ImageView) convertView.findViewById(R.id.download_playType)).setBackgroundResource(
                "AUDIO".equals(child.getFileType()) ? R.drawable.sign_audio_no : R.drawable.sign_video_no);
        TextView text = (TextView) convertView.findViewById(R.id.download_child_text);
        text.setText(child.getName());
        text.setTextColor(context.getResources().getColor(R.color.text_color_normal));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
