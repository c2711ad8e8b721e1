/*
 * The entity payload of a PublicEntity response. One class holds the fields of several endpoints:
 * course detail with lessons and packages, video play data, a weekly live list, comments with
 * paging, and user id and name. A given response fills only its own fields, and the rest keep
 * their defaults: null for objects and lists, 0 or false for primitives. LiveDiscussionFragment
 * reads only commentList from this class.
 */
package com.quadavex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 接口返回的 entity
 */
public class EntityPublic implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The course itself, which is null unless the response is a course detail.
     */
    private EntityCourse course;
    /**
     * Lessons reuse the EntityCourse type and may carry their own childKpoints for nested levels.
     */
    private List<EntityCourse> courseKpoints;
    private List<EntityCourse> coursePackageList;
    /**
     * The accessors are named isIsok and setIsok, following the field name with the lower-case
     * "ok".
     */
    private boolean isok;
    private String videoUrl;
    private String videoType;
    private String fileType;
    /**
     * Kept as a String here, while EntityCourse keeps its playcount as an int.
     */
    private String playcount;
    private String content;
    private List<EntityCourse> listCourseWeekLiveSum;
    /**
     * Paging state for list responses such as comments; it is null when the response is not paged.
     */
    private PageEntity page;
    /**
     * Each comment is an EntityCourse, and the discussion list reads its userName, addTime and
     * content. A null value means no list came back, and LiveDiscussionFragment then leaves its
     * list empty.
     */
    private List<EntityCourse> commentList;
    /**
     * 0 when the response carries no user.
     */
    private int userId;
    private String userName;

    public EntityCourse getCourse() {
        return course;
    }

    public void setCourse(EntityCourse course) {
        this.course = course;
    }

    public List<EntityCourse> getCourseKpoints() {
        return courseKpoints;
    }

    public void setCourseKpoints(List<EntityCourse> courseKpoints) {
        this.courseKpoints = courseKpoints;
    }

    public List<EntityCourse> getCoursePackageList() {
        return coursePackageList;
    }

    public void setCoursePackageList(List<EntityCourse> coursePackageList) {
        this.coursePackageList = coursePackageList;
    }

    public boolean isIsok() {
        return isok;
    }

    public void setIsok(boolean isok) {
        this.isok = isok;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getPlaycount() {
        return playcount;
    }

    public void setPlaycount(String playcount) {
        this.playcount = playcount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<EntityCourse> getListCourseWeekLiveSum() {
        return listCourseWeekLiveSum;
    }

    public void setListCourseWeekLiveSum(List<EntityCourse> listCourseWeekLiveSum) {
        this.listCourseWeekLiveSum = listCourseWeekLiveSum;
    }

    public PageEntity getPage() {
        return page;
    }

    public void setPage(PageEntity page) {
        this.page = page;
    }

    public List<EntityCourse> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<EntityCourse> commentList) {
        this.commentList = commentList;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
