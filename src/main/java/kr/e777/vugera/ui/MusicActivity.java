/*
 * Music player screen that drives a bound MusicService and mirrors its state on screen. onCreate
 * stops any running MusicService, then Init starts it again and registers a receiver, and a
 * FilePath extra replaces the stored path. Each onResume binds, and onServiceConnected either
 * starts the chosen file or shows the track already loaded. Broadcasts from the service then
 * update the time, seek bar, play button and visualizer. Play mode and equalizer genre cycle on
 * taps and are kept in preferences, and a separate PipMusicService runs while the screen is handed
 * to an external app.
 */
package kr.e777.vugera.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import kr.e777.vugera.MusicService;
import kr.e777.vugera.PipMusicService;
import kr.e777.vugera.R;
import kr.e777.vugera.util.Util;

public class MusicActivity extends BaseActivity
{
	/**
	 * Static, so it is shared by every instance: StartService sets it once PipMusicService is
	 * started, and onResume stops that service and clears it.
	 */
	public static boolean _blnActivatedViaStartup = false;

	private Intent _serviceIntent;

	/**
	 * Tracks whether mConnection is bound, so onPause unbinds at most once and onResume binds only
	 * when needed.
	 */
	private boolean mBound = false;
	private MusicService mService;
	/**
	 * Forces onServiceConnected to start mFilePath even when the service is already prepared or
	 * playing.
	 */
	private boolean IsNew;
	// Set for a file that came with the intent; onServiceConnected starts it at 0.
	private boolean IsPicked;
	/**
	 * Path to play: the stored path from Init, replaced by a FilePath extra when the intent has
	 * one.
	 */
	private String mFilePath;

	private TextView music_curtime, music_maxtime, music_title, music_artist, music_name, music_genre;
	private SeekBar music_seekbar;
	private ImageView music_image;
	private Button music_play, music_play_option;

	/**
	 * Non-null only when the intent carried a non-empty pipMusicZoom extra; it switches what the
	 * close button does.
	 */
	private String pipMusicZoom;

	private Intent intent;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Added before super.onCreate so the home button, which finishes every activity in
		// actList, also closes this one.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_music);

		// A MusicService that is already running is stopped here, and Init starts it again just
		// below.
		if(isServiceRunningCheck()){
			Intent intent = new Intent("kr.e777.vugera.MusicService");
			intent.setPackage(getPackageName());
			stopService(intent);
		}

		Button setup_vol_on = (Button) findViewById(R.id.setup_vol_on);
		Button setup_vol_off = (Button) findViewById(R.id.setup_vol_off);
		setup_vol_on.setBackgroundResource(R.drawable.selector_bottom_music_vol);
		setup_vol_off.setBackgroundResource(R.drawable.selector_bottom_music_mute);

		music_curtime = (TextView) findViewById(R.id.music_curtime);
		music_maxtime = (TextView) findViewById(R.id.music_maxtime);
		music_seekbar = (SeekBar)findViewById(R.id.music_seekbar);
		music_image = (ImageView)findViewById(R.id.music_image);
		music_title = (TextView)findViewById(R.id.music_title);
		music_artist = (TextView)findViewById(R.id.music_artist);
		music_name = (TextView)findViewById(R.id.music_name);
		music_genre = (TextView)findViewById(R.id.music_genre);
		music_play_option = (Button)findViewById(R.id.music_play_option);
		music_play = (Button)findViewById(R.id.music_play);
		music_eplevel = (LinearLayout) findViewById(R.id.music_eplevel);

		music_seekbar.setOnSeekBarChangeListener(mOnSeek);
		findViewById(R.id.music_home).setOnClickListener(this);
		findViewById(R.id.music_vol).setOnClickListener(this);
		findViewById(R.id.music_menu).setOnClickListener(this);
		findViewById(R.id.music_pip).setOnClickListener(this);
		findViewById(R.id.music_set).setOnClickListener(this);
		findViewById(R.id.music_layout).setOnClickListener(this);
		findViewById(R.id.music_previous).setOnClickListener(this);
		findViewById(R.id.music_next).setOnClickListener(this);
		findViewById(R.id.main_close).setOnClickListener(this);
		findViewById(R.id.music_genre).setOnClickListener(this);
		music_play.setOnClickListener(this);
		music_play_option.setOnClickListener(this);

		// A missing extra and an empty one both end up as null.
		pipMusicZoom = TextUtils.isEmpty(getIntent().getStringExtra("pipMusicZoom")) ? null : getIntent().getStringExtra("pipMusicZoom");

		Init();
		
		if(getIntent().getStringExtra("FilePath") != null)
		{
			// A new file from the intent starts at the beginning: onServiceConnected resets the
			// stored position, after the stopped service has saved its own on destroy.
			IsPicked = true;
			mFilePath = getIntent().getStringExtra("FilePath");
			IsNew = true;
		}

		// Built after Init; StartService, onResume and onDestroy all use this same intent for
		// PipMusicService.
		_serviceIntent = new Intent(mCtx, PipMusicService.class);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Only fields change here; the activity is paused before a new intent arrives, so onPause
		// has unbound and the next onResume binds again, letting onServiceConnected start the new
		// file.
		pipMusicZoom = TextUtils.isEmpty(intent.getStringExtra("pipMusicZoom")) ? null : intent.getStringExtra("pipMusicZoom");

		if(intent.getStringExtra("FilePath") != null)
		{
			IsPicked = true;
			mFilePath = intent.getStringExtra("FilePath");
			IsNew = true;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Coming back after the PiP button stops PipMusicService and clears the shared flag, so a
		// later PiP tap starts it again.
		if (_blnActivatedViaStartup)
		{
			mCtx.stopService(_serviceIntent);
			_blnActivatedViaStartup = false;
		}

		// Binding is redone on every resume because onPause always unbinds.
		if(mBound == false)
		{
			bindservice();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// unbindService throws IllegalArgumentException for a connection that is not bound, hence
		// the flag check.
		if(mBound)
		{
			unbindService(mConnection);
			Log.i("service", "unbindService");
			mBound = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (_blnActivatedViaStartup)
		{
			mCtx.stopService(_serviceIntent);
		}

		// Pairs with the registerReceiver in Init, which runs once from onCreate.
		unregisterReceiver(mRecevier);

		if(mVisualizer != null)
		{
			mVisualizer.release();
		}
	}

	// 초기화
	private void Init() 
	{	
		// The stored path is the default; onCreate runs Init first, so a path from the intent
		// replaces it afterwards.
		if(!TextUtils.isEmpty(pref.getMusicfilepath())){
			mFilePath = pref.getMusicfilepath();
		}
		
		Intent intent = new Intent("kr.e777.vugera.MusicService");
		intent.setPackage(getPackageName());
		// Started as well as bound, so playback can go on after onPause unbinds.
		startService(intent);
		Log.i("service", "startService");

		IntentFilter intentFilter = new IntentFilter();

		// "Handler" refreshes progress; the Music_* actions change the play button and visualizer
		// in mRecevier.
		intentFilter.addAction("Handler");
		intentFilter.addAction("Music_Start");
		intentFilter.addAction("Music_Play");
		intentFilter.addAction("Music_Pause");
		intentFilter.addAction("Music_Stop");
		intentFilter.addAction("Music_Error");

		registerReceiver(mRecevier, intentFilter);		
	}

	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId()) {
		case R.id.main_close:

			// With a zoom mode set, close opens PipMusicTestActivity, and only when a path is
			// stored; without one it stops MusicService and finishes.
			if(pipMusicZoom  != null)
			{
				if(pref.getMusicfilepath().length() > 0)
				{
					startActivity(new Intent( mCtx , PipMusicTestActivity.class ));
				}
			}
			else
			{
				Intent intent = new Intent("kr.e777.vugera.MusicService");
				intent.setPackage(getPackageName());
				stopService(intent);
				Log.i("service", "stopService");

				finish();
			}

			break;

		case R.id.music_layout:
			findViewById(R.id.music_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
			break;

		case R.id.music_previous:
			if(mService != null)
			{
				// Previous, play and next are ignored until the service reports it is prepared.
				if(mService.isPrepared() == true)
					mService.Prev();
			}
			break;
		case R.id.music_play:
			if(mService != null)
			{
				if(mService.isPrepared() == true)
				{
					if (mService.isPlaying() == true) 
					{
						mService.Pause();

					} else
					{
						mService.Play();
					}
				}
			}
			break;
		case R.id.music_next:
			if(mService != null)
			{
				if(mService.isPrepared() == true)
					mService.Next();
			}
			break;
		case R.id.music_play_option:
			if(mService != null)
			{
				// Cycles repeat all -> shuffle -> repeat one -> repeat all and stores the matching
				// mode (2, 1, 0) so the next bind restores it; any other option leaves the button
				// unchanged.
				if(mService.getPlayOption() == MusicService.PLAYREPEATALL)
				{
					mService.setPlayOption(MusicService.PLAYRANDOM);
					music_play_option.setBackgroundResource(R.drawable.selector_music_random_btn);
					pref.setSetupMusicPlayMode(2);
				}
				else if(mService.getPlayOption() == MusicService.PLAYRANDOM)
				{
					mService.setPlayOption(MusicService.PLAYREPEAT1);
					music_play_option.setBackgroundResource(R.drawable.selector_music_repeat1_btn);
					pref.setSetupMusicPlayMode(1);
				}
				else if(mService.getPlayOption() == MusicService.PLAYREPEAT1)
				{
					mService.setPlayOption(MusicService.PLAYREPEATALL);
					music_play_option.setBackgroundResource(R.drawable.selector_music_repeatall_btn);
					pref.setSetupMusicPlayMode(0);
				}
			}
			break;
		case R.id.music_genre:
			genreSet(0);
			break;

		case R.id.music_home:
			// Every listed activity is finished, this one included, before MainActivity is opened.
			for (int i = 0; i < actList.size(); i++) {
				actList.get(i).finish();
			}
			intent = new Intent(mCtx, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.music_vol:
			// 볼륨 레이어 띄우기
			findViewById(R.id.music_bottom).setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			break;

		case R.id.music_menu:
			intent = new Intent(mCtx, MusicListActivity.class);
			startActivity(intent);
			break;

		case R.id.music_pip:

			// Needs a stored path; a toast is shown when the external package has no launch
			// intent, otherwise PipMusicService is started before that app is launched.
			if(pref.getMusicfilepath().length() > 0)
			{
				Intent tmapintent = mCtx.getPackageManager().getLaunchIntentForPackage("com.skt.tmap.ku");
				if ( tmapintent == null) {
					Toast.makeText(mCtx, "T MAP이 설치되어있지 않습니다.", Toast.LENGTH_LONG).show();
				} else {
					StartService();
					startActivity(tmapintent);
				}
			}


			break;
		case R.id.music_set:
			intent = new Intent(mCtx, SetupActivity.class);
			intent.putExtra("type", "music");
			startActivity(intent);
			break;



		}
	}

	// PIP 음악 서비스 시작
	private void StartService()
	{
		// Guarded by the shared flag so repeated taps start PipMusicService only once until
		// onResume clears it.
		if (! _blnActivatedViaStartup)
		{
			mCtx.startService(_serviceIntent);
			_blnActivatedViaStartup = true;
		}
	}

	private void StartAudio(String filepath)
	{
		// The file list is set before NewPlay, and the display is cleared to null because this
		// screen plays audio only; setUI then reads the new file's tags and duration.
		mService.setFileList(filepath, MusicService.TYPEMUSIC);
		mService.setDisplay(null);
		mService.NewPlay(filepath, MusicService.TYPEMUSIC);
		setUI(filepath);
	}

	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() 
	{
		public void onStopTrackingTouch(SeekBar seekBar) {}

		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			// Calls WasPlaying and pauses when a drag starts, so seeking happens on a paused
			// player.
			if(mService != null)
			{
				if(mService.isPrepared() == true)
				{
					mService.WasPlaying();

					if (mService.isPlaying() == true) 
					{
						mService.Pause();
					}
				}
			}				
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// Only user drags seek; the setProgress from the "Handler" broadcast passes fromUser
			// false, so it never seeks back.
			if (fromUser && mService != null && mService.isPrepared()) 
			{

				mService.SeekTo(progress);
				music_curtime.setText(mService.getCurTime());
			}				
		}
	};

	// 서비스와 연결
	private ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast holds only for MusicService's local binder, which hands over the service
			// object itself.
			MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;

			// A service left in movie type is always treated as needing a new start on this screen.
			if (mService.getType() == MusicService.TYPEMOVIE) 
			{
				IsNew = true;

			}

			// For example, a service already playing with no new file goes to the else branch and
			// only shows the current track; an idle service or IsNew starts mFilePath.
			if((mService.isPrepared() == false && mService.isPlaying() == false) || IsNew == true) 
			{
				IsNew = false;
				if(IsPicked) pref.setMusicposition(0);
				IsPicked = false;
				// With no path, nothing is started and the labels keep their layout text.
				if(!TextUtils.isEmpty(mFilePath)){
					StartAudio(mFilePath);
				}
			}
			else 
			{
				setUI(mService.getFilePath());
			}

			// Stored mode 0, 1, 2 maps to repeat all, repeat one, shuffle; the play-option button
			// keeps the same pairing when it cycles.
			if(pref.getSetupMusicPlayMode() == 0)
			{
				mService.setPlayOption(MusicService.PLAYREPEATALL);
				music_play_option.setBackgroundResource(R.drawable.selector_music_repeatall_btn);
			}
			else if(pref.getSetupMusicPlayMode() == 1)
			{
				mService.setPlayOption(MusicService.PLAYREPEAT1);
				music_play_option.setBackgroundResource(R.drawable.selector_music_repeat1_btn);
			}
			else if(pref.getSetupMusicPlayMode() == 2)
			{
				mService.setPlayOption(MusicService.PLAYRANDOM);
				music_play_option.setBackgroundResource(R.drawable.selector_music_random_btn);
			}

			if(mService != null)
			{ 
				// 버튼 시작에 따른 버튼 교체
				if(mService.isPrepared() == true && mService.isPlaying() == true)
				{
					music_play.setBackgroundResource(R.drawable.selector_music_pause_btn);
					setVisualizerUI();
				}
			}				
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	// 서비스 연결
	private void bindservice()
	{
		Intent intent = new Intent(this, MusicService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Log.i("service", "bindService");
	}

	// 리시버 달기
	private BroadcastReceiver mRecevier = new BroadcastReceiver() 
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{					
			// Broadcasts that arrive before the first bind are ignored because mService is still
			// null.
			if(mService != null)
			{
				if(intent.getAction().equals("Handler"))
				{
					// Progress uses the same units as getDuration, which setUI makes the seek bar
					// maximum.
					music_curtime.setText(Util.getTime(mService.getCurrentPosition()));
					music_seekbar.setProgress(mService.getCurrentPosition());
				}
				else if(intent.getAction().equals("Music_Start"))
				{
					setUI(mService.getFilePath());
					music_play.setBackgroundResource(R.drawable.selector_music_pause_btn);
					setVisualizerUI();
				}
				else if(intent.getAction().equals("Music_Play"))
				{
					music_play.setBackgroundResource(R.drawable.selector_music_pause_btn);
					if(mService != null)
					{ 
						// 버튼 시작에 따른 버튼 교체
						if(mService.isPrepared() == true && mService.isPlaying() == true)
							setVisualizerUI();	
					}			
				}
				else if(intent.getAction().equals("Music_Pause"))
				{
					music_play.setBackgroundResource(R.drawable.selector_music_play_btn);
				}
				else if(intent.getAction().equals("Music_Stop"))
				{
					music_play.setBackgroundResource(R.drawable.selector_music_play_btn);
					// The visualizer is only turned off here, not released, so setVisualizerUI can
					// enable it again.
					if(mService.isPrepared() == true && mVisualizer != null)
					{
						mVisualizer.setEnabled(false);
					}
				}
				else if(intent.getAction().equals("Music_Error"))
				{
					music_play.setBackgroundResource(R.drawable.selector_music_play_btn);

				}
			}
		}        	
	};

	// UI 설정
	private void setUI(final String FilePath)
	{	
		// Posted to the UI thread so the image view may already have its size; if it is still 0,
		// createScaledBitmap throws IllegalArgumentException, the catch swallows it, and the
		// labels below stay unchanged.
		music_image.post(new Runnable() 
		{
			public void run()
			{
				try
				{
					String title = null;
					String artist = null;
					Bitmap icon = null;

					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					mmr.setDataSource(FilePath);

					title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
					artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

					// Art is decoded, scaled to the view size, then the full-size bitmap is
					// recycled unless it already had that size; a track with no art clears the image
					// to null.
					if(mmr.getEmbeddedPicture() != null)
					{
						BitmapFactory.Options options  = new BitmapFactory.Options();
						options.inPurgeable = true;
						Bitmap initimage = BitmapFactory.decodeByteArray(mmr.getEmbeddedPicture(), 0, mmr.getEmbeddedPicture().length, options);
						icon = Bitmap.createScaledBitmap(initimage, music_image.getWidth(), 
								music_image.getHeight(), true);
						if(icon != initimage) initimage.recycle();
					}
					mmr.release();

					music_title.setText(title);
					music_artist.setText(artist);
					music_image.setImageBitmap(icon);
					// Type 1 only refreshes the genre label from preferences; it does not move the
					// cycle.
					genreSet(1);
					music_name.setText(new File(FilePath).getName());
					// The seek bar maximum is the duration, so SeekTo gets the same units that the
					// progress values use.
					music_maxtime.setText(Util.getTime(mService.getDuration()));
					music_seekbar.setMax(mService.getDuration());
				}
				catch(RuntimeException | IOException e)
				{
					System.out.println("dev MusicActivity : "+e);
				}				
			}           			
		});        	
	}

	/**
	 * Type 0 moves the stored equalizer mode one step and applies it to the service, and every
	 * call then refreshes the label. Cycle: 9 ROCK to 7 JAZZ to 1 CLASSIC to 8 POP to 3 FLAT to 9
	 * ROCK; for example a tap on ROCK stores 7 and shows JAZZ.
	 */
	private void genreSet(int type){
		if(type == 0){
			switch (pref.getSetupMusicEqMode()) {
			// 장르 셋팅
			case 9: // ROCK
	            pref.setSetupMusicEqMode(7);
				break;

			case 7: // JAZZ
	            pref.setSetupMusicEqMode(1);
				break;


			case 1: // CLASSIC
	            pref.setSetupMusicEqMode(8);
				break;

			case 3: // FLAT
	            pref.setSetupMusicEqMode(9);
				break;

			case 8: // POP
	            pref.setSetupMusicEqMode(3);
				break;

			// Any other stored mode stays as it is, and setEqualizerChange is still called.
			default:
				break;
			}

			//-----------------------------------------------
			// 노래장르 변경 반영
			//-----------------------------------------------
			if(mService != null){
				mService.setEqualizerChange();
			}

		}
		// A mode outside these five leaves the label text untouched.
		switch (pref.getSetupMusicEqMode()) {

		case 7: // Jazz
			music_genre.setText("JAZZ");
			break;

		case 1: // CLASSIC
			music_genre.setText("CLASSIC");
			break;

		case 3: // FLAT
			music_genre.setText("FLAT");
			break;

		case 8: // POP
			music_genre.setText("POP");
			break;

		case 9: // ROCK
			music_genre.setText("ROCK");
			break;
		}
	}

	// 사운드 비지유얼 선언
	private static final float VISUALIZER_HEIGHT_DIP = 50f;
	private LinearLayout music_eplevel;
	private Visualizer mVisualizer;
	private VisualizerView mVisualizerView;

	private void setVisualizerUI()
	{
		try
		{
			// The view and Visualizer are created once, on the session ID of the first playback;
			// later calls only enable them again.
			if(mVisualizer == null){
				mVisualizerView = new VisualizerView(this);
				mVisualizerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				music_eplevel.addView(mVisualizerView);

				mVisualizer = new Visualizer(mService.getAudioSessionId());
				// Uses the largest capture size and half the top capture rate, asking for FFT data
				// only (waveform false, FFT true).
				mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				mVisualizer.setDataCaptureListener(
						new Visualizer.OnDataCaptureListener() {
							public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
											  int samplingRate) {}

							public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
								mVisualizerView.updateVisualizer(bytes);
							}
						}, Visualizer.getMaxCaptureRate() / 2, false, true);
			}
			mVisualizer.setEnabled(true);		
		}
		catch(RuntimeException e)
		{
			System.out.println("dev MusicActivity setVisualizerUI : "+e);
		}				
	}

	/**
	 * Draws the latest FFT capture as vertical bars rising from the bottom edge.
	 */
	class VisualizerView extends View {
		private byte[] mBytes;
		private float[] mPoints;
		private Rect mRect = new Rect();

		private int mDivisions = 64;
		private Paint mForePaint = new Paint();


		public VisualizerView(Context context) {
			super(context);
			init();
		}

		private void init() {
			mBytes = null;

			mForePaint.setStrokeWidth(20f);
			mForePaint.setAntiAlias(true);
			mForePaint.setColor(Color.rgb(0, 128, 255));
		}

		public void updateVisualizer(byte[] bytes) {
			// invalidate schedules onDraw with the new bytes.
			mBytes = bytes;
			invalidate();
		}


		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (mBytes == null) {
				return;
			}

			// Four floats per line (x0, y0, x1, y1); the buffer is kept and only reallocated when
			// a larger capture arrives.
			if (mPoints == null || mPoints.length < mBytes.length * 4) {
				mPoints = new float[mBytes.length * 4];
			}

			mRect.set(0, 0, getWidth(), getHeight());

			// One bar every mDivisions bytes: a 1024-byte capture gives 1024 / 64 = 16 bars, bar i
			// at x = width * i / 16 + 15 in integer math.
			for (int i = 0; i < mBytes.length / mDivisions; i++) {
				mPoints[i * 4] = mRect.width() * i / (mBytes.length / mDivisions) + 15;
				mPoints[i * 4 + 2] = mRect.width() * i / (mBytes.length / mDivisions) + 15;
				// The byte at mDivisions * i and the one after it are used as the real and
				// imaginary parts of one bin.
				byte rfk = mBytes[mDivisions * i];
				byte ifk = mBytes[mDivisions * i + 1];
				float magnitude = (rfk * rfk + ifk * ifk);
				// Worked example: real 10, imaginary 0 gives magnitude 100 and 20 * log10(100) =
				// 40 dB.
				int dbValue = (int) (20.0 * Math.log10(magnitude));

				mPoints[i * 4 + 1] = mRect.height() ;
				// With 40 dB the top is height - (80 - 10) - 30 = height - 100, so louder bins
				// draw taller bars.
				mPoints[i * 4 + 3] = mRect.height() - (dbValue * 2 - 10)-30;
			}

			canvas.drawLines(mPoints, mForePaint);
		}

	}

	@Override
	public boolean isServiceRunningCheck() {
		// Returns true at the first running service whose class name matches MusicService, false
		// if none does.
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("kr.e777.vugera.MusicService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
