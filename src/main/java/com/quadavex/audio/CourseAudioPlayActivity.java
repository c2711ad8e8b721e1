/*
 * Plays a course's audio lessons one at a time. A lesson whose type is "LOCAL" plays through a
 * static MediaPlayer; any other lesson plays through a VideoView, using an address that
 * MediaServer resolves first. Lesson ids are flattened into childList and idList, which share one
 * order. The previous and next buttons, track completion and list-dialog broadcasts all move
 * positionPlay and ask the server through verificationPlayVideo whether the lesson may play; only
 * an "AUDIO" answer leads on to getaudioInfo and then getPlayer or getPlayerMy. Each player start
 * launches a poller thread that updates the seek bar and time labels on the UI thread once a
 * second, and onDestroy releases both players and ends the poller loop.
 */
package com.quadavex.audio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseActivity;
import com.quadavex.entity.EntityCourse;
import com.quadavex.entity.EntityPublic;
import com.quadavex.entity.PublicEntity;
import com.quadavex.utils.ParamsUtil;
import com.quadavex.org.DownLoadSelectActivity;
import com.quadavex.org.R;
import com.quadavex.org.ShareDialog;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.quadavex.utils.NetWorkUtils;
import com.quadavex.utils.ScreenUtil;
import com.quadavex.view.CircleImageView;
import com.calvelia.sdk.Downloader;
import com.calvelia.sdk.MediaServer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CourseAudioPlayActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Static, so it outlives this activity instance. The error listener and onDestroy set it to
	 * null, which is why the click, seek and poller code test it for null before use.
	 */
	public static MediaPlayer audioMediaPlayer = null;
	/**
	 * Milliseconds computed in onProgressChanged on every progress change and applied only when
	 * the user lets go of the bar.
	 */
	private static int seekPosition;
	public static SeekBar audioSeekBar;
	private int kpointId;
	private static TextView currentTime, totalTime, seekTitle;
	private static int position;
	private static int duration;
	private VideoView videoView;
	private ImageView playBtn,playlast,playnext;
	private LinearLayout share,discuss,download,list;
	private ImageView back;
	/**
	 * isStop is true while the poller may keep looping and onDestroy clears it; isdefault is true
	 * when the intent already carries the first lesson's url, and the first player start consumes
	 * it.
	 */
	private boolean isStop,isdefault;
	/**
	 * getPlayer and getPlayerMy both reassign this field, so an older poller fails its loop test
	 * at its next check and exits, leaving one poller per track.
	 */
	private volatile Thread poller;	// the progress poller of the current track
	private static CircleImageView img;
	private AsyncHttpClient httpClient;
	private ProgressDialog progressDialog;
	private Animation rotateAnimation;
	private TextView title,teacherName,playNum;
	private List<EntityCourse> groupList;
	private List<EntityCourse> childList;
	private PublicEntity publicEntity;
	private EntityPublic entityPublic;
	private String videoUrl,url,playcount;
	private ImageLoader imageLoader;
	/**
	 * Index of the current lesson in both childList and idList.
	 */
	private int positionPlay;
	private ListDialogReceiver listDialogReceiver;
	private List<Integer> idList;
	private ShareDialog shareDialog;
	private CourseListDialog listDialog;
	private int userId,id,courseId;
	private EntityCourse course;
	private boolean isWifi,wifi;
	private Intent intent;
	
	/**
	 * initView reads publicEntity, kpointId, isdefault and url, so getIntentMessage must have
	 * filled them before initView runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_audio_play);
		getIntentMessage();
		super.onCreate(savedInstanceState);
	};
	
	/**
	 * Missing extras give kpointId 0 and isdefault false, while url and playcount stay null.
	 */
	public void getIntentMessage() {
		Intent intent = getIntent();
		publicEntity = (PublicEntity) intent.getSerializableExtra("entity");
		kpointId = intent.getIntExtra("kpointId", 0);
		isdefault = intent.getBooleanExtra("isDefault", false);
		url = intent.getStringExtra("url");
		playcount = intent.getStringExtra("playNum");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check registers the receiver only once, however many times the activity
		// resumes; onDestroy unregisters it.
		if (listDialogReceiver == null) {
			listDialogReceiver = new ListDialogReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ListDialog");
			registerReceiver(listDialogReceiver, intentFilter);
		}
	}

	/**
	 * Sets the download root and reads userId, which defaults to 0. It then shows the progress
	 * dialog, which a player's prepared callback or a failure path dismisses. Finally it either
	 * plays the intent's url directly or asks the server about kpointId first.
	 */
	@Override
	public void initView() {
		intent = new Intent();
		Downloader.init(this, Environment.getExternalStorageDirectory().toString() + "/koo96/");
		SharedPreferences userInfoPreferences = getSharedPreferences("userId",Context.MODE_PRIVATE);
		userId = userInfoPreferences.getInt("userId",0);
		progressDialog = new ProgressDialog(this);
		HttpUtils.showProgressDialog(progressDialog);
		httpClient = new AsyncHttpClient();
		title = (TextView) findViewById(R.id.audioPlay_title);
		audioSeekBar = (SeekBar) findViewById(R.id.skbProgress);
		playBtn = (ImageView) findViewById(R.id.audioPlay_playBtn);
		totalTime = (TextView) findViewById(R.id.audioPlay_totalTime);
		seekTitle = (TextView) findViewById(R.id.audioPlay_seekTitle);
		imageLoader = ImageLoader.getInstance();
		img = (CircleImageView) this.findViewById(R.id.audioPlay_spinImage);
		currentTime = (TextView) this
				.findViewById(R.id.audioPlay_currentTime);
		teacherName = (TextView)findViewById(R.id.audioPlay_teacherName);
		playNum = (TextView)findViewById(R.id.audioPlay_playNum);
		// Spins the cover image about its own centre at a steady speed, one turn every 3000 ms,
		// repeating until clearAnimation is called.
		rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(3000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		videoView = (VideoView) findViewById(R.id.audioPlay_videoView);
		playlast = (ImageView)findViewById(R.id.audioPlay_playlast);
		playnext = (ImageView)findViewById(R.id.audioPlay_playnext);
		share = (LinearLayout)findViewById(R.id.audioPlay_share);
		discuss = (LinearLayout)findViewById(R.id.audioPlay_discuss);
		download = (LinearLayout)findViewById(R.id.audioPlay_download);
		list = (LinearLayout)findViewById(R.id.audioPlay_list);
		back = (ImageView)findViewById(R.id.audioPlay_back);
		groupList = new ArrayList<EntityCourse>();
		childList = new ArrayList<EntityCourse>();
		idList = new ArrayList<Integer>();
		playBtn.setBackgroundResource(R.drawable.audio_home_stop);
		img.startAnimation(rotateAnimation);
		// Must run before getaudioInfo, which indexes childList by positionPlay.
		getPlayContent();
		if(isdefault){
			getaudioInfo();
		}else{
			verificationPlayVideo(userId, kpointId);
		}
	}

	@Override
	public void addOnClick() {
		playBtn.setOnClickListener(this);
		audioSeekBar.setOnSeekBarChangeListener(this);
		share.setOnClickListener(this);
		discuss.setOnClickListener(this);
		download.setOnClickListener(this);
		list.setOnClickListener(this);
		back.setOnClickListener(this);
		playlast.setOnClickListener(this);
		playnext.setOnClickListener(this);
	}
	
	/**
	 * Replaces groupList with the course's chapter list. For each chapter it loads only that
	 * chapter's children into childList, appends their ids to idList, then clears childList.
	 * Afterwards it refills childList with every chapter's children, so both lists end up in the
	 * same order. Example: chapters [[11,12],[13]] give idList [11,12,13] and childList holding
	 * lessons 11, 12 and 13.
	 */
	public void getPlayContent(){
		groupList = publicEntity.getEntity().getCourseKpoints();
		for(int i = 0;i < groupList.size();i++){
			childList.addAll(groupList.get(i).getChildKpoints());
			for(int j = 0; j < childList.size(); j++){
				idList.add(childList.get(j).getId());
			}
			// Clearing after each chapter stops earlier children from being counted again; without
			// it the second chapter would add 11 and 12 a second time, giving [11,12,11,12,13].
			if(childList != null){
				childList.clear();
			}
		}
		for(int i = 0;i < groupList.size();i++){
			childList.addAll(groupList.get(i).getChildKpoints());
		}
	}
	
	/**
	 * Rebuilds idList from childList, which a list-dialog broadcast may have replaced, and sets
	 * positionPlay to the index of kpointId. If several entries share that id, the last one wins;
	 * if none matches, positionPlay keeps its old value.
	 */
	public void getaudioInfo(){
		if(idList != null){
			idList.clear();	
		}
		for(int i = 0;i < childList.size();i++){
			// Example: childList ids [11,12,13] with kpointId 12 give positionPlay 1.
			if(childList.get(i).getId() == kpointId){
				positionPlay = i;
			}
			idList.add(childList.get(i).getId());
		}
		EntityCourse entityCourse = publicEntity.getEntity().getCourse();
		String mobileLogo = entityCourse.getMobileLogo();
		imageLoader.displayImage(Address.IMAGE_NET+mobileLogo, img, HttpUtils.getDisPlay());
		playBtn.setBackgroundResource(R.drawable.audio_home_stop);
		img.startAnimation(rotateAnimation);
		String courseName = childList.get(positionPlay).getName();
		title.setText(courseName);
		seekTitle.setText(courseName);
		playNum.setText(playcount);
		teacherName.setText(childList.get(positionPlay).getTeacherName());
		// "LOCAL" selects the MediaPlayer path; any other type uses MediaServer and the VideoView.
		if(childList.get(positionPlay).getVideotype().equals("LOCAL")){
			getPlayer();
		}else{
			getPlayerMy();
		}
	}

	/**
	 * Stops the VideoView and releases any previous MediaPlayer before building a new one from
	 * Address.IMAGE_NET plus the lesson url. MediaPlayer.create returns null when it cannot open
	 * the source, so start() then throws, and the catch closes the dialog and shows a failure
	 * message. The poller is started either way.
	 */
	public void getPlayer() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		if (audioMediaPlayer != null) {
			audioMediaPlayer.release();
			playBtn.setBackgroundResource(R.drawable.audio_home_stop);
		}
		// The intent's url is used once, for the first lesson; every later lesson uses the url
		// from the latest server answer stored in entityPublic.
		if(isdefault){
			videoUrl = url;
			isdefault = false;
		}else{
			videoUrl = entityPublic.getVideoUrl();
		}
		try {
			audioMediaPlayer = MediaPlayer.create(CourseAudioPlayActivity.this,
					Uri.parse(Address.IMAGE_NET + videoUrl));
			audioMediaPlayer.start();
			audioMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					HttpUtils.exitProgressDialog(progressDialog);
				}
			});
			audioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Wraps to the first lesson after the last one: with 3 ids and positionPlay 2,
					// the next index is 0.
					if(positionPlay >= idList.size()-1){
						positionPlay = 0;
					}else{
						positionPlay++;
					}
					kpointId = idList.get(positionPlay);
					verificationPlayVideo(userId, kpointId);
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
						// Returning false makes Android call the completion listener next, so an
						// error also moves on to the following lesson.
						return false;
					}
				});
		} catch (Exception e) {
			HttpUtils.exitProgressDialog(progressDialog);
			ConstantUtils.showMsg(CourseAudioPlayActivity.this, "加载失败");
		}
		// Set to true before the new poller starts, so the loop runs until onDestroy clears it or
		// another track replaces the poller.
		isStop = true;
		poller = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isStop && poller == Thread.currentThread()) {
					try {
						Thread.sleep(1000);
						// Reads the player off the UI thread only to decide whether to post an
						// update; the posted runnable checks for null again because the player may
						// have been released in between.
						if (audioMediaPlayer != null && audioMediaPlayer.isPlaying()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (audioMediaPlayer == null) return;	// closed meanwhile
									int position = audioMediaPlayer.getCurrentPosition();
									int duration = audioMediaPlayer.getDuration();
									if (duration > 0) {
										// Reaching the duration counts as the end: the play icon
										// returns and the spinning stops.
										if(position >= duration){
											playBtn.setBackgroundResource(R.drawable.audio_play_player);
											img.clearAnimation();
										}
										// Scales the milliseconds to the bar's range; with a max
										// of 100, position 45000 and duration 180000 give 25.
										long pos = audioSeekBar.getMax() * position / duration;
										currentTime.setText(ParamsUtil
												.millisecondsToStr(audioMediaPlayer.getCurrentPosition()));
										totalTime.setText(ParamsUtil
												.millisecondsToStr(audioMediaPlayer.getDuration()));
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
	 * Stops the MediaPlayer and picks the url the same way getPlayer does. It then shows a
	 * resolving dialog while MediaServer.prepare resolves the url asynchronously, and hands the
	 * resolved address to the VideoView. Any exception thrown while setting this up is swallowed,
	 * and the poller starts regardless.
	 */
	public void getPlayerMy(){
		if(audioMediaPlayer != null){
			audioMediaPlayer.stop();
		}
		try {
			if(isdefault){
				videoUrl = url;
				isdefault = false;
			}else{
				videoUrl = entityPublic.getVideoUrl();
			}
			final ProgressDialog dialog = ProgressDialog.show(this, "", "正在解析地址");
			MediaServer.prepare(videoUrl, 3, new MediaServer.OnPrepareEventListener() {
				
				@Override
				public void onSuccess(String address) {
					// The resolving dialog is closed on both success and failure; the main
					// progress dialog closes only once the VideoView is prepared.
					dialog.dismiss();
					videoView.stopPlayback();
					videoView.setVideoPath(address);
					videoView.requestFocus();
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							HttpUtils.exitProgressDialog(progressDialog);
						}
					});
				}
				
				@Override
				public void onFailure() {
					dialog.dismiss();
				}
			});
			// The completion and error listeners are attached straight away, before the address
			// has been resolved.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.stopPlayback();
					// Same wrap-around as the MediaPlayer path: after the last lesson, play goes
					// back to index 0.
					if(positionPlay >= idList.size()-1){
						positionPlay = 0;
					}else{
						positionPlay++;
					}
					kpointId = idList.get(positionPlay);
					verificationPlayVideo(userId, kpointId);
				};
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
						try {
							 mp.reset();	// the VideoView still stops and releases its player
							} catch (Exception e) {
							e.printStackTrace();
							}
						// As in getPlayer, false lets the completion listener run and advance to
						// the next lesson.
						return false;
					}
			});
		} catch (Exception e) {
		}
		isStop = true;
		poller = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(isStop && poller == Thread.currentThread()){
					try {
						Thread.sleep(1000);
						// Ticks are skipped while the VideoView is paused or not yet prepared, so
						// the bar holds still.
						if(videoView.isPlaying()){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int position = videoView.getCurrentPosition();
									int duration = videoView.getDuration();
									if (duration > 0) {
										if(position >= duration){
											playBtn.setBackgroundResource(R.drawable.audio_play_player);
											img.clearAnimation();
										}
										// Uses the same scaling as the MediaPlayer poller, with
										// the VideoView's position and duration.
										long pos = audioSeekBar.getMax() * position / duration;
										currentTime.setText(ParamsUtil
												.millisecondsToStr(videoView.getCurrentPosition()));
										totalTime.setText(ParamsUtil
												.millisecondsToStr(videoView.getDuration()));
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
	 * Posts userId and kpointId to the server. A successful parse with a success flag stores
	 * entityPublic and playcount, and only when fileType is "AUDIO" does it load the lesson, save
	 * kpointId to preferences and broadcast "refresh". A refusal shows the server's message; a
	 * parse error or HTTP failure just closes the dialog. An empty body changes nothing, and the
	 * progress dialog stays open.
	 */
	private void verificationPlayVideo(int userId, final int kpointId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("kpointId", kpointId);
		httpClient.post(Address.VERIFICATION_PLAY, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String text) {
						if (!TextUtils.isEmpty(text)) {
							try {
								// This local variable shadows the field, so the field keeps the
								// course entity that came with the intent.
								PublicEntity publicEntity = JSON.parseObject(
										text, PublicEntity.class);
								if (publicEntity.isSuccess()) {
									entityPublic = publicEntity.getEntity();
									String fileType = entityPublic.getFileType();
									playcount = entityPublic.getPlaycount();
									// For any other fileType nothing plays, and positionPlay stays
									// wherever the caller moved it.
									if (!TextUtils.isEmpty(fileType)
											&& "AUDIO".equals(fileType)) {
										getaudioInfo();
										SharedPreferences sharedPreferences = getSharedPreferences("KPOINTID_PLAY", Context.MODE_PRIVATE); 
										sharedPreferences.edit().putInt("kpointidPlay",kpointId).commit();
										Intent intent = new Intent();
										intent.setAction("refresh");
										sendBroadcast(intent);

									}
								} else {
									HttpUtils.exitProgressDialog(progressDialog);
									ConstantUtils.showMsg(CourseAudioPlayActivity.this, publicEntity.getMessage());
								}
							} catch (Exception e) {
								HttpUtils
										.exitProgressDialog(progressDialog);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						HttpUtils.exitProgressDialog(progressDialog);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.audioPlay_playBtn:
				// The current lesson's type decides which player the button pauses or resumes, and
				// the icon and spinning follow that state.
				if(childList.get(positionPlay).getVideotype().equals("LOCAL")){
					if (audioMediaPlayer == null) break;	// the lesson's audio could not be opened
					if (audioMediaPlayer.isPlaying()) {
						audioMediaPlayer.pause();
						playBtn.setBackgroundResource(R.drawable.audio_play_player);
						img.clearAnimation();
					} else {
						audioMediaPlayer.start();
						playBtn.setBackgroundResource(R.drawable.audio_home_stop);
						img.startAnimation(rotateAnimation);
					}
					
				}else{
					if (videoView.isPlaying()) {
						videoView.pause();
						playBtn.setBackgroundResource(R.drawable.audio_play_player);
						img.clearAnimation();
					} else {
						videoView.start();
						playBtn.setBackgroundResource(R.drawable.audio_home_stop);
						img.startAnimation(rotateAnimation);
					}
				}
				break;
			case R.id.audioPlay_back:
				finish();
				break;
			case R.id.audioPlay_share:
				// The dialog is created once and reused, so the course is set on it only the first
				// time.
				if(shareDialog == null){
					shareDialog = new ShareDialog(this, R.style.custom_dialog);
					shareDialog.setCancelable(false);
					shareDialog.show();
					shareDialog.setEntityCourse(publicEntity.getEntity().getCourse(), true, false, false);
				}else{
					shareDialog.show();
				}
				break;
			case R.id.audioPlay_discuss:
				Intent intent = new Intent();
				intent.setClass(this, CourseAudioComment.class);
				// The lesson id is sent as nodeId and its course id as audioId.
				id = childList.get(positionPlay).getId();
				courseId = childList.get(positionPlay).getCourseId();
				intent.putExtra("nodeId", id);
				intent.putExtra("audioId", courseId);
				startActivity(intent);
				break;
			case R.id.audioPlay_download:
				try {
					course = publicEntity.getEntity().getCourse();
					// When isWifi is set and the device is not on Wi-Fi, it only shows a message.
					// Otherwise a paid course (isPay 1) opens the download screen only if isIsok
					// is true, a free course (isPay 0) opens it directly, and any other isPay
					// value does nothing. Exceptions are swallowed.
					if (publicEntity.getEntity() != null) {
						wifi = NetWorkUtils.isWIFI(this);
						 if (isWifi == true && wifi == false) {
							ConstantUtils.showMsg(this, "请在wifi下观看和下载");
						 } else {
							if (course.getIsPay() == 1) {
								if (publicEntity.getEntity().isIsok()) {
									Intent downLoad_intent = new Intent(this,
											DownLoadSelectActivity.class);
									downLoad_intent.putExtra("publicEntity",
											publicEntity);
									startActivity(downLoad_intent);
								} else {
									Toast.makeText(this, "请先购买", Toast.LENGTH_SHORT)
											.show();
								}
							} else if (course.getIsPay() == 0) {
								// 免费直接跳转
								Intent downLoad_intent = new Intent(this,
										DownLoadSelectActivity.class);
								downLoad_intent.putExtra("publicEntity",
										publicEntity);
								startActivity(downLoad_intent);
							}
					 }
					}
				} catch (Exception e) {
				}
				break;
			case R.id.audioPlay_list:
				// Built on first use at full screen width, anchored to the bottom and not
				// cancelable; later taps reopen the same dialog with the lists it was given then.
				if(listDialog == null){
					listDialog = new CourseListDialog(this, R.style.custom_dialog);
					listDialog.setEntityCourse(groupList, childList, publicEntity.getEntity().getCourse());
					listDialog.show();
					WindowManager.LayoutParams lp = listDialog.getWindow().getAttributes();
					lp.width = ScreenUtil.getInstance(this).getScreenWidth();
					listDialog.getWindow().setAttributes(lp);
					listDialog.getWindow().setGravity(Gravity.BOTTOM);
					listDialog.setCancelable(false);
				}else{
					listDialog.show();
				}
				break;
			case R.id.audioPlay_playlast:
				// Wraps backwards from the first lesson to the last: with 3 ids, index 0 becomes
				// 2. getaudioInfo later recomputes positionPlay from kpointId if the server allows
				// the lesson.
				if(positionPlay == 0){
					positionPlay = idList.size()-1;
				}else{
					positionPlay--;
				}
				kpointId = idList.get(positionPlay);
				verificationPlayVideo(userId, kpointId);
				break;
			case R.id.audioPlay_playnext:
				// Wraps forwards from the last lesson to the first, as automatic completion does.
				if(positionPlay >= idList.size()-1){
					positionPlay = 0;
				}else{
					positionPlay++;
				}
				kpointId = idList.get(positionPlay);
				verificationPlayVideo(userId, kpointId);
				break;
			default:
				break;
		}
	}

	/**
	 * Also fires for the poller's own setProgress calls, since fromUser is ignored, so
	 * seekPosition tracks playback continuously. Example: duration 200000, progress 30 and max 100
	 * give 60000.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(childList.get(positionPlay).getVideotype().equals("LOCAL")){
			if (audioMediaPlayer == null) return;
			CourseAudioPlayActivity.seekPosition = audioMediaPlayer.getDuration()* progress / seekBar.getMax();
		}else{
			CourseAudioPlayActivity.seekPosition = videoView.getDuration()* progress / seekBar.getMax();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Seeking happens only when the user releases the bar, so the poller's updates never trigger a
	 * seek.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(childList.get(positionPlay).getVideotype().equals("LOCAL")){
			if (audioMediaPlayer == null) return;
			audioMediaPlayer.seekTo(seekPosition);
		}else{
			videoView.seekTo(seekPosition);
		}
	}
	
	/**
	 * Unregisters the receiver, then resets, releases and nulls the static player so nothing else
	 * uses it, and stops the VideoView. Clearing isStop ends any poller at its next check, within
	 * about a second, and the chaptersPlay preference is set back to false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listDialogReceiver != null) {
			unregisterReceiver(listDialogReceiver);
		}
		if (audioMediaPlayer != null) {
			audioMediaPlayer.reset();
			audioMediaPlayer.release();
			audioMediaPlayer = null;
		}
		if (videoView != null){
			videoView.stopPlayback();
		}
		isStop = false;
		SharedPreferences sharedPreferences = getSharedPreferences("CHAPTERS_PLAY", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("chaptersPlay", false).commit();
	}
	
	/**
	 * Handles a lesson picked in the list dialog: it takes the new kpointId and lesson list from
	 * the intent, then asks the server, whose "AUDIO" answer makes getaudioInfo rebuild idList and
	 * positionPlay from the new list.
	 */
	class ListDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ListDialog")) {
				kpointId = intent.getIntExtra("kpointId", 0);
				boolean isChaptersPlay = intent.getBooleanExtra("isChaptersPlay",false);
				if (isChaptersPlay && childList != null) {
					// Clearing empties the old list object itself, which may be the same object
					// handed to the list dialog when it was created.
					childList.clear();
				}
				childList = (List<EntityCourse>) intent.getSerializableExtra("audio_list");
				verificationPlayVideo(userId, kpointId);
			}
		}
	}
	
}
