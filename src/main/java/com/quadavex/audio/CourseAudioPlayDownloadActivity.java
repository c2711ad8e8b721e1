/*
 * Plays one course's downloaded audio from one of two lists, chosen by the "temp" extra: for "mp3"
 * it builds a local file path and plays it with a static MediaPlayer, otherwise it resolves a
 * local file through MediaServer.prepare and plays the returned path in a VideoView.
 * getIntentMessage must fill url, tab and the lists before initView, which finds the starting
 * index by URL and calls getAudioInfo. The previous and next buttons and track completion move
 * playPosition and call getAudioInfo again. Each track start launches a poller thread that
 * refreshes the seek bar and time labels once per second until a newer poller replaces it or
 * onDestroy clears isStop.
 */
package com.quadavex.audio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quadavex.application.BaseActivity;
import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.quadavex.utils.ParamsUtil;
import com.quadavex.view.CircleImageView;
import com.calvelia.sdk.MediaServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseAudioPlayDownloadActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{

	/**
	 * Static, so it is shared by every instance of this activity; getPlayer releases and replaces
	 * it, while the error listener and onDestroy set it to null, which is why each use checks for
	 * null.
	 */
	public static MediaPlayer audioMediaPlayer=null;
	private VideoView videoView;
	public static SeekBar audioSeekBar;
	private ImageView playBtn;
	private TextView title;
	private String url;
	private static TextView totalTime;
	private static TextView seekTitle;
	private ImageLoader imageLoader;
	private ProgressDialog progressDialog;
	private CircleImageView img;
	private  static TextView currentTime;
	private Animation animation;
	private TextView teacherName;
	private TextView playNum;
	private static int duration;
	private static int position;
	private static int seekPosition;
	private ImageView playlast;
	private ImageView playnext;
	/**
	 * Index into whichever list tab selects; the previous and next checks keep it between 0 and
	 * size-1.
	 */
	private int playPosition=0;
	private List<AudioDownloadInfo> audioList;
	private boolean isStop;
	private volatile Thread poller;	// the progress poller of the current track
	private ImageView back;
	private int size;
	private String tab;
	private TextView info;
	private List<OwnDownloadInfo> infoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and intent extras are set up before super.onCreate runs.
		setContentView(R.layout.activity_audio_play);
		getIntentMessage();
		super.onCreate(savedInstanceState);
	}
	@SuppressWarnings("unchecked")
	public void getIntentMessage() {
		Intent intent=this.getIntent();
		url = intent.getStringExtra("url");
		// Empties the list object from an earlier intent before the field is pointed at the new
		// extra.
		if(audioList!=null){
			audioList.clear();
		}
		audioList = (List<AudioDownloadInfo>) intent.getSerializableExtra("audioList");
		infoList = (List<OwnDownloadInfo>) intent.getSerializableExtra("ownDownloadInfo");
		tab=intent.getStringExtra("temp");
	}
	@Override
	public void initView() {
		title = (TextView) findViewById(R.id.audioPlay_title);
		audioSeekBar =(SeekBar) findViewById(R.id.skbProgress);
		playBtn = (ImageView) findViewById(R.id.audioPlay_playBtn);
		totalTime = (TextView) findViewById(R.id.audioPlay_totalTime);
		seekTitle = (TextView) findViewById(R.id.audioPlay_seekTitle);
		imageLoader = ImageLoader.getInstance();
		progressDialog = new ProgressDialog(this); 
		img = (CircleImageView) findViewById(R.id.audioPlay_spinImage);
		currentTime = (TextView) findViewById(R.id.audioPlay_currentTime);
		teacherName = (TextView) findViewById(R.id.audioPlay_teacherName);
		playNum = (TextView) findViewById(R.id.audioPlay_playNum);
		animation = AnimationUtils.loadAnimation(this, R.anim.tip);
		animation.setInterpolator(new LinearInterpolator());
		playlast = (ImageView) findViewById(R.id.audioPlay_playlast);
		playnext = (ImageView) findViewById(R.id.audioPlay_playnext);
		videoView = (VideoView) findViewById(R.id.audioPlay_videoView);
		back = (ImageView) findViewById(R.id.audioPlay_back);
		playBtn.setBackgroundResource(R.drawable.audio_home_stop);
		info = (TextView) findViewById(R.id.audioPlay_info);
		// tab must be non-null here, so the "temp" extra is required; "mp3" selects audioList,
		// anything else infoList.
		if(tab.equals("mp3")){
			// The loop does not break, so the last matching entry wins: URLs [a, b, a] with url a
			// give 2; with no match playPosition stays 0.
			for(int i=0;i<audioList.size();i++){
				if(audioList.get(i).getUrl().equals(url)){
					playPosition = i;
				}
			}
		}else{
			for(int i=0;i<infoList.size();i++){
				if(infoList.get(i).getUrl().equals(url)){
					playPosition = i;
				}
			}
		}
		
		getAudioInfo();
	}
	@Override
	public void addOnClick() {
		playBtn.setOnClickListener(this);
		audioSeekBar.setOnSeekBarChangeListener(this);
		back.setOnClickListener(this);
		playlast.setOnClickListener(this);
		playnext.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.audioPlay_back:
			finish();
			break;
		case R.id.audioPlay_playBtn:
			if(tab.equals("mp3")){
				if(audioMediaPlayer==null) break;	// the file could not be opened
				if(audioMediaPlayer.isPlaying()){
					audioMediaPlayer.pause();
					playBtn.setBackgroundResource(R.drawable.audio_play_player);
					img.clearAnimation();
				}else{
					audioMediaPlayer.start();
					playBtn.setBackgroundResource(R.drawable.audio_home_stop);
					img.startAnimation(animation);
				}
			}else{
				// Non-mp3 tracks toggle the VideoView instead of the shared MediaPlayer.
				if(videoView.isPlaying()){
					videoView.pause();
					playBtn.setBackgroundResource(R.drawable.audio_play_player);
					img.clearAnimation();
				}else{
					videoView.start();
					playBtn.setBackgroundResource(R.drawable.audio_home_stop);
					img.startAnimation(animation);
				}
			}
			break;
		case R.id.audioPlay_playlast:
			// Index 0 is the first track, so there is nothing earlier to play.
			if(playPosition==0){
				Toast.makeText(this, "该课程下本章节没有上一曲", Toast.LENGTH_SHORT).show();
			}else{
				playPosition--;
				getAudioInfo();
			}
			break;
		case R.id.audioPlay_playnext:
			if(tab.equals("mp3")){
				size = audioList.size();
			}else{
				size = infoList.size();
			}
			// size is re-read from the active list each time: with 3 entries, index 2 is the last,
			// so next is refused there.
			if(playPosition>=(size-1)){
				Toast.makeText(this, "该课程下本章节没有下一曲", Toast.LENGTH_SHORT).show();
			}else{
				playPosition++;
				getAudioInfo();
			}
			break;
		}
	}
	
	/**
	 * Shows the stop icon and starts the spin before loading, fills the labels from the entry at
	 * playPosition, then hands off to the player method that matches tab.
	 */
	public void getAudioInfo(){
		playBtn.setBackgroundResource(R.drawable.audio_home_stop);
		img.startAnimation(animation);
		if(tab.equals("mp3")){
			title.setText(audioList.get(playPosition).getAudioName());
			seekTitle.setText(audioList.get(playPosition).getAudioName());
			imageLoader.displayImage(Address.IMAGE_NET+audioList.get(playPosition).getVideoImageUrl(), img, HttpUtils.getDisPlay());
			teacherName.setText(audioList.get(playPosition).getTeacherName());
			playNum.setText(audioList.get(playPosition).getPlaycount()+"");
			getPlayer();
		}else{
			title.setText(infoList.get(playPosition).getName());
			seekTitle.setText(infoList.get(playPosition).getName());
			imageLoader.displayImage(Address.IMAGE_NET+infoList.get(playPosition).getVideoImageUrl(), img, HttpUtils.getDisPlay());
			teacherName.setText(infoList.get(playPosition).getTeacherName());
			playNum.setText(infoList.get(playPosition).getPlaycount()+"");
			
			getPlayerMy();
		}
		
	}
	public void getPlayer(){
		// Stops the VideoView so only one source can sound at a time.
		if(videoView!=null){
			videoView.stopPlayback();
		}
		// The shared player is released before MediaPlayer.create makes a new instance for the next
		// file.
		if(audioMediaPlayer!=null){
			audioMediaPlayer.release();
			playBtn.setBackgroundResource(R.drawable.audio_home_stop);
		}
		try {
			
			// The stored URL becomes a local file name by replacing each slash with an underscore,
			// for example "course/1.mp3" becomes "course_1.mp3" inside the 268audiodownload folder
			// of the public pictures directory.
			url = audioList.get(playPosition).getUrl();
			url = url.replace("/", "_");
			url = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/268audiodownload/"+url;
			// MediaPlayer.create returns null when the file cannot be prepared; start then throws,
			// the catch shows the failure message, and the field is left null.
			audioMediaPlayer = MediaPlayer.create(CourseAudioPlayDownloadActivity.this,Uri.parse(url));
			audioMediaPlayer.start();
			audioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// At the last index playback stops with a toast; otherwise it advances and
					// loads the next track, so tracks play back to back.
					if(playPosition>=audioList.size()-1){
						Toast.makeText(CourseAudioPlayDownloadActivity.this, "当前课程下本章节没有可播放音频", Toast.LENGTH_SHORT).show();
						if(audioMediaPlayer!=null) audioMediaPlayer.pause();	// null after an error
						playBtn.setBackgroundResource(R.drawable.audio_play_player);
						img.clearAnimation();
					}else{
						playPosition++;
						getAudioInfo();
					}
				}
			});
			audioMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						audioMediaPlayer = null;	// nothing may use the released player
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false makes the framework also call the completion listener, which
					// is why onCompletion tolerates a null player.
					return false;
				}
			});
		} catch (Exception e) {
			ConstantUtils.showMsg(CourseAudioPlayDownloadActivity.this, "加载失败");
		}
		
		// The poller starts even when loading failed; it then just sleeps because the player is
		// null.
		isStop = true;
		// Polls once per second while isStop is true and this is the current track's poller, and
		// pushes UI updates through runOnUiThread. onDestroy sets isStop to false to end the loop.
		poller = new Thread(new Runnable() { 
			public void run() {
				// Assigning a new thread to the volatile poller field makes the older loop fail
				// this check and end after its current sleep.
				while (isStop && poller == Thread.currentThread()) {
					try {
						Thread.sleep(1000);// 线程暂停1秒，单位毫秒
						if(audioMediaPlayer!=null && audioMediaPlayer.isPlaying()){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(audioMediaPlayer==null) return;	// closed meanwhile
									int position = audioMediaPlayer.getCurrentPosition();
									int duration = audioMediaPlayer.getDuration();
									if (duration > 0) {
										//播放完毕
										if(position>=duration){
											playBtn.setBackgroundResource(R.drawable.audio_play_player);
											img.clearAnimation();
										}
										// 计算进度（获取进度条最大刻度*当前音频播放位置 / 音频总时长）
										long pos = audioSeekBar.getMax() * position / duration;
										currentTime.setText(ParamsUtil.millisecondsToStr(audioMediaPlayer.getCurrentPosition()));
										totalTime.setText(ParamsUtil.millisecondsToStr(audioMediaPlayer.getDuration()));
										audioSeekBar.setProgress((int) pos);
									}
								}
							});
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		poller.start();
	}
	/**
	 * Only stops the shared MediaPlayer; release happens in getPlayer or onDestroy.
	 */
	public void getPlayerMy(){
		if(audioMediaPlayer!=null){
			audioMediaPlayer.stop();
		}
		try {
			
			url = infoList.get(playPosition).getUrl();
			// Only the last path segment is kept: "x/y/z.mp4" becomes "z.mp4" inside the koo96
			// folder of external storage.
			String[] split = url.split("/");
			url = split[split.length-1];
			url = Environment.getExternalStorageDirectory().toString()+"/koo96/"+url;
			Log.i("lala", "url="+url);
			final ProgressDialog dialog = ProgressDialog.show(CourseAudioPlayDownloadActivity.this, "", "正在解析地址");
			// On success the blocking dialog is dismissed and the VideoView is given the returned
			// path; on failure only the dialog is dismissed and nothing is loaded.
			MediaServer.prepare(url, 3, new MediaServer.OnPrepareEventListener() {
				public void onSuccess(String path) {
					dialog.dismiss();
					videoView.stopPlayback();
					videoView.setVideoPath(path);
					videoView.requestFocus();
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							HttpUtils.exitProgressDialog(progressDialog);
						}
	                 });
				}

				public void onFailure() {
					dialog.dismiss();
				}
			});
			// These listeners are attached right away, not inside the prepare callback, so they
			// are in place whatever prepare reports.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.stopPlayback();
					// The same end-of-list rule as the mp3 path, checked against infoList.
					if(playPosition>=infoList.size()-1){
						Toast.makeText(CourseAudioPlayDownloadActivity.this, "当前课程下本章节没有可播放音频", Toast.LENGTH_SHORT).show();
						videoView.pause();
						playBtn.setBackgroundResource(R.drawable.audio_play_player);
						img.clearAnimation();
					}else{
						playPosition++;
						getAudioInfo();
					}
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.reset();	// the VideoView still stops and releases its player
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} catch (Exception e) {
			
		}
		
		isStop = true;
		poller = new Thread(new Runnable() { 
			public void run() {
				// Same ownership check as the mp3 poller, so switching tracks ends the previous
				// loop.
				while (isStop && poller == Thread.currentThread()) {
					try {
						Thread.sleep(1000);// 线程暂停1秒，单位毫秒
						if(videoView.isPlaying()){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Reads the VideoView on the UI thread; the progress formula
									// matches the mp3 poller.
									int position = videoView.getCurrentPosition();
									int duration = videoView.getDuration();
									if (duration > 0) {
										//播放完毕
										if(position>=duration){
											playBtn.setBackgroundResource(R.drawable.audio_play_player);
											img.clearAnimation();
										}
										// 计算进度（获取进度条最大刻度*当前音频播放位置 / 音频总时长）
										long pos = audioSeekBar.getMax() * position / duration;
										currentTime.setText(ParamsUtil.millisecondsToStr(videoView.getCurrentPosition()));
										totalTime.setText(ParamsUtil.millisecondsToStr(videoView.getDuration()));
										audioSeekBar.setProgress((int) pos);
									}
								}
							});
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		poller.start();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps the seek bar value back to milliseconds: duration 120000, progress 25, max 100 gives
		// 30000. The value is kept in the static seekPosition field until onStopTrackingTouch seeks to
		// it.
		if(tab.equals("mp3")){
			// The player is null after an error or failed load, so seeking is ignored then.
			if(audioMediaPlayer==null) return;
			CourseAudioPlayDownloadActivity.seekPosition = audioMediaPlayer.getDuration() * progress / seekBar.getMax(); 
		}else{
			// Same mapping against the VideoView's duration.
			CourseAudioPlayDownloadActivity.seekPosition = videoView.getDuration() * progress / seekBar.getMax(); 
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(tab.equals("mp3")){
			if(audioMediaPlayer==null) return;
			audioMediaPlayer.seekTo(CourseAudioPlayDownloadActivity.seekPosition);
		}else{
			// Non-mp3 tracks seek the VideoView to the same stored millisecond value.
			videoView.seekTo(seekPosition);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset, release and null the static player so a later instance does not reuse a released
		// one.
		if (audioMediaPlayer != null) {
			audioMediaPlayer.reset();
			audioMediaPlayer.release();
			audioMediaPlayer = null;
		}
		if(videoView!=null){
			videoView.stopPlayback();
			videoView.suspend();
		}
		// Ends the running poller loop after at most one more one-second sleep.
		isStop = false;
	}
}
