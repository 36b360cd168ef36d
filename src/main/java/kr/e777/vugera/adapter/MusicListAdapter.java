/*
 * Fills a list of music folder and file rows. Folder rows show a folder icon and the title only.
 * File rows also show artist and time, and the item's own bitmap when it has one, drawn over a
 * default icon. The file row whose title equals the name given to setChoise is drawn in orange.
 * Views are reused through a holder in the tag, so each branch resets the bitmap, visibility and
 * colors a recycled row may carry.
 */
package kr.e777.vugera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.e777.vugera.R;
import kr.e777.vugera.vo.MusicListVO;

public class MusicListAdapter extends BaseListAdapter<MusicListVO> {
	private Context mCtx;

	private LayoutInflater mInflater;
	/**
	 * Title of the highlighted file row; null highlights none, and only setChoise changes it.
	 */
	private String ChoiseName;

	public MusicListAdapter(Context ctx, ArrayList<MusicListVO> mData) {
		super(mData);
		mCtx = ctx;
		mInflater = LayoutInflater.from(mCtx);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicListVO mData = getItem(position);

		ViewHolder holder = null;
		View view = null;

		// The four child views are inflated and cached only when there is no row to reuse.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.vugera_item_music_list, parent, false);
			holder = new ViewHolder();
			holder.music_icon = (ImageView) view.findViewById(R.id.music_icon);
			holder.music_title = (TextView) view.findViewById(R.id.music_title);
			holder.music_artist = (TextView) view.findViewById(R.id.music_artist);
			holder.music_time = (TextView) view.findViewById(R.id.music_time);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		if (mData != null) {
			// types 1 and 2 are folder entries, 3 is a file entry
			if (mData.getType() == 1) {
				// Clearing the bitmap first stops a recycled file row's picture from covering the
				// folder icon set as background.
				holder.music_icon.setImageBitmap(null);
				holder.music_icon.setBackgroundResource(R.drawable.movie_thumbnail_list_folder2_nor);
				holder.music_title.setTextColor(Color.parseColor("#D2D2D2"));
				// Artist and time are set to GONE, not just hidden, so they take no room in a
				// folder row.
				holder.music_artist.setVisibility(View.GONE);
				holder.music_time.setVisibility(View.GONE);
			} else if (mData.getType() == 2) {
				holder.music_icon.setImageBitmap(null);
				holder.music_icon.setBackgroundResource(R.drawable.movie_thumbnail_list_folder_nor);
				holder.music_title.setTextColor(Color.parseColor("#D2D2D2"));
				holder.music_artist.setVisibility(View.GONE);
				holder.music_time.setVisibility(View.GONE);
			} else if (mData.getType() == 3) {
				holder.music_icon.setImageBitmap(null);
				holder.music_icon.setBackgroundResource(R.drawable.music_list_icon_nor);
				holder.music_artist.setVisibility(View.VISIBLE);
				holder.music_time.setVisibility(View.VISIBLE);
				holder.music_artist.setText(mData.getArtist());
				holder.music_time.setText(mData.getTime());
				// Without a bitmap the row shows only the background icon, because the earlier
				// bitmap was cleared above.
				if (mData.getImg() != null)
					holder.music_icon.setImageBitmap(mData.getImg());
				// All three texts take the highlight color. The else branch puts each of them back
				// to grey for rows reused from a highlighted one.
				if (ChoiseName != null && ChoiseName.equals(mData.getTitle())) {
					holder.music_title.setTextColor(Color.parseColor("#ff9000"));
					holder.music_artist.setTextColor(Color.parseColor("#ff9000"));
					holder.music_time.setTextColor(Color.parseColor("#ff9000"));
				} else {
					holder.music_title.setTextColor(Color.parseColor("#D2D2D2"));
					holder.music_artist.setTextColor(Color.parseColor("#D2D2D2"));
					holder.music_time.setTextColor(Color.parseColor("#D2D2D2"));
				}
			}
			// The title is set for every type. Folder rows take the plain color, since a recycled
			// row may have been a highlighted file row.
			holder.music_title.setText(mData.getTitle());
		}

		return view;
	}

	private class ViewHolder {
		public ImageView music_icon;
		public TextView music_title;
		public TextView music_artist;
		public TextView music_time;
	}

	/**
	 * Only stores the name; rows on screen change when the list next draws them.
	 */
	public void setChoise(String name) {
		ChoiseName = name;
	}
}
