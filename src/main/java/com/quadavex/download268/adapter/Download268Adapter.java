/*
 * Lists finished downloads. Row count and items come from the downloader's DownloadInfo list, and
 * each row's image, course name, title and size are copied from the OwnDownloadInfo record with
 * the same URL, found by a linear scan. Row views are reused through a ViewHolder stored in the
 * view tag.
 */
package com.quadavex.download268.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.HttpUtils;
import com.calvelia.sdk.Downloader.DownloadInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Download268Adapter extends BaseAdapter {

	/**
	 * Drives getCount and getItem; each entry's URL is the key used to find its metadata.
	 */
	private List<DownloadInfo> downloadInfos;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Metadata records matched to rows by URL. A row whose URL has no record here gets none of its
	 * fields set in getView.
	 */
	private List<OwnDownloadInfo> downloadInfo;

	public Download268Adapter(List<DownloadInfo> downloadInfos,
			Context context, List<OwnDownloadInfo> downloadInfo) {
		this.downloadInfos = downloadInfos;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		this.downloadInfo = downloadInfo;
	}

	@Override
	public int getCount() {
		return downloadInfos.size();
	}

	@Override
	public DownloadInfo getItem(int position) {
		return downloadInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built only for a freshly inflated view; a reused view carries its holder in
		// the tag, so the findViewById lookups run once per view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_download268, null);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.course_name);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.downloading_image);
			holder.video_name = (TextView) convertView
					.findViewById(R.id.video_name);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.downloading_progressText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Linear scan per row; the first record with an equal URL is used, and the break stops the
		// search there.
		for (int i = 0; i < downloadInfo.size(); i++) {
			if (downloadInfos.get(position).getUrl()
					.equals(downloadInfo.get(i).getUrl())) {
				// The stored image path is relative and is prefixed with Address.IMAGE_NET to form
				// the full URL.
				imageLoader.displayImage(Address.IMAGE_NET
						+ downloadInfo.get(i).getVideoImageUrl(),
						holder.mImageView, HttpUtils.getDisPlay());
				holder.course_name.setText(downloadInfo.get(i)
						.getCourseName());
				// The title joins parent name and item name with a dash, for example "Unit 2" and
				// "Lesson 5" give "Unit 2-Lesson 5".
				holder.video_name.setText(downloadInfo.get(i).getParentName()
						+ "-" + downloadInfo.get(i).getName());
				// "0.0M" is the string the in-progress adapter writes for a zero-byte file, since
				// Math.round(0 * 100) / 100f prints as 0.0; in that case the size text is hidden.
				if ("0.0M".equals(downloadInfo.get(i).getOverallprogress())) {
					holder.progressText.setVisibility(View.GONE);
				} else {
					// recycled views may have been hidden before
					holder.progressText.setVisibility(View.VISIBLE);
					holder.progressText.setText(downloadInfo.get(i)
							.getOverallprogress());
				}
				break;
			}
		}

		return convertView;
	}

	class ViewHolder {
		private TextView course_name, video_name, start_stop, progressText;
		private ImageView mImageView;

	}

}
