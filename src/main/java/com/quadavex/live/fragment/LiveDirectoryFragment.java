/*
 * Shows the lesson directory of a live course passed as the "publicEntity" argument: a count of
 * finished lessons over total lessons, a matching progress bar, and a list of lessons. Tapping a
 * lesson sends a local "livePlay" broadcast carrying the lesson's room number as "channelId". This
 * happens when the lesson's status is 1, or when it is 3 and look-back is 1; in the other cases a
 * toast is shown. getLayoutView reads the argument, and initView then fills the views from it.
 */
package com.quadavex.live.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.application.BaseFragment;
import com.quadavex.entity.EntityLive;
import com.quadavex.entity.LiveEntity;
import com.quadavex.live.adapter.LiveDirectoryAdapter;
import com.quadavex.org.R;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播详情的直播目录
 */
@SuppressLint("ValidFragment")
public class LiveDirectoryFragment extends BaseFragment {
	private View rootView;
	private TextView one_text;
	private TextView two_text;
	private ProgressBar progressbar_view;
	private NoScrollListView list_view;
	private LiveDirectoryAdapter adapter;
	/**
	 * Read from the arguments in getLayoutView; initView dereferences it, so the argument has to
	 * be present.
	 */
	private LiveEntity publicEntity;
	/**
	 * Backs the adapter and is filled once in initView. onItemClick indexes it directly with the
	 * tapped position.
	 */
	private List<EntityLive> list;

	/** 回看失败 */
	private static final int FAIL_REPLAY = -2;

	/** 直播失败 */
	private static final int FAIL_LIVE = -1;


	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not resolved against
		// a container.
		rootView = inflater.inflate(R.layout.fragment_live_directory, null);
		publicEntity = (LiveEntity) getArguments().getSerializable("publicEntity");
		return rootView;
	}

	@Override
	public void initView() {
		progressbar_view = (ProgressBar) rootView.findViewById(R.id.progressbar_view);
		one_text = (TextView) rootView.findViewById(R.id.one_text);
		two_text = (TextView) rootView.findViewById(R.id.two_text);
		list_view = (NoScrollListView) rootView.findViewById(R.id.list_view);
		list = new ArrayList<EntityLive>();
		EntityLive entity = publicEntity.getEntity();
		// Any exception thrown in this block is dropped, and whatever views were already set stay
		// as they are.
		try {
			if (entity != null) {
				// Appending "" turns the count into a String, so setText(CharSequence) is called
				// rather than the resource-id overload.
				one_text.setText(entity.getEndCount() + "");
				two_text.setText("/" + entity.getLessionnum());
				// With 10 lessons and 4 ended, the texts read "4" and "/10" and the bar is 40%
				// full.
				progressbar_view.setMax(entity.getLessionnum());
				progressbar_view.setProgress(entity.getEndCount());
			}
			List<EntityLive> towList = entity.getTowList();
			if (towList!=null&&towList.size()>0) {
				list.addAll(towList);
			}
			// The adapter is created even when the list is empty, in which case no rows are shown.
			adapter = new LiveDirectoryAdapter(getActivity(), list);
			list_view.setAdapter(adapter);
		} catch (Exception e) {
		}

	}

	@Override
	public void addOnClick() {
		list_view.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		EntityLive entityLive = list.get(position);
		// Only status 3 with look-back 1, and status 1, lead to the broadcast; the two branches
		// send the same intent.
		if (entityLive.getLivePlayStatu() == 3) {// 可回看
			if (entityLive.getIsLookBack() == 1) {
				String channelId = entityLive.getRoomNum();
				Intent intent = new Intent();
				intent.setAction("livePlay");
				intent.putExtra("channelId", channelId);
				// LocalBroadcastManager delivers only to receivers registered in this app's
				// process.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			} else {
				Toast.makeText(getActivity(), "没有回看视频", Toast.LENGTH_SHORT).show();
			}
		} else if (entityLive.getLivePlayStatu() == 1) {
			String channelId = entityLive.getRoomNum();
			Intent intent = new Intent();
			intent.setAction("livePlay");
			intent.putExtra("channelId", channelId);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} else {
			Toast.makeText(getActivity(), "没有直播视频", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows msg.obj as a message for the what values FAIL_REPLAY and FAIL_LIVE and ignores other
	 * values. obj has to be a String, or the cast throws.
	 */
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FAIL_REPLAY:
					String failReplayReason = (String) msg.obj;
					ConstantUtils.showMsg(getActivity(),failReplayReason);//回看失败
					break;
				case FAIL_LIVE:
					String failLiveReason = (String) msg.obj;
					ConstantUtils.showMsg(getActivity(),failLiveReason);//直播失败
					break;

			}

		}
	};

}
