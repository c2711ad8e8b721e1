/*
 * Shows a paged, pull-to-refresh list of courses fetched from Address.LIVE with status 1. A tap
 * opens the course details, or login when no user id is stored. initView binds an adapter to
 * livePreview, sets null_text as the empty view and requests page 1. onRefresh and a tap on the
 * empty view clear that list and request page 1 again, while onLoadMore requests page + 1. A
 * successful reply appends its courses, records the page it answered and disables load-more once
 * the server's page total is reached.
 */
package com.quadavex.live.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseFragment;
import com.quadavex.community.view.XListView;
import com.quadavex.entity.EntityCourse;
import com.quadavex.entity.PageEntity;
import com.quadavex.entity.PublicEntity;
import com.quadavex.live.LiveDetailsActivity;
import com.quadavex.live.adapter.LivePreviewAdapter;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播预告的课程列表
 */
public class LivePreviewFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Inflated in getLayoutView and searched by initView, which therefore has to run afterwards.
	 */
	private View rootView;
	private XListView live_preview;
	private LivePreviewAdapter livePreviewAdapter;
	/**
	 * Sent as "status" on every request and never changed in this class.
	 */
	private int status = 1;
	/**
	 * Page numbers start at 1. Refresh and retry reset the page to 1, and the page moves on to the
	 * next one only when a load-more answer has arrived (onSuccess).
	 */
	private int page = 1;
	/**
	 * Shared with the adapter. Pages accumulate here, and it is cleared in place on refresh or
	 * retry.
	 */
	private List<EntityCourse> livePreview;
	private TextView null_text;
	private AsyncHttpClient httpClient;
	/**
	 * Reloaded from shared preferences on each tap.
	 */
	private int userId;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_live_preview, container, false);
		return rootView;
	}

	@Override
	public void initView() {
		// One client for all requests of this fragment.
		httpClient = new AsyncHttpClient();
		// 绑定控件
		live_preview = (XListView) rootView.findViewById(R.id.live_preview);
		// 设置是否可以上拉加载更多
		live_preview.setPullLoadEnable(true);
		// 设置监听
		live_preview.setXListViewListener(this);
		livePreview = new ArrayList<EntityCourse>();
		livePreviewAdapter = new LivePreviewAdapter(getActivity(), livePreview);
		live_preview.setAdapter(livePreviewAdapter);
		null_text = (TextView) rootView.findViewById(R.id.null_text);
		// The empty view is set here before the first request, so null_text can show while nothing
		// has loaded yet.
		live_preview.setEmptyView(null_text);
		getIsLive(status, page);
		null_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset comes first, so the reply for page 1 is not added after old courses.
				page = 1;
				livePreview.clear();
				livePreviewAdapter.notifyDataSetChanged();
				// 设置是否可以上拉加载更多
				live_preview.setPullLoadEnable(true);
				getIsLive(status, page);
			}
		});

	}

	/** 将当前时间设为刷新时间 */
	@SuppressLint("SimpleDateFormat")
	private void refreshTime() {
		long time = System.currentTimeMillis();
		// java.sql.Date is a java.util.Date, so the formatter accepts it.
		Date date = new Date(time);
		// 选择要转换的格式
		String str = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(str);
		live_preview.setRefreshTime(format.format(date));
	}

	/**
	 * The final page parameter lets the callback check it against the page total and store it only
	 * after the server answers.
	 */
	private void getIsLive(int status, final int page) {
		RequestParams params = new RequestParams();
		params.put("status", status);
		params.put("page.currentPage", page);
		Log.i("lala", Address.LIVE + "?" + params);
		httpClient.post(Address.LIVE, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Both indicators are stopped, since this request may come from a refresh or from
				// a load-more.
				live_preview.stopRefresh();
				live_preview.stopLoadMore();
				refreshTime();
				// An empty body leaves the list and the page field as they were.
				if (!TextUtils.isEmpty(responseString)) {
					try {
						PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
						if (publicEntity.isSuccess()) {
							List<EntityCourse> listCourseWeekLiveSum = publicEntity.getEntity().getListCourseWeekLiveSum();
							PageEntity pageEntity = publicEntity.getEntity().getPage();
							// If the total is 2, the reply for page 2 (2 <= 2) disables load-more,
							// and the reply for page 1 keeps it.
							if (pageEntity.getTotalPageSize() <= page) {
								// 设置是否可以上拉加载更多
								live_preview.setPullLoadEnable(false);
							}
							if (listCourseWeekLiveSum != null && listCourseWeekLiveSum.size() > 0) {
								for (int i = 0; i < listCourseWeekLiveSum.size(); i++) {
									livePreview.add(listCourseWeekLiveSum.get(i));
								}
							}
							// A reply marked unsuccessful skips this line, so the next load-more
							// repeats the same page.
							LivePreviewFragment.this.page = page;
							// The adapter bound in initView shows the accumulated list; the list keeps its
							// position.
							livePreviewAdapter.notifyDataSetChanged();
							live_preview.setEmptyView(null_text);
						} else {
							ConstantUtils.showMsg(getActivity(), publicEntity.getMessage());
						}
					} catch (Exception e) {
						// Parse errors or a missing entity or page end here, and the courses
						// already loaded stay.
						live_preview.setEmptyView(null_text);
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure nothing is appended and the page field does not move.
				live_preview.stopRefresh();
				live_preview.stopLoadMore();
				live_preview.setEmptyView(null_text);

			}
		});
	}

	@Override
	public void addOnClick() {
		// Taps go to this fragment's own onItemClick.
		live_preview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// 0 is the fallback when no id is stored, and is treated as logged out.
		userId = getActivity().getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
		Intent intent = new Intent();
		if (userId == 0) {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(getActivity(), LiveDetailsActivity.class);
			// The course index is position minus one, so position 1 maps to livePreview.get(0).
			intent.putExtra("courseId", livePreview.get(position - 1).getId());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing and redrawing first leaves the list empty until page 1 arrives.
		page = 1;
		livePreview.clear();
		livePreviewAdapter.notifyDataSetChanged();
		// 设置是否可以上拉加载更多
		live_preview.setPullLoadEnable(true);
		getIsLive(status, page);

	}

	@Override
	public void onLoadMore() {
		// The page number moves on when the next page has arrived.
		getIsLive(status, page + 1);
	}

}
