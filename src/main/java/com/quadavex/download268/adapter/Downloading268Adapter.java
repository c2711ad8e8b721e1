/*
 * Lists downloads that are not finished and listens for status changes from the downloader.
 * initDownloadFileInfos builds the rows from every downloader entry whose status is not completed,
 * plus the OwnDataSet records with status 0 that supply display fields; it sends a
 * "downloading96k" broadcast when no rows are left. Each row view is cached by URL in
 * mConvertViews, so onDownloadStatusChanged can change one row's text and bar in place. When a
 * download completes, the callback marks its record as status 1 with the final size, saves it,
 * broadcasts "Download_Success_268" and rebuilds through update(). setBackgroundOnClickListener
 * pauses or starts a download depending on its status.
 */
package com.quadavex.download268.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.HttpUtils;
import com.calvelia.sdk.Downloader;
import com.calvelia.sdk.Downloader.DownloadInfo;
import com.calvelia.sdk.Downloader.DownloadStatusListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Downloading268Adapter extends BaseAdapter implements
		DownloadStatusListener {
	/**
	 * Rows: downloader entries whose status is not DOWNLOAD_COMPLETED. It is rebuilt on every
	 * update, so finished downloads drop out.
	 */
	private List<DownloadInfo> downloadList;
	/**
	 * Every downloader entry as of the last rebuild, completed ones included.
	 */
	private List<DownloadInfo> download;
	private Context context;
	/**
	 * Only records with status 0. onDownloadStatusChanged sets status 1 on completion, so those
	 * records are left out at the next rebuild.
	 */
	private List<OwnDownloadInfo> downloadInfosOwn;
	private ImageLoader imageLoader;

	/**
	 * One inflated row view per download URL, used both by getView and by the status callback to
	 * find a row's widgets.
	 */
	private Map<String, View> mConvertViews = new LinkedHashMap<String, View>();

	public Downloading268Adapter(Context context) {

		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// The lists are built here so that getCount is valid as soon as the adapter exists.
		initDownloadFileInfos();
	}

	/**
	 * Returns the live row list itself, which is replaced on each rebuild.
	 */
	public List<DownloadInfo> getDownloadList() {
		return downloadList;
	}

	/**
	 * 初始化下载文件列表
	 */
	private void initDownloadFileInfos() {
		downloadList = new ArrayList<DownloadInfo>();
		downloadInfosOwn = new ArrayList<OwnDownloadInfo>();

		List<OwnDownloadInfo> downloadInfos = OwnDataSet.getDownloadInfos();
		download = Downloader.getAllDownloadInfo();
		for (int i = 0; i < download.size(); i++) {
			if (download.get(i).getStatus() != Downloader.Status.DOWNLOAD_COMPLETED) {
				downloadList.add(download.get(i));
			}
		}
		for (int i = 0; i < downloadInfos.size(); i++) {
			if (downloadInfos.get(i).getStatus() == 0) {
				downloadInfosOwn.add(downloadInfos.get(i));
			}
		}
		if (downloadList.size() <= 0) {
			// 下载列表没有数据时发送广播
			Intent intent = new Intent();
			intent.setAction("downloading96k");
			context.sendBroadcast(intent);
		}
		// Clearing the cache makes getView inflate new rows after a rebuild. A status change for a
		// URL that has not been drawn again then triggers another update.
		mConvertViews.clear();
	}

	public void update() {
		initDownloadFileInfos();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return downloadList.size();
	}

	@Override
	public DownloadInfo getItem(int position) {
		return downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo downloadInfo = getItem(position);
		if (downloadInfo == null) {
			return null;
		}

		String key = downloadInfo.getUrl();
		if (TextUtils.isEmpty(key)) {
			mConvertViews.remove(key);
			return null;
		}

		// The passed-in convertView is ignored and the cached view for this URL is used, so each
		// download keeps a single view that status callbacks can reach.
		convertView = mConvertViews.get(key);
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_downloading268, null);
			mConvertViews.put(key, convertView);
		}
		TextView course_name = (TextView) convertView
				.findViewById(R.id.course_name);
		TextView video_name = (TextView) convertView
				.findViewById(R.id.video_name);
		ImageView mImageView = (ImageView) convertView
				.findViewById(R.id.downloading_iimage);
		ProgressBar mProgressBar = (ProgressBar) convertView
				.findViewById(R.id.downloading_progressbar);
		TextView progressText = (TextView) convertView
				.findViewById(R.id.downloading_progressText);
		TextView progress = (TextView) convertView
				.findViewById(R.id.downloading_progress);
		for (int i = 0; i < downloadInfosOwn.size(); i++) {
			if (downloadInfosOwn.get(i).getUrl().equals(key)) {
				imageLoader.displayImage(Address.IMAGE_NET
						+ downloadInfosOwn.get(i).getVideoImageUrl(),
						mImageView, HttpUtils.getDisPlay());
				course_name.setText(downloadInfosOwn.get(i).getCourseName());
				video_name.setText(downloadInfosOwn.get(i).getParentName()
						+ "-" + downloadInfosOwn.get(i).getName());

				// ProgressBar only takes int, scale sizes above Integer.MAX_VALUE
				int fileSize = downloadInfo.getFileSize();
				int downloadedSize = downloadInfo.getDownloadedSize();
				// When the ratio is above 1, the bar max is capped at Integer.MAX_VALUE and the
				// downloaded size is divided by the same ratio, so the filled fraction stays the
				// same.
				double max = fileSize / (double) Integer.MAX_VALUE;
				if (max > 1) {
					fileSize = Integer.MAX_VALUE;
					downloadedSize = (int) (downloadedSize / max);
				}

				mProgressBar.setMax(fileSize);
				mProgressBar.setProgress(downloadedSize);
				// Bytes are turned into MB and rounded to two decimals with Math.round(x * 100) /
				// 100f; for example 3,407,872 bytes is 3.25 MB, which gives 325 and then 3.25.
				double fileDowned = downloadInfo.getDownloadedSize() / 1024f / 1024f;
				double allFile = downloadInfo.getFileSize() / 1024f / 1024f;
				progressText.setText(Math.round(fileDowned * 100) / 100f + "M/"
						+ Math.round(allFile * 100) / 100f + "M");
				// Percentage of MB done; for example 2.5 of 10 MB gives 25.0%. When the rate is
				// not above 0, the text is not set here and the view keeps whatever it showed
				// before.
				double rate = fileDowned / allFile * 100;
				if (rate > 0) {
					progress.setText(Math.round(rate * 100) / 100f + "%");
				}
				// For unknown, waiting, paused and error states a status message replaces the
				// percentage; a row that is downloading keeps the percentage.
				switch (downloadInfo.getStatus()) {
				case Downloader.Status.DOWNLOAD_UNKNOWN:
					progress.setText("无法下载，请删除后重新下载");
					break;
				case Downloader.Status.DOWNLOAD_WAITING:
					progress.setText("等待下载");
					break;
				case Downloader.Status.DOWNLOAD_PAUSED:
					progress.setText("已暂停");
					break;
				case Downloader.Status.DOWNLOAD_ERROR:
					progress.setText("下载出错");
					break;
				default:
					break;
				}
				break;
			}
		}
		return convertView;
	}

	/**
	 * Acts on a tap on a row: waiting or downloading entries are paused, paused or failed ones are
	 * started again, and an unknown state shows a toast with the file path.
	 */
	public void setBackgroundOnClickListener(View lnlyDownloadItem,
			DownloadInfo downloadInfo) {
		TextView start_stop = null;
		if (downloadInfo != null) {
			switch (downloadInfo.getStatus()) {
			case Downloader.Status.DOWNLOAD_UNKNOWN:
				this.showToast("无法下载，请删除："
						+ downloadInfo.getFilePath() + "后重新下载");
				break;
			case Downloader.Status.DOWNLOAD_WAITING:
			case Downloader.Status.DOWNLOAD_DOWNLOADING:
				// Only the pause branch updates the row text right away; the start branch leaves
				// the text as it is.
				Downloader.pause(downloadInfo.getUrl());
				start_stop = (TextView) lnlyDownloadItem
						.findViewById(R.id.downloading_progress);
				if (start_stop != null) {
					start_stop.setText("已暂停");
				}
				break;
			case Downloader.Status.DOWNLOAD_PAUSED:
			case Downloader.Status.DOWNLOAD_ERROR:
				Downloader.start(downloadInfo.getUrl());
				break;
			default:
				break;
			}
		}
	}

	private void showToast(CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下载状态改变时执行回调函数来刷新列表
	 */
	@Override
	public void onDownloadStatusChanged(DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			// On completion the matching record gets status 1 and its final size as text, for
			// example 10,485,760 bytes gives "10.0M". It is saved under its video id as a string;
			// then the rebuild drops the row and return skips the per-row update.
			if (downloadInfo.getStatus() == Downloader.Status.DOWNLOAD_COMPLETED) {
				for (int i = 0; i < downloadInfosOwn.size(); i++) {
					if (downloadInfosOwn.get(i).getUrl()
							.equals(downloadInfo.getUrl())) {
						double fileSizeMb = downloadInfo.getFileSize() / 1024f
								/ 1024f;
						downloadInfosOwn.get(i).setStatus(1);
						downloadInfosOwn.get(i).setOverallprogress(
								Math.round(fileSizeMb * 100) / 100f + "M");
						OwnDataSet.updateDownloadInfo(downloadInfosOwn.get(i),
								downloadInfosOwn.get(i).getVideoId() + "");
						break;
					}
				}
				Intent intent = new Intent();
				intent.setAction("Download_Success_268");
				context.sendBroadcast(intent);
				update();
				return;
			}
			// With a cached view the row is changed in place. Without one, because the row was
			// never drawn or the cache was cleared, the whole list is rebuilt.
			View convertView = mConvertViews.get(downloadInfo.getUrl());
			if (convertView == null) {
				update();
			} else {
				TextView progress = (TextView) convertView
						.findViewById(R.id.downloading_progress);
				switch (downloadInfo.getStatus()) {
				case Downloader.Status.DOWNLOAD_PAUSED:
					progress.setText("已暂停");

					break;
				case Downloader.Status.DOWNLOAD_ERROR:
					progress.setText("下载出错");
					break;
				case Downloader.Status.DOWNLOAD_DOWNLOADING:
					TextView progressText = (TextView) convertView
							.findViewById(R.id.downloading_progressText);
					ProgressBar mProgressBar = (ProgressBar) convertView
							.findViewById(R.id.downloading_progressbar);
					double fileDowned = downloadInfo.getDownloadedSize() / 1024f / 1024f;
					double allFile = downloadInfo.getFileSize() / 1024f / 1024f;
					progressText.setText(Math.round(fileDowned * 100) / 100f + "M/"
							+ Math.round(allFile * 100) / 100f + "M");
					double rate = fileDowned / allFile * 100;
					progress.setText(Math.round(rate * 100) / 100f + "%");

					int fileSize = downloadInfo.getFileSize();
					int downloadedSize = downloadInfo.getDownloadedSize();
					// Only the progress is scaled here; the bar's max was already set in getView.
					double max = fileSize / (double) Integer.MAX_VALUE;
					if (max > 1) {
						downloadedSize = (int) (downloadedSize / max);
					}
					mProgressBar.setProgress(downloadedSize);
					break;
				default:
					// Any other status, such as waiting or unknown, rebuilds the list so getView
					// sets the status text again.
					update();
					break;
				}
			}
		}
	}

}
