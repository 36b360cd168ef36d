package kr.e777.vugera.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.e777.vugera.R;
import kr.e777.vugera.adapter.TripListAdapter;
import kr.e777.vugera.vo.TripListVO;

/**
 * Trip screen: lists the car names of the setup file's "car" lines; the name tapped in the list
 * (the adapter writes it into trip_text) is stored and shown again next time.
 */
public class TripActivity extends BaseActivity {

	private TextView trip_text;
	private ListView tripList;
	private ArrayList<TripListVO> itemtripList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_trip);

		// 선택된 차량
		trip_text = (TextView) findViewById(R.id.trip_text);
		trip_text.setText(pref.getTripCarName());
		// Every change is saved, including the name the adapter writes after a tap.
		trip_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				pref.setTripCarName(s.toString());
			}
		});

		// 설정 파일의 "car" 줄마다 한 행: 첫 ':' 뒤의 쉼표로 나뉜 차량 이름
		itemtripList = new ArrayList<TripListVO>();
		for (int i = 0; i < vugeraTxt.size(); i++) {
			// Matches "car" anywhere in the line, in any case. "Car:A,B" gives "A,B"; a line with
			// no colon is kept whole, as indexOf returns -1.
			if (vugeraTxt.get(i).toLowerCase().contains("car")) {
				TripListVO vo = new TripListVO();
				vo.setCarName(vugeraTxt.get(i).substring(vugeraTxt.get(i).indexOf(':') + 1));
				itemtripList.add(vo);
			}
		}

		tripList = (ListView) findViewById(R.id.tripList);
		// The adapter gets trip_text to write the chosen name into.
		tripList.setAdapter(new TripListAdapter(this, itemtripList, trip_text));
	}
}
