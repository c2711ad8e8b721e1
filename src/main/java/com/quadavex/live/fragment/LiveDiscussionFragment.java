/*
 * Shows the discussion for one live course and lets a logged-in user add to it. getLayoutView
 * inflates the layout and takes the course id from the "publicEntity" argument. initView then uses
 * that view to build the list and adapter and starts the first load, so it has to run after
 * getLayoutView. A send click checks the stored userId and then the text, and posts the comment. A
 * successful post clears the input and reloads the whole list. Both requests share one
 * AsyncHttpClient, and the inner adapter reads the commentList field, which each load refills in
 * place.
 */
package com.quadavex.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseFragment;
import com.quadavex.entity.EntityCourse;
import com.quadavex.entity.LiveEntity;
import com.quadavex.entity.PublicEntity;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播详情的讨论: 按直播课程取评论列表, 登录的用户可以发表评论
 */
public class LiveDiscussionFragment extends BaseFragment {
	/** 评论接口中直播课程的类型 */
	private static final String TYPE = "LIVE";
	private View rootView;
	private ListView discussion_list;
	private TextView discussion_empty;
	private EditText discussion_input;
	private TextView discussion_send;
	/**
	 * The same list object lives for the whole life of the fragment and is cleared and refilled in
	 * place, so the adapter never needs a new reference.
	 */
	private List<EntityCourse> commentList;
	private DiscussionAdapter adapter;
	private AsyncHttpClient httpClient;
	private int courseId;
	private int userId;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent drops the layout params declared on the root of the XML.
		rootView = inflater.inflate(R.layout.fragment_live_discussion, null);
		// The arguments must hold a LiveEntity under "publicEntity" with a non-null entity;
		// otherwise this line throws.
		LiveEntity publicEntity = (LiveEntity) getArguments().getSerializable("publicEntity");
		courseId = publicEntity.getEntity().getId();
		return rootView;
	}

	@Override
	public void initView() {
		httpClient = new AsyncHttpClient();
		discussion_list = (ListView) rootView.findViewById(R.id.discussion_list);
		discussion_empty = (TextView) rootView.findViewById(R.id.discussion_empty);
		discussion_input = (EditText) rootView.findViewById(R.id.discussion_input);
		discussion_send = (TextView) rootView.findViewById(R.id.discussion_send);
		commentList = new ArrayList<EntityCourse>();
		adapter = new DiscussionAdapter();
		discussion_list.setAdapter(adapter);
		// The empty view shows while commentList has no items, which includes the time before the
		// first response arrives.
		discussion_list.setEmptyView(discussion_empty);
		// Runs once on setup; later loads happen only after a successful post.
		getCommentList();
	}

	@Override
	public void addOnClick() {
		discussion_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Lets BaseFragment handle the click first; this method then acts only on the send button.
		super.onClick(v);
		if (v.getId() == R.id.discussion_send) {
			// Read on every click, so logging in between two clicks takes effect. The default 0
			// means no user is logged in, and the value is kept in a field for addComment.
			userId = getActivity().getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
			if (userId == 0) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			// Trimming first means input made only of spaces, such as "   ", counts as empty and
			// brings up the prompt.
			String content = discussion_input.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ConstantUtils.showMsg(getActivity(), "请输入评论内容");
				return;
			}
			addComment(content);
		}
	}

	/**
	 * 获取讨论列表 (最新的在前)
	 */
	private void getCommentList() {
		RequestParams params = new RequestParams();
		params.put("otherId", courseId);
		params.put("type", TYPE);
		// The response arrives on a callback, so this method returns before the list changes.
		httpClient.post(Address.COMMENT_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
					if (publicEntity.isSuccess()) {
						// The list is cleared before adding, so a reload replaces the comments
						// rather than adding to them. A null commentList in the response leaves
						// the list empty.
						commentList.clear();
						if (publicEntity.getEntity().getCommentList() != null) {
							commentList.addAll(publicEntity.getEntity().getCommentList());
						}
						adapter.notifyDataSetChanged();
					} else {
						ConstantUtils.showMsg(getActivity(), publicEntity.getMessage());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * 发表评论, 成功后清空输入框并刷新列表
	 */
	private void addComment(String content) {
		RequestParams params = new RequestParams();
		params.put("otherId", courseId);
		params.put("type", TYPE);
		// Uses the userId stored by the click that led here.
		params.put("userId", userId);
		params.put("content", content);
		httpClient.post(Address.ADD_COMMENT, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
					// The server's message is shown whether the post worked or not.
					ConstantUtils.showMsg(getActivity(), publicEntity.getMessage());
					if (publicEntity.isSuccess()) {
						// The input is cleared only on success, so text that failed to post stays
						// there for another try.
						discussion_input.setText("");
						// Reloads the whole list from the server rather than inserting the new
						// comment locally.
						getCommentList();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ConstantUtils.showMsg(getActivity(), "评论失败");
			}
		});
	}

	/**
	 * An inner class, so it reads the enclosing fragment's commentList directly and needs no list
	 * of its own.
	 */
	class DiscussionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses getActivity() for the inflater, so binding needs the fragment to be
				// attached.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_live_discussion, parent, false);
			}
			// Each comment shows its userName, addTime and content. A recycled row looks its three
			// views up again.
			EntityCourse comment = commentList.get(position);
			((TextView) convertView.findViewById(R.id.discussion_user)).setText(comment.getUserName());
			((TextView) convertView.findViewById(R.id.discussion_time)).setText(comment.getAddTime());
			((TextView) convertView.findViewById(R.id.discussion_content)).setText(comment.getContent());
			return convertView;
		}
	}
}
