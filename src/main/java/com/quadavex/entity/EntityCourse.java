/*
 * One serializable bean carries the fields of several kinds of record: course and lesson data
 * (ids, name, pay flag, logo, teacher, video type, address, play count), news data (title,
 * picture, description, content) and comment data (user name, add time). In this document
 * IsLiveAdapter reads name, teacherName, title and mobileLogo, and LiveDiscussionFragment reads
 * userName, addTime and content. childKpoints holds more of the same type, so records nest into a
 * tree. Equality and hashing use only id, so two instances loaded separately with the same id
 * count as one lesson.
 */
package com.quadavex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 课程、章节、课时(节点)与资讯共用的实体
 */
public class EntityCourse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field that equals and hashCode use. Two instances count as the same lesson when
     * their ids match, even if every other field differs.
     */
    private int id;
    private String name;
    /**
     * courseId and parentId are plain ints that default to 0 when a response omits them.
     */
    private int courseId;
    private int parentId;
    private int isPay;
    private String mobileLogo;
    private String teacherName;
    private String videotype;
    /**
     * Kept as a String with no format check, just as the source gives it.
     */
    private String videourl;
    private String fileType;
    /**
     * An int here, while EntityPublic keeps its own playcount as a String.
     */
    private int playcount;
    /**
     * Holds child nodes of this same type, so the tree can be any number of levels deep. The field
     * is null when no children were set, and the getter returns the list object itself rather than
     * a copy.
     */
    private List<EntityCourse> childKpoints;
    private String title;
    private String picture;
    private String description;
    private String content;
    private String userName;
    /**
     * The comment time is kept as text and shown unparsed by the discussion list.
     */
    private String addTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public String getMobileLogo() {
        return mobileLogo;
    }

    public void setMobileLogo(String mobileLogo) {
        this.mobileLogo = mobileLogo;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getVideotype() {
        return videotype;
    }

    public void setVideotype(String videotype) {
        this.videotype = videotype;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public List<EntityCourse> getChildKpoints() {
        return childKpoints;
    }

    public void setChildKpoints(List<EntityCourse> childKpoints) {
        this.childKpoints = childKpoints;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /** Lessons are the same lesson by id, so a queue finds one again after the course is loaded anew. */
    @Override
    public boolean equals(Object o) {
        // null and other types fail the instanceof check and return false. Two instances whose id
        // was never set both have id 0 and therefore compare equal.
        return o instanceof EntityCourse && ((EntityCourse) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id directly, so ids that are equal give equal hashes, as equals requires; for
        // example, id 42 hashes to 42. Changing id with setId while the object sits in a
        // hash-based set or map leaves it filed under the old hash.
        return id;
    }
}
