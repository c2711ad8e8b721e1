/*
 * Holds one audio download record as a plain serializable bean whose thirteen fields match the
 * non-id columns of the Audio table one for one. The download service reads status and url to
 * choose work, then writes progress, status and Overallprogress back while the transfer runs.
 */
package com.quadavex.audio.database;

import java.io.Serializable;

/**
 * 存储音频下载的相关信息, 与 OwnDownloadInfo 对应 (audioName 代替 Name, 以 url 为键)
 */
public class AudioDownloadInfo implements Serializable {
    /**
     * A fixed version keeps serialized instances readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String audioName;
    /**
     * This is a relative path. The service appends it to a base address to download the file and,
     * with slashes replaced, uses it as the local file name.
     */
    private String url;
    /**
     * 0 marks a record still waiting to download and 1 a finished one. The service only picks
     * records whose status is 0.
     */
    private int status;
    /**
     * A whole percent from 0 to 100. The service sets 100 on completion, and the value stays 0
     * while the server gives no content length.
     */
    private int progress;
    private String courseName;
    private String videoImageUrl;
    private String parentName;
    private String fileType;
    /**
     * The finished size in megabytes as text, rounded to two decimals, such as "3.5M".
     */
    private String Overallprogress;
    private String erreo;
    private String teacherName;
    private int playcount;
    private int parentId;

    public AudioDownloadInfo() {
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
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

    public String getOverallprogress() {
        return Overallprogress;
    }

    public void setOverallprogress(String overallprogress) {
        Overallprogress = overallprogress;
    }

    public String getErreo() {
        return erreo;
    }

    public void setErreo(String erreo) {
        this.erreo = erreo;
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
}
