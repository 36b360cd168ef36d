/*
 * Serves as the shared base for the app's screens: a top status bar, a volume bar and a stub into
 * which each subclass inflates its own layout through setContent. On create it reads an hour range
 * from a setup text file on external storage to choose day or night brightness, and a minute tick
 * re-checks it. It also applies stored sound settings to the music and system streams. Time,
 * storage and USB receivers are built once in onCreate, registered in onResume and unregistered in
 * onPause, so those calls must stay paired.
 */
package kr.e777.vugera.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.e777.vugera.R;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by every subclass across the process; screens add themselves so a home action can
	 * finish them all at once.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	protected Context mCtx;
	protected VUGERASharedPrefHelper pref;
	private IntentFilter timeFilter;
	protected BroadcastReceiver timeReceiver;
	protected WindowManager.LayoutParams params;
	protected boolean musicCheck; // 뮤직 상태 확인!

	// sdcard 연결 끊겼을 때 감지하기 위한 변수
	private IntentFilter sdcardFilter;
	protected BroadcastReceiver sdcardReceiver;
	/**
	 * Holds the app directories from getExternalFilesDirs; a non-null entry 1 is a second storage
	 * volume and turns the SD card icon on.
	 */
	protected File[] StorageList;
	protected boolean sdcardCheck = false;

	// USB 연결
	private IntentFilter usbFilter;
	protected BroadcastReceiver usbReceiver;
	protected boolean usbCheck = false;

	private SeekBar setup_seekbar;

	private Button main_sound;

	/**
	 * Filled by timeSet with the current hour as text in element 0.
	 */
	protected String[] brightNightTime = { null, null };

	protected int brightNightTime1 = 0; // 시작시간
	protected int brightNightTime2 = 0; // 종료시간+12

	protected View topView;

	// 사운드
	protected AudioManager am;
	private SettingsContentObserver mSettingsContentObserver;

	// 설정
	protected ArrayList<String> vugeraTxt;
	/**
	 * Set by getTitleList to the external storage root, or to the text unmounted, and then used by
	 * brightFunction to open the setup file.
	 */
	private String filePath;

	// 설정 SeekBar
	SeekBar.OnSeekBarChangeListener setupSeekbar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only a change the user makes turns sound mode on and saves the new size; the code's
			// own setProgress calls leave the stored mode and size alone.
			if (!fromUser) return;
			pref.setSetupSoundMode(0);
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			// speakerFunction reads the bar's new level, so the stream follows the drag as it
			// moves.
			speakerFunction();
			pref.setSetupSoundSize(setup_seekbar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 잠금 화면 위에 표시하고 화면을 켜둡니다
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The base layout must be set before any findViewById below, and subclasses inflate their
		// content into its stub afterward.
		setContentView(R.layout.vugera_base);

		// Button init
		findViewById(R.id.main_close).setOnClickListener(this);

		// 소리 설정
		findViewById(R.id.setup_minus).setOnClickListener(this);
		findViewById(R.id.setup_plus).setOnClickListener(this);
		findViewById(R.id.setup_vol_on).setOnClickListener(this);
		findViewById(R.id.setup_vol_off).setOnClickListener(this);
		main_sound = (Button) findViewById(R.id.main_sound);

		topView = findViewById(R.id.top);
		// Context, preferences and audio manager must be ready before init, which reads all three.
		mCtx = this;
		pref = VUGERASharedPrefHelper.getInstance(mCtx);
		am = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);

		init();

	}

	private void init() {
		brightFunction();
		sdcardCheckFunction(); // sdcard 연결되었을때
		usbCheckFunction(); // usb 연결되었을때
		soundCheckFunction(); // 사운드 부분

		// Watches every Settings.System entry and its descendants; the observer is removed again
		// in onDestroy.
		mSettingsContentObserver = new SettingsContentObserver(new Handler());
		getApplicationContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				mSettingsContentObserver);

	}

	// 밝기 설정
	private void brightFunction() {
		String[] txtTemp = null;
		String brightNightTemp = null;

		// getTitleList also sets filePath, which the file read below depends on.
		txtTemp = getTitleList();
		for (int i = 0; txtTemp != null && i < txtTemp.length; i++) { // 순서 인덱스가 정해져있지 않음.
			if (txtTemp[i].toLowerCase().contains("vugerasetup")) {
				// Keeps the last matching name, so when there are several setup files the one
				// listed last wins.
				brightNightTemp = txtTemp[i];
			}
		}

		// A fresh list on each call; it stays empty when no setup file matched or the file
		// couldn't be opened.
		vugeraTxt = new ArrayList<String>();
		if (!TextUtils.isEmpty(brightNightTemp)) {
			String fileStr = "";
			File path = new File(filePath + "/" + brightNightTemp);
			FileInputStream fis;
			try {
				fis = new FileInputStream(path);
				if (fis != null) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(fis));
					while ((fileStr = bufferedReader.readLine()) != null) {
						vugeraTxt.add(fileStr);

					}

					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String tempArr = null;
		for (int i = 0; i < vugeraTxt.size(); i++) {
			if (vugeraTxt.get(i).toLowerCase().contains("bright")) {
				// The last line containing bright, in any letter case, is the one parsed.
				tempArr = vugeraTxt.get(i);
			}
		}

		// Defaults of 8 and 19 apply when no setup file or no bright line is found, or when the
		// bright line can't be read.
		if (TextUtils.isEmpty(tempArr)) {
			brightNightTime1 = 8;
			brightNightTime2 = 19;
		} else {
			try {
				String ss1 = tempArr.trim();
				String[] trackingTxt = ss1.split(":");
				// Only the text after the first colon is used; the line must look like "bright:
				// start,end". A line with no colon, no comma or non-numeric hours throws here and
				// gets the defaults.
				if (!TextUtils.isEmpty(trackingTxt[1])) {
					String trackingTxt2 = trackingTxt[1].trim();
					String[] trackingTxt3 = trackingTxt2.split(",");

					brightNightTime1 = Integer.parseInt(trackingTxt3[0]);
					brightNightTime2 = Integer.parseInt(trackingTxt3[1]);
				}
			} catch (Exception e) {
				brightNightTime1 = 8;
				brightNightTime2 = 19;
			}
		}

		// When the end hour isn't after the start, 12 is added: a line bright:8,7 gives the range
		// 8 to 19, while 8,19 stays as it is.
		brightNightTime2 = brightNightTime1 < brightNightTime2 ? brightNightTime2 : brightNightTime2+12;

		timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		// Created here but registered in onResume; ACTION_TIME_TICK arrives once a minute, so
		// brightness follows the clock while the screen is shown.
		timeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					timeSet();
				}
			}
		};
		// Applies brightness right away instead of waiting for the first tick.
		timeSet();
	}

	protected void timeSet() {
		// "H" gives the hour of the day, 0 to 23, in any locale.
		SimpleDateFormat sf = new SimpleDateFormat("H");
		Date tmpTime = new Date();
		// The pattern has no space, so the split yields one element, for example "14" at 2 pm.
		brightNightTime = sf.format(tmpTime).split(" ");
		params = getWindow().getAttributes();
		// 설정 값에 따른 조건이 달라진다.
		if(pref.getSetupBrightNight()==0){
			// Stored values are percentages; a stored 50 becomes a screenBrightness of 0.5.
			params.screenBrightness = Float.valueOf(pref.getSetupBrightSet()) / 100;
		} else if (pref.getSetupBrightNight()==1){
			if(!TextUtils.isEmpty(brightNightTime[0])){
				// Both bounds are inclusive: with 8 and 19, 19:59 still uses day brightness and
				// 20:00 switches to the night value.
				if (Integer.parseInt(brightNightTime[0])>=brightNightTime1 && Integer.parseInt(brightNightTime[0]) <= brightNightTime2) {
					params.screenBrightness = Float.valueOf(pref.getSetupBrightSet()) / 100;
				} else {
					params.screenBrightness = Float.valueOf(pref.getSetupBrightNightSet()) / 100;
				}
			} else {
				params.screenBrightness = Float.valueOf(pref.getSetupBrightNightSet()) / 100;
			}
		}else if (pref.getSetupBrightNight()==2){
			params.screenBrightness = Float.valueOf(pref.getSetupBrightSet()) / 100;
		}
		// Any other mode leaves params as they were and just applies them again.
		getWindow().setAttributes(params);
	}

	// 외부 저장소 최상위 폴더의 txt 파일 이름 목록을 읽어옵니다.
	private String[] getTitleList() {
		// When storage isn't mounted, filePath becomes unmounted; listing that path fails and the
		// method returns null.
		String ext = Environment.getExternalStorageState();
		filePath = null;

		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			filePath = "unmounted";
		}

		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Matches any name ending in txt, with or without a dot before it.
				if (filename.endsWith("txt")) {
					return true;
				} else {
					return false;
				}
			}
		};

		File file = new File(filePath);
		String[] temp = null;
		try {
			// listFiles returns null when the path can't be listed, so the length access throws
			// and the catch returns null.
			File[] files = file.listFiles(filter);
			temp = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				temp[i] = files[i].getName();
			}
		} catch (Exception e) {
			temp = null;
		}
		return temp;
	}

	// SDCard 연결
	private void sdcardCheckFunction() {

		StorageList = mCtx.getExternalFilesDirs("mounted");

		// With one entry or fewer, the icon keeps the state setContent gave it and sdcardCheck
		// stays false.
		if (StorageList.length > 1) {
			if (StorageList[1] != null) {
				findViewById(R.id.main_sdcard).setVisibility(View.VISIBLE);
				sdcardCheck = true;
			} else {
				findViewById(R.id.main_sdcard).setVisibility(View.GONE);
				sdcardCheck = false;
			}
		}
		sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		sdcardFilter.addAction(Intent.ACTION_UMS_CONNECTED);
		sdcardFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
		// Media broadcasts carry a file: URI, so the media actions need this scheme for the filter
		// to match them.
		sdcardFilter.addDataScheme("file");

		sdcardReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only mounted, scan-file and unmounted change the icon; any other action that
				// arrives just triggers a redraw.
				if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
						|| intent.getAction().equals(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
					findViewById(R.id.main_sdcard).setVisibility(View.VISIBLE);
					sdcardCheck = true;
				} else if (intent.getAction().equals(
						Intent.ACTION_MEDIA_UNMOUNTED)) { // sdcard 연결 해제 한
															// 경우
					findViewById(R.id.main_sdcard).setVisibility(View.GONE);
					sdcardCheck = false;
				}
				topView.invalidate();
			}
		};
	}

	// USB 연결
	private void usbCheckFunction() {
		usbFilter = new IntentFilter();
		usbFilter.addAction(Intent.ACTION_UMS_CONNECTED);
		usbFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
		// Only shows a toast and prints a log line; no fields change.
		usbReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_UMS_CONNECTED)) {
					Toast toast = Toast.makeText(mCtx, "USB Connect",
							Toast.LENGTH_SHORT);
					toast.show();
					System.out.println("dev  USB Connect");
				} else if (action.equals(Intent.ACTION_UMS_DISCONNECTED)) {
					Toast toast = Toast.makeText(mCtx, "USB Disconnect",
							Toast.LENGTH_SHORT);
					toast.show();
					System.out.println("dev  USB DisConnect");
				}
			}
		};
	}

	// 음향설정
	private void soundCheckFunction() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setup_seekbar = (SeekBar) findViewById(R.id.setup_seekbar);
		setup_seekbar.setOnSeekBarChangeListener(setupSeekbar);
		// Removing the thumb leaves a plain level bar.
		setup_seekbar.setThumb(null);

		// -1 means no size has been saved yet, so the current music volume seeds the bar and is saved.
		if (pref.getSetupSoundSize() == -1) {
			setup_seekbar.setProgress(am
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			pref.setSetupSoundSize(setup_seekbar.getProgress());
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			// Both streams start at the bar's level.
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
			am.setStreamVolume(AudioManager.STREAM_SYSTEM,
					setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
		} else {
			setup_seekbar.setProgress(pref.getSetupSoundSize());
			// Mode 0 means sound on and mode 1 means muted, as the icon set for each shows.
			if (pref.getSetupSoundMode() == 0) {
				main_sound.setBackgroundResource(R.drawable.icon_sound_on);
				speakerFunction();
			} else if (pref.getSetupSoundMode() == 1) {
				main_sound.setBackgroundResource(R.drawable.icon_sound_off);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
				am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
			}
		}
		// Runs last so the touch setting decides the final system stream level.
		touchFunction();
	}

	// 터치 소리 설정
	protected void touchFunction() {
		// Touch setting 0 ties the system stream to the bar and 1 mutes it; other values change
		// nothing.
		if (pref.getSetupFunctionTouch() == 0) {
			am.setStreamVolume(AudioManager.STREAM_SYSTEM,
					setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
		} else if (pref.getSetupFunctionTouch() == 1) {
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	// 내부 스피커 소리 설정
	protected void speakerFunction() {
		// Speaker setting 0 sets music to the bar and the system stream by the touch setting;
		// setting 1 mutes both whatever the bar shows.
		if (pref.getSetupFunctionSpeaker() == 0) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
			if (pref.getSetupFunctionTouch() == 1) {
				am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
			} else {
				am.setStreamVolume(AudioManager.STREAM_SYSTEM,
						setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
			}
		} else if (pref.getSetupFunctionSpeaker() == 1) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	// 사운드 모드에 따른 소리 설정
	protected void volFunction() {
		// The same stream handling as speakerFunction, but chosen by the sound mode.
		if (pref.getSetupSoundMode() == 0) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
			if (pref.getSetupFunctionTouch() == 1) { // 터치소리 off
				am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
			} else {
				am.setStreamVolume(AudioManager.STREAM_SYSTEM,
						setup_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
			}
		} else if (pref.getSetupSoundMode() == 1) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setup_vol_on:
			// The mode is stored first because volFunction reads it; speakerFunction then runs, so
			// a muted speaker setting still wins over the on mode.
			pref.setSetupSoundMode(0);
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			volFunction(); // 뮤직 소리
			speakerFunction(); // 내부 스피커
			break;
		case R.id.setup_vol_off:
			main_sound.setBackgroundResource(R.drawable.icon_sound_off);
			// Stored before volFunction, which then mutes both streams.
			pref.setSetupSoundMode(1);
			volFunction();
			break;
		case R.id.setup_minus:
			// This setProgress doesn't come from the user, so the listener won't save anything;
			// this case stores the mode and size itself.
			if (setup_seekbar.getProgress() > 0) {
				setup_seekbar.setProgress(setup_seekbar.getProgress() - 1);
			}
			pref.setSetupSoundMode(0);
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			speakerFunction(); // 내부 스피커
			pref.setSetupSoundSize(setup_seekbar.getProgress());
			break;
		case R.id.setup_plus:
			// 15 is the highest step the plus button allows; at either end the size is saved
			// unchanged.
			if (setup_seekbar.getProgress() < 15) {
				setup_seekbar.setProgress(setup_seekbar.getProgress() + 1);
			}
			pref.setSetupSoundMode(0);
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			speakerFunction(); // 내부 스피커
			pref.setSetupSoundSize(setup_seekbar.getProgress());
			break;
		case R.id.main_close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Registered in init; onChange only passes on to the base, so a settings change starts nothing
	 * more here.
	 */
	public class SettingsContentObserver extends ContentObserver {

		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
		}

	}

	// 다른 액티비티에서 셋컨텐츠되는 부분 - 부가기능, sdcard 확인을 위해
	public void setContent(int layout) {
		// All status icons start hidden, and each type of screen then turns on what it needs.
		findViewById(R.id.main_usb).setVisibility(View.GONE);
		findViewById(R.id.main_sdcard).setVisibility(View.GONE);
		findViewById(R.id.main_speaker).setVisibility(View.GONE);
		findViewById(R.id.main_sound).setVisibility(View.GONE);
		findViewById(R.id.main_lcd_off).setVisibility(View.GONE);
		// MainActivity shows the screen-off button instead of close; intro, notice and trip
		// screens hide the whole top bar.
		if (this instanceof MainActivity) {
			findViewById(R.id.main_lcd_off).setVisibility(View.VISIBLE);
			findViewById(R.id.main_close).setVisibility(View.GONE);
		} else if (this instanceof IntroActivity || this instanceof MovieNoticeActivity || this instanceof TripActivity) {
			findViewById(R.id.top).setVisibility(View.GONE);
		} else {
			findViewById(R.id.main_lcd_off).setVisibility(View.GONE);
			findViewById(R.id.main_close).setVisibility(View.VISIBLE);
		}

		ViewStub mainLayout = (ViewStub) findViewById(R.id.mainLayout);
		mainLayout.setLayoutResource(layout);
		// A ViewStub inflates once and then leaves the layout, so setContent can run only once per
		// activity and must follow super.onCreate.
		mainLayout.inflate();
	}

	// ----------------------------------------------------------------------------//
	// 볼륨 버튼
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for back and volume keys so they are consumed here; other keys return false.
		boolean check = false;
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int music = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (this instanceof MusicActivity) {
				Intent intent = new Intent("kr.e777.vugera.MusicService");
				// Setting the package keeps the action intent resolving only to this app's
				// service.
				intent.setPackage(getPackageName());
				stopService(intent);
				Log.i("service", "stopService");
				finish();
			} else if (this instanceof MovieActivity) {
				musicCheck = true;
				Intent intent = new Intent("kr.e777.vugera.MusicService");
				intent.setPackage(getPackageName());
				stopService(intent);
				Log.i("service", "stopService");
				finish();
			} else {
				// Start menu settings 2 and 3 return to MainActivity before closing; other
				// settings just close.
				if(pref.getSetupFunctionStartMenu()==2||pref.getSetupFunctionStartMenu()==3){
					Intent intent = new Intent(mCtx, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
			check = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The music stream moves one step with the system volume UI shown, then
			// speakerFunction sets it again from the bar's new level.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			// Steps from the bar's level; setProgress clamps the result to the bar's range.
			music = setup_seekbar.getProgress() + 1;
			setup_seekbar.setProgress(music); // 플러스 연결
			pref.setSetupSoundMode(0);
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			speakerFunction(); // 내부
			pref.setSetupSoundSize(setup_seekbar.getProgress());
			check = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			music = setup_seekbar.getProgress() - 1;
			setup_seekbar.setProgress(music);
			pref.setSetupSoundMode(0);
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			speakerFunction();
			pref.setSetupSoundSize(setup_seekbar.getProgress());
			check = true;
			break;
		}

		return check;
	};

	// ----------------------------------------------------------------------------//

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause; unregistering a receiver that isn't registered
		// throws, so the two must stay in step.
		registerReceiver(sdcardReceiver, sdcardFilter);
		registerReceiver(usbReceiver, usbFilter);
		registerReceiver(timeReceiver, timeFilter);
		
		// Applies the stored size and mode again, since another screen may have changed them while
		// this one was paused.
		setup_seekbar.setProgress(pref.getSetupSoundSize());
		if (pref.getSetupSoundMode() == 0) {
			main_sound.setBackgroundResource(R.drawable.icon_sound_on);
			speakerFunction();
		} else if (pref.getSetupSoundMode() == 1) {
			main_sound.setBackgroundResource(R.drawable.icon_sound_off);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(sdcardReceiver);
		unregisterReceiver(usbReceiver);
		unregisterReceiver(timeReceiver);
		// The same restore on the way out, so the next screen starts from the stored levels.
		setup_seekbar.setProgress(pref.getSetupSoundSize());
		if (pref.getSetupSoundMode() == 0) {
			speakerFunction();
		} else if (pref.getSetupSoundMode() == 1) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * Lets subclasses receive raw touches on the base layout's mainhidden view.
	 */
	protected void MainHiddenTouchListener(View.OnTouchListener event) {
		findViewById(R.id.mainhidden).setOnTouchListener(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		getApplicationContext().getContentResolver().unregisterContentObserver(
				mSettingsContentObserver);
	}

	/**
	 * Scans running services for the music service's class name and returns true on the first
	 * match.
	 */
	public boolean isServiceRunningCheck() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("kr.e777.vugera.MusicService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
