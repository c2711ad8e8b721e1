/*
 * Backs a two-level expandable list whose groups are the chapters in courseKpoints and whose
 * children are each chapter's sections, rebuilding every row's look from data on each bind. The
 * adapter keeps no selection state of its own: whether a section is drawn as picked comes from
 * isPicked on the hosting activity, called with the section id. The context must therefore be a
 * DownLoadSelectActivity, and once the activity changes its picks, a redraw is what makes them
 * visible.
 */
package com.quadavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.entity.EntityCourse;
import com.quadavex.org.DownLoadSelectActivity;
import com.quadavex.org.R;

import java.util.List;

/**
 * 下载页的章节列表: 章为 courseKpoints, 节为各章的 childKpoints.
 * 节的行带有 chile_image、download_playType 和 download_child_text, 由 DownLoadSelectActivity 的 onChildClick 改变选中状态;
 * 重绘时已在下载队列中的节仍画为选中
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
        // A null chapter list yields zero groups.
        return courseKpoints == null ? 0 : courseKpoints.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose section list is null has zero children, so it shows as a header that
        // expands to nothing.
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
        // Ids are plain positions, which is consistent with hasStableIds returning false; they
        // shift whenever the lists change.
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
        // The cast throws ClassCastException if the adapter was built with any other kind of
        // context.
        boolean picked = ((DownLoadSelectActivity) context).isPicked(child.getId());
        convertView.findViewById(R.id.chile_image).setBackgroundResource(picked ? R.drawable.section_selected : R.drawable.section);
        // The icon comes from two choices, picked or not and audio or video. A picked section
        // whose file type is exactly "AUDIO" gets sign_audio_yes, while an unpicked section of any
        // other type, null included, gets sign_video_no.
        boolean audio = "AUDIO".equals(child.getFileType());
        ((ImageView) convertView.findViewById(R.id.download_playType)).setBackgroundResource(picked
                ? (audio ? R.drawable.sign_audio_yes : R.drawable.sign_video_yes) : (audio ? R.drawable.sign_audio_no : R.drawable.sign_video_no));
        TextView text = (TextView) convertView.findViewById(R.id.download_child_text);
        text.setText(child.getName());
        // All three views of the row are reset from the picked flag on each bind, since
        // convertView may be a recycled row that belonged to a picked section.
        text.setTextColor(context.getResources().getColor(picked ? R.color.Blue : R.color.text_color_normal));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps section rows enabled, so taps on them reach the child click
        // listener in the activity.
        return true;
    }
}
