/*
 * Shows finished downloads. initData keeps every Downloader entry whose status is
 * DOWNLOAD_COMPLETED and gives them, with a snapshot of OwnDataSet records, to a new adapter; it
 * runs when the view is created, on each "Download_Success_268" broadcast and after a successful
 * delete. Taps and deletes find the OwnDataSet record for a row by comparing urls. A tap opens the
 * audio player for "96K" records and the media player for any other fileType.
 */
package com.quadavex.download268.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavex.audio.CourseAudioPlayDownloadActivity;
import com.quadavex.download268.adapter.Download268Adapter;
import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.MediaPlayActivity;
import com.quadavex.org.R;
import com.calvelia.sdk.Downloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载
 * Lists finished downloads from Downloader and joins them to OwnDataSet entries by url.
 */

public class Downloaded268Fragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView downloaded_listview;
    private List<Downloader.DownloadInfo> downloadInfos, downloadList;
    /**
     * Snapshot taken in initData; onItemClick searches it, so it reflects OwnDataSet only as of
     * the last initData call.
     */
    private List<OwnDownloadInfo> downloadInfo;
    private Download268Adapter adapter;
    View rootView;
    private DownloadedReceiver mReceiver;
    private LinearLayout null_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloaded268, null);
        IntentFilter filter = new IntentFilter();
        mReceiver = new DownloadedReceiver();
        filter.addAction("Download_Success_268");
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        downloaded_listview = (ListView) rootView.findViewById(R.id.downloaded_listview);
        null_layout = (LinearLayout) rootView.findViewById(R.id.null_layout);
        downloaded_listview.setOnItemClickListener(this);
        downloaded_listview.setOnCreateContextMenuListener(onCreateContextMenuListener);
    }

    /**
     * The single "删除" item is in group 100, the group onContextItemSelected tests for.
     */
    View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Log.i("lala", "操作");
            menu.setHeaderTitle("操作");
            menu.add(100, 0, 0, "删除");
        }
    };

    /**
     * Removes every OwnDataSet record whose url equals the row's url (the loop does not stop at
     * the first match), then asks Downloader to delete the file; the list is rebuilt only when the
     * callback reports success. The return value is the fragment's user-visible hint, so when it
     * is false the event counts as unhandled and Android offers it to other fragments, such as the
     * downloading list that uses the same group 100.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 100) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Downloader.DownloadInfo downloadInfo = adapter.getItem(menuInfo.position);
            List<OwnDownloadInfo> downloadInfos = OwnDataSet.getDownloadInfos();
            if (downloadInfos != null && downloadInfos.size() > 0) {
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (downloadInfo.getUrl().equals(downloadInfos.get(i).getUrl())) {
                        String videoId = downloadInfos.get(i).getVideoId();
                        // Appending "" turns a null videoId into the string "null".
                        OwnDataSet.removeDownloadInfo(videoId+"");
                    }
                }
            }
            Downloader.delete(downloadInfo.getUrl(), new Downloader.DeleteFileListener() {
                @Override
                public void onFileDeleted(Downloader.DownloadInfo info, boolean success) {
                    Toast.makeText(getActivity(), success ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
                    if (success && adapter != null) {
                        initData();
                    }
                }
            });
            return getUserVisibleHint();
        }
        return false;
    }

    /**
     * Example: if Downloader reports three entries and one is DOWNLOAD_COMPLETED, the list gets
     * one row and null_layout is hidden; with none completed null_layout is shown. A new adapter
     * replaces the old one on every call.
     */
    private void initData() {
        downloadInfos = new ArrayList<Downloader.DownloadInfo>();
        downloadInfo = OwnDataSet.getDownloadInfos();
        downloadList = Downloader.getAllDownloadInfo();
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getStatus() == Downloader.Status.DOWNLOAD_COMPLETED) {
                downloadInfos.add(downloadList.get(i));
            }
        }
        if (downloadInfos.size() > 0) {
            null_layout.setVisibility(View.GONE);
        } else {
            null_layout.setVisibility(View.VISIBLE);
        }
        adapter = new Download268Adapter(downloadInfos, getActivity(), downloadInfo);
        downloaded_listview.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    private class DownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action rebuilds the whole list.
            initData();
        }
    }

    /**
     * Looks for the first record in the snapshot with the tapped row's url; if none matches, the
     * tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Downloader.DownloadInfo downloadInfoItem = adapter.getItem(position); // 下载完成的item的downloadinfo
        Log.i("xm", "downloadInfoItem=" + downloadInfoItem.getUrl());
        for (int i = 0; i < downloadInfo.size(); i++) {
            Log.i("xm", "downloadInfo=" + downloadInfo.get(i).getUrl());
            if (downloadInfoItem.getUrl().equals(downloadInfo.get(i).getUrl())) {
                Log.i("xm", "11111111111111111");
                OwnDownloadInfo downloadItem = downloadInfo.get(i); // 从自己封装的downloadinfo得到下载的item
                // 播放音频
                int parentId = downloadItem.getParentId();
                String fileType = downloadItem.getFileType();
                // Collects every "96K" record with the same parentId, the tapped one included, in
                // the snapshot's order. Example: tapping a record with parentId 7 when the
                // snapshot holds three "96K" records with parentId 7 and one with 8 sends a list
                // of three, alongside the tapped url.
                if ("96K".equals(fileType)) {
                    List<OwnDownloadInfo> downloadInfoAudio = new ArrayList<OwnDownloadInfo>();
                    Log.i("lala", "downloadInfos.size()=" + downloadInfo.size());
                    for (int j = 0; j < downloadInfo.size(); j++) {
                        if (downloadInfo.get(j).getParentId() == parentId && downloadInfo.get(j).getFileType().equals("96K")) {
                            downloadInfoAudio.add(downloadInfo.get(j));
                        }
                    }
                    Log.i("xm", "downloadInfoAudio=" + downloadInfoAudio.size());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CourseAudioPlayDownloadActivity.class);
                    intent.putExtra("url", downloadItem.getUrl());
                    intent.putExtra("temp","96k");
                    intent.putExtra("ownDownloadInfo", (Serializable) downloadInfoAudio);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MediaPlayActivity.class);
                    intent.putExtra("url", downloadItem.getUrl());
                    intent.putExtra("name", downloadItem.getName());
                    getActivity().startActivity(intent);
                }
                // Stops after the first matching record, so a tap starts at most one activity.
                break;
            }
        }
    }

}
