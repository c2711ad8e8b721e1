/*
 * One serializable bean serves live courses, live lessons and teachers. A live course holds three
 * lists of this same type (livingList, towList, teacherList), so a single response can carry the
 * course together with its lessons and teachers. LiveDirectoryAdapter reads name,
 * towLiveBeginTime, livePlayStatu and isLookBack for each lesson, LiveTeacherAdapter reads name
 * and logo for each teacher, and LiveDiscussionFragment reads the course id. Any field a response
 * leaves out keeps its Java default (null, 0 or false).
 */
package com.quadavex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 直播课程、直播课时与讲师共用的实体
 */
public class EntityLive implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LiveDiscussionFragment sends this id as otherId when it loads and posts comments.
     */
    private int id;
    private String name;
    /**
     * A path relative to Address.IMAGE_NET; LiveTeacherAdapter joins the two strings to load the
     * avatar.
     */
    private String logo;
    /**
     * Kept as text and never parsed into a number here.
     */
    private String currentPrice;
    /**
     * The accessors are named isIsOk and setIsOk, so bean tools that derive a property name from
     * them see "isOk".
     */
    private boolean isOk;
    private String context;
    private String courseBeginTime;
    /**
     * LiveDirectoryAdapter shows this string as the lesson time without parsing it.
     */
    private String towLiveBeginTime;
    private String towLiveEndTime;
    private int endCount;
    private int lessionnum;
    /**
     * LiveDirectoryAdapter gives 1 and 3 their own labels and shows every other value, including
     * the default 0, as not started.
     */
    private int livePlayStatu;
    /**
     * This is only checked when livePlayStatu is 3. Only the value 1 makes a replay available; 0
     * or any other value shows the lesson as ended.
     */
    private int isLookBack;
    private String roomNum;
    /**
     * Each of the three lists holds more instances of this type and is null when the response
     * omits it. The getters return these lists themselves, not copies.
     */
    private List<EntityLive> livingList;
    private List<EntityLive> towList;
    private List<EntityLive> teacherList;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public boolean isIsOk() {
        return isOk;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getCourseBeginTime() {
        return courseBeginTime;
    }

    public void setCourseBeginTime(String courseBeginTime) {
        this.courseBeginTime = courseBeginTime;
    }

    public String getTowLiveBeginTime() {
        return towLiveBeginTime;
    }

    public void setTowLiveBeginTime(String towLiveBeginTime) {
        this.towLiveBeginTime = towLiveBeginTime;
    }

    public String getTowLiveEndTime() {
        return towLiveEndTime;
    }

    public void setTowLiveEndTime(String towLiveEndTime) {
        this.towLiveEndTime = towLiveEndTime;
    }

    public int getEndCount() {
        return endCount;
    }

    public void setEndCount(int endCount) {
        this.endCount = endCount;
    }

    public int getLessionnum() {
        return lessionnum;
    }

    public void setLessionnum(int lessionnum) {
        this.lessionnum = lessionnum;
    }

    public int getLivePlayStatu() {
        return livePlayStatu;
    }

    public void setLivePlayStatu(int livePlayStatu) {
        this.livePlayStatu = livePlayStatu;
    }

    public int getIsLookBack() {
        return isLookBack;
    }

    public void setIsLookBack(int isLookBack) {
        this.isLookBack = isLookBack;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public List<EntityLive> getLivingList() {
        return livingList;
    }

    public void setLivingList(List<EntityLive> livingList) {
        this.livingList = livingList;
    }

    public List<EntityLive> getTowList() {
        return towList;
    }

    public void setTowList(List<EntityLive> towList) {
        this.towList = towList;
    }

    public List<EntityLive> getTeacherList() {
        return teacherList;
    }

    public void setTeacherList(List<EntityLive> teacherList) {
        this.teacherList = teacherList;
    }
}
