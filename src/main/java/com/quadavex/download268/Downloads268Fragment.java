/*
 * Shows two tabs over a single container, one for downloads in progress and one for finished
 * downloads, and switches between two child fragments that both live in that container.
 * getLayoutView inflates the root view and stores it in rootView. initView reads rootView, so it
 * depends on getLayoutView having run first; it finds the tab views, adds both children and shows
 * the finished list first. addOnClick routes taps on the two tab rows to onClick, which resets
 * both labels, highlights the tapped tab and swaps which child is visible. getInstance hands out
 * one instance kept in a static field.
 */
package com.quadavex.download268;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.application.BaseFragment;
import com.quadavex.download268.fragment.Downloaded268Fragment;
import com.quadavex.download268.fragment.Downloading268Fragment;
import com.quadavex.org.R;

public class Downloads268Fragment extends BaseFragment {

	private LinearLayout download_linear, downloading_linear;
	private TextView download_success, download_ing;
	/**
	 * Created on the first getInstance call; nothing in this class ever clears it, so later calls
	 * get the same fragment.
	 */
	private static Downloads268Fragment downloads268Fragment;
	private ImageView view_success, view_ing;
	private View rootView;
	private Downloading268Fragment downloading;
	private Downloaded268Fragment downloaded;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the view is returned to the caller to attach; it is also
		// kept so initView can look up the tab views in it.
		rootView = inflater.inflate(R.layout.fragment_video_download, container,
				false);
		return rootView;
	}

	public static Downloads268Fragment getInstance() {
		if (downloads268Fragment == null) {
			downloads268Fragment = new Downloads268Fragment();

		}
		return downloads268Fragment;
	}

	@Override
	public void initView() {
		view_success = (ImageView) rootView
				.findViewById(R.id.view_success);
		view_ing = (ImageView) rootView
				.findViewById(R.id.view_ing);
		download_success = (TextView) rootView
				.findViewById(R.id.download_success);
		download_ing = (TextView) rootView.findViewById(R.id.download_ing);
		download_linear = (LinearLayout) rootView
				.findViewById(R.id.download_linear);
		downloading_linear = (LinearLayout) rootView
				.findViewById(R.id.downloading_linear);
		// Both children go into the same container and stay added, so switching tabs only changes
		// which one is visible and neither is recreated.
		downloading = new Downloading268Fragment();
		downloaded = new Downloaded268Fragment();
		getChildFragmentManager().beginTransaction()
				.add(R.id.download_fragmentLayout, downloading).commit();
		getChildFragmentManager().beginTransaction()
				.add(R.id.download_fragmentLayout, downloaded).commit();
		// Initial state: the finished list is visible and the in-progress list is hidden, matching
		// the default tab.
		getChildFragmentManager().beginTransaction().show(downloaded)
				.hide(downloading).commit();

	}

	@Override
	public void addOnClick() {
		download_linear.setOnClickListener(this);
		downloading_linear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// setDownLoadLayout runs first to reset both labels; only then is the tapped label turned
		// blue, so the tab chosen before does not stay highlighted.
		case R.id.download_linear:
			setDownLoadLayout();
			view_ing.setVisibility(View.GONE);
			view_success.setVisibility(View.VISIBLE);
			download_success.setTextColor(getResources()
					.getColor(R.color.Blue));
			getChildFragmentManager().beginTransaction().show(downloaded)
					.hide(downloading).commit();
			break;
		case R.id.downloading_linear:
			setDownLoadLayout();
			view_success.setVisibility(View.GONE);
			view_ing.setVisibility(View.VISIBLE);
			download_ing.setTextColor(getResources().getColor(R.color.Blue));
			getChildFragmentManager().beginTransaction().show(downloading)
					.hide(downloaded).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts both tab labels back to the unselected color_67; onClick then highlights one of them.
	 */
	public void setDownLoadLayout() {
		download_success.setTextColor(getResources().getColor(R.color.color_67));
		download_ing.setTextColor(getResources().getColor(R.color.color_67));
	}
}
