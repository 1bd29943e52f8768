/*
 * Adapts a list of albums for a ListView that is grouped into letter sections and has a pinned
 * header (HeadListView). sections and mPositions are parallel lists: entry i holds a section's
 * label and its first row position, and mPositions must be ascending for the binary search.
 * getView shows the letter label only on a section's first row. It loads album art on the executor
 * and posts the result to the main thread, where it is cached per position. onScroll drives the
 * header, and getHeaderState decides when the header is pushed up.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.renrelin.musicplayer.mediamusicplayer.entity.Album;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.CircleImageView;
import com.renrelin.musicplayer.mediamusicplayer.view.HeadListView;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AllAlbumsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		SectionIndexer , HeadListView.HeaderAdapter{

	private Context context;
	private List<Album> albums;
	/**
	 * Maps position to a soft reference to its art, so memory pressure can drop bitmaps.
	 */
	private SparseArray<SoftReference<Bitmap>> bitmaps;
	/**
	 * Marks positions whose load result has been posted, even a missing one, so they are not
	 * loaded again.
	 */
	private SparseBooleanArray isInitImage;
	private List<String> sections;
	private List<Integer> mPositions;
	private Drawable mDrawable = null;
	private Handler mHandler = new Handler();
	public AllAlbumsAdapter(Context context, List<Album> albums, List<String> _sections, List<Integer> _positions) {
		this.context = context;
		this.albums = albums;
		this.sections = _sections;
		this.mPositions = _positions;
		bitmaps = new SparseArray<SoftReference<Bitmap>>();
		isInitImage = new SparseBooleanArray();
		// The placeholder is tinted with MainActivity.selectColor once and shared by every row.
		mDrawable = SystemUtil.tintDrawable(context.getResources().getDrawable(R.drawable.all_albums_icon), ColorStateList .valueOf(MainActivity.selectColor));
	}
	/**
	 * Swaps the list and resets the position caches without notifying; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(List<Album> a){
		this.albums = a;
		bitmaps.clear();
		isInitImage.clear();
	}
	public void notifyData(List<Album> a){
		this.albums = a;
		bitmaps.clear();
		isInitImage.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    /**
     * Receives the row position when a row's content area is clicked.
     */
    private EqListAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(EqListAdapter.OnItemClickListener l){
        listener = l;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.circleAlbum = (CircleImageView) v.findViewById(R.id.circleAlbum);
			viewHolder.songImage = (ImageView) v.findViewById(R.id.songImage);
			viewHolder.singerName = (TextView) v.findViewById(R.id.singerName);
			viewHolder.musicCount = (TextView) v.findViewById(R.id.musicCount);
			viewHolder.letter = (TextView) v.findViewById(R.id.letter);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
        // A fresh listener on each bind makes a recycled view report its current position.
        v.findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        final ImageView songImage = viewHolder.songImage;
		// The tag lets the async callback tell whether this view now shows another row.
		songImage.setTag(position);
		final ImageView circleImage = viewHolder.circleAlbum;
		viewHolder.singerName.setText(albums.get(position).getName());
		viewHolder.musicCount.setText(albums.get(position).getNum() + " music");
		viewHolder.songImage.setImageDrawable(mDrawable);
		// The label shows only on a section's first row. With mPositions [0, 3, 7], row 3 is in
		// section 1, whose first row is 3, so the label is shown; row 4 is also in section 1, so
		// its label is hidden.
		int section = getSectionForPosition(position);
		if (getPositionForSection(section) == position) {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(albums.get(position).getSortLetters());
		} else {
			viewHolder.letter.setVisibility(View.GONE);
		}
		// Cache entries are keyed by list position, not album id, and are cleared when the list is
		// replaced.
		if(!isInitImage.get(position)){
			songImage.setVisibility(View.VISIBLE);
			circleImage.setVisibility(View.GONE);
			ThreadExecutorUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final SoftReference<Bitmap> b = AlbumPicUtil.getAlbumBitmap(albums.get(position).getId());
					// Caches and views are touched on the main thread only, through the handler; a
					// row since rebound to another position keeps its views.
					mHandler.post(new Runnable(){
						@Override
						public void run() {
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
				}
			});
		}else {
			// A cleared soft reference falls back to the placeholder; no reload follows, because
			// the position stays marked in isInitImage.
			if (bitmaps.get(position) == null || bitmaps.get(position).get() == null) {
				songImage.setVisibility(View.VISIBLE);
				circleImage.setVisibility(View.GONE);
			} else {
				songImage.setVisibility(View.GONE);
				circleImage.setVisibility(View.VISIBLE);
				circleImage.setImageBitmap(bitmaps.get(position).get());
			}
		}
		return v;
	}

	static class ViewHolder {
		private CircleImageView circleAlbum;
		private TextView singerName;
		private TextView musicCount;
		private TextView letter;
		private ImageView songImage;
	}

	/**
	 * Returns -1 for a section index outside mPositions.
	 */
	public int getPositionForSection(int sectionIndex) {
		return sectionIndex >= 0 && sectionIndex < mPositions.size() ? mPositions.get(sectionIndex) : -1;
	}

	public int getSectionForPosition(int position) {
		if ((position < 0) || (position >= getCount())) {
			return -1;
		}
		// The section that holds the row. For mPositions [0, 3, 7], positions 3 and 4 give 1.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		// A miss returns -(insertion point) - 1, so -index - 2 is the insertion point minus one.
		// For row 4 in [0, 3, 7], the insertion point is 2, the search returns -3, and 3 - 2 = 1.
		return index >= 0 ? index : -index - 2;
	}
	
	/**
	 * Compares each label, upper-cased in the US locale, to letter exactly as given, so letter
	 * must already be upper case. Returns the first row of the first matching section, or -1 if
	 * none matches.
	 */
	public int getSectionForLetter(String letter) {
		int length = sections.size();
		int index = -1;
		for(int i = 0; i < length; i++){
			if(sections.get(i).toUpperCase(Locale.US).equals(letter)){
				index = i;
				break;
			}
		}
		if (index >= 0) {
			index = getPositionForSection(index);
		}
		return index; 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Passes the first visible row on so the pinned header can update its label and position.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof HeadListView) {
			((HeadListView) view).configureHeaderView(firstVisibleItem);
        }
	}
	
	@Override
	public int getHeaderState(int position) {
        // Positions outside the list show no header.
        if(position < 0 || position >= getCount()) return HEADER_GONE; 
        // Pushed up when the next row starts a section.
        int section = getSectionForPosition(position + 1);
		// With mPositions [0, 3, 7], row 2 is pushed up because row 3 starts section 1. On the
		// last row, position + 1 is out of range, section is -1, and so is nextSectionPos, giving
		// HEADER_VISIBLE.
		int nextSectionPos = getPositionForSection(section);
        if (nextSectionPos != -1
                && position == nextSectionPos - 1) {
            return HEADER_PUSHED_UP;
        }
		return HEADER_VISIBLE;
	}
	
	/**
	 * The header shows the sort letter of the given row; alpha is not used.
	 */
	@Override
	public void configureHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.letter)).setText(albums.get(position).getSortLetters());
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}
}
