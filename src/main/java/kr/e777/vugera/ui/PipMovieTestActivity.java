package kr.e777.vugera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import kr.e777.vugera.PipMovieService;

/**
 * Opened by MovieActivity's close button in zoom mode: starts the floating movie player over the
 * navigation app and closes itself.
 */
public class PipMovieTestActivity extends BaseActivity {
	public static boolean _blnActivatedViaStartup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same launch as MovieActivity's pip button: the service starts only when the
		// navigation app can be brought forward.
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.skt.tmap.ku");
		if (intent != null) {
			StartService();
			startActivity(intent);
		} else {
			Toast.makeText(mCtx, "T MAP이 설치되어있지 않습니다.", Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * The static flag keeps the service from being started twice; PipMovieService.onDestroy
	 * clears it.
	 */
	private void StartService() {
		if (_blnActivatedViaStartup == false) {
			startService(new Intent(mCtx, PipMovieService.class));
			_blnActivatedViaStartup = true;
		}
	}
}
