/*
 * Shows a paged, pull-to-refresh list of courses fetched from Address.LIVE with status 2. A tap
 * opens the course details, or login when no user id is stored. initView binds an adapter to
 * listLive and requests page 1. onRefresh and a tap on the empty view clear that same list and
 * request page 1 again, while onLoadMore requests page + 1. Each successful reply appends its
 * courses, records the page it answered and turns off load-more once the server's total page count
 * is reached.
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
import com.quadavex.live.adapter.IsLiveAdapter;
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
 * 正在直播的课程列表
 */
public class IsliveFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * Inflated in getLayoutView; initView finds every child view in it, so getLayoutView has to
	 * run first.
	 */
	private View rootView;
	private XListView live_list;
	private IsLiveAdapter isLiveAdapter;
	/**
	 * Sent as the "status" parameter on every request; LivePreviewFragment sends 1 to the same
	 * address, MyToReviewFragment sets 3.
	 */
	protected int status = 2;
	/**
	 * Page numbers start at 1. Refresh and retry reset the page to 1, and the page moves on to the
	 * next one only when a load-more answer has arrived (onSuccess).
	 */
	private int page = 1;
	/**
	 * Holds courses from every loaded page. The adapter shares this list, so it is only changed in
	 * place (add, clear) after initView creates it.
	 */
	private List<EntityCourse> listLive;
	private TextView null_text;
	private AsyncHttpClient httpClient;
	/**
	 * Read again from shared preferences on every tap, so a login or logout elsewhere takes effect
	 * on the next tap.
	 */
	private int userId;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_is_live, container, false);
		return rootView;
	}

	@Override
	public void initView() {
		// Every request of this fragment goes through this one client.
		httpClient = new AsyncHttpClient();
		// 绑定控件
		live_list = (XListView) rootView.findViewById(R.id.live_list);
		// 设置是否可以上拉加载更多
		live_list.setPullLoadEnable(true);
		// 设置监听
		live_list.setXListViewListener(this);
		listLive = new ArrayList<EntityCourse>();
		isLiveAdapter = new IsLiveAdapter(getActivity(), listLive);
		live_list.setAdapter(isLiveAdapter);
		null_text = (TextView) rootView.findViewById(R.id.null_text);
		// The first load uses page 1, which is the field's starting value.
		getIsLive(status, page);
		// The empty view doubles as a retry button and does the same reset as onRefresh.
		null_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting before the request keeps the reply's page-1 courses from being
				// appended after old ones.
				page = 1;
				listLive.clear();
				isLiveAdapter.notifyDataSetChanged();
				// 设置是否可以上拉加载更多
				live_list.setPullLoadEnable(true);
				getIsLive(status, page);
			}
		});

	}

	/** 将当前时间设为刷新时间 */
	@SuppressLint("SimpleDateFormat")
	private void refreshTime() {
		long time = System.currentTimeMillis();
		// java.sql.Date extends java.util.Date, so SimpleDateFormat can format it.
		Date date = new Date(time);
		// 选择要转换的格式
		String str = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(str);
		live_list.setRefreshTime(format.format(date));
	}

	/**
	 * The parameters shadow the fields. page is final so the callback can compare it with the page
	 * total and copy it into the field only after a successful reply.
	 */
	private void getIsLive(int status, final int page) {
		RequestParams params = new RequestParams();
		params.put("status", status);
		params.put("page.currentPage", page);
		Log.i("lala", Address.LIVE + "?" + params+"正在直播");
		httpClient.post(Address.LIVE, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Both indicators are stopped because either a refresh or a load-more may have
				// sent this request.
				live_list.stopRefresh();
				live_list.stopLoadMore();
				refreshTime();
				// An empty body changes nothing but the indicators and the refresh time.
				if (!TextUtils.isEmpty(responseString)) {
					try {
						PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
						if (publicEntity.isSuccess()) {
							List<EntityCourse> listCourseWeekLiveSum = publicEntity.getEntity().getListCourseWeekLiveSum();
							PageEntity pageEntity = publicEntity.getEntity().getPage();
							// With a total of 3, a reply for page 3 gives 3 <= 3 and disables
							// load-more, while a reply for page 2 leaves it on. A total of 0
							// disables it on page 1.
							if (pageEntity.getTotalPageSize() <= page) {
								// 设置是否可以上拉加载更多
								live_list.setPullLoadEnable(false);
							}
							if (listCourseWeekLiveSum != null && listCourseWeekLiveSum.size() > 0) {
								for (int i = 0; i < listCourseWeekLiveSum.size(); i++) {
									listLive.add(listCourseWeekLiveSum.get(i));
								}
							}
							// When the server reports failure, this line is skipped and the page
							// stays put, so the next load-more asks for the same page again.
							IsliveFragment.this.page = page;
							// The adapter bound in initView shows the accumulated list; the list keeps its
							// position.
							isLiveAdapter.notifyDataSetChanged();
							// AdapterView shows null_text only while the adapter is empty, so an
							// empty first page shows the retry text.
							live_list.setEmptyView(null_text);
						} else {
							ConstantUtils.showMsg(getActivity(), publicEntity.getMessage());
						}
					} catch (Exception e) {
						// A parse error, or a missing entity or page, ends here. listLive keeps
						// whatever it already held.
						live_list.setEmptyView(null_text);
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On a failed request nothing is appended and the page field is left unchanged.
				live_list.stopRefresh();
				live_list.stopLoadMore();
				live_list.setEmptyView(null_text);

			}
		});
	}

	@Override
	public void addOnClick() {
		// This fragment is the listener, and its onItemClick override handles the taps.
		live_list.setOnItemClickListener(this);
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
			// The course index is position minus one, so a tap at position 1 opens
			// listLive.get(0).
			intent.putExtra("courseId", listLive.get(position - 1).getId());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// The list is cleared and redrawn before the request, so it shows empty until page 1
		// arrives.
		page = 1;
		listLive.clear();
		isLiveAdapter.notifyDataSetChanged();
		// 设置是否可以上拉加载更多
		live_list.setPullLoadEnable(true);
		getIsLive(status, page);

	}

	@Override
	public void onLoadMore() {
		// The page number moves on when the next page has arrived.
		getIsLive(status, page + 1);
	}

}
