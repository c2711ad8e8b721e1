/*
 * Shows downloads that are not yet completed. The adapter is Downloader's status listener while
 * the view exists, and onDestroyView clears that and the broadcast receiver. The empty-state
 * layout is set once from a count of unfinished entries, then switched by the "download96k" and
 * "downloading96k" broadcasts. Rows are deleted through a context menu, and a tap is passed to the
 * adapter.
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

import com.quadavex.download268.adapter.Downloading268Adapter;
import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.R;
import com.calvelia.sdk.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载的fragment
 * Lists downloads that are not yet finished and lets a row be deleted or acted on.
 */
public class Downloading268Fragment extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private ListView downloading_listview;
    private Downloading268Adapter adapter;
    private  LinearLayout null_layout;
    private ReceiveBroadCast receiveBroadCast;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloading268, container, false);
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("download96k");
        filter.addAction("downloading96k");

        // Unregistered in onDestroyView, so registration and removal must stay paired.
        getActivity().registerReceiver(receiveBroadCast,filter);
        initView();
        return rootView;
    }

    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // "download96k" hides the empty layout; the only other registered action,
            // "downloading96k", shows it.
            if (intent.getAction().equals("download96k")){
                null_layout.setVisibility(View.GONE);
            }else{
                null_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        downloading_listview = (ListView) rootView.findViewById(R.id.downloading_listview);
        null_layout = (LinearLayout) rootView.findViewById(R.id.null_layout);
        // This filtered list only decides null_layout's visibility; the adapter is built from the
        // activity alone and is not given it.
        List<Downloader.DownloadInfo> download = Downloader.getAllDownloadInfo();
        List<Downloader.DownloadInfo> downloadList = new ArrayList<Downloader.DownloadInfo>();
        for (int i = 0; i < download.size(); i++) {
            if (download.get(i).getStatus() != Downloader.Status.DOWNLOAD_COMPLETED) {
                downloadList.add(download.get(i));
            }
        }
        if (downloadList.size() > 0) {
            null_layout.setVisibility(View.GONE);
        } else {
            null_layout.setVisibility(View.VISIBLE);
        }
        adapter = new Downloading268Adapter(getActivity());
        downloading_listview.setAdapter(adapter);
        // Downloader's status callbacks reach this adapter from here until onDestroyView passes
        // null.
        Downloader.setDownloadStatusListener(adapter);
        downloading_listview.setOnItemClickListener(this);
        downloading_listview.setOnCreateContextMenuListener(onCreateContextMenuListener);
    }

    /**
     * Same menu as the downloaded list, group 100 with one item.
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
     * Removes only the first OwnDataSet record whose url matches (the loop breaks), then deletes
     * through Downloader; on success adapter.update() refreshes the rows. Returns the user-visible
     * hint so that, when this fragment is not shown, the event is left for other fragments.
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
                        OwnDataSet.removeDownloadInfo(videoId+"");
                        break;
                    }
                }
            }
            Downloader.delete(downloadInfo.getUrl(), new Downloader.DeleteFileListener() {
                @Override
                public void onFileDeleted(Downloader.DownloadInfo info, boolean success) {
                    Toast.makeText(getActivity(), success ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
                    if (success && adapter != null) {
                        adapter.update();
                    }
                }
            });
            return getUserVisibleHint();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiveBroadCast);
        Downloader.setDownloadStatusListener(null);
    }

    /**
     * The adapter handles the tap using the row's view and its Downloader entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Downloader.DownloadInfo info = adapter.getItem(position);
        adapter.setBackgroundOnClickListener(view, info);
    }
}
