/*
 * Adapts a list of songs for a RecyclerView, showing each title and, when loadAlbum is true, its
 * album art. The art is loaded on the executor, then cached and applied on the main thread. The
 * cache is keyed by list position, holds soft references and is cleared by setData. Clicks on a
 * row and on its operation button go to static listeners with the holder's current position.
 * Because the listeners are static, every instance shares them, and each setter replaces them for
 * all instances.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.CircleImageView;

import java.lang.ref.SoftReference;
import java.util.List;

public class AllMusicAdapter extends RecyclerView.Adapter<AllMusicAdapter.ItemViewHolder> {

    private List<Music> musics;
    /**
     * When false, binding sets only the placeholder and title and never loads art.
     */
    private boolean loadAlbum = true;
    /**
     * Maps position to a soft reference to its album art, so memory pressure can drop bitmaps.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * Marks positions whose load result has been posted, even a missing one.
     */
    private SparseBooleanArray isInitImage;
	private Drawable mDrawable = null;
    private Handler mHandler = new Handler();
    public AllMusicAdapter(Context c, List<Music> musics, boolean itemLoadAlbum) {
        this.loadAlbum = itemLoadAlbum;
        this.musics = musics;
        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage = new SparseBooleanArray();
		mDrawable = SystemUtil.tintDrawable(c.getResources().getDrawable(R.drawable.all_music_icon), ColorStateList.valueOf(MainActivity.selectColor));
    }

    public static interface OnOperationListener{
        public void showOperationDialog(View v,int position);
    }

    public static interface OnPlayLinstener{
        public void onPlay(int position);
    }
    public static interface OnFavoriteListener{
        public void onFavorite(int position,View v);
    }

    /**
     * Static fields written through instance setters; the latest set listener wins for all
     * adapters.
     */
    static OnOperationListener onOperation;
    static OnPlayLinstener onPlay;

    public void setOnOperationListener(OnOperationListener onOperation) {
        AllMusicAdapter.onOperation = onOperation;
    }

    public void setOnPlayListener(OnPlayLinstener onPlay){
        AllMusicAdapter.onPlay = onPlay;
    }

    /**
     * Position-keyed art caches are reset when the list is replaced.
     */
    public void setData(List<Music> musics){
        this.musics = musics;
        bitmaps.clear();
        isInitImage.clear();
        this.notifyDataSetChanged();
    }

	@Override
	public int getItemCount() {
		return musics == null ? 0 : musics.size();
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, final int position) {
		final ImageView musicItemIcon = holder.getMusicItemIcon();
		// Every bind first resets the placeholder icon, since the holder may be recycled.
		musicItemIcon.setImageDrawable(mDrawable);
        holder.getSongName().setText(musics.get(position).getTitle());
		if (loadAlbum) {
			// The flag is set on the main thread once the load's result is posted. A row bound
			// again before that starts a second load.
			if (!isInitImage.get(position)) {
				musicItemIcon.setVisibility(View.VISIBLE);
				holder.getCircleMusic().setVisibility(View.GONE);
				ThreadExecutorUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Loads by album id, but the cache is by position, so songs from one album
						// each load separately.
						final SoftReference<Bitmap> b = AlbumPicUtil.getAlbumBitmap(musics.get(position).getAlbumId());
						// Caches and views change on the main thread; views only if the holder still
						// shows this position.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								bitmaps.put(position, b);
								isInitImage.put(position, true);
								// getPosition() differs once the holder is rebound or moved; the
								// cache is still filled, but the views are left alone.
								if (holder.getPosition() != position) return;
								if (b == null || b.get() == null) {
									holder.getMusicItemIcon().setVisibility(View.VISIBLE);
									holder.getCircleMusic().setVisibility(View.GONE);
								} else {
									holder.getMusicItemIcon().setVisibility(View.GONE);
									holder.getCircleMusic().setVisibility(View.VISIBLE);
									holder.getCircleMusic().setImageBitmap(b.get());
								}
							}
						});
					}
				});
			} else {
				// A cleared soft reference shows the placeholder without reloading, since the
				// position stays marked.
				if (bitmaps.get(position) == null || bitmaps.get(position).get() == null) {
					holder.getMusicItemIcon().setVisibility(View.VISIBLE);
					holder.getCircleMusic().setVisibility(View.GONE);
				} else {
					holder.getMusicItemIcon().setVisibility(View.GONE);
					holder.getCircleMusic().setVisibility(View.VISIBLE);
					holder.getCircleMusic().setImageBitmap(bitmaps.get(position).get());
				}
			}
        }
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.allmusicitem, viewGroup, false));
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// Drops the cache once the adapter leaves its RecyclerView.
		bitmaps.clear();
		bitmaps = null;
		super.onDetachedFromRecyclerView(recyclerView);
	}

    /**
     * Extends ListAddMusicAdapter.ViewHolder and overrides its getters to return this layout's
     * views.
     */
    public static class ItemViewHolder extends ListAddMusicAdapter.ViewHolder {
        private final ImageView musicItemIcon;
        private final CircleImageView circleMusic;
		private final ImageButton musicOperateBtn;
        private final TextView songName;

        /**
         * The listeners read the static fields and getPosition() at click time, so listeners set
         * after the holder is made still take effect.
         */
        public ItemViewHolder(final View v) {
			super(v);

			musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
			circleMusic = (CircleImageView) v.findViewById(R.id.circleMusic);
			musicOperateBtn = (ImageButton) v.findViewById(R.id.musicOperateBtn);
			songName = (TextView) v.findViewById(R.id.songName);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("TEST", "onPlay-->" + String.valueOf(onPlay));
					// Clicks before any listener is set are only logged.
					if (onPlay != null) {
						onPlay.onPlay(getPosition());
					}
				}
			});

			musicOperateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("TEST", "musicOperateBtn-->" + String.valueOf(onOperation));
					if (onOperation != null) {
						onOperation.showOperationDialog(v, getPosition());
					}
				}
			});

		}

		@Override
		public TextView getSongName() {
			return songName;
		}

		@Override
		public ImageView getMusicItemIcon() {
			return musicItemIcon;
		}

		public CircleImageView getCircleMusic() {
			return circleMusic;
		}
	}
}
