/*
 * Lock-screen player shown over the keyguard, with a clock, the date, the song title, a round
 * progress bar, lyrics and previous, play and next buttons. onCreate sets up the window and views,
 * then initData registers playReceiver and homeReceiver, starts a one-shot RTC alarm that the
 * minute tick re-arms each time, and loads lyrics for the current song. Lyric loading posts
 * message 1 or 2 to mHandler; message 2 starts showLyric while the player is playing, and
 * showLyric polls getIndex every 200 ms and redraws only when the line changes. The buttons send
 * playback broadcasts rather than driving the player, and onDetachedFromWindow undoes the alarm,
 * the polling and both receivers.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Lyric;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.util.LrcRead;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.ColorfulLyricView;
import com.renrelin.musicplayer.mediamusicplayer.view.RoundProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenLockActivity extends Activity implements View.OnClickListener{

	private ColorfulLyricView playLyricView;
	private RoundProgressBar playProgress;

	private ImageView previousBtn;//上一个
	private ImageView nextBtn;
	private ImageView playBtn;
	private TextView time;  //当前时间
	private TextView date;  //日期
	private TextView week;
	private TextView songName;  //歌曲名称
	private TextView artistName;  //艺术家名称

	private RelativeLayout mainLayout;

	/**
	 * The lyric lines seen by the last two showLyric runs; the view is redrawn only when they
	 * differ.
	 */
	int currentIndex;
	int lastIndex;
	/**
	 * Set by loadLyric; null means no lyric was found for the current song.
	 */
	private List<Lyric> lyricLists;

	/**
	 * Shared by initData, formatTime and the minute tick; formatTime refreshes it to the current
	 * time before reading it.
	 */
	private Time sysTime;
	private static final String SYSTEM_FONT_TIME_BACKGROUND  = "/system/fonts/AndroidClock.ttf";
	/**
	 * Loaded once, when the class loads, from the system clock font file, or the default typeface
	 * on a device that has no such file.
	 */
	private static final Typeface sBackgroundFont = new File(SYSTEM_FONT_TIME_BACKGROUND).exists()
			? Typeface.createFromFile(SYSTEM_FONT_TIME_BACKGROUND) : Typeface.DEFAULT;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtil.initSystemBar(this);

		// On API 21 and later, the translucent flags are cleared and the layout is drawn under
		// transparent status and navigation bars, so the background color fills the whole screen.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);    //设置全透明

			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}

		setContentView(R.layout.lockscreen_activity);

		// Flag shared through SystemUtil; it is false while this screen exists and is set true
		// again in onDetachedFromWindow.
		SystemUtil.LockActFinished = false;

		// initView must run first, since initData writes to the views it finds.
		initView();
		initData();

	}

	private void initView()
	{
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		time = (TextView) findViewById(R.id.time);
		week = (TextView) findViewById(R.id.week);
		date = (TextView) findViewById(R.id.date);
		songName = (TextView) findViewById(R.id.songName);
		artistName = (TextView) findViewById(R.id.artistName);
		previousBtn = (ImageView) findViewById(R.id.previousBtn);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		playProgress = (RoundProgressBar) findViewById(R.id.playProgress);
		playLyricView = (ColorfulLyricView) findViewById(R.id.playLyricView);

		playBtn = (ImageView) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		time.setTypeface(sBackgroundFont);
	}

	private void initData()
	{

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED");
		mFilter.addAction("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE");
		mFilter.addAction("coderhouse.mediaPlayer.pure.action.STOP");
		// TIME_MINUTE_ACTION is the per-minute clock tick raised by the alarm below.
		mFilter.addAction(TIME_MINUTE_ACTION);
		// Registered here and unregistered in onDetachedFromWindow; the two calls must stay
		// paired.
		registerReceiver(playReceiver, mFilter);

		// MainActivity.selectColor is used only when MainActivity.instance is set; otherwise the
		// fixed color1 resource is used.
		if(MainActivity.instance != null)
		{
			mainLayout.setBackgroundColor(MainActivity.selectColor);
		}
		else
		{
			mainLayout.setBackgroundColor(getResources().getColor(R.color.color1)); //color1
		}

		//Home键 通过相应侦听器 finish Activity
		registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		sysTime = new Time();
		time.setText(formatTime());

		// Time left until the next minute, from the seconds just read; at 10:15:42 the alarm fires
		// in 17 s, and the tick handler then re-arms it for the minute after.
		int second = 59 - sysTime.second;
		int delayMillis = second * 1000;

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(TIME_MINUTE_ACTION);
		// The same PendingIntent is reused by the minute tick handler and by cancel in
		// onDetachedFromWindow.
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pendingIntent);

		//更新日期:月、天
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);
		date.setText(dateFormat.format(new Date()));

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus 1 indexes the weeks array from 0; the
		// array needs seven entries in that order.
		week.setText(getResources().getStringArray(R.array.weeks)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);

		//歌名
		Music cm = CooApplication.getCurrentMusic();
		if(cm != null)
		{
			songName.setText(cm.getTitle());
			artistName.setText(cm.getArtist());
		}
		// Called even for a null song, in which case loadLyric shows the "no lyric" text.
		loadLyric(cm);

		//播放状态
		if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying())
		{
			playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
		}
		else
		{
			playBtn.setBackgroundResource(R.drawable.home_button11_bg);
		}

		// Max is the duration and progress is the position, both in milliseconds from the player.
		if(CooApplication.mediaPlayer != null)
		{
            playProgress.setMax(CooApplication.mediaPlayer.getDuration());
            playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
		}
	}

	/**
	 * Lets the activity show over the lock screen and dismiss the keyguard once its window is
	 * attached.
	 */
	@Override
	public void onAttachedToWindow() {  //锁屏时显示并解除键盘锁
		  this.getWindow().setFlags(  
	                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  
	                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
	                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  
	                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    }

	/**
	 * Zero-pads to HH:mm on a 24-hour clock, e.g. 9:05 gives "09:05".
	 */
	private String formatTime() {

		sysTime.setToNow();
		int hour = sysTime.hour;
		int minute = sysTime.minute;
		StringBuilder sb = new StringBuilder();
		if (hour < 10){
			sb.append("0");
		}
		sb.append(hour).append(":");
		if (minute < 10){
			sb.append("0");
		}
		sb.append(minute);
		return sb.toString();
	}

	/**
	 * Reads the song's lyric, then shows it (message 2) or "no lyric" (message 1).
	 */
	private void loadLyric(Music music) {
		lyricLists = music == null ? null : new LrcRead().findLyric(music.getTitle());
		mHandler.sendEmptyMessage(lyricLists != null ? 2 : 1);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (lyricLists != null) {
					lyricLists.clear();
					lyricLists = null;
				}
				playLyricView.setText(getResources().getString(R.string.no_lyric_found));
				// Stops any running showLyric poll, since there are no lines to follow.
				mHandler.removeCallbacks(showLyric);

				break;
			case 2:
				playLyricView.clearText();
				playLyricView.setLyricList(lyricLists);

                // While paused, the view is set once to the current line instead of polling.
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    mHandler.post(showLyric);
                } else {
                    playLyricView.setIndex(getIndex());
                    playLyricView.invalidate();
                }
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Finishes only on the home key; the reason extra tells the home key apart from recent apps
	 * and other causes.
	 */
	BroadcastReceiver homeReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction(); 
			 if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				   String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				    if (reason != null) {  
				        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {  
				        	finish();
				        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {  
				        	// 最近任务键: 不做处理
				        } 
				    }
			 }
		
		}
	};

	/**
	 * Values compared with the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS.
	 */
	final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Clears the flag set in onCreate, cancels the minute alarm, stops lyric polling and drops
		// both receivers registered in initData.
		SystemUtil.LockActFinished = true;
		
		if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
		}
		
		mHandler.removeCallbacks(showLyric);
		
		unregisterReceiver(homeReceiver);
		unregisterReceiver(playReceiver);
		
	}
	
	/**
	 * index is only read by getIndex as its fallback and is not assigned in this class, so it
	 * stays 0.
	 */
	private int index;
	/**
	 * Position and duration in ms, read again on each getIndex call.
	 */
	private int lyricCurrentTime;
	private int lyricTotalTime;

	public static final String  TIME_MINUTE_ACTION = "coderhouse.time.minute";
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;

	/**
	 * Handles the player's broadcasts and the minute tick; it runs on the main thread, so it may
	 * touch views.
	 */
	BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Refreshes the progress bar from the shared player on each play change.
			if (action.equals("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED")) {

				if (CooApplication.mediaPlayer != null) {

                    playProgress.setMax(CooApplication.mediaPlayer.getDuration());
                    playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());

				}

			} else if (action.equals("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE")) {

				Music currentMusic = CooApplication.getCurrentMusic();
				// With no current song, the old title and lyric stay shown.
				if(currentMusic == null) return;

				songName.setText(currentMusic.getTitle());
				artistName.setText(currentMusic.getArtist());
				loadLyric(currentMusic);
			} else if (action.equals("coderhouse.mediaPlayer.pure.action.STOP")) {
				// 停止时无需更新
			} else if(action.equals(TIME_MINUTE_ACTION)) {

				time.setText(formatTime());
				// Next tick at the start of the next minute, counted from the seconds that
				// formatTime just refreshed; a tick handled at second 2 sets the alarm 58 s ahead.
				long nextTick = System.currentTimeMillis() + 60000 - sysTime.second * 1000;
				alarmManager.set(AlarmManager.RTC, nextTick, pendingIntent);
			}

		}
	};

	/**
	 * Reposts itself every 200 ms until removeCallbacks runs in message 1 or in
	 * onDetachedFromWindow.
	 */
	private Runnable showLyric = new Runnable(){

		@Override
		public void run() {
			currentIndex = getIndex();
			// Redraws only when the line index changes, so most 200 ms runs do no drawing.
			if(currentIndex !=lastIndex ){
				playLyricView.setIndex(getIndex());
				playLyricView.invalidate();
			}
			lastIndex = currentIndex;

			mHandler.postDelayed(showLyric,200);
		}

	};
		/**
		 * Needs a non-null mediaPlayer. Returns 0 before the first line's time, the last line past
		 * its time, and otherwise the line whose time range holds the position. With line times 0,
		 * 5000 and 9000, position 6000 gives 1, and 5000 gives 1. At or past the duration, it
		 * returns the index field.
		 */
		public int getIndex() {
		
		lyricCurrentTime = CooApplication.mediaPlayer.getCurrentPosition();
		lyricTotalTime = CooApplication.mediaPlayer.getDuration();
		
		if (lyricCurrentTime < lyricTotalTime) {
			if(lyricLists != null){
			for (int i = 0; i < lyricLists.size(); i++) {
				if (i < lyricLists.size() - 1) {
					if (lyricCurrentTime < lyricLists.get(i).getLyricTime() && i == 0) {
						return i;
					}
					
					if (lyricCurrentTime >= lyricLists.get(i).getLyricTime()
							&& lyricCurrentTime < lyricLists.get(i + 1).getLyricTime()) {
						return i;
					}
				}
				if(i == lyricLists.size() -1 	&& lyricCurrentTime >= lyricLists.get(i).getLyricTime()){
					return i;
				}

			}
			}
		}
		return index;

	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The back key is swallowed, so it cannot leave the lock screen; the home key and the drag
		// still close it.
		case KeyEvent.KEYCODE_BACK:  //锁屏界面屏蔽返回键
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * The buttons only send broadcasts to the player; the play button swaps its own icon at once
	 * from the current isPlaying state rather than waiting for a reply.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.previousBtn:
				Intent intent = new Intent("coderhouse.mediaPlayer.pure.action.PREVIOUS");
				sendBroadcast(intent);
				break;
			case R.id.playBtn:
				if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()){
					Intent pauseIntent = new Intent("coderhouse.mediaPlayer.pure.action.PAUSE");
					sendBroadcast(pauseIntent);
					playBtn.setBackgroundResource(R.drawable.home_button11_bg);
				}else{
					Intent playIntent = new Intent("coderhouse.mediaPlayer.pure.action.PLAY");
					sendBroadcast(playIntent);
					playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
				}
				break;

			case R.id.nextBtn:
				Intent nextIntent = new Intent("coderhouse.mediaPlayer.pure.action.NEXT");
				sendBroadcast(nextIntent);
				break;
		}
	}

	/**
	 * Drag state: mLastX is the previous touch x, and count is the total rightward offset.
	 */
	private float mLastX;
	private float count;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// count never goes below 0, so a left drag does not move the layout left of its place.
			count += (x - mLastX);
			if(count >= 0){
			    ViewHelper.setTranslationX(mainLayout, count);
			}else{
				count = 0;
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// The threshold is half the screen width here; on a 1080 px wide screen, a 600 px drag
			// closes the screen and a 500 px drag springs back over 500 ms.
			if(count <=(SystemUtil.SCREEN_WIDTH /2)){
				ValueAnimator va = ValueAnimator.ofFloat(count, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(500);
				va.setInterpolator(new DecelerateInterpolator());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float x = (Float) animation.getAnimatedValue();
						ViewHelper.setTranslationX(mainLayout, x);
					}
				});
				va.start();
			}else{
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
			}
			count = 0;
			break;
		default:
			break;
		}

		// Passed on so the buttons still get taps during and after a drag.
		return super.dispatchTouchEvent(event);
	}



}
