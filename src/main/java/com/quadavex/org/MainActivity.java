/*
 * Home screen with two download tabs and a live entry. initView adds the downloaded-list fragment.
 * The second fragment is added on the first click of its tab, and after that the two are switched
 * with show and hide. The live tab opens MyLiveActivity. The edit button toggles an edit mode that
 * is passed to the downloaded-list fragment, and setLoadSize lets other code hide that button when
 * there is nothing to edit.
 */
package com.quadavex.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavex.application.BaseActivity;
import com.quadavex.download268.Downloads268Fragment;
import com.quadavex.fragment.DownloadedFragment;
import com.quadavex.live.MyLiveActivity;

/**
 * 首页: 我的下载、96K下载两个标签, 以及我的直播入口
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate, so getInstance returns the most recently created home screen, or null
     * before any has been created.
     */
    private static MainActivity instance;

    private TextView edit_text;
    private TextView tab_downloaded, tab_download268, tab_my_live;
    private DownloadedFragment downloadedFragment;
    private Downloads268Fragment downloads268Fragment;
    /**
     * Starts false, and each click of the edit button flips it. For example, the first click gives
     * true and the label "完成".
     */
    private boolean isEdit;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        edit_text = (TextView) findViewById(R.id.edit_text);
        tab_downloaded = (TextView) findViewById(R.id.tab_downloaded);
        tab_download268 = (TextView) findViewById(R.id.tab_download268);
        tab_my_live = (TextView) findViewById(R.id.tab_my_live);
        downloadedFragment = new DownloadedFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragmentLayout, downloadedFragment).commit();
    }

    @Override
    public void addOnClick() {
        edit_text.setOnClickListener(this);
        tab_downloaded.setOnClickListener(this);
        tab_download268.setOnClickListener(this);
        tab_my_live.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_text:
                isEdit = !isEdit;
                edit_text.setText(isEdit ? "完成" : "编辑");
                downloadedFragment.setShow(isEdit);
                break;
            case R.id.tab_downloaded:
                setTab(tab_downloaded);
                // Before the second tab has ever been opened, the first fragment is the only one
                // and is already visible, so nothing needs switching.
                if (downloads268Fragment != null) {
                    getSupportFragmentManager().beginTransaction().show(downloadedFragment)
                            .hide(downloads268Fragment).commit();
                }
                break;
            case R.id.tab_download268:
                setTab(tab_download268);
                // 96K下载在第一次点开时加入
                if (downloads268Fragment == null) {
                    downloads268Fragment = Downloads268Fragment.getInstance();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.main_fragmentLayout, downloads268Fragment).commit();
                }
                // Runs on every click of this tab, including the first, after the add transaction
                // above has been committed.
                getSupportFragmentManager().beginTransaction().show(downloads268Fragment)
                        .hide(downloadedFragment).commit();
                break;
            case R.id.tab_my_live:
                startActivity(new Intent(this, MyLiveActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Only the two fragment tabs are recolored; the live tab opens another screen and keeps its
     * color.
     */
    private void setTab(TextView selected) {
        tab_downloaded.setTextColor(getResources().getColor(R.color.color_67));
        tab_download268.setTextColor(getResources().getColor(R.color.color_67));
        selected.setTextColor(getResources().getColor(R.color.Blue));
    }

    /**
     * 有下载记录时才显示"编辑"
     */
    public void setLoadSize(boolean hasDownloads) {
        edit_text.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
    }
}
