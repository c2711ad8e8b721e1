/*
 * Holds one video download record: course, parent and video ids and names, image and video
 * addresses, progress, status, creation time, definition and the saved file path. The constructor
 * sets all fifteen fields. Only progress, its text and status have setters, so a running download
 * can update those three on the same object while every other value stays as constructed. Callers
 * build the record with the full constructor and read it through the getters.
 */
package com.quadavex.entity;

import java.util.Date;

/**
 * CC/本地视频的下载记录(DataSet 保存), status 100 为已加入队列, 400 为下载完成
 */
public class DownloadInfo {

    /**
     * The three int ids place the record under a course and a parent node. None of them is
     * checked, so 0 or a duplicate id is stored as given.
     */
    private int courseId;
    private int parentId;
    private int videoId;
    private String courseName;
    private String courseImageUrl;
    private String parentName;
    private String videoName;
    private String videoImageUrl;
    private String videoUrl;
    /**
     * The number and its text form are set separately: setProgress leaves progressText unchanged,
     * so a caller that changes one must also set the other to keep them matching.
     */
    private int progress;
    private String progressText;
    /**
     * A plain int with no range check; setStatus stores any value it is given.
     */
    private int status;
    /**
     * The Date reference is kept and returned as it is, so a caller that mutates the returned Date
     * also changes this record.
     */
    private Date createTime;
    private int definition;
    private String filePath;

    /**
     * Takes the values in the same order as the fields are declared and stores them without null
     * or range checks.
     */
    public DownloadInfo(int courseId, int parentId, int videoId, String courseName, String courseImageUrl, String parentName, String videoName, String videoImageUrl, String videoUrl, int progress, String progressText, int status, Date createTime, int definition, String filePath) {
        this.courseId = courseId;
        this.parentId = parentId;
        this.videoId = videoId;
        this.courseName = courseName;
        this.courseImageUrl = courseImageUrl;
        this.parentName = parentName;
        this.videoName = videoName;
        this.videoImageUrl = videoImageUrl;
        this.videoUrl = videoUrl;
        this.progress = progress;
        this.progressText = progressText;
        this.status = status;
        this.createTime = createTime;
        this.definition = definition;
        this.filePath = filePath;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseImageUrl() {
        return courseImageUrl;
    }

    public String getParentName() {
        return parentName;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getDefinition() {
        return definition;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * No clamping is done, so a value such as 150 or -1 is kept unchanged.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
