/*
 * Holds the addresses the app calls. Each one is HOST followed by a path, built once when the
 * class loads. IMAGE_NET is HOST plus "/", so a file path can be appended to it directly.
 */
package com.quadavex.utils;

/**
 * 接口地址. 所有地址都在同一个主机名下
 */
public class Address {

    /**
     * Every address below is built from this value when the class loads, so editing it moves all
     * of them to another host at once.
     */
    public static final String HOST = "http://app.example";

    /** 图片、音频等文件的前缀 */
    public static String IMAGE_NET = HOST + "/";
    /** 课程详情 */
    public static String COURSE_DETAILS = HOST + "/app/course/details";
    /** 验证节点能否播放 */
    public static String VERIFICATION_PLAY = HOST + "/app/verification/play";
    /** 保存笔记 */
    public static String SAVE_NOTE = HOST + "/app/note/save";
    /** 获取笔记 */
    public static String GET_NOTE = HOST + "/app/note/get";
    /** 直播列表 */
    public static String LIVE = HOST + "/app/live/list";
    /** 直播详情 */
    public static String LIVE_INFO = HOST + "/app/live/info";
    /** 登录 */
    public static String LOGIN = HOST + "/app/login";
    /** 评论列表 */
    public static String COMMENT_LIST = HOST + "/app/comment/list";
    /** 添加评论 */
    public static String ADD_COMMENT = HOST + "/app/comment/add";
    /** 讲师详情 */
    public static String TEACHER_DETAILS = HOST + "/app/teacher/details";
}
