/*
 * Plays an offline video in a VideoView. initView picks the source. A local "path" extra plays
 * straight away; otherwise the last segment of the "url" extra names a file under koo96 in
 * external storage, and MediaServer.prepare turns that file into an address to play. The play
 * button toggles pause and resume and swaps its icon, completion resets the icon, and onDestroy
 * stops playback.
 */
package com.quadavex.org;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvelia.sdk.MediaServer;
import com.quadavex.application.BaseActivity;
import com.quadavex.utils.ConstantUtils;

/**
 * 离线视频播放: "path" 为已下载视频的本地文件; 96K 视频("url", "name")取下载目录 koo96 下 url 的最后一段, 经 MediaServer 播放
 */
public class MediaPlayActivity extends BaseActivity {

    private VideoView videoView;
    private ImageView playBtn;
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_media_play);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        videoView = (VideoView) findViewById(R.id.media_videoView);
        playBtn = (ImageView) findViewById(R.id.media_playBtn);
        back = (ImageView) findViewById(R.id.media_back);
        title = (TextView) findViewById(R.id.media_title);
        title.setText(getIntent().getStringExtra("name"));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playBtn.setBackgroundResource(R.drawable.audio_play_player);
            }
        });
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            play(path);
        } else {
            // Without "path", a "url" extra is required. split drops trailing empty strings, so
            // both "a/b.mp4" and "a/b.mp4/" give "b.mp4" as the file name.
            String[] split = getIntent().getStringExtra("url").split("/");
            String file = Environment.getExternalStorageDirectory().toString() + "/koo96/" + split[split.length - 1];
            // Playback starts only from the success callback, using the address it supplies. On
            // failure a toast is shown and the view stays idle.
            MediaServer.prepare(file, 3, new MediaServer.OnPrepareEventListener() {
                @Override
                public void onSuccess(String address) {
                    play(address);
                }

                @Override
                public void onFailure() {
                    ConstantUtils.showMsg(MediaPlayActivity.this, "视频地址解析失败");
                }
            });
        }
    }

    private void play(String path) {
        videoView.setVideoPath(path);
        videoView.start();
        // The button shows the stop icon while playing and the play icon otherwise. play, the
        // click handler and the completion listener each keep that pairing.
        playBtn.setBackgroundResource(R.drawable.audio_home_stop);
    }

    @Override
    public void addOnClick() {
        playBtn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_back:
                finish();
                break;
            case R.id.media_playBtn:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playBtn.setBackgroundResource(R.drawable.audio_play_player);
                } else {
                    videoView.start();
                    playBtn.setBackgroundResource(R.drawable.audio_home_stop);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player when the screen is destroyed, so the video does not keep playing after
        // the activity is gone.
        videoView.stopPlayback();
    }
}
