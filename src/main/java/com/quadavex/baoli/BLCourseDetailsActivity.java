/*
 * Shows one course. It posts courseId and userId to the course details endpoint, then fills the
 * title, a chapter-grouped lesson list and, below them, a notes fragment built from the same
 * response. The response and its lesson list are stored by the request callback and later read by
 * the child-click handler. Tapping a lesson passes its id to the registered listener and, for
 * AUDIO lessons, opens the audio player with the whole response entity.
 */
package com.quadavex.baoli;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseActivity;
import com.quadavex.audio.CourseAudioPlayActivity;
import com.quadavex.audio.CourseListDialog;
import com.quadavex.entity.EntityCourse;
import com.quadavex.entity.PublicEntity;
import com.quadavex.fragment.CourseTakeNotesFragment;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 课程详情: 课程名称、按章节列出的课时, 下方为笔记. 选择课时通知笔记页, 音频课时打开音频播放
 */
public class BLCourseDetailsActivity extends BaseActivity {

    /** 笔记页监听所选课时 */
    public interface ChangeFragmentListener {
        /**
         * Receives the id of the lesson the user tapped.
         */
        void onChange(int kpointId);
    }

    /**
     * Read from the "userId" preferences file; it is 0 when no user is saved.
     */
    public int userId;
    public int courseId;
    private ImageView back;
    private TextView courseName;
    private ExpandableListView kpointList;
    private List<EntityCourse> courseKpoints;
    private PublicEntity publicEntity;
    private ChangeFragmentListener changeFragmentListener;
    private AsyncHttpClient httpClient;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course_details);
        // courseId is 0 when the extra is missing.
        courseId = getIntent().getIntExtra("courseId", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录页返回后取到新的用户
        userId = getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
    }

    @Override
    public void initView() {
        // Read here as well, so the details request below carries the current user.
        userId = getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
        back = (ImageView) findViewById(R.id.course_back);
        courseName = (TextView) findViewById(R.id.course_name);
        kpointList = (ExpandableListView) findViewById(R.id.course_kpoint_list);
        httpClient = new AsyncHttpClient();
        progressDialog = new ProgressDialog(this);
        // Fired once the views are found; the title and the list are filled only when the response
        // arrives.
        getCourseDetails();
    }

    @Override
    public void addOnClick() {
        back.setOnClickListener(this);
        // Child taps land in onChildClick below.
        kpointList.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.course_back) {
            finish();
        }
    }

    public void setChangeFragmentListener(ChangeFragmentListener changeFragmentListener) {
        this.changeFragmentListener = changeFragmentListener;
    }

    private void getCourseDetails() {
        RequestParams params = new RequestParams();
        // The same courseId is sent both as courseId and as currentCourseId.
        params.put("courseId", courseId);
        params.put("userId", userId);
        params.put("currentCourseId", courseId);
        HttpUtils.showProgressDialog(progressDialog);
        httpClient.post(Address.COURSE_DETAILS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                // An empty body is ignored without a message, and the page stays empty.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                PublicEntity entity = JSON.parseObject(responseString, PublicEntity.class);
                // A failed flag or a missing entity shows the server's message and stores nothing,
                // so the list stays unfilled.
                if (!entity.isSuccess() || entity.getEntity() == null) {
                    ConstantUtils.showMsg(BLCourseDetailsActivity.this, entity.getMessage());
                    return;
                }
                // Kept for the notes fragment arguments and for the player intent built on lesson
                // taps.
                publicEntity = entity;
                courseKpoints = entity.getEntity().getCourseKpoints();
                courseName.setText(entity.getEntity().getCourse().getName());
                CourseListDialog.showChapters(kpointList, courseKpoints);
                CourseTakeNotesFragment notesFragment = new CourseTakeNotesFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("publicEntity", publicEntity);
                notesFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the fragment be attached even when the response
                // arrives after the activity has saved its state; that change is then not part of
                // the saved state.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.course_notes_layout, notesFragment).commitAllowingStateLoss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
                ConstantUtils.showMsg(BLCourseDetailsActivity.this, "加载失败");
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The positions index courseKpoints directly: the group is the chapter, and the child is
        // the lesson in that chapter's getChildKpoints list.
        EntityCourse lesson = courseKpoints.get(groupPosition).getChildKpoints().get(childPosition);
        if (changeFragmentListener != null) {
            changeFragmentListener.onChange(lesson.getId());
        }
        // Only lessons whose file type is exactly "AUDIO" open the player; other types only notify
        // the listener.
        if ("AUDIO".equals(lesson.getFileType())) {
            Intent intent = new Intent(this, CourseAudioPlayActivity.class);
            intent.putExtra("entity", publicEntity);
            intent.putExtra("kpointId", lesson.getId());
            // The play count is sent as a String, not as an int.
            intent.putExtra("playNum", lesson.getPlaycount() + "");
            startActivity(intent);
        }
        // Returning true marks the tap as handled.
        return true;
    }
}
