/*
 * Binds an artist list to the rows of a sectioned list, where the first row of each section shows
 * its letter and a pinned header follows the same section starts. Every section lookup comes from
 * mPositions, the ascending start positions that run parallel to sections. A background task loads
 * each row's artist art once per position from the media store album table. The result is cached
 * as a soft reference and applied on the main thread. setData and notifyData both drop that cache,
 * but only notifyData makes the list redraw.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Artist;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.CircleImageView;
import com.renrelin.musicplayer.mediamusicplayer.view.HeadListView;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AllSingersAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, HeadListView.HeaderAdapter {

    /**
     * Used to inflate rows and to get the content resolver for the background art query.
     */
    private Context context;

    private List<Artist> artists;

    /**
     * Section labels, indexed the same as mPositions; getSectionForLetter matches them upper-cased
     * and getSections hands them to the list.
     */
    private List<String> sections;

    /**
     * Start position of each section, for example [0, 4, 9]; it must be ascending for the binary
     * search in getSectionForPosition to work.
     */
    private List<Integer> mPositions;
    /**
     * Art per row position, held softly so memory pressure can clear it; a cleared entry makes the
     * row fall back to the icon.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * True once a position's query has returned a result row; after a null cursor or an empty
     * result it stays false, so the next bind queries again.
     */
    private SparseBooleanArray isInitImage;
    /**
     * Default icon, tinted with MainActivity.selectColor once in the constructor; a later colour
     * change does not reach it.
     */
    private Drawable mDrawable = null;

    /**
     * Called with the row position on a click of the content area; it is not null-checked, so it
     * must be set before rows are clicked.
     */
    private EqListAdapter.OnItemClickListener listener;
    /**
     * Built on the thread that constructs the adapter, so posted view updates land on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    static class ViewHolder {
        private TextView singerName;
        private ImageView songImage;
        private TextView musicCount;
        private TextView letter;
        private CircleImageView circleArtist;
    }

    public AllSingersAdapter(Context context , List<Artist> artists , List<String> sections , List<Integer> positions) {
        this.context = context;
        this.artists = artists;
        this.sections = sections;
        this.mPositions = positions;
        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage = new SparseBooleanArray();
        mDrawable = SystemUtil.tintDrawable(context.getResources().getDrawable(R.drawable.all_singers_icon), ColorStateList.valueOf(MainActivity.selectColor));
    }

    /**
     * Replaces the rows and resets the art cache without notifying the list; sections and
     * mPositions are kept as they are.
     */
    public void setData(List<Artist> singers) {
        artists = singers;
        bitmaps.clear();
        isInitImage.clear();
    }

    public void notifyData(List<Artist> singers) {
        artists = singers;
        bitmaps.clear();
        isInitImage.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return artists == null ? 0 : artists.size();
    }

    /**
     * No item object or id is exposed; callers work from the position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnItemClick(EqListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.singer_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.singerName = (TextView) convertView.findViewById(R.id.singerName);
            viewHolder.songImage = (ImageView) convertView.findViewById(R.id.songImage);
            viewHolder.circleArtist = (CircleImageView) convertView.findViewById(R.id.circleArtist);
            viewHolder.musicCount = (TextView) convertView.findViewById(R.id.musicCount);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        final ImageView songImage = viewHolder.songImage;
        // Tags the image with the bound position, so a background result can check whether this
        // view still shows the same row.
        songImage.setTag(position);
        final CircleImageView circleImage = viewHolder.circleArtist;
        viewHolder.singerName.setText(artists.get(position).getName());
        viewHolder.musicCount.setText(artists.get(position).getNum() + MainActivity.rs.getString(R.string.music));
        viewHolder.letter.setText(artists.get(position).getSortLetters());
        // The tinted icon is the default; the art branches below replace it only when a bitmap
        // exists.
        viewHolder.songImage.setImageDrawable(mDrawable);
        int section = getSectionForPosition(position);
        // Only the row that starts a section shows its letter.
        if (getPositionForSection(section) == position) {
            viewHolder.letter.setVisibility(View.VISIBLE);
            viewHolder.letter.setText(artists.get(position).getSortLetters());
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }

        // On a cache miss, the album query runs on the executor. Cache and view changes are posted
        // to the main thread through mHandler; a row since rebound elsewhere keeps its views.
        if (!isInitImage.get(position)) {
            songImage.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.GONE);
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver mResolver = context.getContentResolver();
                    // Asks for album_art of this artist's albums; only the first returned row is
                    // used.
                    Cursor c = mResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art"},
                            "artist_id=? and (album_art != '' or album_art != null )",
                            new String[]{String.valueOf(artists.get(position).getId())}, null);
                    if (c == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!Integer.valueOf(position).equals(songImage.getTag())) return;
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }
                        });
                    } else if (c.moveToFirst()) {
                        // Decodes the first art path on the worker thread, so the main thread only
                        // applies the bitmap.
                        final SoftReference<Bitmap> b = AlbumPicUtil.getSingleBitmap(c.getString(c.getColumnIndex("album_art")));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cache is written before the tag check, so the result is kept
                                // for later binds even if this view has moved to another row.
                                bitmaps.put(position, b);
                                isInitImage.put(position, true);
                                if (!Integer.valueOf(position).equals(songImage.getTag())) return;
                                if (b == null || b.get() == null) {
                                    songImage.setVisibility(View.VISIBLE);
                                    circleImage.setVisibility(View.GONE);
                                } else {
                                    songImage.setVisibility(View.GONE);
                                    circleImage.setVisibility(View.VISIBLE);
                                    circleImage.setImageBitmap(b.get());
                                }
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!Integer.valueOf(position).equals(songImage.getTag())) return;
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }
                        });
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            });
        } else {
            // Cached path: if the soft reference was cleared, the icon shows and no reload
            // happens, because isInitImage stays true.
            if (bitmaps.get(position) == null || bitmaps.get(position).get() == null) {
                viewHolder.songImage.setVisibility(View.VISIBLE);
                viewHolder.circleArtist.setVisibility(View.GONE);
            } else {
                viewHolder.songImage.setVisibility(View.GONE);
                viewHolder.circleArtist.setVisibility(View.VISIBLE);
                viewHolder.circleArtist.setImageBitmap(bitmaps.get(position).get());
            }
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mPositions.size()) {
            return -1;
        }

        return mPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside the list give -1.
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // Returns the section that holds the position. For example, with starts [0, 4, 9],
        // positions 4 and 5 both give 1.
        int index = Arrays.binarySearch(mPositions.toArray(), position);

        // A miss gives -(insertion point) - 1; the holding section is the one before that point
        return index >= 0 ? index : -index - 2;
    }

    /**
     * Scans sections for the first label whose US upper-case form equals letter exactly, so letter
     * must already be upper case. It returns that section's first row position, or -1 when nothing
     * matches.
     */
    public int getSectionForLetter(String letter) {
        int length = sections.size();
        int key = -1;
        for (int i = 0; i < length; i++) {
            String section = sections.get(i);

            if (section.toUpperCase(Locale.US).equals(letter)) {
                key = i;
                break;
            }
        }
        if (key >= 0) {
            key = getPositionForSection(key);
        }

        return key;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof HeadListView) {
            ((HeadListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getHeaderState(int position) {
        // Positions outside the list show no header.
        if (position < 0 || position >= getCount()) {
            return HEADER_GONE;
        }

        // Pushed up when the next row starts a section.
        final int section = getSectionForPosition(position + 1);
        final int nextSectionPosition = getPositionForSection(section);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return HEADER_PUSHED_UP;
        }

        return HEADER_VISIBLE;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        ((TextView) header.findViewById(R.id.letter)).setText(artists.get(position).getSortLetters());
    }

}
