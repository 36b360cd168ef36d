/*
 * Fills a list of movie folder and file rows, choosing each row's icon from the item's type and
 * highlighting the file row whose title equals the name passed to setChoise. Rows are inflated
 * once and reused through a holder kept in the view's tag, so getView sets the colors and icons
 * again on every call instead of relying on what a recycled row shows.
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
import kr.e777.vugera.vo.MovieListVO;

public class MovieListAdapter extends BaseListAdapter<MovieListVO> {
	private Context mCtx;

	private LayoutInflater mInflater;
	/**
	 * Title of the highlighted file row; null, its starting value, highlights none.
	 */
	private String ChoiseName;

	public MovieListAdapter(Context ctx, ArrayList<MovieListVO> mData) {
		super(mData);
		mCtx = ctx;
		mInflater = LayoutInflater.from(mCtx);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieListVO mData = getItem(position);

		ViewHolder holder = null;
		View view = null;

		// A null convertView means there is no row to reuse, so one is inflated and its two child
		// views are cached in a holder stored as the tag, which the else branch reads back.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.vugera_item_movie_list, parent, false);
			holder = new ViewHolder();
			holder.movie_icon = (ImageView) view.findViewById(R.id.movie_icon);
			holder.movie_title = (TextView) view.findViewById(R.id.movie_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Every row starts from the grey title, so a recycled folder row never keeps the blue of a
		// highlighted file.
		if (mData != null) {
			holder.movie_title.setTextColor(Color.parseColor("#D2D2D2"));
			// types 1 and 2 are folder entries, 3 is a file entry
			if (mData.getType() == 1) {
				// A type other than 1, 2 or 3 sets no background, so the row keeps whatever icon
				// the reused view had.
				holder.movie_icon.setBackgroundResource(R.drawable.movie_thumbnail_list_folder2_nor);
			} else if (mData.getType() == 2) {
				holder.movie_icon.setBackgroundResource(R.drawable.movie_thumbnail_list_folder_nor);
			}else if(mData.getType() == 3){
				holder.movie_icon.setBackgroundResource(R.drawable.movie_list_icon_nor);
				
				if(ChoiseName != null && ChoiseName.equals(mData.getTitle())){
					holder.movie_icon.setBackgroundResource(R.drawable.movie_list_icon_push);
					holder.movie_title.setTextColor(Color.parseColor("#0043ff"));
				}else{
					holder.movie_icon.setBackgroundResource(R.drawable.movie_list_icon_nor);
					holder.movie_title.setTextColor(Color.parseColor("#D2D2D2"));
				}
			}
			holder.movie_title.setText(mData.getTitle());
		}

		return view;
	}

	private class ViewHolder {
		public ImageView movie_icon;
		public TextView movie_title;
	}

	/**
	 * Only stores the name; rows already on screen keep their look until the list draws them
	 * again.
	 */
	public void setChoise(String name) {
		ChoiseName = name;
	}
}
