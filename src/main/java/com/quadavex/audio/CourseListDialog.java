/*
 * Shows a course's chapters and their lessons as an expandable list, and turns a tap on a lesson
 * into a "ListDialog" broadcast before closing. setEntityCourse must run before any lesson is
 * tapped, because onChildClick reads the lists it stores. groupList drives both the rows shown and
 * the lookup of the tapped lesson, while childList is only forwarded as the play list.
 * showChapters is static and builds plain name maps, so it can fill any ExpandableListView.
 */
package com.quadavex.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.quadavex.entity.EntityCourse;
import com.quadavex.org.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频播放页的课时列表: 按章节列出课程的课时, 点一个课时发出 "ListDialog" 广播(kpointId, isChaptersPlay, audio_list)
 */
public class CourseListDialog extends Dialog implements ExpandableListView.OnChildClickListener, View.OnClickListener {

    private TextView courseName;
    private ExpandableListView listView;
    private List<EntityCourse> groupList;
    private List<EntityCourse> childList;

    public CourseListDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_course_list);
        courseName = (TextView) findViewById(R.id.list_course_name);
        listView = (ExpandableListView) findViewById(R.id.list_kpoints);
        listView.setOnChildClickListener(this);
        findViewById(R.id.list_close).setOnClickListener(this);
    }

    public void setEntityCourse(List<EntityCourse> groupList, List<EntityCourse> childList, EntityCourse course) {
        this.groupList = groupList;
        this.childList = childList;
        courseName.setText(course.getName());
        showChapters(listView, groupList);
    }

    /** 章为组、课时为子项列出课程, 并展开所有章; 课程页的课时列表也由此列出 */
    public static void showChapters(ExpandableListView listView, List<EntityCourse> chapters) {
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
        for (EntityCourse chapter : chapters) {
            groupData.add(nameOf(chapter));
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            // A chapter without lessons still gets an empty child list, which keeps childData
            // aligned by index with groupData.
            if (chapter.getChildKpoints() != null) {
                for (EntityCourse lesson : chapter.getChildKpoints()) {
                    children.add(nameOf(lesson));
                }
            }
            childData.add(children);
        }
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        listView.setAdapter(new SimpleExpandableListAdapter(listView.getContext(),
                groupData, android.R.layout.simple_expandable_list_item_1, from, to,
                childData, android.R.layout.simple_list_item_1, from, to));
        // Every group is expanded once the adapter is set, so all lessons show without tapping a
        // chapter.
        for (int i = 0; i < groupData.size(); i++) {
            listView.expandGroup(i);
        }
    }

    private static Map<String, String> nameOf(EntityCourse course) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", course.getName());
        return map;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Positions map straight into groupList, which works because the adapter was built from
        // the same list in the same order.
        EntityCourse lesson = groupList.get(groupPosition).getChildKpoints().get(childPosition);
        Intent intent = new Intent("ListDialog");
        intent.putExtra("kpointId", lesson.getId());
        // 播放整门课的课时列表, 不是单独一章
        intent.putExtra("isChaptersPlay", false);
        // Copying into an ArrayList lets the list pass through putExtra as a Serializable,
        // whatever List type childList is.
        intent.putExtra("audio_list", new ArrayList<EntityCourse>(childList));
        getContext().sendBroadcast(intent);
        dismiss();
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view registered with this listener, so any click here
        // closes the dialog.
        dismiss();
    }
}
