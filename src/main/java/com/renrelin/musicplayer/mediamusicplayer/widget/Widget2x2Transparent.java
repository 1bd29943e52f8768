/*
 * Keeps the 2x2 music widget in step with playback by turning custom broadcast actions into
 * partial RemoteViews updates of every placed instance: progress, title and album art, play/pause
 * button state, and an empty-library message. onUpdate wires the previous, play/pause, next and
 * album-art clicks to broadcasts or the welcome screen. onDisabled stores the playback position in
 * preferences. Both onReceive and onUpdate lazily create the shared views field, so edits made by
 * one branch stay on the same object for the next. While playback runs, the play button sends
 * PAUSE; otherwise it sends PLAY.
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

public class Widget2x2Transparent extends AppWidgetProvider {

	/**
	 * Reassigned for each click target, so only the latest is kept here; the earlier ones live on
	 * inside views.
	 */
	private PendingIntent pendingIntent;
	private RemoteViews views;  

	@Override 
	public void onReceive(Context context, Intent intent) { 
		AppWidgetManager awm = AppWidgetManager.getInstance(context);    
		if (views == null) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);     
		}   

		String action = intent.getAction(); 
		if("coderhouse.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)){  
			// The duration must be positive before it is used as a divisor below.
			if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0){   
				if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0){ 
					// Progress is on a 0 to 1000 scale: position 90000 of duration 180000 gives
					// 90000*1000/180000 = 500. The long cast stops position*1000 from overflowing
					// int once the position passes about 2,147,483.
					views.setProgressBar(R.id.widget_musicProgress_small, 1000, (int) ((long) CooApplication.mediaPlayer.getCurrentPosition()*1000/CooApplication.mediaPlayer.getDuration()), false);  
					// A partial update of every placed instance of this widget; what it does not
					// set stays as it was.
					awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views);    
				}
			} 
		}else if("coderhouse.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)){
			Music music = CooApplication.getCurrentMusic();    
			if(music != null){  
				//歌曲名歌手名  
				views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle()+" - "+music.getArtist());    
				awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views);
				//专辑图片
				if( music != null ){   
					// The album image set here is not sent by the update above; it goes out with
					// the play-button partial update at the end of this branch.
					SoftReference<Bitmap> softReference = AlbumPicUtil.getAlbumBitmap(music.getAlbumId());  
					if(softReference!=null){
						views.setImageViewBitmap(R.id.widget_iv_album_pic, softReference.get());   
					}else{
						views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);  
					} 
				}
			} 
			// A title change is treated as playback running, so the button gets its pause image
			// and sends PAUSE, even when no current song was found.
			pendingIntent = PendingIntent.getBroadcast(context,0,new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);  
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);   
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);       
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views);   
		}else if("coderhouse.mediaPlayer.pure.action.PAUSE_START".equals(action)){
			pendingIntent = PendingIntent.getBroadcast(context,0,new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);  
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);   
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);       
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views);   
		}else if("coderhouse.mediaPlayer.pure.action.STOP".equals(action)){
			// STOP and PAUSE both leave the button showing the play image and sending PLAY.
			pendingIntent = PendingIntent.getBroadcast(context,0,new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);  
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);   
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);       
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views); 
		}else if("coderhouse.mediaPlayer.pure.action.PAUSE".equals(action)){
			pendingIntent = PendingIntent.getBroadcast(context,0,new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);  
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);   
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);       
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views); 
		}else if("coderhouse.mediaPlayer.pure.action.PLAY".equals(action)){
			// If the service is not running, it is started with withPlay set, and the button is
			// not changed in this branch.
			if(MusicPlayService.instance == null){
				Intent i = new Intent(context,MusicPlayService.class); 
				i.putExtra("withPlay", true);
				context.startService(i);
			}else{
				pendingIntent = PendingIntent.getBroadcast(context,0,new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);  
				views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);     
				views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);       
				awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views);  
			}
		}else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {   
			// The full update below replaces the whole layout on every instance. super.onReceive
			// then hands the intent's widget ids to onUpdate, which adds button state and click
			// targets to the same views and updates again.
			Music music = CooApplication.getCurrentMusic();     
			if(music != null){  
				views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle()+" - "+music.getArtist());    
				SoftReference<Bitmap> softReference = AlbumPicUtil.getAlbumBitmap(music.getAlbumId());  
				if(softReference!=null){
					views.setImageViewBitmap(R.id.widget_iv_album_pic, softReference.get());   
				}else{
					views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);  
				}
			}
			views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);     
			views.setViewVisibility(R.id.btnPlay,View.VISIBLE);   
			views.setViewVisibility(R.id.btnNext, View.VISIBLE);     
			awm.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);   
			super.onReceive(context, intent);  
		}else if("coderhouse.mediaPlayer.pure.action.NO_MUSIC".equals(action)){
			// Shows the default art and the no-musics string; button images and click targets keep
			// their current settings.
			views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);  
			views.setTextViewText(R.id.widget_tv_small_music_title, context.getResources().getString(R.string.no_musics));
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget2x2Transparent.class)), views);    
		} else{
			// Other actions, such as the standard widget enabled, deleted and disabled broadcasts,
			// go to AppWidgetProvider's own handling.
			super.onReceive(context, intent);
		} 	 
	} 

	/** 
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[]) 
	 */   
	@Override  
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {  
		if (views == null) { 
			views = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);    
		}
		// The play button's image and target follow whether the player is playing at this moment.
		if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()){
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);  
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);     
		}else{
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
			pendingIntent = PendingIntent.getBroadcast(context,0,new Intent("coderhouse.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);  
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);   
		}  
		// All broadcasts share request code 0 but remain distinct PendingIntents because their
		// actions differ; FLAG_UPDATE_CURRENT refreshes any existing match.
		pendingIntent = PendingIntent.getBroadcast(context, 0 ,new Intent("coderhouse.mediaPlayer.pure.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);  
		views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent); 
 
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("coderhouse.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btnNext, pendingIntent); 

		// Tapping the album art opens WelcomeActivity instead of sending a broadcast.
		pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,WelcomeActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);  
		views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);  
		appWidgetManager.updateAppWidget(appWidgetIds, views);  
	} 

	/** 
	 * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context) 
	 */
	@Override
	public void onDisabled(Context context) { 
		super.onDisabled(context); 
		// Runs when the last instance is removed. If a player exists,
		// CooApplication.currentPosition and the player's current position are saved through
		// MusicPreference.
		if(CooApplication.mediaPlayer!=null){
			MusicPreference musicPreference = new MusicPreference(context);
			musicPreference.savePosition(CooApplication.currentPosition);  
			musicPreference.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());  
		} 
	} 
}
