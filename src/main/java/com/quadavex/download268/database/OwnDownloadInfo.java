/*
 * Holds one download record, with one field for each column of the Own table, and only getters and
 * setters. It is Serializable so a list of records can travel in an Intent extra, as the
 * downloaded list does when it starts the audio player.
 */
package com.quadavex.download268.database;

import java.io.Serializable;

/**
 * 存储下载的相关信息
 * 方便下载完成以后进行读取
 */

public class OwnDownloadInfo implements Serializable {
    /**
     * A fixed serialVersionUID means the serialized form's id does not change on its own when the
     * class is recompiled.
     */
    private static final long serialVersionUID = 1L;
    private String Name;
    private String url;
    /**
     * status and progress are kept as the ints given; no range is checked here.
     */
    private int status;
    private int progress;
    private String courseName;
    private String videoImageUrl;
    private String parentName;
    private String fileType;
    /**
     * Overallprogress and erreo are strings both here and in their VARCHAR columns.
     */
    private String Overallprogress;
    private String erreo;
    private String teacherName;
    private int playcount;
    /**
     * Records that share a parentId and the "96K" fileType are played together from the downloaded
     * list.
     */
    private int parentId;
    /**
     * Key of OwnDataSet's map and the column its update and delete match on.
     */
    private String videoId;

    /**
     * Leaves every string null and every int 0.
     */
    public OwnDownloadInfo() {
    }

    /**
     * The parameter order (url first, then Name) differs from the field order;
     * OwnDataSet.reloadData passes values in this order.
     */
    public OwnDownloadInfo(String url, String Name, int status, int progress,
                           String courseName, String videoImageUrl, String parentName,
                           String fileType, String Overallprogress, String erreo, String teacherName,int playcount, int parentId, String videoId) {
        super();
        this.url = url;
        this.Name = Name;
        this.status = status;
        this.progress = progress;
        this.courseName = courseName;
        this.videoImageUrl = videoImageUrl;
        this.parentName = parentName;
        this.fileType = fileType;
        this.Overallprogress = Overallprogress;
        this.erreo = erreo;
        this.teacherName = teacherName;
        this.playcount = playcount;
        this.parentId = parentId;
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getErreo() {
        return erreo;
    }

    public void setErreo(String erreo) {
        this.erreo = erreo;
    }

    public String getOverallprogress() {
        return Overallprogress;
    }

    public void setOverallprogress(String overallprogress) {
        Overallprogress = overallprogress;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
