/*
 * Lets the user pick lessons of a course for offline download and hands the picks to the matching
 * download store. The course entity from the launching intent fills a grid of course packages and
 * an expandable list of chapters with their lessons. Picking a package reloads the chapters from
 * the server. Tapping a lesson asks the server for its file type and address, then toggles it into
 * one of four queues, each with a parallel list of chapter names. The download button drains the
 * queues: regular video goes to DataSet and DownloadService, regular audio to AudioDataSet and
 * AudioDownloadService, and 96K audio and video are resolved one head at a time through Downloader
 * into OwnDataSet.
 */
package com.quadavex.org;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quadavex.adapter.CourseParentContentsAdapter;
import com.quadavex.adapter.DownloadKpointsAdapter;
import com.quadavex.application.BaseActivity;
import com.quadavex.audio.database.AudioDataSet;
import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.audio.database.AudioDownloadService;
import com.quadavex.database.DataSet;
import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.entity.DownloadInfo;
import com.quadavex.entity.EntityCourse;
import com.quadavex.entity.EntityPublic;
import com.quadavex.entity.PublicEntity;
import com.quadavex.service.DownloadService;
import com.quadavex.utils.Address;
import com.quadavex.utils.Const;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.quadavex.view.NoScrollExpandableListView;
import com.quadavex.view.NoScrollGridView;
import com.calvelia.sdk.Downloader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DownLoadSelectActivity extends BaseActivity{
    private LinearLayout back_layout;
    private TextView title;   //标题
    private NoScrollGridView gridView;    //章、节、讲
    private NoScrollExpandableListView mListView;   //课程信息
    /**
     * Course entity from the intent extra "publicEntity". getCourseDetails replaces it whenever a
     * reply body parses, and saveData reads it again for the course logo.
     */
    private PublicEntity publicEntity;
    /**
     * Course name stored on every record. It starts as the first package's name and then follows
     * the last package tapped in the grid.
     */
    private String courseName;
    private List<EntityCourse> packageList;
    /**
     * Chapters shown in the list, each with child lessons; group positions from the list index
     * into it directly.
     */
    private List<EntityCourse> courseKpoints;
    private CourseParentContentsAdapter parentAdapter;
    /**
     * Holds one single-element list per lesson, flattened across all chapters. Chapters with 2 and
     * 3 lessons give five entries here, while parentSelect gets two.
     */
    private List<List<Boolean>> childSelect;
    private List<Boolean> parentSelect;
    private ProgressDialog progressDialog;
    private AsyncHttpClient httpClient;
    private int courseId;
    private int userId;
    /**
     * Taken from the launching entity. When the server refuses a lesson, true picks the
     * cannot-download message over the login or purchase prompts.
     */
    private boolean isok;
    private ProgressDialog dialog,dialogAudio;
    private Button mButton;
    private int downloadNumber = 0;
    /**
     * Regular video picks, which saveData turns into DataSet records, each with its own SDK
     * downloader.
     */
    private List<EntityCourse> downloads;
    /**
     * Regular audio picks, then 96K video and 96K audio picks. The prepare listeners in saveData
     * consume the two 96K queues from the head, so those queues shrink as addresses resolve.
     */
    private List<EntityCourse> downloadsAudio,downloads96KVideo,downloads96K;
    /**
     * Callbacks for the 96K video chain (listener) and the 96K audio chain (listenerAudio). Each
     * passes itself back to Downloader.prepare for the next queue head, so it must be assigned
     * before the first prepare call.
     */
    private Downloader.OnPrepareEventListener listener, listenerAudio;
    /**
     * Set once the audio service connects. saveData starts that service only while this is null or
     * reports it stopped.
     */
    private AudioDownloadService.AudioDownloadBinder binderAudio;
    /**
     * Video service binder, used the same way by saveData before it starts DownloadService.
     */
    private DownloadService.DownloadBinder binder;
    /**
     * These four lists are kept in step with the four queues: entry i names the chapter of queue
     * item i. Every add and remove on a queue is matched here, and indexOf is taken before the
     * item leaves its queue.
     */
    private List<String> videoChapterNames = new ArrayList<String>();
    private List<String> audioChapterNames = new ArrayList<String>();
    private List<String> audio96KChapterNames = new ArrayList<String>();
    private List<String> video96KChapterNames = new ArrayList<String>();
    /**
     * Only stores the binder; a disconnect leaves the old binder in place.
     */
    private ServiceConnection connAudio = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            binderAudio = (AudioDownloadService.AudioDownloadBinder) service;
        }
    };

    /**
     * The layout is set and the intent read before super.onCreate, so publicEntity, isok and
     * userId are already filled when the base class's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_download_course);
        getIntentMessage();
        super.onCreate(savedInstanceState);
    }

    private void getIntentMessage() {
        publicEntity = (PublicEntity) getIntent().getSerializableExtra("publicEntity");
        // isok comes from the launching entity only and is not refreshed by later server replies.
        isok = publicEntity.getEntity().isIsok();
        // A missing saved id gives 0, which verificationPlayVideo treats as not logged in.
        SharedPreferences preferences = getSharedPreferences("userId", MODE_PRIVATE);
        userId = preferences.getInt("userId", 0);
    }

    /**
     * Binds both download services, then builds the package grid and the chapter list from the
     * entity the intent carried.
     */
    @Override
    public void initView() {
        // BIND_AUTO_CREATE creates the services if needed. The binders arrive later through
        // connAudio and conn, so they can still be null when saveData runs.
        Intent serviceAudio = new Intent(this, AudioDownloadService.class);
        bindService(serviceAudio, connAudio, BIND_AUTO_CREATE);

        Intent service = new Intent(this, DownloadService.class);
        bindService(service, conn, BIND_AUTO_CREATE);

        // The four queues start empty for each new activity instance; nothing is restored from a
        // saved state.
        downloads = new ArrayList<EntityCourse>();
        downloadsAudio = new ArrayList<EntityCourse>();
        downloads96K = new ArrayList<EntityCourse>();
        downloads96KVideo = new ArrayList<EntityCourse>();
        progressDialog = new ProgressDialog(this);
        httpClient = new AsyncHttpClient();
        parentSelect = new ArrayList<Boolean>();
        childSelect = new ArrayList<List<Boolean>>();
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("下载列表");
        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        mListView = (NoScrollExpandableListView) findViewById(R.id.download_expandablelist);
        mButton = (Button) findViewById(R.id.download_button);

        packageList = publicEntity.getEntity().getCoursePackageList();
        // With no packages the grid gets no adapter, and parentAdapter stays null.
        if(packageList != null && packageList.size() > 0) {
            // Until a package is tapped, records are named after the first package.
            this.courseName = packageList.get(0).getName();
            parentAdapter = new CourseParentContentsAdapter(this, packageList);
            gridView.setAdapter(parentAdapter);
        }


        courseKpoints = publicEntity.getEntity().getCourseKpoints();
        if (courseKpoints != null && courseKpoints.size() > 0) {
            // One flag per chapter; a chapter without lessons adds to parentSelect only.
            for (int i = 0; i < courseKpoints.size(); i++) {
                parentSelect.add(false);
                List<EntityCourse> childKpoints = courseKpoints.get(i).getChildKpoints();
                if(childKpoints != null && childKpoints.size() > 0){
                    for (int j = 0; j < childKpoints.size(); j++) {
                        List<Boolean> childList = new  ArrayList<Boolean>();
                        childList.add(false);
                        childSelect.add(childList);
                    }
                }
            }

            // expandGroup(0) is reached only when there is at least one chapter, so the first
            // chapter opens on entry.
            mListView.setAdapter(new DownloadKpointsAdapter(this, courseKpoints));
            mListView.expandGroup(0);
        }
    }

    @Override
    public void addOnClick() {
        // This activity is the listener for all five; onClick and onItemClick dispatch by view id.
        back_layout.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);
        mButton.setOnClickListener(this);
    }

    /**
     * Calls the base handler first, then handles only the back area and the download button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.download_button:
                // saveData may finish the activity, either at once or after the 96K chains end.
                saveData();
                break;
        }
    }

    /**
     * Tapping a package passes its position to the adapter, redraws the grid, renames the course
     * for later records and reloads that package's chapters.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        switch (parent.getId()) {
            case R.id.gridView:
                parentAdapter.setParentPosition(position);
                parentAdapter.notifyDataSetChanged();
                int parentId = packageList.get(position).getId();
                courseName = packageList.get(position).getName();
                // courseId is the course's own id, not the tapped package's; the package id goes
                // to the server as currentCourseId.
                courseId = publicEntity.getEntity().getCourse().getId();
                getCourseDetails(courseId, userId, parentId);
                break;
        }
    }

    /**
     * 根据课程id、用户id和课程包id获取课程详情
     *
     * @param courseId
     * @param userId
     * @param packageId
     */
    private void getCourseDetails(int courseId, int userId, int packageId) {
        // Posts the course, user and package ids. The shared progressDialog is shown while the
        // request runs, and both outcomes close it.
        RequestParams params = new RequestParams();
        params.put("courseId", courseId);
        params.put("userId", userId);
        params.put("currentCourseId", packageId);
        Log.i("lala", Address.COURSE_DETAILS + "?" + params.toString());
        httpClient.post(Address.COURSE_DETAILS, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(json)) {
                    // Any parse or handling error is dropped without a message.
                    try {
                        // publicEntity is replaced as soon as the body parses, even when success
                        // is false, so saveData's logo lookup follows the latest reply.
                        publicEntity = JSON.parseObject(json, PublicEntity.class);
                        if (publicEntity.isSuccess()) {
                            courseKpoints = publicEntity.getEntity().getCourseKpoints();
                            if (courseKpoints != null) {
                                // A fresh adapter replaces the list, but the queues and
                                // chapter-name lists are left as they were, so picks made under
                                // another package stay queued.
                                mListView.setAdapter(new DownloadKpointsAdapter(DownLoadSelectActivity.this, courseKpoints));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }

    /**
     * Handles the queues in order: regular video, regular audio, then 96K audio and 96K video
     * through chained address lookups. With both 96K queues empty the activity finishes at once.
     * Otherwise it finishes when a chain ends and finds the other 96K queue empty.
     */
    private void saveData() {
        if(downloads!=null && downloads.size() > 0){
            for (int i = 0; i < downloads.size(); i++) {
                int lessonCourseId = downloads.get(i).getCourseId();
                int parentId = downloads.get(i).getParentId();
                int videoId = downloads.get(i).getId();
                // The logo comes from publicEntity, which may be the latest getCourseDetails reply
                // rather than the intent's entity.
                String courseImageUrl = publicEntity.getEntity().getCourse().getMobileLogo();
                // videoChapterNames is added to and removed from together with downloads, so entry i
                // is the chapter of video i.
                String parentName = videoChapterNames.get(i);
                String videoName = downloads.get(i).getName();
                String videoUrl = downloads.get(i).getVideourl();
                // The file is keyed by the video id. A null result stops saveData at once: videos
                // already added stay, and the audio and 96K queues are not handled.
                File file = Const.createFile(videoId + "");
                if (file != null) {
                    // The downloader is registered in Const under the same id string used for the
                    // file name and for the service's title extra.
                    com.bokecc.sdk.mobile.download.Downloader downloader = new com.bokecc.sdk.mobile.download.Downloader(
                            file, videoUrl, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY");
                    Const.set(videoId + "", downloader);
                    // Each queued video gets one record carrying its course, parent and video ids,
                    // the chapter and video names, the address and the file path.
                    DataSet.addDownloadInfo(new DownloadInfo(lessonCourseId, parentId, videoId, courseName,
                            courseImageUrl, parentName, videoName, "", videoUrl, 0, "",
                            100, new Date(), 0, file.getPath()));
                    // Checked per video. While no binder has arrived, startService runs once for
                    // every video, each time with that video's id.
                    if (binder == null || binder.isStop()){
                        Intent service = new Intent(this, DownloadService.class);
                        service.putExtra("title", videoId + "");
                        startService(service);
                    }
                }
                else{
                    Toast.makeText(this, "添加视频失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Shown only when every video in the queue got a file, since a null file returns
            // before this line.
            Toast.makeText(this, "离线视频添加成功~", Toast.LENGTH_SHORT).show();
        }
        // Audio records are added without creating a file. All records go in first, and the
        // service is started once after the loop.
        if (downloadsAudio != null && downloadsAudio.size() > 0) {
            for (int i = 0; i < downloadsAudio.size(); i++) {
                AudioDownloadInfo audioDownloadInfo = new AudioDownloadInfo();
                audioDownloadInfo.setAudioName(downloadsAudio.get(i).getName());
                // The address stored here is the one the server returned, which
                // verificationPlayVideo wrote into the entity.
                audioDownloadInfo.setUrl(downloadsAudio.get(i).getVideourl());
                audioDownloadInfo.setProgress(0);
                audioDownloadInfo.setStatus(0);
                // "AUDIO" marks these records in AudioDataSet, as opposed to the "96K" and
                // "96KVideo" records written to OwnDataSet below.
                audioDownloadInfo.setFileType("AUDIO");
                audioDownloadInfo.setCourseName(courseName);
                audioDownloadInfo.setVideoImageUrl(publicEntity.getEntity().getCourse().getMobileLogo());
                audioDownloadInfo.setOverallprogress("");
                // audioChapterNames stays aligned with downloadsAudio, so index i gives this
                // lesson's chapter.
                audioDownloadInfo.setParentName(audioChapterNames.get(i));
                audioDownloadInfo.setErreo("");
                audioDownloadInfo.setTeacherName(downloadsAudio.get(i).getTeacherName());
                audioDownloadInfo.setPlaycount(downloadsAudio.get(i).getPlaycount());
                audioDownloadInfo.setParentId(downloadsAudio.get(i).getParentId());
                AudioDataSet.addDownloadInfo(audioDownloadInfo);
            }
            // Checked once after all audio records are in, not per item as in the video loop.
            if (binderAudio == null || binderAudio.isStop()) {
                Intent service = new Intent(this, AudioDownloadService.class);
                startService(service);
            }
            Toast.makeText(this, "离线音频添加成功~", Toast.LENGTH_SHORT).show();

            // The "downloadAudio" broadcast is sent only when at least one audio record was added.
            Intent intent = new Intent();
            intent.setAction("downloadAudio");
            sendBroadcast(intent);
        }
        // Handles the head of downloads96K. On success it starts the download at the resolved
        // address and stores a 96K record. Success and failure both drop the head and its chapter
        // name, then prepare the next head. With three items, prepare runs three times and the
        // third callback dismisses dialogAudio.
        listenerAudio = new Downloader.OnPrepareEventListener() {
            @Override
            public void onSuccess(String address) {
                // The resolved address is started and stored as the record's url. The video id
                // is the kpoint id, the same key verificationPlayVideo checks in OwnDataSet.
                Downloader.start(address);
                OwnDownloadInfo ownDownloadInfo = new OwnDownloadInfo();
                ownDownloadInfo.setName(downloads96K.get(0).getName());
                ownDownloadInfo.setUrl(address);
                ownDownloadInfo.setProgress(0);
                ownDownloadInfo.setStatus(0);
                ownDownloadInfo.setFileType("96K");
                ownDownloadInfo.setCourseName(courseName);
                ownDownloadInfo.setVideoImageUrl(publicEntity.getEntity().getCourse().getMobileLogo());
                ownDownloadInfo.setOverallprogress("");
                ownDownloadInfo.setParentName(audio96KChapterNames.get(0));
                ownDownloadInfo.setErreo("");
                ownDownloadInfo.setTeacherName(downloads96K.get(0).getTeacherName());
                ownDownloadInfo.setPlaycount(downloads96K.get(0).getPlaycount());
                ownDownloadInfo.setParentId(downloads96K.get(0).getParentId());
                ownDownloadInfo.setVideoId(downloads96K.get(0).getId() + "");
                OwnDataSet.addDownloadInfo(ownDownloadInfo);
                // The head is removed only after its record is written, because the record reads
                // downloads96K.get(0) above.
                if(downloads96K.size() > 0){
                    downloads96K.remove(0);
                    audio96KChapterNames.remove(0);
                }
                // When the audio queue empties, the activity finishes only if the 96K video queue
                // is also empty; otherwise the video chain's last callback finishes it.
                if (downloads96K.size() > 0) {
                    Downloader.prepare(downloads96K.get(0).getVideourl(), 3, listenerAudio);
                }else{
                    dialogAudio.dismiss();
                    if (downloads96KVideo.size()==0){
                        finish();
                        // The "download96k" broadcast is sent only by whichever chain empties
                        // last.
                        Intent intent = new Intent();
                        intent.setAction("download96k");
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed lookup drops the lesson without a record or a message and moves on, so
                // one bad address does not stop the chain.
                if(downloads96K.size() > 0){
                    downloads96K.remove(0);
                    audio96KChapterNames.remove(0);
                }
                if (downloads96K.size() > 0) {
                    Downloader.prepare(downloads96K.get(0).getVideourl(), 3, listenerAudio);
                }else{
                    dialogAudio.dismiss();
                    if (downloads96KVideo.size()==0){
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("download96k");
                        sendBroadcast(intent);
                    }
                }
            }
        };

        // The dialog is created before the first prepare call because the chain's last callback
        // dismisses it.
        if(downloads96K.size()>0){
            dialogAudio = ProgressDialog.show(this, "", "正在音频解析地址");
            Downloader.prepare(downloads96K.get(0).getVideourl(), 3, listenerAudio);
        }

        // Same chain as listenerAudio, but for downloads96KVideo: it stores records typed
        // "96KVideo" and passes 2 to prepare instead of 3.
        listener = new Downloader.OnPrepareEventListener() {
            @Override
            public void onSuccess(String address) {
                Downloader.start(address);
                OwnDownloadInfo ownDownloadInfo = new OwnDownloadInfo();
                ownDownloadInfo.setName(downloads96KVideo.get(0).getName());
                ownDownloadInfo.setUrl(address);
                ownDownloadInfo.setProgress(0);
                ownDownloadInfo.setStatus(0);
                ownDownloadInfo.setFileType("96KVideo");
                ownDownloadInfo.setCourseName(courseName);
                ownDownloadInfo.setVideoImageUrl(publicEntity.getEntity().getCourse().getMobileLogo());
                ownDownloadInfo.setOverallprogress("");
                ownDownloadInfo.setParentName(video96KChapterNames.get(0));
                ownDownloadInfo.setErreo("");
                ownDownloadInfo.setTeacherName(downloads96KVideo.get(0).getTeacherName());
                ownDownloadInfo.setPlaycount(downloads96KVideo.get(0).getPlaycount());
                ownDownloadInfo.setParentId(downloads96KVideo.get(0).getParentId());
                // The id is read before the head is removed further down.
                int id = downloads96KVideo.get(0).getId();
                ownDownloadInfo.setVideoId(id+"");
                Log.i("xm",id+"");
                OwnDataSet.addDownloadInfo(ownDownloadInfo);
                if(downloads96KVideo.size() > 0){
                    downloads96KVideo.remove(0);
                    video96KChapterNames.remove(0);
                }
                // dialog is the one shown when this chain began; it is dismissed only after the
                // last video head is handled.
                if (downloads96KVideo.size() > 0) {
                    Downloader.prepare(downloads96KVideo.get(0).getVideourl(), 2, listener);
                }else{
                    dialog.dismiss();
                    if (downloads96K.size()==0){
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("download96k");
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFailure() {
                // Failure drops the video head and its chapter name without a record, as in the
                // audio chain.
                if(downloads96KVideo.size() > 0){
                    downloads96KVideo.remove(0);
                    video96KChapterNames.remove(0);
                }
                if (downloads96KVideo.size() > 0) {
                    Downloader.prepare(downloads96KVideo.get(0).getVideourl(), 2, listener);
                }else{
                    dialog.dismiss();
                    if (downloads96K.size()==0){
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("download96k");
                        sendBroadcast(intent);
                    }
                }
            }
        };

        // Both chains can run at the same time. Each has its own dialog and listener, and they
        // share only courseName, publicEntity and the size checks on each other's queue.
        if(downloads96KVideo.size()>0){
            dialog = ProgressDialog.show(this, "", "正在视频解析地址");
            Downloader.prepare(downloads96KVideo.get(0).getVideourl(), 2, listener);
        }

        // With no 96K picks, the activity closes right after the regular queues are handed off;
        // with any, closing is left to the chains.
        if(downloads96KVideo.size()==0 && downloads96K.size() == 0){
            finish();
        }
    }

    /**
     * Returning true consumes the click, so a chapter with no lessons does not expand and shows
     * its group position instead. Chapters with lessons return false and expand or collapse as
     * usual.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean isEmptyGroup = false;
        if (courseKpoints.get(groupPosition).getChildKpoints().size() <= 0) {
            ConstantUtils.showMsg(this,groupPosition+"....");
            isEmptyGroup = true;
        }
        return isEmptyGroup;
    }


    /**
     * Both connections are set at declaration, so both checks pass and both services are unbound.
     * A service that was also started with startService keeps running after the unbind.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conn != null) {
            unbindService(conn);
        }
        if (connAudio != null) {
            unbindService(connAudio);
        }
    }

    /**
     * A field initializer, so it is set when the instance is built, before initView binds with it.
     */
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
        }
    };

    /**
     * A lesson already in the regular video queue is dropped locally with no server call. Any
     * other lesson, including one in the other three queues, goes to verificationPlayVideo, which
     * toggles it there. Returns false so the list keeps its default child-click handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (courseKpoints != null && courseKpoints.get(groupPosition).getChildKpoints().size() > 0) {
            ImageView imageView = (ImageView) v.findViewById(R.id.chile_image);
            ImageView typePlay = (ImageView) v.findViewById(R.id.download_playType);
            TextView text = (TextView) v.findViewById(R.id.download_child_text);
            EntityCourse entityCourse = courseKpoints.get(groupPosition).getChildKpoints().get(childPosition);
            if (downloads.contains(entityCourse)) {
                videoChapterNames.remove(downloads.indexOf(entityCourse));
                downloads.remove(entityCourse);
                imageView.setBackgroundResource(R.drawable.section);
                text.setTextColor(getResources().getColor(R.color.text_color_normal));
            } else {
                // This type check only gates the request; the queue is then chosen from the
                // server's file type and video type.
                if (entityCourse.getVideotype().equals("LOCAL") || entityCourse.getVideotype().equals("CC") || entityCourse.getVideotype().equals("96K")) {
                    verificationPlayVideo(userId, entityCourse.getId(), entityCourse, groupPosition, imageView, text,typePlay);
                } else {
                    ConstantUtils.showMsg(this, "该类型暂不支持下载");
                }
            }

        }
        return false;
    }

    /** Whether a lesson with this id is in one of the four queues; the adapter paints such a lesson picked. */
    public boolean isPicked(int kpointId) {
        // Compares ids rather than entities, so a different object with the same id still counts
        // as picked.
        for (List<EntityCourse> queue : Arrays.asList(downloads, downloadsAudio, downloads96K, downloads96KVideo)) {
            for (EntityCourse course : queue) {
                if (course.getId() == kpointId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server whether this user may download the kpoint, and with which file type and
     * address. It then toggles the item in the matching queue: 96K VIDEO into downloads96KVideo,
     * other VIDEO into downloads, 96K AUDIO into downloads96K, other AUDIO into downloadsAudio.
     * Items already in a store are refused with a message.
     */
    private void verificationPlayVideo(final int userId, final int kpointId, final EntityCourse entityCourse, final int groupPosition, final ImageView imageView
            , final TextView text,final ImageView typePlay) {
        // Posts the user and kpoint ids; the reply's file type, video type and address decide
        // everything below.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("kpointId", kpointId);
        Log.i("lala", Address.VERIFICATION_PLAY + "?" + params.toString());
        httpClient.post(Address.VERIFICATION_PLAY, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(json)) {
                    // Errors while reading the reply are dropped with no message, after the dialog
                    // has already closed.
                    try {
                        PublicEntity entity = JSON.parseObject(json, PublicEntity.class);
                        if (entity.isSuccess()) {
                            EntityPublic entityPublic = entity.getEntity();
                            String fileType = entityPublic.getFileType();
                            String videourl = entityPublic.getVideoUrl();
                            Log.i("lala", "videourl=" + videourl);
                            // An empty file type and any type other than AUDIO or VIDEO both get
                            // the unsupported message.
                            if (TextUtils.isEmpty(fileType)) {
                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该类型暂不支持下载");
                            } else if (("AUDIO".equals(fileType) || "VIDEO".equals(fileType))) {
                                // Both AUDIO and VIDEO need a non-empty address, because saveData
                                // and the prepare chains later read it from the entity.
                                if (TextUtils.isEmpty(videourl)) {
                                    ConstantUtils.showMsg(DownLoadSelectActivity.this, "无视频路径");
                                } else {
                                    if ("VIDEO".equals(fileType)) {
                                        // The reply's video type, not the lesson's own videotype,
                                        // decides between the 96K queue and the regular one.
                                        if (entityPublic.getVideoType().equals("96K")) {
                                            // 96K items already stored are looked up in OwnDataSet
                                            // by kpoint id.
                                            if (OwnDataSet.hasDownloadInfo(kpointId+"")) {
                                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该视频已经下载过");
                                            } else {
                                                if (downloads96KVideo.contains(entityCourse)) {
                                                    video96KChapterNames.remove(downloads96KVideo.indexOf(entityCourse));
                                                    downloads96KVideo.remove(entityCourse);
                                                    imageView.setBackgroundResource(R.drawable.section);
                                                    text.setTextColor(getResources().getColor(R.color.text_color_normal));
                                                    // fileType is VIDEO on this branch, so the video
                                                    // icon is the one set.
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_no);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_no);
                                                    }
                                                } else {
                                                    // The reply's address overwrites the entity's
                                                    // videourl before the entity is queued.
                                                    entityCourse.setVideourl(videourl);
                                                    downloads96KVideo.add(entityCourse);
                                                    // The chapter name comes from the tapped group at
                                                    // this moment, matching the queue position just
                                                    // added.
                                                    video96KChapterNames.add(courseKpoints.get(groupPosition).getName());
                                                    imageView.setBackgroundResource(R.drawable.section_selected);
                                                    text.setTextColor(getResources().getColor(R.color.Blue));
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_yes);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_yes);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Regular videos are looked up in DataSet by kpoint
                                            // id, the id that saveData stores as the video id.
                                            if (DataSet.hasDownloadInfo(kpointId+"")) {
                                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该视频已经下载过");
                                            } else {
                                                if (downloads.contains(entityCourse)) {
                                                    videoChapterNames.remove(downloads.indexOf(entityCourse));
                                                    downloads.remove(entityCourse);
                                                    imageView.setBackgroundResource(R.drawable.section);
                                                    text.setTextColor(getResources().getColor(R.color.text_color_normal));
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_no);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_no);
                                                    }
                                                } else {
                                                    entityCourse.setVideourl(videourl);
                                                    downloads.add(entityCourse);
                                                    videoChapterNames.add(courseKpoints.get(groupPosition).getName());
                                                    imageView.setBackgroundResource(R.drawable.section_selected);
                                                    text.setTextColor(getResources().getColor(R.color.Blue));
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_yes);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_yes);
                                                    }
                                                }
                                            }

                                        }
                                    } else {
                                        // AUDIO with video type 96K goes to downloads96K; other
                                        // AUDIO goes to downloadsAudio.
                                        if (entityPublic.getVideoType().equals("96K")) {
                                            if (OwnDataSet.hasDownloadInfo(kpointId+"")) {
                                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该音频已经下载过");
                                            } else {
                                                if (downloads96K.contains(entityCourse)) {
                                                    Log.i("lala","音频1111");
                                                    audio96KChapterNames.remove(downloads96K.indexOf(entityCourse));
                                                    downloads96K.remove(entityCourse);
                                                    imageView.setBackgroundResource(R.drawable.section);
                                                    text.setTextColor(getResources().getColor(R.color.text_color_normal));
                                                    // fileType is AUDIO on this branch, so the audio
                                                    // icon is the one set.
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_no);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_no);
                                                    }
                                                } else {
                                                    Log.i("lala","音频1111");
                                                    entityCourse.setVideourl(videourl);
                                                    downloads96K.add(entityCourse);
                                                    audio96KChapterNames.add(courseKpoints.get(groupPosition).getName());
                                                    imageView.setBackgroundResource(R.drawable.section_selected);
                                                    text.setTextColor(getResources().getColor(R.color.Blue));
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_yes);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_yes);
                                                    }
                                                }
                                            }

                                        } else {
                                            Log.i("lala", "AUDIO");
                                            // Regular audio is looked up by address, since
                                            // saveData stores audio records with url and name but
                                            // no kpoint id.
                                            if (AudioDataSet.hasDownloadInfo(videourl)) {
                                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该音频已经下载过");
                                            } else {
                                                if (downloadsAudio.contains(entityCourse)) {
                                                    audioChapterNames.remove(downloadsAudio.indexOf(entityCourse));
                                                    downloadsAudio.remove(entityCourse);
                                                    imageView.setBackgroundResource(R.drawable.section);
                                                    text.setTextColor(getResources().getColor(R.color.text_color_normal));
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_no);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_no);
                                                    }
                                                } else {
                                                    entityCourse.setVideourl(videourl);
                                                    downloadsAudio.add(entityCourse);
                                                    audioChapterNames.add(courseKpoints.get(groupPosition).getName());
                                                    imageView.setBackgroundResource(R.drawable.section_selected);
                                                    text.setTextColor(getResources().getColor(R.color.Blue));
                                                    if(fileType.equals("AUDIO")){
                                                        typePlay.setBackgroundResource(R.drawable.sign_audio_yes);
                                                    }else{
                                                        typePlay.setBackgroundResource(R.drawable.sign_video_yes);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            } else {
                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该类型暂不支持下载");
                            }
                        } else {
                            // With isok set, a refused lesson is reported as not downloadable.
                            // Otherwise userId 0, the default when no id was saved, asks the user
                            // to log in and buy, and any other id asks only to buy.
                            if (isok) {
                                ConstantUtils.showMsg(DownLoadSelectActivity.this, "该视频无法下载");
                            } else {
                                if (userId == 0) {
                                    ConstantUtils.showMsg(DownLoadSelectActivity.this, "请登录购买后下载");
                                } else {
                                    ConstantUtils.showMsg(DownLoadSelectActivity.this, "请购买后下载");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only closes the dialog and leaves the lesson's pick state as
                // it was.
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }

}
