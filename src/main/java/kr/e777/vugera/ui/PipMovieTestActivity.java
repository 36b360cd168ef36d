package kr.e777.vugera.ui;

public class PipMovieTestActivity extends BaseActivity {
	public static boolean _blnActivatedViaStartup = false;
}
