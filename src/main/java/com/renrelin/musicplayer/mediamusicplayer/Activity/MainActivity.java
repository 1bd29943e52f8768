/*
 * Runs the player's home screen, made of a sliding side menu, a pager, a bottom now-playing bar
 * and a slide-up play queue that can be drag-sorted and pruned. The pager's first page is always
 * the main fragment. Detail fragments are appended through addSecFragment and dropped again by the
 * page listener once the user scrolls back off them. Playback state is kept in static fields of
 * CooApplication (musicList, currentPosition, mediaPlayer, playMode, musicProgress), which this
 * activity reads and rewrites directly. Play, pause, next and stop requests go out as action
 * broadcasts, and a receiver registered here reacts to the matching status broadcasts by
 * refreshing the title, progress, play button and album art. Bar and queue animations depend on
 * heights measured in onWindowFocusChanged, and onDestroy saves the queue and position before
 * ending the process.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;
import com.renrelin.musicplayer.mediamusicplayer.AppUtils;
import com.renrelin.musicplayer.mediamusicplayer.InAppPurchaseManager;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.SettingsPreferences;
import com.renrelin.musicplayer.mediamusicplayer.adapter.CmFragmentAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.MainSortAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.entity.SongList;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.service.MusicPlayService;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.NotifyUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ProDialog;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.CircleImageView;
import com.renrelin.musicplayer.mediamusicplayer.view.CmViewPager;
import com.renrelin.musicplayer.mediamusicplayer.view.DragSortController;
import com.renrelin.musicplayer.mediamusicplayer.view.DragSortListView;
import com.renrelin.musicplayer.mediamusicplayer.view.MelodyView;
import com.renrelin.musicplayer.mediamusicplayer.view.SlidingMenu;
import com.renrelin.musicplayer.mediamusicplayer.view.ViewPagerScroller;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click itself through onClick, so each clickable view registered in
 * initClickListener must have a case in that switch to do anything.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private SlidingMenu menu;
    private RelativeLayout footLayout, playBottom;
    private RotateAnimation mRotateAnim = null;
    private AdView mAdsView;
    private LinearLayout adlayout;
    private static final String TAG = "MainActivity";

    /**
     * Static handle to the live activity: set first thing in onCreate and cleared in onDestroy.
     * ActionBrodcastListener checks it for null before touching views, and initClickListener
     * passes it as the context.
     */
    public static MainActivity instance = null;
    private ImageView mainPlayIcon;
    private MainFragment mainFragment;
    private List<Fragment> _fragments;
    private CmFragmentAdapter cmFragmentAdapter;

    /**
     * Loads the current track's album bitmap on an executor thread and then switches the UI on the
     * main thread. It shows either the rotating circular cover or the rotating default icon, never
     * both, and keeps isCircleAlbum in step so onPause and onResume stop and restart the right
     * view. It also refreshes the notification with the cover, or with null when there is none. If
     * there is no current track, nothing changes.
     */
    Runnable initAlbumRunnable = new Runnable() {
        @Override
        public void run() {
            Music m = CooApplication.getCurrentMusic();
            if (m != null) {
                final SoftReference<Bitmap> b = AlbumPicUtil.getAlbumBitmap(m.getAlbumId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A SoftReference can be cleared by the collector between loading and this
                        // check, so both an absent reference and an empty one fall back to the
                        // default icon.
                        if (b == null || b.get() == null) {
                            isCircleAlbum = false;
                            circleAlbum.clearAnimation();
                            circleAlbum.setVisibility(View.INVISIBLE);
                            mainPlayIcon.startAnimation(mRotateAnim);
                            mainPlayIcon.setVisibility(View.VISIBLE);
                            NotifyUtil.getInstance().show(MainActivity.this, null, true);
                        } else {
                            isCircleAlbum = true;
                            circleAlbum.setImageBitmap(b.get());
                            circleAlbum.setVisibility(View.VISIBLE);
                            circleAlbum.startAnimation(mRotateAnim);
                            mainPlayIcon.clearAnimation();
                            mainPlayIcon.setVisibility(View.INVISIBLE);
                            NotifyUtil.getInstance().show(MainActivity.this, b.get(), true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Reacts as the side menu slides. Given a scale from SlidingMenu, it moves the foot layout up
     * by the missing fraction of toolbarHeight and fades it in by the same fraction.
     */
    SlidingMenu.OnChangeScaleListener listener = new SlidingMenu.OnChangeScaleListener() {
        @Override
        public void onChanged(float scale, double rightScale, int left) {
            // Example with toolbarHeight 160: scale 1 gives translation 0 and alpha 0, so the foot
            // layout is hidden. Scale 0.8 gives translation -32 px and alpha 0.2. Until
            // onWindowFocusChanged sets toolbarHeight, the translation is always 0.
            ViewHelper.setTranslationY(footLayout, -toolbarHeight * (1 - scale));
            ViewHelper.setAlpha(footLayout, 1 - scale);
        }
    };

    /**
     * Message codes for mHandler, which fragments receive through their getInstance factories so
     * they can ask the activity to toggle the menu, hide or show the bar, or push a page.
     */
    public static final int TOGGLE_MENU = 2;
    public static final int HIDE_PLAY_BOTTOM = 4;
    public static final int SHOW_PLAY_BOTTON = 5;
    public static final int ADD_ALL_SINGERS_FRAGMENT = 6;
    public static final int ADD_RECENTLY_FRAGMENT = 7;
    public static final int ADD_ALBUMS_FRAGMENT = 8;
    public static final int ADD_MUSIC_FOLDERS = 9;
    public static final int PLAY_MUSIC = 10;
    public static final int PAUSE_MUSIC = 11;
    public static final int ENTER_EQ_FRAGMENT = 12;

    /**
     * Measured once in onWindowFocusChanged from the laid-out bar. It stays 0 before that, so
     * hidePlayBottom and the queue animations have no distance to travel until then.
     */
    public static int playBottomHeight;
    public static Resources rs;

    View mClickView = null;

    /**
     * Static counters for showAd. They live as long as the process, not the activity, so the
     * interstitial pacing carries over if the activity is recreated.
     */
    static int clickCount = 0;
    static int clickNum = 8;
    static boolean isShowAd = false;

    /**
     * Runs on the main thread because it is created there, so every branch may touch views
     * directly. Codes with no branch are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TOGGLE_MENU) {

                menu.toggle();
            } else if (msg.what == HIDE_PLAY_BOTTOM) {

                // Slides the bar down and then, once it has reached full height, calls the
                // registered OnShowDialog. A fragment must call setOnShowDialog before sending
                // this code, or the bar just hides.
                hidePlayBottom(new OnPlayBottomDismiss() {
                    @Override
                    public void onDismiss() {
                        if (onShowDialog != null) {
                            onShowDialog.showOperation();
                        }
                    }
                });
            } else if (msg.what == SHOW_PLAY_BOTTON) {

                showPlayBottom();
            } else if (msg.what == ADD_ALL_SINGERS_FRAGMENT) {

                addSecFragment(AllSingersFragment.getInstance());
            } else if (msg.what == ADD_RECENTLY_FRAGMENT) {

                // Builds the "recently added" list by matching stored ids against the full
                // library. The result keeps the order of ids, ids with no matching song are
                // skipped, and only the first match per id is taken. The progress dialog is shown
                // and dismissed within this same main-thread call.
                ProDialog.show(MainActivity.this);
                MusicDao musicDao = new MusicDao(MainActivity.this);
                int[] ids = musicDao.getRecentAddMusicIds();
                List<Music> recent = new ArrayList<Music>();
                if (ids != null && ids.length > 0) {
                    // This is a nested scan costing ids × library size. Example: 50 recent ids
                    // over 2000 songs is up to 100000 comparisons on the main thread.
                    for (int id : ids) {
                        for (Music m : CooApplication.allMusicList) {
                            if (id == m.getId()) {
                                recent.add(m);
                                break;
                            }
                        }
                    }
                }
                ProDialog.dismiss();
                addSecFragment(AllMusicFragment.getInstance(mHandler,
                        recent, rs.getString(R.string.recent_add), null, -1));
            } else if (msg.what == ADD_ALBUMS_FRAGMENT) {

                addSecFragment(AllbumsFragment.getInstance());
            } else if (msg.what == ADD_MUSIC_FOLDERS) {

                addSecFragment(MusicFoldersFragment.getInstance());
            } else if (msg.what == ENTER_EQ_FRAGMENT) {

                MainActivity.this.startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, 0);
            } else if (msg.what == PAUSE_MUSIC) {
                // Updates only the UI for the paused state (melody view, main fragment button, bar
                // button). The pause itself is requested by whoever posted this code, for example
                // by the PAUSE broadcast.
                melodyView.stop();
                if(mainFragment != null){
                    mainFragment.notifyPlayBtn(false);
                }
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
            }
        }
    };

    private CircleImageView circleAlbum;
    private TextView songNameText, artistName, playMode;
    private ImageView playBtn, playMusics, popPlayMode;
    private ImageView shadowIma;
    private ProgressBar playProgress;
    private MelodyView melodyView;
    private CmViewPager mViewPager;
    private DragSortListView playMusicLists;
    private LinearLayout playListLayout;
    private TextView popPlayTitle;
    private MainSortAdapter mainListAdapter;

    /**
     * Keeps the fragment list shaped like a stack: page 0 is the main fragment, and each later
     * page is a detail view that lives only while it is the top entry.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            // Landing on the first detail page marks the queue as stale, so the next showPlayLists
            // call rebinds the adapter.
            if (page == 1) {
                isListNeedUpdated = true;
            }
        }

        @Override
        public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            // A zero pixel offset means the pager has settled on a page. Only then is the previous
            // page compared with the new one and position updated, so half-finished swipes change
            // nothing.
            if (positionOffsetPixels == 0) {
                // Drop the secondary page we just left once it was the last one
                if (position > 0 && position != page) {
                    if (_fragments.size() > position) {
                        // Example: fragments [main, albums] with position 1. When the user returns
                        // to page 0, index 1 is the last entry, so it is removed and the adapter
                        // notified, leaving [main]. Leaving a page that is not the last entry
                        // keeps it.
                        if (position == _fragments.size() - 1) {
                            _fragments.remove(position);
                            cmFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                }
                position = page;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Height of the foot layout, computed in onWindowFocusChanged as a tenth of the menu content
     * height. It doubles as the "already measured" flag there.
     */
    private int toolbarHeight;
    public static int selectColor = 0;
    /**
     * Last settled pager page, used by onPageScrolled to find which page was just left.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the service is started first; views are bound before listeners are
        // attached; initClickListener assigns menu_remove_ads before the remove-ads check below
        // reads it; initData needs the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        startService(new Intent(this, MusicPlayService.class));
        initView();
        initClickListener();
        SystemUtil.initSystemBar(this);
        initData();
        // The banner is created in code and added into adLayout. Its visibility is decided again
        // on every load, so a remove-ads purchase made later takes effect at the next load.
        mAdsView = new AdView(this);
        mAdsView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        mAdsView.setAdSize(AdSize.SMART_BANNER);
        mAdsView.loadAd(new AdRequest.Builder().build());
        adlayout = (LinearLayout) findViewById(R.id.adLayout);
        adlayout.addView(mAdsView);
        mAdsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (SettingsPreferences.isRemoveAds(MainActivity.this)) {
                    Log.d("TEST", "adlayout gone");
                    adlayout.setVisibility(View.GONE);
                } else {
                    Log.d("TEST", "adlayout VISIBLE");
                    adlayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Hides the banner container and the remove-ads menu entry at once when the purchase is
        // already recorded, without waiting for an ad to load.
        if (SettingsPreferences.isRemoveAds(this)) {
            adlayout.setVisibility(View.GONE);
            menu_remove_ads.setVisibility(View.GONE);
        }

        // Listens for the remove-ads purchase broadcast so the ad views can be hidden while the
        // activity is running. It is unregistered in onDestroy.
        registerBroadcast();

        //ad interstitial
        mInterstitial = new InterstitialAd(this);
        // set adid interstitial
        mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Requests the first interstitial now so one may be ready by the time showAd first asks
        // for it.
        mInterstitial.loadAd(new AdRequest.Builder().build());

        // Each time an interstitial is dismissed, a new one is requested, so the next showAd call
        // can find one loaded.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    /**
     * Paces interstitials across menu actions. Trace from a fresh process: call 1 makes clickCount
     * 1 and does nothing. Call 2 makes it 2 and shows the ad if it is loaded, setting isShowAd.
     * Calls 3 to 7 raise it to 7 and do nothing. Call 8 reaches clickNum, so the count resets to 2
     * and it shows again. After the first show, an ad therefore appears on every sixth call.
     */
    public void showAd(){
        clickCount++;
        // Until an ad has been shown, the count is pinned at 2. An unloaded interstitial is
        // therefore retried on every later call instead of waiting a full cycle.
        if(clickCount >= 2 && !isShowAd){
            clickCount = 2;
        }

        if(isShowAd && clickCount >= clickNum){
            clickCount = 2;
            isShowAd = false;
        }

        if (clickCount == 2 && mInterstitial != null && mInterstitial.isLoaded()) {
            if (SettingsPreferences.isRemoveAds(MainActivity.this)) {
                Log.d("TEST", "isRemoveAds true");
            } else {
                Log.d("TEST", "mInterstitial show");
                if (mInterstitial != null && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }
            // isShowAd is set even when remove-ads suppresses the show, so the counter keeps
            // cycling the same way whether or not ads appear.
            isShowAd = true;
        }
    }

    /**
     * Binds the views held in fields. It must run before anything that dereferences them, which is
     * every other init step.
     */
    private void initView() {
        menu = (SlidingMenu) findViewById(R.id.slideMenu);
        footLayout = (RelativeLayout) findViewById(R.id.footLayout);
        mainPlayIcon = (ImageView) findViewById(R.id.mainPlayIcon);
        playBottom = (RelativeLayout) findViewById(R.id.playBottom);
        melodyView = (MelodyView) findViewById(R.id.melodyView);
        songNameText = (TextView) findViewById(R.id.songName);
        artistName = (TextView) findViewById(R.id.artistName);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playMusics = (ImageView) findViewById(R.id.playMusics);
        playMode = (TextView) findViewById(R.id.playMode);

        playProgress = (ProgressBar) findViewById(R.id.playProgress);
        mViewPager = (CmViewPager) findViewById(R.id.viewPager);
        circleAlbum = (CircleImageView) findViewById(R.id.circleAlbum);

        playMusicLists = (DragSortListView) findViewById(R.id.playMusicLists);
        popPlayTitle = (TextView) findViewById(R.id.popPlayTitle);
        popPlayMode = (ImageView) findViewById(R.id.popPlayMode);
        playListLayout = (LinearLayout) findViewById(R.id.playListLayout);
        shadowIma = (ImageView) findViewById(R.id.shadowIma);
    }

    private void initClickListener() {
        playBottom.setOnClickListener(this);
        findViewById(R.id.playMode).setOnClickListener(this);
        findViewById(R.id.record).setOnClickListener(this);
        findViewById(R.id.sleepMode).setOnClickListener(this);
        findViewById(R.id.eq).setOnClickListener(this);
        findViewById(R.id.changeSkin).setOnClickListener(this);
        findViewById(R.id.gift).setOnClickListener(this);
        findViewById(R.id.allClear).setOnClickListener(this);
        findViewById(R.id.appExits).setOnClickListener(this);
        findViewById(R.id.appSetting).setOnClickListener(this);
        findViewById(R.id.contentLayout).setOnClickListener(this);

        findViewById(R.id.menu_more_app).setOnClickListener(this);
        findViewById(R.id.menu_about).setOnClickListener(this);

        // The remove-ads menu entry is kept in a field because onCreate, the purchase receiver and
        // this method all change its visibility.
        menu_remove_ads = (TextView) findViewById(R.id.menu_remove_ads);
        findViewById(R.id.menu_privacy_policy).setOnClickListener(this);
        menu_remove_ads.setOnClickListener(this);

        playBtn.setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        playMusics.setOnClickListener(this);
        popPlayMode.setOnClickListener(this);
        shadowIma.setOnClickListener(this);
        // Reads the remove-ads flag through the static instance, which onCreate assigns before
        // calling this.
        if(SettingsPreferences.isRemoveAds(instance)){
            menu_remove_ads.setVisibility(View.GONE);
        }else{
            menu_remove_ads.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up theme color, pager, album art, side menu, saved playback, queue list and pager
     * scroller. Two steps (album art and the play receiver) run on the shared executor, and their
     * UI work is posted back to the main thread.
     */
    @SuppressLint("NewApi")
    private void initData() {
        rs = getResources();

        int[] colors = getResources().getIntArray(R.array.colors);
        int selectP = new MusicPreference(this).getSelectColor();
        // A negative saved index means no skin was chosen, so the default color1 is used.
        // Otherwise the index selects an entry of the colors array.
        if (selectP >= 0) {
            selectColor = colors[selectP];
        } else {
            selectColor = rs.getColor(R.color.color1);
        }

        playBottom.setBackgroundColor(selectColor);
        // The main fragment is the first and permanent entry. _fragments is the same list the
        // adapter pages over, so adding to or removing from it and then notifying the adapter
        // changes the pages.
        mainFragment = MainFragment.getInstance(mHandler);
        _fragments = new ArrayList<>();
        _fragments.add(mainFragment);
        cmFragmentAdapter = new CmFragmentAdapter(getSupportFragmentManager(), _fragments, mViewPager);
        mViewPager.setAdapter(cmFragmentAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Keeps up to three pages on each side alive, so stacked detail fragments are not torn
        // down while the user moves one page back.
        mViewPager.setOffscreenPageLimit(3);
        // The loaded cover is applied through runOnUiThread. Because initData is itself running on
        // the main thread, that posted work runs only after this method returns, by which time
        // mRotateAnim below has been created.
        ThreadExecutorUtil.getInstance().execute(initAlbumRunnable);
        // Right pad of 60 dp converted to pixels. Example: density 2.0 gives 120 px, density 3.0
        // gives 180 px.
        menu.setMenuRightPad((int) (60 * (getResources().getDisplayMetrics().density)));
        menu.setListener(listener);
        initPreData();
        // Registers the play receiver and creates the queue adapter off the main thread.
        // mainListAdapter is assigned only when that runnable runs.
        ThreadExecutorUtil.getInstance().execute(initPlayReceiverRunnable);
        // One full turn about the view's own centre every 7200 ms, at constant speed and repeating
        // forever. It is shared by circleAlbum and mainPlayIcon; only one of them runs it at a
        // time.
        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setDuration(7200);

        // Configures the queue list so rows drag by the drag_handle view and are removed by
        // tapping musicDelete. Drops go to onDrop and removals to onRemove, and the dragged row is
        // drawn in the theme color.
        DragSortController controller = new DragSortController(playMusicLists);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.musicDelete);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        controller.setRemoveMode(0);
        controller.setBackgroundColor(selectColor);
        playMusicLists.setFloatViewManager(controller);
        playMusicLists.setOnTouchListener(controller);
        playMusicLists.setDragEnabled(true);
        playMusicLists.setDropListener(onDrop);
        playMusicLists.setRemoveListener(onRemove);
        playMusicLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already playing pauses it. The PAUSE broadcast goes out
                // and PAUSE_MUSIC updates the UI straight away. Tapping any other row, or the
                // current row while paused, makes it current and sends PLAY, and the highlight
                // moves to that row.
                if (position == CooApplication.currentPosition && CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"));
                    mHandler.sendEmptyMessage(PAUSE_MUSIC);
                } else {
                    CooApplication.currentPosition = position;
                    popLastP = position;
                    sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PLAY"));
                    mainListAdapter.setSelectd(popLastP);
                    mainListAdapter.notifyDataSetChanged();
                }

            }
        });
        // Syncs the last highlighted row with the saved position, so the first UPDATE_TITLE
        // broadcast only refreshes the list if the track really changed.
        popLastP = CooApplication.currentPosition;
        try {
            // Replace the pager's scroller to slow down page transitions
            Field mScroller;
            // Reflection on a private field of the support ViewPager. If the field cannot be found
            // or set, the exception is only logged and the pager keeps its stock scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
            scroller.setViewPagerDuration(800);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the "play music opened" setting is on, playback is requested on launch. The PLAY
        // broadcast is delayed 1000 ms on the main handler, so it goes out well after startService
        // in onCreate.
        SharedPreferences sp = getSharedPreferences("preferences_settings", MODE_PRIVATE);
        boolean play_music_opened = sp.getBoolean("play_music_opened", false);
        if (play_music_opened) {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PLAY"));
                }
            }, 1000);
        }
    }

    public void updateMusicCount() {
        mainFragment.updateTotalCount();
    }

    /**
     * Restores the saved track into a stopped player so the bar shows its title and progress
     * before anything plays. An out-of-range saved position is reset to 0 first, for example
     * position 7 with a 5-song queue becomes 0.
     */
    private void initPreData() {
        if (CooApplication.musicList != null && CooApplication.currentPosition >= CooApplication.musicList.size()) {
            CooApplication.currentPosition = 0;
        }
        Music music = CooApplication.getCurrentMusic();
        if (music != null) {
            songNameText.setText(music.getTitle());
            artistName.setText(music.getArtist());
            // The player is only reset and prepared when it exists and is not playing, so a track
            // that is already playing is never interrupted. A failed prepare or seek is logged and
            // the method carries on.
            if (CooApplication.mediaPlayer != null && !CooApplication.mediaPlayer.isPlaying()) {
                try {
                    CooApplication.mediaPlayer.reset();
                    CooApplication.mediaPlayer.setDataSource(music.getData());
                    CooApplication.mediaPlayer.prepare();
                    CooApplication.mediaPlayer.seekTo(CooApplication.musicProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no saved progress, the bar is left as it is rather than sized from the
                // duration.
                if (CooApplication.musicProgress > 0) {
                    playProgress.setMax(CooApplication.mediaPlayer.getDuration());
                    playProgress.setProgress(CooApplication.musicProgress);
                }
            }
        } else {
            songNameText.setText(rs.getString(R.string.no_musics));
            artistName.setText("");
        }
        initPlayMode();
    }

    /**
     * Maps playMode 1 to 4 to index 0 to 3 in both the icon array and the play_mode string array.
     * Example: playMode 3 uses home_icon08_selector and msg[2].
     */
    public void initPlayMode() {
        String[] msg = rs.getStringArray(R.array.play_mode);
        int i = CooApplication.playMode - 1;
        Drawable pm = rs.getDrawable(new int[]{R.drawable.home_icon06_selector,
                R.drawable.home_icon07_selector, R.drawable.home_icon08_selector,
                R.drawable.home_icon09_selector}[i]);
        pm.setBounds(0, 0, pm.getMinimumWidth(), pm.getMinimumHeight());
        playMode.setCompoundDrawables(pm, null, null, null);
        playMode.setText(msg[CooApplication.playMode - 1]);
    }

    /**
     * Callback run when a HIDE_PLAY_BOTTOM request finishes sliding the bar away. Only one
     * listener is held; a later set replaces it.
     */
    private OnShowDialog onShowDialog;

    public void setOnShowDialog(OnShowDialog onShowDialog) {
        this.onShowDialog = onShowDialog;
    }

    /**
     * The queue list is only marked stale here. Its rows are recolored the next time showPlayLists
     * rebinds it.
     */
    public void changeTheme() {
        playBottom.setBackgroundColor(selectColor);
        isListNeedUpdated = true;
    }

    /**
     * Slides the bar down from 0 to its measured height over 150 ms, speeding up as it goes.
     */
    public void hidePlayBottom(final OnPlayBottomDismiss listener) {
        ValueAnimator va = ValueAnimator.ofInt(0, playBottomHeight);
        va.setDuration(150);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (Integer) animation.getAnimatedValue();
                ViewHelper.setTranslationY(playBottom, animationValue);
                // The listener fires on frames whose value has reached playBottomHeight, which
                // happens at the end of the animation. If playBottomHeight is still 0, it fires on
                // the first frame.
                if (animationValue >= playBottomHeight) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });
        va.start();
    }

    public float getPlayBottomY() {
        return playBottom.getY();
    }

    /**
     * Slides the bar back from its current height to 0 over 200 ms. It uses the live view height
     * rather than the stored playBottomHeight.
     */
    public void showPlayBottom() {
        ValueAnimator va = ValueAnimator.ofInt(playBottom.getHeight(), 0);
        va.setDuration(200);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewHelper.setTranslationY(playBottom, (int) (animation.getAnimatedValue()));
            }
        });
        va.start();
    }

    /**
     * Appends a page and jumps straight to it without animation. It is removed again by the page
     * listener when the user scrolls back off it.
     */
    public void addSecFragment(Fragment f) {
        _fragments.add(f);
        cmFragmentAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(_fragments.size() - 1, false);
    }

    public void addAllMusicFragment(String title, List<Music> musics,
                                    String albumArt, int playID) {
        addSecFragment(AllMusicFragment.getInstance(mHandler,
                musics, title, albumArt, playID));
    }

    /**
     * Opens the player with the tap point passed as the x and y extras. Request code 101 routes
     * its result to the state sync in onActivityResult.
     */
    public void addPlayMusicActivity(float x, float y) {
        Intent in = new Intent(this, PlayMusicActivity.class);
        in.putExtra("x", x);
        in.putExtra("y", y);
        startActivityForResult(in, 101);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the side menu but still falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menu.isOpen()) {
                menu.closeMenu();
            } else {
                menu.openMenu();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from PlayMusicActivity with result 101: the play state, track, favorites, play
        // mode and queue may all have changed there, so each is resynced from CooApplication.
        if (resultCode == 101 && requestCode == 101) {
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                melodyView.start();
                if(mainFragment != null){
                    mainFragment.notifyPlayBtn(true);
                }
                playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
            } else {
                melodyView.stop();
                if(mainFragment != null){
                    mainFragment.notifyPlayBtn(false);
                }
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
            }
            changMusic(CooApplication.getCurrentMusic());
            mainFragment.changeFavorite(0);
            initPlayMode();
            isListNeedUpdated = true;
        } else if (requestCode == 201) {
            int[] colors = getResources().getIntArray(R.array.colors);
            int selectP = new MusicPreference(this).getSelectColor();
            // selectP is checked against both ends of the array, as -1 means no colour was picked.
            // Applying the theme only when the colour actually changed avoids needless redraws.
            if (selectP >= 0 && selectP < colors.length) {
                if (colors[selectP] != selectColor) {
                    selectColor = colors[selectP];
                    changeTheme();
                    mainFragment.changeBg();
                }
            }
        } else if (requestCode == 301) {
            mainFragment.updateTotalCount();
        }
    }

    /**
     * Updates the bar for a new track. A null track shows the "no music" text and swaps the cover
     * for the rotating default icon. A real track only updates its texts here, and its cover comes
     * from initAlbumRunnable.
     */
    public void changMusic(Music music) {
        if (music == null) {
            songNameText.setText(getResources().getString(R.string.no_musics));
            artistName.setText("");
            circleAlbum.clearAnimation();
            circleAlbum.setVisibility(View.GONE);
            mainPlayIcon.setVisibility(View.VISIBLE);
            mainPlayIcon.startAnimation(mRotateAnim);
        } else {
            songNameText.setText(music.getTitle());
            artistName.setText(music.getArtist());
        }
        // The progress bar is reset for every change, including null.
        playProgress.setProgress(0);
    }

    public void changeSongList(int position) {
        mainFragment.changeFavorite(position);
    }

    /**
     * Used after a track's tags change: the bar is relabelled only when the edited track is the
     * one currently loaded. The music argument must not be null whenever a current track exists.
     */
    public void changBottomTitleName(Music music) {
        if (CooApplication.getCurrentMusic() != null) {
            if (music.getId() == CooApplication.getCurrentMusic().getId()) {
                songNameText.setText(music.getTitle());
                artistName.setText(music.getArtist());
            }
        }
    }

    public void addSongPlay(SongList s) {
        mainFragment.addSongPlay(s);
    }

    /**
     * Cycles playMode 1→2→3→4→1 and toasts the new mode. Example: 4 becomes 5 and wraps to 1. It
     * then updates the bar's icon and label and saves the mode.
     */
    private void changePlayMode() {
        CooApplication.playMode++;
        if (CooApplication.playMode > 4) {
            CooApplication.playMode = 1;
        }

        switch (CooApplication.playMode) {
            case 1:
                Toast.makeText(getApplicationContext(),
                        R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(),
                        R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(),
                        R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getApplicationContext(), R.string.list_rand_suc,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        String[] msg = rs.getStringArray(R.array.play_mode);
        Drawable pm = getResources().getDrawable(new int[]{
                R.drawable.home_icon06_selector, R.drawable.home_icon07_selector,
                R.drawable.home_icon08_selector,
                R.drawable.home_icon09_selector}[CooApplication.playMode - 1]);
        pm.setBounds(0, 0, pm.getMinimumWidth(), pm.getMinimumHeight());
        playMode.setCompoundDrawables(pm, null, null, null);
        playMode.setText(msg[CooApplication.playMode - 1]);
        new MusicPreference(this).savePlayMode(CooApplication.playMode);
    }

    /**
     * Tints the queue header's mode icon with the theme color. Its icon order differs from
     * initPlayMode's: playMode 1 uses home_icon09 here, but home_icon06_selector on the bar.
     */
    private void initPopPlayMode() {
        popPlayMode.setImageDrawable(SystemUtil.tintDrawable(
                getResources().getDrawable(new int[]{
                        R.drawable.home_icon09, R.drawable.home_icon07, R.drawable.home_icon06,
                        R.drawable.home_icon08}[CooApplication.playMode - 1]),
                ColorStateList.valueOf(selectColor)));
    }

    /**
     * Mode text used in the queue header. Example: playMode 2 with 12 queued songs is shown as
     * list_cycle_suc followed by "(12)".
     */
    private String getModeString() {
        return getString(new int[]{R.string.list_once_suc, R.string.list_cycle_suc,
                R.string.single_cycle_suc, R.string.list_rand_suc}[CooApplication.playMode - 1]);
    }

    /**
     * Opens the queue panel: it shows the shade, refreshes the header and mode icon, then slides
     * the panel from its current Y to -playBottomHeight over 600 ms.
     */
    private void showPlayLists() {
        popPlayTitle.setTextColor(selectColor);
        popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
        shadowIma.setVisibility(View.VISIBLE);
        initPopPlayMode();
        popLastP = CooApplication.currentPosition;
        // The adapter is rebound only when something marked the list stale (a track change, theme
        // change, page change or a return from the player). Opening it again without changes
        // reuses the existing rows.
        if (isListNeedUpdated) {
            isListNeedUpdated = false;
            mainListAdapter.setSelectd(popLastP);
            mainListAdapter.notifyDataSetChanged();
        }
        isPlayListShow = true;
        if (playListLayout.getVisibility() == View.INVISIBLE) {
            playListLayout.setVisibility(View.VISIBLE);
        }
        ValueAnimator va = ValueAnimator.ofInt((int) playListLayout.getY(), -playBottomHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (Integer) animation.getAnimatedValue();
                ViewHelper.setTranslationY(playListLayout, animationValue);
            }
        });
        va.setDuration(600);
        va.start();
    }

    /**
     * Hides the shade and slides the panel back down over 600 ms to the screen height minus the
     * bar height. It also calls changeFavorite(-1) on the main fragment.
     */
    private void hidePlayLists() {
        shadowIma.setVisibility(View.GONE);
        isPlayListShow = false;
        ValueAnimator va = ValueAnimator.ofInt(-playBottomHeight, SystemUtil.SCREEN_HEIGHT - playBottom.getHeight());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (Integer) animation.getAnimatedValue();
                ViewHelper.setTranslationY(playListLayout, animationValue);
            }
        });
        va.setDuration(600);
        va.start();
        mainFragment.changeFavorite(-1);
    }

    /**
     * Same cycle and saving as changePlayMode, but it refreshes the queue header's icon and title
     * instead of the bar.
     */
    private void changePopPlayMode() {
        CooApplication.playMode++;
        if (CooApplication.playMode > 4) {
            CooApplication.playMode = 1;
        }
        switch (CooApplication.playMode) {
            case 1:
                Toast.makeText(getApplicationContext(),
                        R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                Toast.makeText(getApplicationContext(),
                        R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;

            case 3:
                Toast.makeText(getApplicationContext(),
                        R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;

            case 4:
                Toast.makeText(getApplicationContext(),
                        R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
        }
        popPlayMode.setImageDrawable(SystemUtil.tintDrawable(
                getResources().getDrawable(new int[]{
                        R.drawable.home_icon09, R.drawable.home_icon07, R.drawable.home_icon06,
                        R.drawable.home_icon08}[CooApplication.playMode - 1]),
                ColorStateList.valueOf(selectColor)));
        popPlayTitle.setTextColor(selectColor);
        popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
        new MusicPreference(this).savePlayMode(CooApplication.playMode);
    }

    /**
     * Stops the rotation on whichever view is currently shown. onResume restarts it on the same
     * view, chosen by isCircleAlbum.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isCircleAlbum) {
            circleAlbum.clearAnimation();
        } else {
            mainPlayIcon.clearAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCircleAlbum) {
            circleAlbum.startAnimation(mRotateAnim);
        } else {
            mainPlayIcon.startAnimation(mRotateAnim);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The receiver is kept in a field so unRegisterBroadcast can remove exactly this instance.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        this.registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * Hides the banner, its container and the remove-ads menu entry when the purchase broadcast
     * arrives. It does nothing once onDestroy has cleared instance.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");
            if (null != instance) {
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    adlayout.setVisibility(View.GONE);
                    mAdsView.setVisibility(View.GONE);
                    menu_remove_ads.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Side-menu entries close the menu after acting. Entries that open a screen also count toward
     * the interstitial pacing in showAd.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contentLayout:
                if (menu.isOpen()) {
                    menu.closeMenu();
                }
                break;

            case R.id.shadowIma:
                hidePlayLists();
                break;

            case R.id.playBottom:
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    Intent in = new Intent(this, PlayMusicActivity.class);
                    in.putExtra("toAnim", false);
                    startActivityForResult(in, 101);
                    this.overridePendingTransition(R.anim.play_fragment_enter, 0);
                } else {
                    Toast.makeText(this, R.string.no_music_play, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.appExits:
                // Only finishes the activity. Stopping playback, saving and ending the process
                // happen in onDestroy.
                try {
                    this.finish();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.appSetting:
                startActivity(new Intent(this, SettingActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);

                showAd();

                break;

            case R.id.playBtn:
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    // Pausing only sends the broadcast. The button and melody view flip when the
                    // PAUSE broadcast reaches PlayReceiver, which posts PAUSE_MUSIC. Playing
                    // updates them at once.
                    if (CooApplication.mediaPlayer.isPlaying()) {
                        sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"));

                    } else {
                        melodyView.start();
                        sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PLAY"));
                        if (mainFragment != null) {
                            mainFragment.notifyPlayBtn(true);
                        }
                        playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            rs.getString(R.string.no_musics), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.nextBtn:
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.NEXT"));
                } else {
                    Toast.makeText(getApplicationContext(),
                            rs.getString(R.string.no_musics), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.playMusics:
                // With an empty or missing queue, the position is reset and the header shows "no
                // music" before the panel toggles, so an empty panel still opens with a meaningful
                // title.
                if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
                    CooApplication.currentPosition = 0;
                    if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
                        popPlayTitle.setText(rs.getString(R.string.no_musics));
                    }
                }
                if (isPlayListShow) {
                    hidePlayLists();
                } else {
                    showPlayLists();
                }
                break;
            case R.id.popPlayMode:
                changePopPlayMode();
                break;
            case R.id.allClear:
                // The clear dialog only appears when the queue has songs. The list is checked
                // again on confirm because it may have changed while the dialog was open.
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(rs.getString(R.string.remove_list_tip));
                    builder.setTitle(rs.getString(R.string.tip));
                    builder.setPositiveButton(rs.getString(R.string.comfirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (CooApplication.musicList != null
                                            && CooApplication.musicList.size() > 0) {
                                        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                                            sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.STOP"));
                                        }
                                        // Clears the shared queue in place, so the adapter and
                                        // anything else holding CooApplication.musicList see the
                                        // empty list.
                                        CooApplication.musicList.clear();
                                        CooApplication.currentPosition = 0;
                                        mainListAdapter.notifyDataSetChanged();
                                        changMusic(null);
                                        popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
                                        Toast.makeText(MainActivity.this,
                                                R.string.suc_clear,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                rs.getString(R.string.playlist_null),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.setNegativeButton(rs.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;

            case R.id.playMode:
                changePlayMode();
                break;

            case R.id.eq:
                startActivity(new Intent(this, EqualizerActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
                showAd();
                break;

            case R.id.record:
                startActivityForResult(new Intent(this, RecordActivity.class), 301);
                overridePendingTransition(R.anim.slide_right_in, 0);
                showAd();
                break;

            case R.id.sleepMode:
                startActivity(new Intent(this, SleepModeActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
                showAd();
                break;

            case R.id.changeSkin:
                startActivityForResult(new Intent(this, SkinActivity.class), 201);
                overridePendingTransition(R.anim.slide_right_in, 0);
                showAd();
                break;
            case R.id.menu_more_app: {
                AppUtils.moreAppClicked(this);

                if (menu.isOpen()) {
                    menu.closeMenu();
                }

                break;
            }
            case R.id.menu_about: {

                AppUtils.showAbout(this);
                if (menu.isOpen()) {
                    menu.closeMenu();
                }

                break;
            }
            case R.id.menu_remove_ads: {

                {
                    // Starts the in-app purchase for the remove-ads product. The ads are hidden
                    // later, when the purchase broadcast reaches ActionBrodcastListener.
                    InAppPurchaseManager.getInstance().startPurchaseFlow(this, "com.renrelin.musicplayer.mediamusicplayer.removeads");
                    if (menu.isOpen()) {
                        menu.closeMenu();
                    }
                }

                break;
            }
            case R.id.menu_privacy_policy: {
                AppUtils.launchUrl(this, "https://developer.example/privacy-statement.html");
                if (menu.isOpen()) {
                    menu.closeMenu();
                }
                break;
            }
        }
    }

    /**
     * View heights are 0 in onCreate, so measurement waits for the first window focus. The
     * toolbarHeight == 0 guard limits it to once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (toolbarHeight == 0) {
                playBottomHeight = playBottom.getHeight();
                mainFragment.initBottomHeight(playBottomHeight);
                // Parks the queue panel a full screen below its position, so it stays off screen
                // until showPlayLists slides it up.
                ViewHelper.setTranslationY(playListLayout, SystemUtil.SCREEN_HEIGHT);
                // Example: content height 1600 px gives toolbarHeight 160. The foot layout is
                // given that height with a negative bottom margin of the same size, so it starts
                // just below the content and the menu listener slides it in.
                toolbarHeight = (int) (menu.getContentHeight() * 0.2f / 2);
                RelativeLayout.LayoutParams footParams = (RelativeLayout.LayoutParams) footLayout.getLayoutParams();
                footParams.bottomMargin = -toolbarHeight;
                footParams.height = toolbarHeight;
                footLayout.setLayoutParams(footParams);
            }
        }
    }

    /**
     * Registers for the player status broadcasts and builds the queue adapter on an executor
     * thread. Receivers registered without a handler still get onReceive on the main thread, so
     * PlayReceiver may touch views. Only setAdapter is posted back to the main thread.
     */
    Runnable initPlayReceiverRunnable = new Runnable() {
        @Override
        public void run() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED");
            filter.addAction("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE");
            filter.addAction("coderhouse.mediaPlayer.pure.action.PAUSE_START");
            filter.addAction("coderhouse.mediaPlayer.pure.action.STOP");
            filter.addAction("coderhouse.mediaPlayer.pure.action.PAUSE");
            filter.addAction("coderhouse.music.pure.wakeup.exit");
            filter.addAction("coderhouse.mediaPlayer.pure.action.play_complete_next");
            playReceiver = new PlayReceiver();
            registerReceiver(playReceiver, filter);
            mainListAdapter = new MainSortAdapter(MainActivity.this);
            mainListAdapter.setSelectd(CooApplication.currentPosition);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playMusicLists.setAdapter(mainListAdapter);
                }
            });
        }
    };

    /**
     * Jumps to the page below the top entry without animation. The page listener then removes the
     * top fragment once the pager settles.
     */
    public void onBack() {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(_fragments.size() - 2, false);
            menu.scrollBack();
        }
    }

    /**
     * Back is handled in priority order: close the side menu, then close the queue, then pop a
     * detail page. On the main page, it moves the task to the background while music plays, and
     * otherwise finishes.
     */
    @Override
    public void onBackPressed() {
        if (menu.isOpen()) {
            menu.closeMenu();
        } else {
            if (isPlayListShow) {
                hidePlayLists();
            } else {
                if (mViewPager.getCurrentItem() > 0) {
                    onBack();
                } else {
                    if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                        moveTaskToBack(true);
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Final teardown, which also ends the process. Receivers are unregistered and the ad view
     * destroyed. The queue, position and progress are saved, playback is stopped, and the service,
     * executor and notification are shut down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast();
        mAdsView.destroy();
        mAdsView = null;
        instance = null;
        unregisterReceiver(playReceiver);

        MusicPreference musicPref = new MusicPreference(getApplicationContext());
        // The queue is saved as comma-joined ids with a trailing comma. Example: ids 5 and 9 give
        // "5,9,". An empty queue gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Music m : CooApplication.musicList) {
            sb.append(m.getId()).append(",");
        }
        musicPref.saveMusicLists(sb.toString());
        sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.STOP"));
        if (CooApplication.mediaPlayer != null) {
            // Progress is read from the player before the service is stopped, so the next launch
            // can seek back to it in initPreData.
            CooApplication.musicProgress = CooApplication.mediaPlayer
                    .getCurrentPosition();
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.musicProgress);
            stopService(new Intent(this, MusicPlayService.class));
        }
        ThreadExecutorUtil.shutdown();
        NotifyUtil.getInstance().dismiss();
        CooApplication.exits();
        // Terminates the whole process, so nothing after onDestroy in this process runs, including
        // any static state on other screens.
        System.exit(0);
    }

    /**
     * Turns the player's broadcasts into UI updates, on the main thread. It has the progress bar,
     * title, queue highlight, play button, melody view and album art to keep current.
     */
    private class PlayReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED".equals(intent.getAction())) {
                if (CooApplication.mediaPlayer != null) {
                    playProgress.setMax(CooApplication.mediaPlayer.getDuration());
                    playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
                }
            } else if ("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
                Music music = CooApplication.getCurrentMusic();
                if (music != null) {
                    // A change of track moves the queue highlight at once when the panel is open.
                    // When it is closed, the queue is only marked stale, which avoids rebinding a
                    // hidden list.
                    if (popLastP != CooApplication.currentPosition) {
                        if (isPlayListShow) {
                            mainListAdapter.setSelectd(CooApplication.currentPosition);
                            mainListAdapter.notifyDataSetChanged();
                        } else {
                            isListNeedUpdated = true;
                        }
                        popLastP = CooApplication.currentPosition;
                    }
                    songNameText.setText(music.getTitle());
                    artistName.setText(music.getArtist());
                    if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                        if (melodyView != null) {
                            melodyView.start();
                        }
                        if (mainFragment != null) {
                            mainFragment.notifyPlayBtn(true);
                        }
                        playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
                    } else {
                        if (melodyView != null) {
                            melodyView.stop();
                        }
                        if (mainFragment != null) {
                            mainFragment.notifyPlayBtn(false);
                        }
                        playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                    }
                    // Loads the new track's cover off the main thread. The runnable swaps cover or
                    // icon and refreshes the notification.
                    ThreadExecutorUtil.getInstance().execute(initAlbumRunnable);
                }
            } else if ("coderhouse.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    if (melodyView != null) {
                        melodyView.start();
                    }
                    if (mainFragment != null) {
                        mainFragment.notifyPlayBtn(true);
                    }
                    playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
                } else {
                    if (melodyView != null) {
                        melodyView.stop();
                    }
                    if (mainFragment != null) {
                        mainFragment.notifyPlayBtn(false);
                    }
                    playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                }
            } else if ("coderhouse.mediaPlayer.pure.action.STOP".equals(action)) {
                // A stop resets the bar to its idle state: melody view stopped, play button idle
                // and progress 0.
                if (melodyView.isAnimation()) {
                    melodyView.stop();
                }
                if (mainFragment != null) {
                    mainFragment.notifyPlayBtn(false);
                }
                if (mainFragment != null) {
                    mainFragment.notifyPlayBtn(false);
                }
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                playProgress.setProgress(0);
            } else if ("coderhouse.mediaPlayer.pure.action.PAUSE".equals(action)) {
                // Pause UI is handled in mHandler, so the tap on the playing queue row and this
                // broadcast share one code path.
                mHandler.sendEmptyMessage(PAUSE_MUSIC);
            } else if ("coderhouse.music.pure.wakeup.exit".equals(action)) {
                sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.STOP"));
                // Cancels the pending wake-up alarm by building a matching PendingIntent: same
                // action, request code 0. The app then stops playback and closes.
                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (alarm != null) {
                    alarm.cancel(PendingIntent.getBroadcast(
                            MainActivity.this, 0, new Intent("coderhouse.music.pure.wakeup.exit"), 0));
                }
                NotifyUtil.getInstance().dismiss();
                finish();
                System.gc();
            }
        }
    }

    public interface OnPlayBottomDismiss {
        void onDismiss();
    }

    public interface OnShowDialog {
        void showOperation();
    }

    /**
     * True when the queue adapter may show out-of-date rows. showPlayLists rebinds the list and
     * clears the flag.
     */
    private boolean isListNeedUpdated;

    private boolean isPlayListShow;

    private boolean isCircleAlbum;

    private PlayReceiver playReceiver;

    /**
     * Queue position the list highlight last reflected, or -1 before initData syncs it.
     */
    private int popLastP = -1;
    /**
     * Moves a song from one queue index to another and shifts currentPosition so the same song
     * stays current. Example, current 2: dragging 0 to 4 makes it 1, and dragging 5 to 1 makes it
     * 3. At most one of the two shifts can apply, because the first leaves to above the new
     * position.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to && CooApplication.musicList != null) {
                if (from == CooApplication.currentPosition) {
                    CooApplication.currentPosition = to;
                } else {
                    if (from <= CooApplication.currentPosition && to >= CooApplication.currentPosition) {
                        CooApplication.currentPosition = CooApplication.currentPosition - 1;
                    }
                    if (from >= CooApplication.currentPosition && to <= CooApplication.currentPosition) {
                        CooApplication.currentPosition = CooApplication.currentPosition + 1;
                    }
                }
                mainListAdapter.setSelectd(CooApplication.currentPosition);
                // The move is done as remove-then-insert, so to is an index in the list after the
                // removal, matching the adjusted currentPosition.
                CooApplication.musicList.add(to, CooApplication.musicList.remove(from));
                mainListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Drops a queue entry and keeps currentPosition on a valid song. Example: current 3 and row 1
     * removed gives 2. With 4 songs and the current row 3 removed, playback stops, 3 songs remain,
     * and position wraps to 0.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int position) {
            if (position == CooApplication.currentPosition) {
                sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.STOP"));
            }
            Music m = CooApplication.musicList.remove(position);
            // Removing at or after the current row leaves the index unchanged unless it now points
            // past the end.
            if (position >= CooApplication.currentPosition) {
                if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                    CooApplication.currentPosition = 0;
                }
            } else if (position < CooApplication.currentPosition) {
                if ((--CooApplication.currentPosition) < 0) {
                    CooApplication.currentPosition = 0;
                }
            }
            popLastP = CooApplication.currentPosition;
            // An emptied queue resets the bar to "no music" and sends NO_MUSIC.
            if (CooApplication.musicList.size() <= 0) {
                CooApplication.currentPosition = 0;
                songNameText.setText(rs.getString(R.string.no_musics));
                artistName.setText("");
                sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.NO_MUSIC"));
            }
            mainListAdapter.setSelectd(CooApplication.currentPosition);
            mainListAdapter.notifyDataSetChanged();
            // The toast text comes from a string resource in which the "$music" placeholder is
            // replaced by the removed title.
            String msg = rs.getString(R.string.remove_play_list_suc).replace("$music", m.getTitle());
            popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * Interstitial shown by showAd. It is loaded in onCreate and reloaded each time it is closed.
     */
    InterstitialAd mInterstitial;
    TextView menu_remove_ads;
}
