/*
 * Keeps a 4x1 home-screen widget with the transparent layout in step with playback by turning app
 * broadcasts into RemoteViews changes. onReceive matches the intent action against a fixed set of
 * strings. Most branches change only the title, the album image, the progress bar or the play
 * button, then push those changes with partiallyUpdateAppWidget to every instance of this
 * provider. The system update action instead leads to a full rebuild in onUpdate. The play
 * button's icon and click target always change together: the pause icon sends PAUSE and the play
 * icon sends PLAY, which onReceive also handles.
 */
package com.renrelin.musicplayer.mediamusicplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.Activity.WelcomeActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.service.MusicPlayService;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import java.lang.ref.SoftReference;

public class Widget4x1Transparent extends AppWidgetProvider {
    /**
     * Built lazily from widget_four_transparent on first use and kept on this instance, so every
     * setter call made through it accumulates and is sent again with each later update from the
     * same object.
     */
    private RemoteViews views;
    /**
     * Scratch slot only: every branch assigns it just before attaching it to a view, and no code
     * reads an earlier value.
     */
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_transparent);
        String action = intent.getAction();
        // Progress tick is skipped when there is no player or its duration is not positive, which
        // also keeps the division below from dividing by zero.
        if ("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
            if (CooApplication.mediaPlayer!=null && CooApplication.mediaPlayer.getDuration() > 0){
                // Scales playback to 0..1000, and the 1000L makes the product a long so long
                // tracks cannot overflow int. Example: 30000 ms into a 120000 ms track gives 1000
                // * 30000 / 120000 = 250.
                views.setProgressBar(R.id.widget_musicProgress_small,
                        1000,
                        (int) (1000L * CooApplication.mediaPlayer.getCurrentPosition() / CooApplication.mediaPlayer.getDuration()),
                        false);
                // Partially updates every instance of this provider; other views stay as they were.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
            }
        } else if ("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
            // Track change: the title text goes out at once, but the album image set after it is
            // only pushed by the final partial update, together with the play button.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                // A null reference from AlbumPicUtil falls back to the bundled default cover.
                if (bm != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, bm.get());
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
                }
            }
            // Runs even when there is no current track, so a title update always leaves the button
            // showing pause and wired to PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);

        } else if ("coderhouse.mediaPlayer.pure.action.PAUSE_START".equals(action)){
            // Playback started or resumed: pause icon, and a tap sends PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        } else if ("coderhouse.mediaPlayer.pure.action.STOP".equals(action)){
            // STOP and PAUSE give the same result: play icon, and a tap sends PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);

        }else if ("coderhouse.mediaPlayer.pure.action.PAUSE".equals(action)){
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);

        } else if ("coderhouse.mediaPlayer.pure.action.PLAY".equals(action)) {
            // 服务未启动时启动并播放，否则切换为暂停按钮
            if (MusicPlayService.instance == null) {
                // With no service yet, this branch starts the service with withPlay set and leaves
                // the widget untouched; the button is not switched here.
                Intent i = new Intent(context, MusicPlayService.class);
                i.putExtra("withPlay", true);
                context.startService(i);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);

            }
        } else if ((AppWidgetManager.ACTION_APPWIDGET_UPDATE).equals(action)) {
            // Buttons are forced visible and pushed with a full updateAppWidget for the whole
            // provider before the ids-based rebuild in onUpdate.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.updateAppWidget(new ComponentName(context, Widget4x1Transparent.class), views);
            // 交给父类分发到onUpdate
            super.onReceive(context, intent);
        } else if ("coderhouse.mediaPlayer.pure.action.NO_MUSIC".equals(action)) {
            // With no tracks, only the cover and title change to the defaults; the play button and
            // progress bar keep their last state.
            views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
            views.setTextViewText(R.id.widget_tv_small_music_title, context.getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        } else {
            // 使onReceive方法能接受其他广播
            super.onReceive(context, intent);
        }
    }

    /**
     * Full rebuild for the given ids from shared CooApplication state. The title and cover are set
     * only when a current track exists, otherwise they keep whatever views already held. The play
     * button follows isPlaying, then the previous, next and album-image click targets are set and
     * sent in one updateAppWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_transparent);

        //显示歌曲标题，艺术家
        Music currentMusic = CooApplication.getCurrentMusic();
        if (currentMusic != null) {
            views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());

            SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
            if (bm!=null)
                views.setImageViewBitmap(R.id.widget_iv_album_pic, bm.get());
            else
                views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
        }

        // A null player counts as not playing, which gives the play icon and a PLAY tap.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }

        // Every getBroadcast here uses request code 0, but the PREVIOUS, NEXT, PLAY and PAUSE
        // intents differ in action, so they resolve to separate PendingIntents instead of
        // replacing one another.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        // Tapping the album image opens WelcomeActivity.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Runs when the last widget of this provider is removed. If a player exists, it stores
     * CooApplication.currentPosition through savePosition and the player's playback offset in
     * milliseconds through saveProgress; with no player nothing is written.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        if (CooApplication.mediaPlayer != null) {
            MusicPreference musicPref = new MusicPreference(context);
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }
    }

}
