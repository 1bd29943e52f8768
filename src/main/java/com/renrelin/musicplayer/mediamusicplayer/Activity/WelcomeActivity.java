/*
 * Shows a splash screen while the music library loads, then opens MainActivity. onCreate tints the
 * circle with the saved color, shifts the icon and circle down, and starts init() on a worker
 * thread. It also schedules a 700 ms fade-in of the background after a 400 ms delay. init() fills
 * the shared CooApplication lists from the database and saved preferences; the fade's
 * onAnimationEnd calls end(). Both set a flag under the activity's monitor, and whichever runs
 * second starts MainActivity and finishes this activity.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.CircleView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	/**
	 * Set by end() on the main thread once the fade-in finishes.
	 */
	private boolean isAnimEnd;
	/**
	 * Set by init() on the worker thread once the library lists are built.
	 */
	private boolean isDataEnd;
	private ImageView welcomeBg;
	private final String IS_FIRST_USE = "isFirstUse";
	private Handler mHandler = new Handler();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		int selectColor = 0;
		int[] colors = getResources().getIntArray(R.array.colors);
		int selectP = new MusicPreference(this).getSelectColor();

		// A non-negative saved index picks an entry from the colors array (index 2 gives the third
		// color); a negative one falls back to color1.
		if (selectP >= 0) {
			selectColor = colors[selectP];
		} else {
			selectColor = getResources().getColor(R.color.color1);
		}
		welcomeBg = (ImageView) findViewById(R.id.welcomeBg);
		ViewHelper.setAlpha(welcomeBg, 0.0f);
		// Integer division: on a 1920 px tall screen the icon starts 384 px lower.
		ViewHelper.setTranslationY(findViewById(R.id.welcomeIcon), SystemUtil.SCREEN_HEIGHT / 5);

		CircleView circleView = (CircleView) findViewById(R.id.circleView);
		circleView.setColor(selectColor);
		ViewHelper.setTranslationY(circleView, SystemUtil.SCREEN_HEIGHT / 5);
		// The database reads in init() run off the main thread so the splash keeps drawing.
		ThreadExecutorUtil.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				init();
			}
		});
		// The fade-in begins 400 ms after onCreate; its end is one of the two conditions for
		// leaving the splash.
		mHandler.postDelayed(fadeInRunnable, 400);
	}

	Runnable fadeInRunnable = new Runnable() {
		@Override
		public void run() {
			ObjectAnimator oa = ObjectAnimator.ofFloat(welcomeBg, "alpha", 0.0f, 1.0f);
			oa.setInterpolator(new DecelerateInterpolator(0.5f));
			oa.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					end();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
				
			});
			// Only onAnimationEnd marks the animation as done; start, repeat and cancel do
			// nothing.
			oa.setDuration(700);
			oa.start();
		}
	};
	/**
	 * Builds CooApplication.allMusicList (every song) and musicList (the playback list restored
	 * from preferences), then records totalMusicSize.
	 */
	private void init() {
		MusicPreference p = new MusicPreference(this);
		CooApplication.musicList = new ArrayList<Music>();
		MusicDao musicDao = new MusicDao(this);
		SongListDao songListDao = new SongListDao(this);
		songListDao.init();
		/* 所有歌单 */
		songListDao.getAllSongList();
		/* 初始化喜欢音乐ID索引 */
		List<Music> musics = musicDao.getAllMusic(songListDao.getFavoriteMusicsID());
		// With no result from getAllMusic, the library is an empty list and musicList stays empty.
		if (musics == null) {
			CooApplication.allMusicList = new ArrayList<Music>();
		}else{
			CooApplication.allMusicList = musics;
			String historyMusicLists = p.getMusicLists();
			// With no saved list, the playback list is the whole library in library order.
			if(historyMusicLists == null || historyMusicLists.isEmpty()){
				CooApplication.musicList.addAll(musics);
			}else{
				// The saved string holds comma-separated ids: "5,2" yields song 5, then song 2.
				// Unknown ids are skipped, and a repeated id is added twice. A non-numeric token
				// makes parseInt throw NumberFormatException.
				String[] musicID = historyMusicLists.split(",");
				for(String s : musicID){
					int id = Integer.parseInt(s);
					for(Music m : musics){
						if(m.getId() == id){
							CooApplication.musicList.add(m);
							break;
						}
					}
				}
			}
		}
		CooApplication.totalMusicSize = CooApplication.allMusicList.size();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
		// The flag defaults to true, so only the first launch records the scan time before
		// clearing it. commit() writes synchronously, which is acceptable on this worker thread.
		if (sp.getBoolean(IS_FIRST_USE, true)) {
			p.saveScanTime(System.currentTimeMillis());
			sp.edit().putBoolean(IS_FIRST_USE, false).commit();
		}
		// Whichever of init() and end() finishes last starts MainActivity. They run on different
		// threads, so both set and test the flags under one lock.
		synchronized (this) {
			isDataEnd = true;
			if (isAnimEnd && isDataEnd) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				finish();
			}
		}
	}
	/**
	 * A synchronized method locks the activity, the same monitor as the block in init(), so the
	 * two checks cannot both miss.
	 */
	private synchronized void end(){
		isAnimEnd = true;
		if (isAnimEnd && isDataEnd) {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	}
	/**
	 * An empty override ignores Back while the splash is running.
	 */
	@Override
	public void onBackPressed() {
	}
}
