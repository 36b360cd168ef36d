/*
 * Shows a six-tab settings screen and keeps every setting in the inherited pref store. onCreate
 * looks up the widgets, makes this activity the click listener for the tabs, the bottom menu and
 * the setting buttons, then init picks the starting tab from the intent and copies each stored
 * value into its widgets. The five *Save methods do the reverse, reading the widgets back into
 * pref; they run after every click, on the back key and in onPause. While the screen is resumed it
 * binds MusicService, so musicSave can also apply the chosen equalizer to the player.
 */
package kr.e777.vugera.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.e777.vugera.MusicService;
import kr.e777.vugera.R;

/**
 * Relies on inherited members it does not declare: pref, actList, params, mCtx, setContent, and
 * the helpers touchFunction, speakerFunction, volFunction and timeSet.
 */
public class SetupActivity extends BaseActivity{

	/**
	 * Compile-time switch for the bind and unbind log lines only.
	 */
	private static final boolean D = true; // 서비스 연결 로그 출력

	/**
	 * Left-hand tab labels; setTab restyles them so the selected one gets the filled purple
	 * background.
	 */
	private TextView setup_dmb;
	private TextView setup_movie;
	private TextView setup_music;
	private TextView setup_function;
	private TextView setup_bright;
	private TextView setup_envir;
	
	/**
	 * Right-hand panels, one per tab, in the same order as the labels; setTab leaves at most one
	 * visible.
	 */
	private LinearLayout setup_dmb_layout;
	private LinearLayout setup_movie_layout;
	private LinearLayout setup_music_layout;
	private LinearLayout setup_function_layout;
	private LinearLayout setup_bright_layout;
	private LinearLayout setup_envir_layout;
	
	private Button setup_scan_auto_on,setup_scan_auto_off;
	/**
	 * Set by scanAutoCheck: true after type 0, which highlights the off button, and false
	 * otherwise. dmbSave stores true as 0 and false as 1, and dmbInit passes that number straight
	 * back to scanAutoCheck, so the value round-trips unchanged.
	 */
	private boolean setup_scan_auto_check=true;
	
	private RadioButton setup_dmb_scan_one,setup_dmb_scan_three,setup_dmb_scan_five;
	private RadioButton setup_dmb_auto_size_on,setup_dmb_auto_size_off;
	private RadioButton setup_dmb_warning_on,setup_dmb_warning_off;
	
	private RadioButton setup_movie_subtitle_on,setup_movie_subtitle_off;
	private RadioButton setup_movie_subtitle_small,setup_movie_subtitle_middle,setup_movie_subtitle_big;
	private RadioButton setup_movie_warning_on,setup_movie_warning_off;
	
	private RadioButton setup_music_play_mode_all,setup_music_play_mode_only,setup_music_play_mode_random;
	/**
	 * Equalizer choices; each maps to its own numeric code shared by musicInit, musicSave and
	 * mService.setEqualizer.
	 */
	private RadioButton setup_music_eq_mode_flat,setup_music_eq_mode_classic,setup_music_eq_mode_pop,setup_music_eq_mode_rock,
						setup_music_eq_mode_jazz;
	
	private RadioButton setup_function_vol_on,setup_function_vol_off;
	private RadioButton setup_function_touch_on,setup_function_touch_off;
	private RadioButton setup_function_speaker_on,setup_function_speaker_off;
	private RadioButton setup_function_menu_main,setup_function_menu_navi,setup_function_menu_dmb,setup_function_menu_trip;
	
	/**
	 * Both bars are filled from pref in brightInit and written back in brightSave and in their
	 * listeners.
	 */
	private SeekBar setup_bright_bright_set_seekbar;
	private RadioButton setup_bright_night01,setup_bright_night02,setup_bright_night03;
	private SeekBar setup_bright_night_set_seekbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering in actList lets the setup_home branch of onClick finish this screen together
		// with the other listed activities.
		actList.add(this);		
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_setup);
		
		/** 왼쪽탭 선언 부분 **/
		setup_dmb = (TextView)findViewById(R.id.setup_dmb);
		setup_movie = (TextView)findViewById(R.id.setup_movie);
		setup_music = (TextView)findViewById(R.id.setup_music);
		setup_function = (TextView)findViewById(R.id.setup_function);
		setup_bright = (TextView)findViewById(R.id.setup_bright);
		setup_envir = (TextView)findViewById(R.id.setup_envir);
		
		/** 오른쪽탭 선언 부분 **/
		
		setup_dmb_layout = (LinearLayout)findViewById(R.id.setup_dmb_layout);
		setup_movie_layout = (LinearLayout)findViewById(R.id.setup_movie_layout);
		setup_music_layout = (LinearLayout)findViewById(R.id.setup_music_layout);
		setup_function_layout = (LinearLayout)findViewById(R.id.setup_function_layout);
		setup_bright_layout = (LinearLayout)findViewById(R.id.setup_bright_layout);
		setup_envir_layout = (LinearLayout)findViewById(R.id.setup_envir_layout);
		
		/**DMB설정탭 선언부분**/
		setup_scan_auto_on = (Button)findViewById(R.id.setup_scan_auto_on);		//자동검색 on
		setup_scan_auto_off= (Button)findViewById(R.id.setup_scan_auto_off);	//자동검색 off 버튼
		setup_dmb_scan_one = (RadioButton)findViewById(R.id.setup_dmb_scan_one);
		setup_dmb_scan_three = (RadioButton)findViewById(R.id.setup_dmb_scan_three);
		setup_dmb_scan_five = (RadioButton)findViewById(R.id.setup_dmb_scan_five);
		setup_dmb_auto_size_on = (RadioButton)findViewById(R.id.setup_dmb_auto_size_on);
		setup_dmb_auto_size_off = (RadioButton)findViewById(R.id.setup_dmb_auto_size_off);
		setup_dmb_warning_on = (RadioButton)findViewById(R.id.setup_dmb_warning_on);
		setup_dmb_warning_off = (RadioButton)findViewById(R.id.setup_dmb_warning_off);
		
		/**동영상설정탭 선언부분**/
		setup_movie_subtitle_on = (RadioButton)findViewById(R.id.setup_movie_subtitle_on);
		setup_movie_subtitle_off = (RadioButton)findViewById(R.id.setup_movie_subtitle_off);
		setup_movie_subtitle_small = (RadioButton)findViewById(R.id.setup_movie_subtitle_small);
		setup_movie_subtitle_middle = (RadioButton)findViewById(R.id.setup_movie_subtitle_middle);
		setup_movie_subtitle_big = (RadioButton)findViewById(R.id.setup_movie_subtitle_big);
		setup_movie_warning_on = (RadioButton)findViewById(R.id.setup_movie_warning_on);
		setup_movie_warning_off = (RadioButton)findViewById(R.id.setup_movie_warning_off);
		
		/**음악설정탭 선언부분**/
		setup_music_play_mode_all = (RadioButton)findViewById(R.id.setup_music_play_mode_all);
		setup_music_play_mode_only = (RadioButton)findViewById(R.id.setup_music_play_mode_only);
		setup_music_play_mode_random = (RadioButton)findViewById(R.id.setup_music_play_mode_random);
		setup_music_eq_mode_flat = (RadioButton)findViewById(R.id.setup_music_eq_mode_flat);
		setup_music_eq_mode_classic = (RadioButton)findViewById(R.id.setup_music_eq_mode_classic);
		setup_music_eq_mode_pop = (RadioButton)findViewById(R.id.setup_music_eq_mode_pop);
		setup_music_eq_mode_rock = (RadioButton)findViewById(R.id.setup_music_eq_mode_rock);
		setup_music_eq_mode_jazz = (RadioButton)findViewById(R.id.setup_music_eq_mode_jazz);
		
		/**기능설정탭 선언부분**/
		setup_function_vol_on = (RadioButton)findViewById(R.id.setup_function_vol_on);
		setup_function_vol_off = (RadioButton)findViewById(R.id.setup_function_vol_off);
		setup_function_touch_on = (RadioButton)findViewById(R.id.setup_function_touch_on);
		setup_function_touch_off = (RadioButton)findViewById(R.id.setup_function_touch_off);
		setup_function_speaker_on = (RadioButton)findViewById(R.id.setup_function_speaker_on);
		setup_function_speaker_off = (RadioButton)findViewById(R.id.setup_function_speaker_off);
		setup_function_menu_main = (RadioButton)findViewById(R.id.setup_function_menu_main);
		setup_function_menu_navi = (RadioButton)findViewById(R.id.setup_function_menu_navi);
		setup_function_menu_dmb = (RadioButton)findViewById(R.id.setup_function_menu_dmb);
		setup_function_menu_trip = (RadioButton)findViewById(R.id.setup_function_menu_trip);
		
		/**밝기조절탭 선언부분**/
		setup_bright_bright_set_seekbar = (SeekBar)findViewById(R.id.setup_bright_bright_set_seekbar);
		setup_bright_night01 = (RadioButton)findViewById(R.id.setup_bright_night01);
		setup_bright_night02 = (RadioButton)findViewById(R.id.setup_bright_night02);
		setup_bright_night03 = (RadioButton)findViewById(R.id.setup_bright_night03);
		setup_bright_night_set_seekbar = (SeekBar)findViewById(R.id.setup_bright_night_set_seekbar);
		
		/**시크바 버튼 없애기**/
		setup_bright_bright_set_seekbar.setThumb(null);
		setup_bright_night_set_seekbar.setThumb(null);
				
		/**시크바 리스너 설정**/
		setup_bright_bright_set_seekbar.setOnSeekBarChangeListener(brightSeekbar);
		setup_bright_night_set_seekbar.setOnSeekBarChangeListener(nightSeekbar);
		
		/**리스너 선언 부분**/
		
		/**왼쪽 설정탭 리스너 선언**/
		findViewById(R.id.setup_dmb).setOnClickListener(this);
		findViewById(R.id.setup_movie).setOnClickListener(this);
		findViewById(R.id.setup_music).setOnClickListener(this);
		findViewById(R.id.setup_function).setOnClickListener(this);
		findViewById(R.id.setup_bright).setOnClickListener(this);
		findViewById(R.id.setup_envir).setOnClickListener(this);
		/**하단 담당 메뉴 리스너 선언**/
		findViewById(R.id.setup_back).setOnClickListener(this);
		findViewById(R.id.setup_home).setOnClickListener(this);
		findViewById(R.id.setup_vol).setOnClickListener(this);
		findViewById(R.id.setup_layout).setOnClickListener(this);
		
		findViewById(R.id.setup_scan_auto_off).setOnClickListener(this);		//자동 검색on, off 선언
		findViewById(R.id.setup_scan_auto_on).setOnClickListener(this);
		findViewById(R.id.setup_music_eq_mode_flat).setOnClickListener(this);		//뮤직 EQ설정
		findViewById(R.id.setup_music_eq_mode_classic).setOnClickListener(this);
		findViewById(R.id.setup_music_eq_mode_pop).setOnClickListener(this);
		findViewById(R.id.setup_music_eq_mode_rock).setOnClickListener(this);
		findViewById(R.id.setup_music_eq_mode_jazz).setOnClickListener(this);
		/** 밝기 설정 버튼 - 밝기,불빛끄기시간**/
		findViewById(R.id.setup_bright_bright_set_minus).setOnClickListener(this);		//밝기설정 -
		findViewById(R.id.setup_bright_bright_set_plus).setOnClickListener(this);		//밝기설정 +
		findViewById(R.id.setup_bright_night_set_minus).setOnClickListener(this);		//불빛끄기설정 -
		findViewById(R.id.setup_bright_night_set_plus).setOnClickListener(this);		//불빛끄기설정 +
		findViewById(R.id.setup_bright_night01).setOnClickListener(this);				//자동설정 - 명암문제
		findViewById(R.id.setup_bright_night02).setOnClickListener(this);				//자동설정 - 전조등 소켓 문제
		findViewById(R.id.setup_bright_night03).setOnClickListener(this);				//자동설정 - 항상밝기로
		/** 기능설정탭 관련 버튼 **/
		findViewById(R.id.setup_function_speaker_on).setOnClickListener(this);		//스피커 on 버튼
		findViewById(R.id.setup_function_speaker_off).setOnClickListener(this);
		findViewById(R.id.setup_function_touch_on).setOnClickListener(this);
		findViewById(R.id.setup_function_touch_off).setOnClickListener(this);
		/**레이아웃 설정**/
		params = getWindow().getAttributes();
		
		//인텐트 타입에 맞는 탭 선택 및 각 설정 초기화
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mBound stays true from a successful bind until onPause or a disconnect, so a resume
		// while still bound does not bind a second time.
		if(!mBound){
			//뮤직 서비스를 바인딩한다.
			bindservice();
		}
	}
	
	/**뮤직 서비스를 연결 해제하는 함수**/
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving by the system home or task switch saves the settings too.
		dmbSave();
		movieSave();
		musicSave();
		functionSave();
		brightSave();
		if(mBound){
			// Only unbinds when bindService reported success, which avoids unbinding a connection
			// that was never made.
			unbindService(mConnection);
			if(D) Log.i("service", "unbindService");
			mBound = false;
		}
	}
	
	private void init(){
		// An absent type extra skips tab selection; "movie" opens tab 1, "music" opens tab 2, and
		// any other string leaves the panels as the layout declares them.
		if(getIntent().getStringExtra("type")!=null){
			if(getIntent().getStringExtra("type").equals("movie")){
				setTab(1);
			}else if(getIntent().getStringExtra("type").equals("music")){
				setTab(2);
			}
		}
		// Values are loaded after the tab choice; each call only touches its own tab's widgets.
		dmbInit();
		movieInit();
		musicInit();
		functionInit();
		brightInit();
	}
	
	/**자동검색 on,off 설정**/
	private void scanAutoCheck(int type){
		// Type 0 highlights the off button and type 1 the on button, each with white text; any
		// other value greys both and leaves the flag false.
		setup_scan_auto_off.setBackgroundResource(type==0?R.drawable.btn_purple:R.drawable.btn_grey);
		setup_scan_auto_on.setBackgroundResource(type==1?R.drawable.btn_purple:R.drawable.btn_grey);
		setup_scan_auto_off.setTextColor(type==0?Color.parseColor("#ffffff"):Color.parseColor("#969696"));
		setup_scan_auto_on.setTextColor(type==1?Color.parseColor("#ffffff"):Color.parseColor("#969696"));
		setup_scan_auto_check = type==0;
	}
	
	/**DMB설정 초기화**/
	private void dmbInit(){
		scanAutoCheck(pref.getSetupDmbScanCheck());
		// Stored codes 0, 1 and 2 select one, three and five; any other value checks nothing, and
		// dmbSave then leaves that setting in pref unchanged.
		if(pref.getSetupDmbScanTime()==0){
			setup_dmb_scan_one.setChecked(true);
		}else if(pref.getSetupDmbScanTime()==1){
			setup_dmb_scan_three.setChecked(true);
		}else if(pref.getSetupDmbScanTime()==2){
			setup_dmb_scan_five.setChecked(true);
		}
		// Here 0 means on and 1 means off, the same convention used by the warning, volume, touch
		// and speaker settings.
		if(pref.getSetupDmbAutoSize()==0){
			setup_dmb_auto_size_on.setChecked(true);
		}else if(pref.getSetupDmbAutoSize()==1){
			setup_dmb_auto_size_off.setChecked(true);
		}
		if(pref.getSetupDmbWarning()==0){
			setup_dmb_warning_on.setChecked(true);
		}else if(pref.getSetupDmbWarning()==1){
			setup_dmb_warning_off.setChecked(true);
		}
	}
	
	/**동영상설정 초기화**/
	private void movieInit(){
		// Subtitle use is stored as a boolean, unlike the integer codes of the other on/off
		// settings.
		if(pref.getSetupMovieSubtitleUse()==true){
			setup_movie_subtitle_on.setChecked(true);
		}else if(pref.getSetupMovieSubtitleUse()==false){
			setup_movie_subtitle_off.setChecked(true);
		}
		// Subtitle sizes are stored as the numbers 15, 20 and 25; these must match movieSave, and
		// any other stored size leaves no size checked.
		if(pref.getSetupMovieSubtitleSize()==15){
			setup_movie_subtitle_small.setChecked(true);
		}else if(pref.getSetupMovieSubtitleSize()==20){
			setup_movie_subtitle_middle.setChecked(true);
		}else if(pref.getSetupMovieSubtitleSize()==25){
			setup_movie_subtitle_big.setChecked(true);
		}
		if(pref.getSetupMovieWarning()==0){
			setup_movie_warning_on.setChecked(true);
		}else if(pref.getSetupMovieWarning()==1){
			setup_movie_warning_off.setChecked(true);
		}
	}
	
	/**음악설정 초기화**/
	private void musicInit(){
		if(pref.getSetupMusicPlayMode()==0){
			setup_music_play_mode_all.setChecked(true);
		}else if(pref.getSetupMusicPlayMode()==1){
			setup_music_play_mode_only.setChecked(true);
		}else if(pref.getSetupMusicPlayMode()==2){
			setup_music_play_mode_random.setChecked(true);
		}
		// Equalizer codes 3, 1, 8, 9 and 7 must stay identical to those written and sent in
		// musicSave; an unmatched code leaves all five unchecked.
		if(pref.getSetupMusicEqMode()==3){
			setup_music_eq_mode_flat.setChecked(true);
		}else if(pref.getSetupMusicEqMode()==1){
			setup_music_eq_mode_classic.setChecked(true);
		}else if(pref.getSetupMusicEqMode()==8){
			setup_music_eq_mode_pop.setChecked(true);
		}else if(pref.getSetupMusicEqMode()==9){
			setup_music_eq_mode_rock.setChecked(true);
		}else if(pref.getSetupMusicEqMode()==7){
			setup_music_eq_mode_jazz.setChecked(true);
		}
	}
	
	/**기능 설정 초기화**/
	private void functionInit(){
		if(pref.getSetupFunctionVol()==0){
			setup_function_vol_on.setChecked(true);
		}else if(pref.getSetupFunctionVol()==1){
			setup_function_vol_off.setChecked(true);
		}
		if(pref.getSetupFunctionTouch()==0){
			setup_function_touch_on.setChecked(true);
		}else if(pref.getSetupFunctionTouch()==1){
			setup_function_touch_off.setChecked(true);
		}
		if(pref.getSetupFunctionSpeaker()==0){
			setup_function_speaker_on.setChecked(true);
		}else if(pref.getSetupFunctionSpeaker()==1){
			setup_function_speaker_off.setChecked(true);
		}
		// Start menu codes 0 to 3 pick main, navi, dmb and trip.
		if(pref.getSetupFunctionStartMenu()==0){
			setup_function_menu_main.setChecked(true);
		}else if(pref.getSetupFunctionStartMenu()==1){
			setup_function_menu_navi.setChecked(true);
		}else if(pref.getSetupFunctionStartMenu()==2){
			setup_function_menu_dmb.setChecked(true);
		}else if(pref.getSetupFunctionStartMenu()==3){
			setup_function_menu_trip.setChecked(true);
		}
	}
	
	/**밝기 설정 초기화**/
	private void brightInit(){
		// When the value differs from the bar's current one, setProgress fires brightSeekbar,
		// which writes the same value back to pref and calls timeSet.
		setup_bright_bright_set_seekbar.setProgress(pref.getSetupBrightSet());
		if(pref.getSetupBrightNight()==0){
			setup_bright_night01.setChecked(true);
		}else if(pref.getSetupBrightNight()==1){
			setup_bright_night02.setChecked(true);
		}else if(pref.getSetupBrightNight()==2){
			setup_bright_night03.setChecked(true);
		}
		setup_bright_night_set_seekbar.setProgress(pref.getSetupBrightNightSet());
		// Called again here because the setProgress calls above fire no listener when the value is
		// already on the bar.
		timeSet();
	}
	
	/**DMB설정 저장**/
	private void dmbSave(){
		// Turns the flag set by scanAutoCheck back into the stored code: true becomes 0, false
		// becomes 1.
		if(setup_scan_auto_check==true){
			pref.setSetupDmbScanCheck(0);
		}else if(setup_scan_auto_check==false){
			pref.setSetupDmbScanCheck(1);
		}
		// With no radio checked, no branch runs and pref keeps its previous value for that
		// setting.
		if(setup_dmb_scan_one.isChecked()){
			pref.setSetupDmbScanTime(0);
		}else if(setup_dmb_scan_three.isChecked()){
			pref.setSetupDmbScanTime(1);
		}else if(setup_dmb_scan_five.isChecked()){
			pref.setSetupDmbScanTime(2);
		}
		if(setup_dmb_auto_size_on.isChecked()){
			pref.setSetupDmbAutoSize(0);
		}else if(setup_dmb_auto_size_off.isChecked()){
			pref.setSetupDmbAutoSize(1);
		}
		if(setup_dmb_warning_on.isChecked()){
			pref.setSetupDmbWarning(0);
		}else if(setup_dmb_warning_off.isChecked()){
			pref.setSetupDmbWarning(1);
		}
	}
	
	/**동영상설정 저장**/
	private void movieSave(){
		if(setup_movie_subtitle_on.isChecked()){
			pref.setSetupMovieSubtitleUse(true);
		}else if(setup_movie_subtitle_off.isChecked()){
			pref.setSetupMovieSubtitleUse(false);
		}
		// Writes back the same 15, 20 and 25 that movieInit checks for.
		if(setup_movie_subtitle_small.isChecked()){
			pref.setSetupMovieSubtitleSize(15);
		}else if(setup_movie_subtitle_middle.isChecked()){
			pref.setSetupMovieSubtitleSize(20);
		}else if(setup_movie_subtitle_big.isChecked()){
			pref.setSetupMovieSubtitleSize(25);
		}
		if(setup_movie_warning_on.isChecked()){
			pref.setSetupMovieWarning(0);
		}else if(setup_movie_warning_off.isChecked()){
			pref.setSetupMovieWarning(1);
		}
	}
	
	/**음악설정 저장**/
	private void musicSave(){
		if(setup_music_play_mode_all.isChecked()){
			pref.setSetupMusicPlayMode(0);
		}else if(setup_music_play_mode_only.isChecked()){
			pref.setSetupMusicPlayMode(1);
		}else if(setup_music_play_mode_random.isChecked()){
			pref.setSetupMusicPlayMode(2);
		}
		// The first checked button in the order flat, classic, pop, rock, jazz wins. Its code
		// always goes to pref, and reaches the player only when the service is connected and
		// reports isPrepared; otherwise only the stored value changes.
		if(setup_music_eq_mode_flat.isChecked()){
			pref.setSetupMusicEqMode(3);
			if(mService!=null){
				if(mService.isPrepared()){
					mService.setEqualizer(3);
				}
			}
		}else if(setup_music_eq_mode_classic.isChecked()){
			pref.setSetupMusicEqMode(1);
			if(mService!=null){
				if(mService.isPrepared()){
					mService.setEqualizer(1);
				}
			}
		}else if(setup_music_eq_mode_pop.isChecked()){
			pref.setSetupMusicEqMode(8);
			if(mService!=null){
				if(mService.isPrepared()){
					mService.setEqualizer(8);
				}
			}
		}else if(setup_music_eq_mode_rock.isChecked()){
			pref.setSetupMusicEqMode(9);
			if(mService!=null){
				if(mService.isPrepared()){
					mService.setEqualizer(9);
				}
			}
		}else if(setup_music_eq_mode_jazz.isChecked()){
			pref.setSetupMusicEqMode(7);
			if(mService!=null){
				if(mService.isPrepared()){
					mService.setEqualizer(7);
				}
			}
		}
	}
	
	/**기능 설정 저장**/
	private void functionSave(){
		if(setup_function_vol_on.isChecked()){
			pref.setSetupFunctionVol(0);
		}else if(setup_function_vol_off.isChecked()){
			pref.setSetupFunctionVol(1);
		}
		// touchFunction runs after the store on every save, whether or not the value changed, so
		// each click and each pause applies the touch setting again.
		if(setup_function_touch_on.isChecked()){
			pref.setSetupFunctionTouch(0);
			touchFunction();
		}else if(setup_function_touch_off.isChecked()){
			pref.setSetupFunctionTouch(1);
			touchFunction();
		}
		// Turning the speaker on also calls volFunction; the off branch does not.
		if(setup_function_speaker_on.isChecked()){
			pref.setSetupFunctionSpeaker(0);
			speakerFunction();
			volFunction();
		}else if(setup_function_speaker_off.isChecked()){
			pref.setSetupFunctionSpeaker(1);
			speakerFunction();
		}
		if(setup_function_menu_main.isChecked()){
			pref.setSetupFunctionStartMenu(0);
		}else if(setup_function_menu_navi.isChecked()){
			pref.setSetupFunctionStartMenu(1);
		}else if(setup_function_menu_dmb.isChecked()){
			pref.setSetupFunctionStartMenu(2);
		}else if(setup_function_menu_trip.isChecked()){
			pref.setSetupFunctionStartMenu(3);
		}
	}
	
	/**밝기 설정 저장**/
	private void brightSave(){
		// Progress is stored exactly as the bar reports it, with no scaling.
		pref.setSetupBrightSet(setup_bright_bright_set_seekbar.getProgress());
		if(setup_bright_night01.isChecked()){
			pref.setSetupBrightNight(0);
		}else if(setup_bright_night02.isChecked()){
			pref.setSetupBrightNight(1);
		}else if(setup_bright_night03.isChecked()){
			pref.setSetupBrightNight(2);
		}
		pref.setSetupBrightNightSet(setup_bright_night_set_seekbar.getProgress());
	}
	
	//bright set seekbar
	SeekBar.OnSeekBarChangeListener brightSeekbar = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			pref.setSetupBrightSet(setup_bright_bright_set_seekbar.getProgress());
			timeSet();
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}		
	};
	
	//night set seekbar
	SeekBar.OnSeekBarChangeListener nightSeekbar = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			pref.setSetupBrightNightSet(setup_bright_night_set_seekbar.getProgress());
			timeSet();
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	};
	
	//뮤직 서비스 변수 선언
	private MusicService mService;
	private boolean mBound = false;
	/**뮤직 서비스 연결**/
	private ServiceConnection mConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only for a binder of MusicService's LocalBinder type, as handed out
			// by a service in the same process.
			MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the flag makes onPause skip the unbind and lets the next onResume bind
			// again.
			mBound = false;
		}
	};	
	
	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch below then handles this screen's own
		// views.
		super.onClick(v);
		switch(v.getId()){
			// setup_layout and setup_vol switch between the two bottom bars: this case shows
			// setup_bottom and hides bottom, and setup_vol does the reverse.
			case R.id.setup_layout:
				findViewById(R.id.setup_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.bottom).setVisibility(View.GONE);
				break;
			case R.id.setup_dmb:
				setTab(0);
				break;
			case R.id.setup_movie:
				setTab(1);
				break;
			case R.id.setup_music:
				setTab(2);
				break;
			case R.id.setup_function:
				setTab(3);
				break;
			case R.id.setup_bright:
				setTab(4);
				break;
			case R.id.setup_envir:
				setTab(5);
				break;
			case R.id.setup_scan_auto_off:
				scanAutoCheck(0);
				break;
			case R.id.setup_scan_auto_on:
				scanAutoCheck(1);
				break;
			// Clicking flat, classic or pop clears rock and jazz, and rock or jazz clears the
			// other three, so one choice among the five remains for musicSave to find.
			case R.id.setup_music_eq_mode_flat:
			case R.id.setup_music_eq_mode_classic:
			case R.id.setup_music_eq_mode_pop:
				setup_music_eq_mode_rock.setChecked(false);
				setup_music_eq_mode_jazz.setChecked(false);
				break;
			case R.id.setup_music_eq_mode_rock:
			case R.id.setup_music_eq_mode_jazz:
				setup_music_eq_mode_flat.setChecked(false);
				setup_music_eq_mode_classic.setChecked(false);
				setup_music_eq_mode_pop.setChecked(false);
				break;
			// Touch and speaker clicks store the new code and apply it at once; functionSave at
			// the end of onClick stores and applies it again.
			case R.id.setup_function_touch_on:
				pref.setSetupFunctionTouch(0);
				touchFunction();
				break;
			case R.id.setup_function_touch_off:
				pref.setSetupFunctionTouch(1);
				touchFunction();
				break;
			case R.id.setup_function_speaker_on:
				pref.setSetupFunctionSpeaker(0);
				speakerFunction();
				break;
			case R.id.setup_function_speaker_off:
				pref.setSetupFunctionSpeaker(1);
				speakerFunction();
				break;
			// Lowers the level by 10 only while it is above 10: 35 becomes 25, 15 becomes 5, and
			// 10 or less stays as it is.
			case R.id.setup_bright_bright_set_minus:
				if(setup_bright_bright_set_seekbar.getProgress()>10){
					setup_bright_bright_set_seekbar.setProgress(setup_bright_bright_set_seekbar.getProgress()-10);
				}
				timeSet();
				break;
			// Raises the level by 10 while it is below 100: 80 becomes 90, and 95 asks for 105,
			// which the SeekBar clamps to its max.
			case R.id.setup_bright_bright_set_plus:
				if(setup_bright_bright_set_seekbar.getProgress()<100){
					setup_bright_bright_set_seekbar.setProgress(setup_bright_bright_set_seekbar.getProgress()+10);
				}
				timeSet();
				break;
			// Night mode radios write their code 0, 1 or 2 straight to pref before timeSet runs,
			// instead of waiting for brightSave.
			case R.id.setup_bright_night01:
				pref.setSetupBrightNight(0);
				timeSet();
				break;
			case R.id.setup_bright_night02:
				pref.setSetupBrightNight(1);
				timeSet();
				break;
			case R.id.setup_bright_night03:
				pref.setSetupBrightNight(2);
				timeSet();
				break;
			// Same step rule as the brightness buttons, applied to the screen-off time bar.
			case R.id.setup_bright_night_set_minus:
				if(setup_bright_night_set_seekbar.getProgress()>10){
					setup_bright_night_set_seekbar.setProgress(setup_bright_night_set_seekbar.getProgress()-10);
				}				
				timeSet();
				break;
			case R.id.setup_bright_night_set_plus:
				if(setup_bright_night_set_seekbar.getProgress()<100){
					setup_bright_night_set_seekbar.setProgress(setup_bright_night_set_seekbar.getProgress()+10);
				}
				timeSet();
				break;
			// finish() does not return from onClick, so the saves below still run before the
			// activity closes.
			case R.id.setup_back:
				finish();
				break;
			case R.id.setup_vol:
				
				findViewById(R.id.setup_bottom).setVisibility(View.GONE);
				findViewById(R.id.bottom).setVisibility(View.VISIBLE);
				break;
			case R.id.setup_home:
				// Finishes every activity registered in actList, this one included, before
				// starting the main screen.
				for(int i=0;i<actList.size();i++){
					actList.get(i).finish();
				}
				// mCtx comes from the base class; the trailing finish() closes this screen after
				// MainActivity has been started.
				Intent intent = new Intent(mCtx,MainActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	
		// Every click, whatever the view, ends by writing all five tabs' widgets back into pref,
		// so a change only has to reach the widget to be persisted; onKeyUp repeats the same five
		// calls for the back key, and onPause for any other way out.
		dmbSave();
		movieSave();
		musicSave();
		functionSave();
		brightSave();
	}
	
	/**탭 공통 부분**/
	private void setTab(int position){
		// Positions 0 to 5 match the tab order; any other value hides all six panels and gives
		// every label the outline style.
		setup_dmb_layout.setVisibility(position==0?View.VISIBLE:View.GONE);
		setup_movie_layout.setVisibility(position==1?View.VISIBLE:View.GONE);
		setup_music_layout.setVisibility(position==2?View.VISIBLE:View.GONE);
		setup_function_layout.setVisibility(position==3?View.VISIBLE:View.GONE);
		setup_bright_layout.setVisibility(position==4?View.VISIBLE:View.GONE);
		setup_envir_layout.setVisibility(position==5?View.VISIBLE:View.GONE);
		
		
		// The selected label gets btn_purple and the rest get box_purple.
		setup_dmb.setBackgroundResource(position==0?R.drawable.btn_purple:R.drawable.box_purple);
		setup_movie.setBackgroundResource(position==1?R.drawable.btn_purple:R.drawable.box_purple);
		setup_music.setBackgroundResource(position==2?R.drawable.btn_purple:R.drawable.box_purple);
		setup_function.setBackgroundResource(position==3?R.drawable.btn_purple:R.drawable.box_purple);
		setup_bright.setBackgroundResource(position==4?R.drawable.btn_purple:R.drawable.box_purple);
		setup_envir.setBackgroundResource(position==5?R.drawable.btn_purple:R.drawable.box_purple);
	}
	
	/**뮤직 서비스 바인딩**/
	private void bindservice(){
		// BIND_AUTO_CREATE starts the service if it is not already running.
		Intent intent = new Intent(SetupActivity.this,MusicService.class);
		// mBound marks the binding at once, so a pause before the connection still unbinds.
		mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
		if(D) Log.i("service", "bindService");		
	}

	/**keyup값 처리 **/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key is handled; every other key returns false without calling super.
		boolean result = false;
		switch(keyCode){
			//뒤로가기 키인 경우, 설정 저장 후 종료
			case KeyEvent.KEYCODE_BACK:
				dmbSave();
				movieSave();
				musicSave();
				functionSave();
				brightSave();
				// Settings are written before finish(), and returning true consumes the key;
				// onPause later saves the same values once more.
				finish();
				result=true;
				break;
			default:
				break;
		}
		return result;
	}
	
}
