/*
 * Shows a scan screen whose circular layout, when tapped, spins while a pool thread walks the
 * app-wide song list and looks for lyric files beside each song not tried before. The worker saves
 * each tried song id in MusicPreference and counts songs for which LrcFileUtil reports a lyric
 * path. It hands that count to mHandler on the main thread, which stops the spin and shows the
 * count and a toast. If the list is null or empty, message 1 stops the spin with a "no music"
 * toast instead. A rightward drag moves the whole layout and closes the screen when let go past a
 * third of the screen width.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.util.LrcFileUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.LrcRead;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;

import java.io.File;
import java.util.Locale;

/**
 * 扫描音乐
 */

public class ScanMusicActivity extends BaseActivity {
    private RelativeLayout mainLayout;
    private RelativeLayout scanLayout;

    private TextView scanInfo;//扫描信息
    private TextView localNum;//本地音乐数目
    private TextView totalNum;//扫描后音乐数目
    private TextView addNum;//新增歌词的数目


    /**
     * Runs on the main thread, so the worker thread only posts messages here and never touches
     * views itself; 1 means there are no songs to scan, and 2 carries the new lyric count in arg1.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scanLayout.clearAnimation();

                    Toast.makeText(ScanMusicActivity.this, MainActivity.rs.getString(R.string.scan_no_music), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    addNum.setText(String.valueOf(msg.arg1));
                    addNum.setVisibility(View.VISIBLE);
                    addNum.startAnimation(AnimationUtils.loadAnimation(ScanMusicActivity.this, R.anim.scan_addnum));

                    // Reads the shared CooApplication.totalMusicSize again when the scan ends.
                    totalNum.setText(String.valueOf(CooApplication.totalMusicSize));
                    scanLayout.clearAnimation();

                    // The scan_success string holds a "$num" mark that is replaced by the count,
                    // e.g. 3 new lyrics turns "$num" into "3".
                    Toast.makeText(ScanMusicActivity.this,
                            MainActivity.rs.getString(R.string.scan_success).replace("$num", String.valueOf(msg.arg1)),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scanmusic_fragment);
        super.init(getResources().getString(R.string.scan_media));
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(MainActivity.selectColor);

        scanLayout = (RelativeLayout) findViewById(R.id.scanLayout);
        scanInfo = (TextView) findViewById(R.id.scanInfo);
        localNum = (TextView) findViewById(R.id.localNum);
        totalNum = (TextView) findViewById(R.id.totalNum);
        addNum = (TextView) findViewById(R.id.addNum);

        MusicPreference mp = new MusicPreference(this);
        // The label is built from the last saved scan time, which the click listener overwrites
        // each time a scan starts.
        scanInfo.setText(SystemUtil.getScanInfo(mp.getScanTime()));
        localNum.setText(String.valueOf(CooApplication.totalMusicSize));

        // Each tap starts a new rotation and submits another scan task; nothing here blocks a
        // second tap while a scan is running.
        scanLayout.setOnClickListener(new ScanClickListener());
    }


    /**
     * Starts the spin before the work so the user sees feedback at once; only mHandler stops the
     * animation, through clearAnimation.
     */
    class ScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //开始动画
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);

            rotateAnimation.setInterpolator(new LinearInterpolator());
            // One full turn every 500 ms, repeated until mHandler clears the animation.
            rotateAnimation.setDuration(500); //500ms
            rotateAnimation.setRepeatCount(Animation.INFINITE);  //循环播放
            scanLayout.startAnimation(rotateAnimation);

            MusicPreference mp = new MusicPreference(ScanMusicActivity.this);
            // The time is saved when the scan starts, not when it ends.
            mp.saveScanTime(System.currentTimeMillis());

            //新线程:获取所有歌词
            ThreadExecutorUtil.getInstance().execute(scanLyricRunnable);
        }
    }


    /**
     * Runs off the main thread through ThreadExecutorUtil and reads CooApplication.allMusicList
     * directly, so it sees whatever that list holds while the loop runs.
     */
    Runnable scanLyricRunnable = new Runnable() {
        @Override
        public void run() {

            if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {

                long t_start = System.currentTimeMillis();

                int newAddCount = 0;
                MusicPreference mp = new MusicPreference(ScanMusicActivity.this);

                // A comma-ended list of song ids already tried, kept across scans in
                // MusicPreference.
                String lyricMusicId = mp.getInitLyricMusicID();

                LrcRead lrcRead = new LrcRead();
                //读取歌词------
                for (Music music : CooApplication.allMusicList) {
                    // A song is skipped if a lyric for its title is already found, or if its id is
                    // already in the saved id list, so a rescan only tries songs not tried before.
                    // Ids are matched whole, so id 1 is not taken for part of 11 or 21.
                    if ((lrcRead.findLyric(music.getTitle()) == null)
                            && !(lyricMusicId != null && ("," + lyricMusicId).contains("," + music.getId() + ","))) {

                        //查找歌曲所在目录的歌词文件
                        LrcFileUtil.getLrcFile(new File(music.getFolderPath()).getParentFile(), (music.getTitle() + "_" + music.getArtist())
                                .toLowerCase(Locale.US));

                        // The id is added and saved even when no lyric file is found, so that song
                        // is not tried again on later scans; saving inside the loop keeps the
                        // progress if the scan stops partway.
                        lyricMusicId += (String.valueOf(music.getId()) + ",");
                        mp.saveInitLyricMusicID(lyricMusicId);

                        // LrcFileUtil keeps the path it found in its own state, and a non-null
                        // path after getLrcFile is what counts as a new lyric.
                        if (LrcFileUtil.getLyricPath() != null) {
                            newAddCount++;
                        }

                        LrcFileUtil.setLyricPath();
                    }
                }

                long t_end = System.currentTimeMillis();
                Message msg = mHandler.obtainMessage();
                msg.what = 2;

                msg.arg1 = newAddCount;  //新增歌词数量
                // Delays the result so the spin lasts at least one second: a 300 ms scan sends
                // message 2 after 700 ms more, while a 1500 ms scan sends it at once.
                if ((t_end - t_start) >= 1000) {
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendMessageDelayed(msg, (1000 - (t_end - t_start))); //至少1s之后发送消息
                }

            } else {
                // With no songs, message 1 comes after 600 ms so the spin is still seen briefly.
                mHandler.sendEmptyMessageDelayed(1, 600);
            }
        }
    };

    /**
     * Drag state: mLastX is the previous touch x, and count is the total rightward offset, kept at
     * zero or more.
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
                // Adds this move's x change; a drag left past the start resets count to 0 instead
                // of moving the layout left of its place.
                count += x - mLastX;
                if (count >= 0) {
                    ViewHelper.setTranslationX(mainLayout, count);
                } else {
                    count = 0;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                // Letting go at or under a third of SCREEN_WIDTH slides the layout back; on a 1080
                // px wide screen, 360 px or less springs back and more closes the screen.
                if (count <= (SystemUtil.SCREEN_WIDTH / 3)) {
                    ValueAnimator va = ValueAnimator.ofFloat(count, 0);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.setDuration(400);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float x = (Float) animation.getAnimatedValue();
                            ViewHelper.setTranslationX(mainLayout, x);
                        }
                    });
                    va.start();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.slide_right_out);

                }
                count = 0;
                break;
            default:
                break;
        }

        // The event is still passed on, so taps on scanLayout work alongside the drag.
        return super.dispatchTouchEvent(event);
    }
}
