package com.quadavex.live.fragment;

/**
 * 待复习的课程列表: 与正在直播的列表相同, 只是按状态 3 (可回看) 请求
 */
public class MyToReviewFragment extends IsliveFragment {

	public MyToReviewFragment() {
		status = 3;
	}
}
