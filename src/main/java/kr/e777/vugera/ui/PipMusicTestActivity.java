package kr.e777.vugera.ui;

public class PipMusicTestActivity extends BaseActivity {
	public static boolean _blnActivatedViaStartup = false;
}
