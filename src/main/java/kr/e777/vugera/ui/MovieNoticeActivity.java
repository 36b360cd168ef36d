/*
 * Shows a notice whose confirm button opens MovieActivity with no file path extra and whose cancel
 * button just closes it; this screen finishes either way.
 */
package kr.e777.vugera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.e777.vugera.R;

public class MovieNoticeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so the home button elsewhere can finish it with the
		// others.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_movie_notice);
		
		findViewById(R.id.notice_confirm).setOnClickListener(this);
		findViewById(R.id.notice_cancel).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.notice_confirm:
			startActivity(new Intent(mCtx, MovieActivity.class));
			finish();
			break;
		case R.id.notice_cancel:
			finish();
			break;
		}
	}
}
