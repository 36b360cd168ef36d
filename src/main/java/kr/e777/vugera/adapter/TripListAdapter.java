/*
 * Shows each trip item as a row of up to three car-name buttons, taken from the item's
 * comma-separated car name string. A single selected name is kept in a TextView shared with the
 * caller. A button gets the btn_reg_y background when its text equals that TextView's text, and
 * btn_reg_g otherwise. Clicking a button writes its name into the TextView, recolors its own row
 * at once, and calls notifyDataSetChanged so the other rows are drawn again against the new
 * selection.
 */
package kr.e777.vugera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.e777.vugera.R;
import kr.e777.vugera.vo.TripListVO;

public class TripListAdapter extends BaseListAdapter<TripListVO> {
	private Context mCtx;
	private LayoutInflater mInflater;
	/**
	 * Shared selection. Its text is the current car name and is what every button is compared
	 * against, and the click listeners overwrite it.
	 */
	private TextView trip_text;

	public TripListAdapter(Context ctx, ArrayList<TripListVO> mData, TextView trip_text) {
		super(mData);
		mCtx = ctx;
		this.trip_text = trip_text;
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
		TripListVO mData = getItem(position);

		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.vugera_item_trip_list, parent, false);
			holder = new ViewHolder();
			holder.trip_layout = (LinearLayout) view.findViewById(R.id.trip_layout);
			holder.trip_car_name1 = (TextView) view.findViewById(R.id.trip_car_name1);
			holder.trip_car_name2 = (TextView) view.findViewById(R.id.trip_car_name2);
			holder.trip_car_name3 = (TextView) view.findViewById(R.id.trip_car_name3);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		if (mData != null) {
			// Only the whole string is trimmed, so "A, B" gives "A" and " B", with the space kept.
			// An empty string still gives one empty name. A string made only of commas, such as
			// ",", gives no names, because split drops trailing empty strings.
			String[] carTemp = mData.getCarName().trim().split(",");
			if (carTemp.length > 0) {

				// All three slots are made visible first because a reused row may have had some of
				// them hidden. Names past the third are never shown.
				holder.trip_layout.setVisibility(View.VISIBLE);
				holder.trip_car_name1.setVisibility(View.VISIBLE);
				holder.trip_car_name2.setVisibility(View.VISIBLE);
				holder.trip_car_name3.setVisibility(View.VISIBLE);
				holder.trip_car_name1.setText(carTemp[0]);
				holder.trip_car_name1.setBackgroundResource(trip_text.getText().toString().equals(holder.trip_car_name1.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
				if (carTemp.length > 1) {
					holder.trip_car_name2.setVisibility(View.VISIBLE);
					holder.trip_car_name3.setVisibility(View.VISIBLE);
					holder.trip_car_name2.setText(carTemp[1]);
					holder.trip_car_name2.setBackgroundResource(trip_text.getText().toString().equals(holder.trip_car_name2.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					if (carTemp.length > 2) {
						holder.trip_car_name3.setVisibility(View.VISIBLE);
						holder.trip_car_name3.setText(carTemp[2]);
						holder.trip_car_name3.setBackgroundResource(trip_text.getText().toString().equals(holder.trip_car_name3.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					} else {
						// INVISIBLE rather than GONE keeps the slot's space in the row layout. The
						// hidden view keeps the text of whatever row used it before.
						holder.trip_car_name3.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.trip_car_name2.setVisibility(View.INVISIBLE);
					holder.trip_car_name3.setVisibility(View.INVISIBLE);
				}
			} else {
				// The layout is hidden here and shown again in the other branch when the row is
				// recycled.
				holder.trip_layout.setVisibility(View.GONE);
			}

			// Clears any click listener on the row layout; selection goes through the three name
			// views below.
			holder.trip_layout.setOnClickListener(null);
			// Final copy so the anonymous listeners below can reach this row's views.
			final ViewHolder holderRef = holder;
			// Listeners are replaced on every getView call, so a click reads the text the button
			// shows at that moment.
			holder.trip_car_name1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, clicking "B" in a row showing "A" and "B" sets the shared text
					// to "B". The first button then turns btn_reg_g and the second btn_reg_y.
					trip_text.setText(holderRef.trip_car_name1.getText().toString());
					holderRef.trip_car_name1.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name1.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					holderRef.trip_car_name2.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name2.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					holderRef.trip_car_name3.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name3.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					// Other rows change color only when drawn again, which this call starts. The
					// three lines above update this row without waiting for that.
					notifyDataSetChanged();
				}
			});
			holder.trip_car_name2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Works like the first button's listener, but writes the second name into the
					// shared text.
					trip_text.setText(holderRef.trip_car_name2.getText().toString());
					holderRef.trip_car_name1.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name1.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					holderRef.trip_car_name2.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name2.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					holderRef.trip_car_name3.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name3.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					notifyDataSetChanged();
				}
			});
			holder.trip_car_name3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Works like the first button's listener, but writes the third name into the
					// shared text.
					trip_text.setText(holderRef.trip_car_name3.getText().toString());
					holderRef.trip_car_name1.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name1.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					holderRef.trip_car_name2.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name2.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					holderRef.trip_car_name3.setBackgroundResource(trip_text.getText().toString().equals(holderRef.trip_car_name3.getText().toString()) ? R.drawable.btn_reg_y : R.drawable.btn_reg_g);
					notifyDataSetChanged();
				}
			});
		}

		return view;
	}

	private class ViewHolder {
		public LinearLayout trip_layout;
		public TextView trip_car_name1;
		public TextView trip_car_name2;
		public TextView trip_car_name3;
	}

}
