/*
 * Shows a list of music folders, each row with a shared tinted folder icon, the folder name, a
 * line with song count and path, and an operate button. Rows read straight from the musicFolders
 * list by position, and inflated rows are reused through a ViewHolder stored in the view's tag.
 * Clicking a row's operate button passes the button view and row position to the registered
 * OnOperateClickListener.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.MusicFolder;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

import java.util.List;

/**
 * 主界面文件夹列表adapter
 */
public class ListFolderAdapter extends BaseAdapter {

	private List<MusicFolder> musicFolders;
	private Context context;
	private Drawable mDrawable;

	public ListFolderAdapter(Context context, List<MusicFolder> musicFolders) {
		this.musicFolders = musicFolders;
		this.context = context;
		// The icon is loaded and tinted once here, and the resulting drawable is given to every
		// row, so all rows show the same tinted instance.
		mDrawable = context.getResources().getDrawable(R.drawable.list_folders_icon);
		mDrawable = SystemUtil.tintDrawable(mDrawable, ColorStateList.valueOf(MainActivity.selectColor));
	}

	@Override
	public Object getItem(int position) {
		// Callers cannot look up rows through getItem; rows are built only from musicFolders by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnOperateListener(OnOperateClickListener onOperateListener) {
		this.onOperateListener = onOperateListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are built.
		return musicFolders == null ? 0 : musicFolders.size();
	}

	private OnOperateClickListener onOperateListener;

	public interface OnOperateClickListener {
		public void showOperate(View view, int position);
	}

	class ViewHolder {
		ImageView folderIcon;
		TextView folderName;
		TextView folderInfo;
		ImageView folderOperateBtn;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row keeps its ViewHolder in the tag, so the child views are looked up only
		// when a row is first inflated.
		if(view == null){
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicfolders_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.folderIcon = (ImageView) view.findViewById(R.id.folderIcon);
			viewHolder.folderName = (TextView) view.findViewById(R.id.folderName);
			viewHolder.folderInfo = (TextView) view.findViewById(R.id.folderInfo);
			viewHolder.folderOperateBtn = (ImageView) view.findViewById(R.id.folderOperateBtn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Concatenating with "" means a null name shows as the text "null" instead of throwing.
		viewHolder.folderName.setText(musicFolders.get(position).getName() + "");// 获得文件夹名
		viewHolder.folderIcon.setImageDrawable(mDrawable);
		// Count, resource text and path are joined with no separator added here, so a count of 12
		// shows as "12", then the resource text, then the path.
		viewHolder.folderInfo.setText(musicFolders.get(position).getNum() + context.getResources().getString(R.string.music)
				+ musicFolders.get(position).getPath());
		// The listener is not null-checked, so setOnOperateListener must be called before any
		// button is clicked.
		viewHolder.folderOperateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOperateListener.showOperate(v,position);
			}
		});
		return view;
	}

}
