/*
 * Lists downloads from the video store DataSet and the audio store AudioDataSet in one swipe list,
 * opens a row in a player, and deletes a row through the swipe menu or the context menu. initData
 * is the single rebuild step: it refills the three parallel lists, toggles the empty layout and
 * the MainActivity flag, and installs a new adapter. Two broadcast receivers call initData. The
 * audio receiver is registered in getLayoutView and removed in onDestroyView; the video receiver
 * is registered the first time onResume runs and removed in onDestroy. A deletion removes the
 * stored record and the file, then rebuilds the list.
 */
package com.quadavex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quadavex.adapter.DownloadedAdapter;
import com.quadavex.application.BaseFragment;
import com.quadavex.audio.CourseAudioPlayDownloadActivity;
import com.quadavex.audio.database.AudioDataSet;
import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.database.DataSet;
import com.quadavex.entity.DownloadInfo;
import com.quadavex.org.MainActivity;
import com.quadavex.org.MediaPlayActivity;
import com.quadavex.org.R;
import com.quadavex.service.DownloadService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One list of finished downloads: all video rows first, then all audio rows. isAudio holds
 * one flag per row, so audio rows map to audioInfos at position - infos.size().
 */
public class DownloadedFragment extends BaseFragment {
    private View rootView;
    private LinearLayout null_layout;
    private SwipeMenuListView downloaded_listview;
    private List<DownloadInfo> infos = new ArrayList<>();
    private List<AudioDownloadInfo> audioInfos = new ArrayList<>();
    /**
     * Refilled on each audio click; this same list object is put into the player intent.
     */
    private List<AudioDownloadInfo> audioPlaylist = new ArrayList<>();
    private List<Boolean> isAudio;
    private DownloadedAdapter adapter;
    private DownloadedReceiver mReceiver;
    private ReceiveBroadCastAudio audioReceiver;
    private boolean isEdit;
    /**
     * Kept so that onContextItemSelected can run the same audio deletion as the swipe menu.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener;

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloaded,container,false);

        // Registered here and unregistered in onDestroyView. Any "audio_success" broadcast
        // rebuilds the list.
        audioReceiver = new ReceiveBroadCastAudio();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("audio_success");
        getActivity().registerReceiver(audioReceiver, intentFilter);



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a single registration across repeated onResume calls. mReceiver is
        // not reset in this class, so it stays registered until onDestroy.
        if (mReceiver == null) {
            mReceiver = new DownloadedReceiver();
            IntentFilter intentFilter = new IntentFilter("demo.service.downloaded");
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void initView() {
        isAudio = new ArrayList<>();
        downloaded_listview = (SwipeMenuListView) rootView.findViewById(R.id.downloaded_listview);
        setSwipeMenu();
        null_layout = (LinearLayout) rootView.findViewById(R.id.null_layout);
        initData();
    }

    private void setSwipeMenu(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建侧滑按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
                // Converted to pixels with the screen density, e.g. 90dp at density 2.0 gives
                // 180px.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        downloaded_listview.setMenuCreator(creator);
    }
    private int dp2px(int dp) {
        // applyDimension multiplies by the density and the cast truncates, e.g. 90dp at 2.625
        // gives 236.25, which becomes 236.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    @Override
    public void addOnClick() {
        downloaded_listview.setOnItemClickListener(this);
        downloaded_listview.setOnCreateContextMenuListener(onCreateContextMenuListener);
        //滑动菜单条目的点击事件
        downloaded_listview.setOnMenuItemClickListener(menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    // The only swipe item, created in setSwipeMenu, has index 0.
                    case 0://点击删除
                        if (isAudio.get(position)){
                            // Example: with 3 video rows, position 4 is audioInfos index 1.
                            int audioIndex = position - infos.size();
                            AudioDataSet.removeDownloadInfo(audioInfos.get(audioIndex).getUrl());
                            // The file name is the url with every "/" replaced by "_", e.g.
                            // "a/b.mp3" becomes "a_b.mp3", kept under the public Pictures
                            // directory in 268audiodownload.
                            String fileName = audioInfos.get(audioIndex).getUrl().replace("/", "_");
                            File file = new File(Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/268audiodownload/" +
                                    fileName);
                            // The result of delete is ignored; a file that is already missing only
                            // makes it return false.
                            file.delete();
                            // The rebuild reassigns positions, so any position held from before is
                            // stale.
                            initData();
                        }else{
                            DownloadInfo downloadInfo = infos.get(position);
                            // Video records are keyed by the video id as a string.
                            DataSet.removeDownloadInfo(downloadInfo.getVideoId()+""); // 删除下载记录
                            // A video file lives at 268VideoDownload/<videoId>.pcm on external
                            // storage.
                            File file = new File(Environment.getExternalStorageDirectory() + "/268VideoDownload",downloadInfo.getVideoId()+".pcm");
                            if (file.exists()) {
                                file.delete();
                            }
                            infos.clear();
                            initData();
                        }
                        break;
                }
            }
        });
    }
    public class ReceiveBroadCastAudio extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
    private class DownloadedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            infos.clear();
            initData();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in getLayoutView, so each new view registers once and
        // releases once.
        getActivity().unregisterReceiver(audioReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made the first time onResume runs.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void initData() {
        // Both stores are read in full on every rebuild.
        List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
        List<AudioDownloadInfo> downloadInfosAudio = AudioDataSet.getDownloadInfos();

        isAudio.clear();
        infos.clear();
        audioInfos.clear();
        for (DownloadInfo info : downloadInfos) {
            // Only finished videos are listed, while any audio with a non-zero status is.
            if (info.getStatus() == DownloadService.STATUS_FINISHED) {
                infos.add(info);
                isAudio.add(false); // 不是音频
            }
        }
        for (AudioDownloadInfo infoAudio : downloadInfosAudio) {
            if (infoAudio.getStatus() != 0) {
                audioInfos.add(infoAudio);
                isAudio.add(true); // 音频
            }
        }
        // isAudio has one entry per listed row, so it is empty only when neither store had a
        // listable item.
        if (isAudio.isEmpty()) {
            downloaded_listview.setVisibility(View.GONE);
            null_layout.setVisibility(View.VISIBLE);
            MainActivity.getInstance().setLoadSize(false);
        } else {
            downloaded_listview.setVisibility(View.VISIBLE);
            null_layout.setVisibility(View.GONE);
            MainActivity.getInstance().setLoadSize(true);
        }
        // Each rebuild builds a new adapter over the same list objects, which are cleared and
        // refilled in place the next time.
        adapter = new DownloadedAdapter(getActivity(), infos, audioInfos,isAudio);
        downloaded_listview.setAdapter(adapter);
    }



    View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("操作");
            // Group id 20000001 tags this menu's item so onContextItemSelected can pass over items
            // from other menus.
            menu.add(20000001, 0, 0, "删除");

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isAudio.get(position)) {
            int audioIndex = position - infos.size();
            //是音频
            int parentId = audioInfos.get(audioIndex).getParentId();
            String url = audioInfos.get(audioIndex).getUrl();
            // The playlist for the player holds every listed audio with the same parentId, in list
            // order.
            audioPlaylist.clear();
            for (int i = 0; i < audioInfos.size(); i++) {
                // Example: with listed audio parentIds 7, 9, 7, clicking either 7 row yields a
                // two-item playlist holding the first and third audio rows.
                if (parentId == audioInfos.get(i).getParentId()) {
                    audioPlaylist.add(audioInfos.get(i));
                }
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), CourseAudioPlayDownloadActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("temp","mp3");
            // ArrayList is Serializable, so the list and its elements travel with the intent.
            intent.putExtra("audioList", (Serializable) audioPlaylist);
            startActivity(intent);
        } else {
            //点击播放离线视频
            Intent intent = new Intent();
            intent.setClass(getActivity(), MediaPlayActivity.class);
            // Video rows come first, so the position indexes infos directly.
            intent.putExtra("path",infos.get(position).getFilePath());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 20000001) {
            // Returning false leaves items of other groups to other handlers.
            return false;
        }
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        // An audio row is deleted the way its swipe menu "删除" does it.
        if (isAudio.get(position)) {
            menuItemClickListener.onMenuItemClick(position, null, 0);
            // The deletion has already run; the event is reported as consumed only when
            // getUserVisibleHint is true.
            return getUserVisibleHint();
        }
        // Only video rows reach this point, and the adapter item is cast to DownloadInfo. The
        // steps that follow match the swipe deletion of a video row.
        DownloadInfo downloadInfo = (DownloadInfo) adapter.getItem(position);
        DataSet.removeDownloadInfo(downloadInfo.getVideoId()+""); // 删除下载记录
        File file = new File(Environment.getExternalStorageDirectory() + "/268VideoDownload",downloadInfo.getVideoId()+".pcm");
        if (file.exists()) {
            file.delete();
        }
        infos.clear();
        initData();
        return getUserVisibleHint();
    }

    /**
     * Only redraws the existing rows; before initData has set an adapter, only the flag is stored.
     */
    public void setShow(boolean isShow){
        isEdit = isShow;
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
