/*
 * Brings the navigation app forward, first starting PipMovieService unless the static flag shows
 * it already ran; with no launch intent it only shows a toast. Either path ends in finish(), so
 * the activity never stays on screen.
 */
package kr.e777.vugera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import kr.e777.vugera.PipMovieService;

public class PipMovieTestActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance in the process and outlives each finish().
	 */
	public static boolean _blnActivatedViaStartup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// MovieActivity 의 PIP 버튼과 같이: 내비게이션(T MAP)을 앞으로 띄우고 PIP 동영상 서비스는 한 번만 시작
		Intent tmapintent = mCtx.getPackageManager().getLaunchIntentForPackage("com.skt.tmap.ku");
		if ( tmapintent == null) {
			Toast.makeText(mCtx, "T MAP이 설치되어있지 않습니다.", Toast.LENGTH_LONG).show();
		} else {
			if (! _blnActivatedViaStartup)
			{
				mCtx.startService(new Intent(mCtx, PipMovieService.class));
				_blnActivatedViaStartup = true;
			}
			startActivity(tmapintent);
		}
		finish();
	}
}
