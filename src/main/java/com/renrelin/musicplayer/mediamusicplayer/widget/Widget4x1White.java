/*
 * Drives the white 4x1 home-screen widget from playback broadcasts, mirroring the transparent
 * variant but inflating widget_four_white and addressing instances of Widget4x1White. onReceive
 * picks a branch by action string and usually sends a partial RemoteViews update to all instances,
 * touching only the title, album image, progress bar or play button. The system update action
 * makes every button visible, then lets the base class call onUpdate, which rebuilds the whole
 * widget from CooApplication state. The pause icon is always paired with a PAUSE tap and the play
 * icon with a PLAY tap.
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

public class Widget4x1White extends AppWidgetProvider {

    /**
     * Created on the first call that needs it and reused afterwards, so changes set on it stack up
     * and each later update from this object carries all of them.
     */
    private RemoteViews views;
    /**
     * Reassigned right before every use and never read back, so it holds no state between
     * branches.
     */
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);
        String action = intent.getAction();
        if ("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
            // Needs both a player and a positive duration; this guard keeps the division from
            // dividing by zero.
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
                    // Maps the position onto a 0..1000 bar using long arithmetic to avoid int
                    // overflow. Example: 45000 ms of a 180000 ms track gives 1000 * 45000 / 180000
                    // = 250.
                    views.setProgressBar(R.id.widget_musicProgress_small,
                            1000,
                            (int) (1000L * CooApplication.mediaPlayer.getCurrentPosition() / CooApplication.mediaPlayer.getDuration()),
                            false);
                    // Pushes only the progress change to every Widget4x1White instance.
                    awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
                }
            }
        } else if ("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
            // The title is pushed right away; the album image chosen next reaches the screen only
            // with the partial update at the end of this branch.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                // A null reference means no cached album art, so the bundled default cover is
                // shown.
                if (bm != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, bm.get());
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
                }
            }
            // Runs even without a current track, so this action always leaves the pause icon with
            // a PAUSE tap.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);

        } else if ("coderhouse.mediaPlayer.pure.action.PAUSE_START".equals(action)){
            // Playback started or resumed: pause icon, and a tap sends PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        } else if ("coderhouse.mediaPlayer.pure.action.STOP".equals(action)){
            // STOP and PAUSE both restore the play icon with a tap that sends PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);

        }else if ("coderhouse.mediaPlayer.pure.action.PAUSE".equals(action)){
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);

        } else if ("coderhouse.mediaPlayer.pure.action.PLAY".equals(action)) {
            // 服务未启动时启动并播放，否则切换为暂停按钮
            if (MusicPlayService.instance == null) {
                // When the service is not running, it is started with withPlay set, and the widget
                // is not changed by this branch.
                Intent i = new Intent(context, MusicPlayService.class);
                i.putExtra("withPlay", true);
                context.startService(i);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);

            }
        } else if ((AppWidgetManager.ACTION_APPWIDGET_UPDATE).equals(action)) {
            // Buttons are made visible and the whole provider gets a full update before the base
            // class hands the ids on to onUpdate.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.updateAppWidget(new ComponentName(context, Widget4x1White.class), views);
            // 交给父类分发到onUpdate
            super.onReceive(context, intent);
        } else if ("coderhouse.mediaPlayer.pure.action.NO_MUSIC".equals(action)) {
            // No tracks: the cover and title fall back to their defaults, while the play button
            // and progress bar stay as they were.
            views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
            views.setTextViewText(R.id.widget_tv_small_music_title, context.getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        } else {
            // 使onReceive方法能接受其他广播
            super.onReceive(context, intent);
        }
    }

    /**
     * Rebuilds the listed widgets from shared state. The title and cover are set only for a
     * non-null current track, the play button follows isPlaying, and previous, next and
     * album-image taps are wired before a single updateAppWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);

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

        // A null player is treated as stopped, so the play icon is shown with a PLAY tap.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }

        // All broadcasts use request code 0, but distinct actions keep the PREVIOUS, NEXT, PLAY
        // and PAUSE PendingIntents separate.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        // A tap on the album image launches WelcomeActivity.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Called once the last Widget4x1White instance is removed. With a player present, it saves
     * CooApplication.currentPosition and the player's current offset in milliseconds through
     * MusicPreference; otherwise nothing is saved.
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
