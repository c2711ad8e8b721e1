/*
 * Shows the introduction tab of a live course from the "publicEntity" argument: its name, price,
 * an HTML description in a WebView, and its teachers. Either an enter-course button or a pay
 * button is shown, chosen by isIsOk. A "lookBack" argument of 1 restyles the look_back label.
 * Tapping a teacher opens the lecturer page. Both buttons first read the stored user id and open
 * login when it is 0. Otherwise entering broadcasts "livePlay" with the first lesson's room
 * number, and paying opens the order screen with the whole entity.
 */
package com.quadavex.live.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.application.BaseFragment;
import com.quadavex.entity.EntityLive;
import com.quadavex.entity.LiveEntity;
import com.quadavex.live.adapter.LiveTeacherAdapter;
import com.quadavex.org.LecturerDetailsActivity;
import com.quadavex.org.LiveConfirmOrderActivity;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.view.NoScrollListView;

import java.util.List;

/**
 * 直播详情的介绍
 */
@SuppressLint("ValidFragment")
public class LiveIntroductionFragment extends BaseFragment {
	private View rootView;
	private TextView name;
	private TextView price;
	private TextView look_back;
	private LinearLayout immediately;
	private LinearLayout get_into;
	private NoScrollListView teacher_listview;
	private WebView course_web_view;
	private LiveTeacherAdapter adapter;
	private List<EntityLive> teacherList;
	/**
	 * Taken from isIsOk and used to choose which of the two buttons is visible.
	 */
	private boolean isok;
	/**
	 * Bundle.getInt gives 0 when "lookBack" is missing, which keeps the label's default look.
	 */
	private int isLookBack;
	private LiveEntity publicEntity;
	private int userId;//判断是否登录

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_live_introduction, null);
		Bundle bundle = getArguments();
		// getArguments has to hold a serializable "publicEntity"; initView dereferences it without
		// a check.
		publicEntity = (LiveEntity) bundle.getSerializable("publicEntity");
		isLookBack = bundle.getInt("lookBack");
		return rootView;
	}

	@Override
	public void initView() {
		name = (TextView) rootView.findViewById(R.id.name);
		price = (TextView) rootView.findViewById(R.id.price);
		look_back = (TextView) rootView.findViewById(R.id.look_back);
		immediately = (LinearLayout) rootView.findViewById(R.id.immediately);// 去支付
		get_into = (LinearLayout) rootView.findViewById(R.id.get_into);// 进入课程
		course_web_view = (WebView) rootView.findViewById(R.id.course_web_view);
		teacher_listview = (NoScrollListView) rootView.findViewById(R.id.teacher_listview);
		// Only the value 1 changes the background and text; any other value leaves the layout as
		// inflated.
		if (isLookBack == 1) {
			look_back.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.live_make));//直播背景
			look_back.setText("回看");
		}
		EntityLive entity = publicEntity.getEntity();
		// Any exception in this block is dropped, and views not yet filled keep their layout
		// defaults.
		try {
			name.setText(entity.getName());
			// A current price of 99 shows as "￥99".
			price.setText("￥" + entity.getCurrentPrice());
			isok = entity.isIsOk();
			// Exactly one of the two buttons is visible at any time, so onClick gets only one of
			// the two ids from them.
			if (isok) {
				get_into.setVisibility(View.VISIBLE);
				immediately.setVisibility(View.GONE);
			} else {
				get_into.setVisibility(View.GONE);
				immediately.setVisibility(View.VISIBLE);
			}
			// Single-column layout with overview mode fits the HTML to the view's width.
			course_web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			course_web_view.getSettings().setLoadWithOverviewMode(true);
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser.
			course_web_view.setWebViewClient(new WebViewClient());
			// The course text is loaded as HTML with no base URL, so relative links in it have
			// nothing to resolve against.
			course_web_view.loadDataWithBaseURL(null, entity.getContext(), "text/html", "utf-8", null);
			teacherList = entity.getTeacherList();
			// When there are no teachers, no adapter is set and the list has no rows to tap.
			if (teacherList != null && teacherList.size() > 0) {
				adapter = new LiveTeacherAdapter(getActivity(), teacherList);
				teacher_listview.setAdapter(adapter);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void addOnClick() {
		teacher_listview.setOnItemClickListener(this);
		immediately.setOnClickListener(this);// 立即支付
		get_into.setOnClickListener(this);// 进入课程
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The position indexes teacherList directly, with no offset.
		int teacherId = teacherList.get(position).getId();
		Intent intent = new Intent(getActivity(), LecturerDetailsActivity.class);
		intent.putExtra("teacherId", teacherId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 0 means no stored id, and both buttons then open login.
		userId = getActivity().getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
		switch (v.getId()) {
		case R.id.get_into:
			//判断用户是否登录
			if (userId==0) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			} else {
				try {
					//点击进入课程关联视频
					List<EntityLive> towList = publicEntity.getEntity().getTowList();
					if (towList!=null&&towList.size()>0) {
						// Only the first lesson's room is played, whichever lessons follow it.
						EntityLive entityLive = towList.get(0);
						String channelId = entityLive.getRoomNum();
						Intent intent = new Intent();
						intent.setAction("livePlay");
						intent.putExtra("channelId", channelId);
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					} else {
						Toast.makeText(getActivity(), "没有直播视频", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			break;
		case R.id.immediately:
			//判断用户是否登录
			if (userId==0) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LiveConfirmOrderActivity.class);
				// The entity travels as a Serializable extra, the same type that getLayoutView
				// reads from the arguments.
				intent.putExtra("publicEntity", publicEntity);//bean类
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
