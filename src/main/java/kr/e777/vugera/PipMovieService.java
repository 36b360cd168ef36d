/*
 * Shows a floating overlay window that plays a movie through a bound MusicService, with playback
 * controls, a volume bar and SMI subtitles. onStartCommand binds to MusicService, and
 * onServiceConnected either starts the stored movie path or attaches the overlay to whatever the
 * service already has loaded. Broadcasts from the service then drive the UI: Music_Start fills in
 * the title, duration and subtitles, and "Handler" moves the time and seek bar. Two SurfaceViews
 * share the player's display, and surfaceCreated decides which one gets it. mProgressHandler runs
 * two timers: message 1 switches to the full surface after 10 s of playback, and message 2
 * refreshes the subtitle text every 300 ms.
 */
package kr.e777.vugera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kr.e777.vugera.ui.MovieActivity;
import kr.e777.vugera.ui.MovieListActivity;
import kr.e777.vugera.ui.PipMovieTestActivity;
import kr.e777.vugera.util.Util;
import kr.e777.vugera.util.VUGERASharedPrefHelper;
import kr.e777.vugera.vo.SmiDataVO;

/**
 * One instance acts as the SurfaceHolder callback for both surfaces, the click listener for every
 * overlay button and the touch listener for the movie area, so each callback tells its source
 * apart by view id or by surface.
 */
public class PipMovieService  extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener{
    private LayoutInflater     _layOutInflater;
    private View               _hudPageView;
    private WindowManager      _winMgr;
    private WindowManager.LayoutParams _layOutParams;
    /**
     * Set to this service in onCreate and used as the context for the audio manager, preferences
     * and launched activities.
     */
    private Context            mCtx;
    private RelativeLayout pip_movie_controller, pip_movie;
    private Button pip_movie_play, pip_movie_sound;
    private SurfaceView pip_movie_screen, pip_movie_screen_full;
    /**
     * Each subtitle view is paired with one surface and is shown or hidden together with it.
     */
    private TextView pip_movie_screen_smi, pip_movie_screen_full_smi;

    private TextView pip_movie_curtime, pip_movie_maxtime, pip_movie_txt;
    private SeekBar pip_movie_seekbar;

    /**
     * Both holders get this service as their callback in onCreate, and surfaceCreated compares
     * surfaces against them to route the display.
     */
    private SurfaceHolder      mSh, mSh_full;
    /**
     * Shared by both holders, so destroying either surface clears it; StartAudio reads it to
     * decide whether to hand the player mSh or no display.
     */
    private boolean hasActiveHolder;
    /**
     * True while the full surface holds the display, so the next creation of the small surface is
     * treated as a switch back from full view.
     */
    private boolean             ViewChange;
    private boolean             IsPlay;
    private boolean             IsNew;

    /**
     * Stays null until onServiceConnected runs, which is why most handlers check it before use.
     */
    private MusicService mService;
    private boolean mBound = false;
    /**
     * Loaded from preferences in Init and started by onServiceConnected when the service is idle.
     */
    private String              mFilePath;

    private Intent              intent;
    private VUGERASharedPrefHelper pref;

    private SeekBar             pip_movie_sound_seekbar;
    private AudioManager        am;

    /**
     * useSmi becomes true only after setSmi finds a readable subtitle file, and only then is
     * message 2 scheduled; countSmi holds the last index found by getSyncIndex.
     */
    private boolean             useSmi;
    private ArrayList<SmiDataVO> parsedSmi;
    private int                 countSmi;

    private Thread playThread;

    /**
     * Registered in onCreate on Settings.System with descendants, so a change to any system
     * setting, volume included, calls onChange, which re-applies this app's speaker rule and
     * resets the volume bar to the saved size.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler){
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // With the speaker setting at 0, the music volume is written back unchanged and copied
            // to the system stream, so a music level of 7 also sets the system stream to 7; any
            // other value mutes both.
            if(pref.getSetupFunctionSpeaker() == 0) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, am.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
            } else{
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
            }

            pip_movie_sound_seekbar.setProgress(pref.getSetupSoundSize());

        }
    }

    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Seek bar progress is in the player's position units, because setUI sets the maximum to
     * getDuration and the receiver sets progress from getCurrentPosition.
     */
    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek, so the receiver's own setProgress calls never feed back
            // into SeekTo.
            if (fromUser && mService != null && mService.isPrepared()) {
                mService.SeekTo(progress);
                pip_movie_curtime.setText(mService.getCurTime());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback pauses as soon as a drag starts, after WasPlaying is called on the service.
            if (mService != null && mService.isPrepared()) {
                mService.WasPlaying();
                if(mService.isPlaying())
                    mService.Pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Binding is asynchronous: bindservice only asks, and mService is usable only from
     * onServiceConnected on.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to MusicService: cast the IBinder and get the MusicService instance
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // A music type left in MusicService forces this service to start its own file, even if
            // something is already prepared or playing.
            if (mService.getType() == MusicService.TYPEMUSIC)
                IsNew = true;

            // Because && binds tighter than ||, this reads as (not prepared and not playing) or
            // IsNew, so the stored file starts when the service is idle or holds music; otherwise
            // the overlay shows the file the service already has.
            if (mService.isPrepared() == false && mService.isPlaying() == false || IsNew) {
                IsNew = false;
                // With no stored path nothing starts, and the overlay stays empty until a
                // Music_Start broadcast arrives.
                if (!TextUtils.isEmpty(mFilePath)) {
                    StartAudio(mFilePath);
                }
            }else{
                setUI(mService.getFilePath());
            }

            if (mService != null && mService.isPrepared() && mService.isPlaying()) {
                pip_movie_play.setBackgroundResource(R.drawable.selector_movie_pause);
            }

            // IsPlay is set in onDestroy from the player state, so a new overlay never has it; an
            // overlay that attaches to a movie already playing starts the timers as well.
            if(mService.isPrepared() && (IsPlay || mService.isPlaying())){
                mService.Play();

                // Message 1 arrives after 10 s and moves the picture to the full surface if the
                // movie is still playing.
                mProgressHandler.sendEmptyMessageDelayed(1, 10000);
                if (useSmi) {
                    mProgressHandler.sendEmptyMessageDelayed(2, 300);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mService keeps its last reference.
            mBound = false;
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes this service unbindable, so it runs only as a started service
        // through onStartCommand.
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The mBound guard keeps repeated start commands from binding a second time.
        if(!mBound)
            bindservice();
        // START_NOT_STICKY means the system does not recreate the overlay after killing the
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCtx = this;

        // The audio manager and preferences are needed by Init, so they are set before it runs.
        am = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
        pref = VUGERASharedPrefHelper.getInstance(mCtx);

        _layOutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        _winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);

        // A full-width, content-high TYPE_PHONE window that is not focusable, so key input still
        // goes to the app underneath; adding such a window needs the draw-over-other-apps
        // permission, and addView fails without it.
        _layOutParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);

        _hudPageView = _layOutInflater.inflate(R.layout.vugera_pip_scrn_movie, null);
        _winMgr.addView(_hudPageView, _layOutParams);

        _hudPageView.findViewById(R.id.pip_movie_vol).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_menu).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_zoom).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_re).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_ff).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_play).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_layout).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_minus).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_plus).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_vol_on).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_vol_off).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_close).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_content).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_movie_touch).setOnClickListener(this);

        pip_movie_screen = (SurfaceView) _hudPageView.findViewById(R.id.pip_movie_screen);
        pip_movie_screen_full = (SurfaceView) _hudPageView.findViewById(R.id.pip_movie_screen_full);
        pip_movie_screen_smi = (TextView) _hudPageView.findViewById(R.id.pip_movie_screen_smi);
        pip_movie_screen_full_smi = (TextView) _hudPageView.findViewById(R.id.pip_movie_screen_full_smi);

        pip_movie_play = (Button) _hudPageView.findViewById(R.id.pip_movie_play);
        pip_movie_sound = (Button) _hudPageView.findViewById(R.id.pip_movie_sound);
        pip_movie_curtime = (TextView) _hudPageView.findViewById(R.id.pip_movie_curtime);
        pip_movie_maxtime = (TextView) _hudPageView.findViewById(R.id.pip_movie_maxtime);

        pip_movie_seekbar = (SeekBar) _hudPageView.findViewById(R.id.pip_movie_seekbar);
        pip_movie_txt = (TextView) _hudPageView.findViewById(R.id.pip_movie_txt);

        pip_movie_controller = (RelativeLayout) _hudPageView.findViewById(R.id.pip_movie_controller);
        pip_movie = (RelativeLayout) _hudPageView.findViewById(R.id.pip_movie);

        pip_movie_play.setOnClickListener(this);
        _hudPageView.findViewById(R.id.movie_layout).setOnTouchListener(this);
        _hudPageView.findViewById(R.id.pip_movie_screen_full).setOnClickListener(this);

        pip_movie_seekbar.setOnSeekBarChangeListener(mOnSeek);

        // Init reads the stored path, registers the broadcast receiver and applies the sound
        // settings, and it needs pref, am and the inflated views, so it runs after them.
        Init();

        // Registering the callbacks makes surfaceCreated fire for each surface once its view has a
        // surface.
        mSh = pip_movie_screen.getHolder();
        mSh.addCallback(this);
        mSh_full = pip_movie_screen_full.getHolder();
        mSh_full.addCallback(this);

        Init();

        // A Handler built here in onCreate uses the main looper, so onChange runs on the UI thread
        // and may touch the volume bar.
        mSettingsContentObserver = new SettingsContentObserver( new Handler() );
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                mSettingsContentObserver );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the movie area swaps the volume bar back to the control bar; returning false
        // lets the event carry on to the click listeners below.
        if (v.getId() == R.id.movie_layout) {
            _hudPageView.findViewById(R.id.pip_movie_bottom).setVisibility(View.VISIBLE);
            _hudPageView.findViewById(R.id.pip_bottom).setVisibility(View.GONE);
        }

        return false;
    }

    private void Init(){

        // An empty stored path leaves mFilePath as it was.
        if (!TextUtils.isEmpty(pref.getMoviefilepath()))
            mFilePath = pref.getMoviefilepath();

        IntentFilter intentFilter = new IntentFilter();
        // Each action string has to match the action the broadcasting side uses exactly, or the
        // receiver never sees it.
        intentFilter.addAction("Handler");
        intentFilter.addAction("Music_Start");
        intentFilter.addAction("Music_Play");
        intentFilter.addAction("Music_Pause");
        intentFilter.addAction("Music_Stop");
        intentFilter.addAction("Music_Error");
        registerReceiver(mRecevier, intentFilter);

        soundCheckFunction();
    }

    /**
     * Syncs the volume bar, the sound icon and the two audio streams with the saved settings. A
     * saved size of -1 means no size has been stored, so the current music volume is taken.
     * Otherwise the saved size is used, sound mode 0 means on and 1 means off, and a speaker
     * setting other than 0 mutes both streams even when sound is on.
     */
    private void soundCheckFunction(){
        pip_movie_sound_seekbar = (SeekBar) _hudPageView.findViewById(R.id.pip_movie_sound_seekbar);
        // Without a thumb the bar only shows the level, which the minus and plus buttons change.
        pip_movie_sound_seekbar.setThumb(null);

        if(pref.getSetupSoundSize() == -1){
            pip_movie_sound_seekbar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
            pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_on);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
        } else{
            // For example, a saved size of 9 with sound mode 0 and speaker 0 sets the bar and both
            // streams to 9.
            pip_movie_sound_seekbar.setProgress(pref.getSetupSoundSize());

            if(pref.getSetupSoundMode() == 0){
                pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_on);

                if(pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else{
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }
            } else if(pref.getSetupSoundMode() == 1){
                pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_off);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    /**
     * Undoes everything onCreate and onServiceConnected set up: the binding, the receiver, the
     * settings observer, the timers and the overlay window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mService != null && mService.isPrepared()) {
            if (mService.isPlaying()) {
                IsPlay = true;
                // The player is detached from the surface before the window holding it is removed
                // below.
                mService.setDisplay(null);
            } else
                IsPlay = false;
        }

        if (mBound) {
            unbindService(mConnection);
            Log.i("service", "unbindService");
            mBound = false;
        }
        // Unregistering the receiver and removing both messages keeps broadcasts and timers from
        // touching views after the overlay is gone.
        unregisterReceiver(mRecevier);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        mProgressHandler.removeMessages(1);
        mProgressHandler.removeMessages(2);

        if(playThread != null)
            playThread.interrupt();

        // Null checks and clearing the reference keep the view from being removed twice.
        if(_hudPageView != null && _winMgr != null) {
            _winMgr.removeView(_hudPageView);
            _hudPageView = null;
        }

        // The flag is static, so it outlives this instance and is visible to PipMovieTestActivity.
        PipMovieTestActivity._blnActivatedViaStartup = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pauses before stopping, and stopSelf leads to onDestroy, which removes the overlay.
            case R.id.pip_movie_close:
                if(mService != null && mService.isPrepared() && mService.isPlaying())
                    mService.Pause();
                stopSelf();
                break;
            case R.id.pip_movie_vol:
                _hudPageView.findViewById(R.id.pip_movie_bottom).setVisibility(View.GONE);
                _hudPageView.findViewById(R.id.pip_bottom).setVisibility(View.VISIBLE);
                break;
            case R.id.pip_movie_menu:
                // The overlay closes first, then the list activity starts; FLAG_ACTIVITY_NEW_TASK
                // is required when an activity is started from a service context.
                stopSelf();
                intent = new Intent(mCtx, MovieListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pipMovieMenu", "pipMovieMenu");
                startActivity(intent);
                break;
            case R.id.pip_movie_zoom:
                stopSelf();
                intent = new Intent(mCtx, MovieActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra uses the same string for key and value, like the menu case above.
                intent.putExtra("pipMovieZoom", "pipMovieZoom");
                startActivity(intent);
                break;
            case R.id.pip_movie_touch:
                // Detaches the player from the surface and hides the movie area, leaving playback
                // to the service.
                mService.setDisplay(null);
                pip_movie.setVisibility(View.GONE);
                break;
            case R.id.pip_movie_layout:
                _hudPageView.findViewById(R.id.pip_movie_bottom).setVisibility(View.VISIBLE);
                _hudPageView.findViewById(R.id.pip_bottom).setVisibility(View.GONE);
                break;
            case R.id.pip_movie_content:
                pip_movie_play.setVisibility(View.VISIBLE);
                break;
            case R.id.pip_movie_play:
                // The icon is not changed here; it changes when the receiver gets Music_Play or
                // Music_Pause.
                if(mService != null && mService.isPrepared()){
                    if(mService.isPlaying()) {
                        mService.Pause();
                    } else{
                        mService.Play();
                    }
                }
                break;
            case R.id.pip_movie_re:
                if(mService != null){
                    // Subtitles are stopped and cleared before switching files, since the next
                    // file may have none; Music_Start calls setUI, which runs setSmi again for the
                    // new file.
                    useSmi = false;
                    mProgressHandler.removeMessages(2);
                    pip_movie_screen_smi.setText("");
                    pip_movie_screen_full_smi.setText("");
                    mService.Prev();
                }
                break;
            case R.id.pip_movie_ff:
                if(mService != null){
                    useSmi = false;
                    mProgressHandler.removeMessages(2);
                    pip_movie_screen_smi.setText("");
                    pip_movie_screen_full_smi.setText("");
                    mService.Next();
                }
                break;
            case R.id.pip_movie_vol_on:
                // Sound mode 0 is saved first, so soundCheckFunction and later presses treat sound
                // as on.
                pref.setSetupSoundMode(0);

                if(pref.getSetupFunctionSpeaker() == 0){
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else{
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }

                pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_on);
                break;
            case R.id.pip_movie_vol_off:
                // Sound mode 1 is saved and both streams are muted, while the bar keeps its level
                // for when sound is turned back on.
                pref.setSetupSoundMode(1);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_off);
                break;
            case R.id.pip_movie_minus:
                // The level stops at 0; any press still marks sound as on and saves the current
                // level.
                if(pip_movie_sound_seekbar.getProgress() > 0){
                    pip_movie_sound_seekbar.setProgress(pip_movie_sound_seekbar.getProgress() - 1);
                }
                pref.setSetupSoundMode(0);
                pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_on);

                if(pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else{
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }

                pref.setSetupSoundSize(pip_movie_sound_seekbar.getProgress());
                break;
            case R.id.pip_movie_plus:
                // The level stops at 15, so pressing plus at 15 keeps 15 yet still turns sound on
                // and saves 15.
                if(pip_movie_sound_seekbar.getProgress() < 15){
                    pip_movie_sound_seekbar.setProgress(pip_movie_sound_seekbar.getProgress() + 1);
                }
                pref.setSetupSoundMode(0);
                pip_movie_sound.setBackgroundResource(R.drawable.icon_sound_on);

                if(pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_movie_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else{
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }

                pref.setSetupSoundSize(pip_movie_sound_seekbar.getProgress());
                break;
            case R.id.pip_movie_screen_full:
                // A tap on the full surface shows the small one again; its surfaceCreated sees
                // ViewChange, takes the display and hides the full surface, and message 1 is
                // rescheduled so full view comes back 10 s later.
                if(pip_movie_screen.getVisibility() == View.GONE) {
                    pip_movie_screen.setVisibility(View.VISIBLE);
                    pip_movie_screen_smi.setVisibility(View.VISIBLE);
                    mProgressHandler.removeMessages(1);
                    mProgressHandler.sendEmptyMessageDelayed(1, 10000);
                }
                break;
        }
    }

    /**
     * Runs on the main thread, so both messages can update views directly.
     */
    Handler mProgressHandler= new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                // If the movie is paused or stopped, message 1 does nothing and is not sent again,
                // so the view stays small until the next timer.
                if(mService != null && mService.isPrepared() && mService.isPlaying()) {
                    pip_movie_screen_full.setVisibility(View.VISIBLE);
                    pip_movie_screen_full_smi.setVisibility(View.VISIBLE);
                }
            } else if(msg.what == 2){
                // The next tick is scheduled before the lookup, so subtitles refresh about every
                // 300 ms for as long as message 2 is not removed. Message 2 is only sent while
                // useSmi is set, so parsedSmi is made by then, though it may be empty.
                mProgressHandler.sendEmptyMessageDelayed(2, 300);
                countSmi = getSyncIndex(mService.getCurrentPosition());
                // Before the first start (-1) no line shows.
                String smi = countSmi < 0 ? "" : parsedSmi.get(countSmi).gettext();
                pip_movie_screen_smi.setText(Html.fromHtml(smi));
                pip_movie_screen_full_smi.setText(Html.fromHtml(smi));
            }

        }
    };

    private BroadcastReceiver mRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts that arrive before the service is bound are dropped.
            if(mService != null) {
                if (intent.getAction().equals("Handler")) {
                    // "Handler" moves the time label and seek bar to the current position.
                    pip_movie_curtime.setText(Util.getTime(mService.getCurrentPosition()));
                    pip_movie_seekbar.setProgress(mService.getCurrentPosition());
                } else if (intent.getAction().equals("Music_Start")) {
                    // Music_Start fills in the UI for the file now loaded in the service, shows
                    // the controls hidden by StartAudio and starts both timers.
                    setUI(mService.getFilePath());
                    pip_movie_play.setBackgroundResource(R.drawable.selector_movie_pause);
                    pip_movie_controller.setVisibility(View.VISIBLE);

                    mProgressHandler.sendEmptyMessageDelayed(1, 10000);
                    if (useSmi) {
                        mProgressHandler.sendEmptyMessageDelayed(2, 300);
                    }
                } else if (intent.getAction().equals("Music_Play")) {
                    pip_movie_play.setBackgroundResource(R.drawable.selector_movie_pause);
                } else if (intent.getAction().equals("Music_Pause")) {
                    pip_movie_play.setBackgroundResource(R.drawable.selector_movie_play);
                } else if (intent.getAction().equals("Music_Stop")) {
                    pip_movie_play.setBackgroundResource(R.drawable.selector_movie_play);
                } else if (intent.getAction().equals("Music_Error")) {
                    pip_movie_play.setBackgroundResource(R.drawable.selector_movie_play);
                    // On an error the controls are hidden and both timers stop, so the full-view
                    // switch and subtitle ticks end.
                    pip_movie_controller.setVisibility(View.GONE);

                    mProgressHandler.removeMessages(1);
                    mProgressHandler.removeMessages(2);
                }
            }
        }
    };

    //SurfaceView
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // One callback serves both holders, so the new surface is compared with each holder's
        // surface to tell which view was created.
        Log.d("sjw", "surfaceCreated");
        hasActiveHolder = true;
        if (holder.getSurface() == mSh.getSurface()){
            // When ViewChange is set, the small surface is returning from full view, so it takes
            // the display back and restores the small layout.
            if(ViewChange){
                ViewChange = false;
                mService.setDisplay(mSh);
                pip_movie_screen_full.setVisibility(View.GONE);
                pip_movie_screen_full_smi.setVisibility(View.GONE);
                _hudPageView.findViewById(R.id.pip_movie_top).setVisibility(View.VISIBLE);
            } else {
                if (mService != null)
                    mService.setDisplay(mSh);

            }
        }else if (holder.getSurface() == mSh_full.getSurface()) {
            // Creating the full surface means message 1 made it visible; ViewChange records that
            // so the small surface's next creation switches back.
            ViewChange = true;
            mService.setDisplay(mSh_full);
            pip_movie_screen.setVisibility(View.GONE);
            pip_movie_screen_smi.setVisibility(View.GONE);
            _hudPageView.findViewById(R.id.pip_movie_bottom).setVisibility(View.VISIBLE);
            _hudPageView.findViewById(R.id.pip_bottom).setVisibility(View.GONE);
            _hudPageView.findViewById(R.id.pip_movie_top).setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("sjw", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("sjw", "surfaceDestroyed");
        // Either surface going away clears the flag, even if the other one is still alive.
        hasActiveHolder = false;
    }

    /**
     * Starts filepath as a movie. Subtitle state is cleared and the controls are hidden until
     * Music_Start shows them, the file list is set, then the display is chosen before NewPlay so
     * the player can draw into the small surface if one exists, and finally the title and duration
     * are filled in.
     */
    private void StartAudio(String filepath) {
        if (mService != null){
            useSmi = false;
            mProgressHandler.removeMessages(2);
            pip_movie_screen_smi.setText("");
            pip_movie_screen_full_smi.setText("");
            pip_movie_controller.setVisibility(View.GONE);

            mService.setFileList(filepath, MusicService.TYPEMOVIE);

            if (hasActiveHolder == true) {
                mService.setDisplay(mSh);
            } else {
                mService.setDisplay(null);
            }

            mService.NewPlay(filepath, MusicService.TYPEMOVIE);
            setUI(filepath);
        }
    }

    /**
     * BIND_AUTO_CREATE creates MusicService if it is not running, and the result arrives later in
     * onServiceConnected.
     */
    private void bindservice(){
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Log.i("service", "bindService");
    }

    /**
     * Points the player at the small surface and fills in the title, the duration and, if enabled,
     * the subtitles for FilePath; it is called on connect, from StartAudio and on each
     * Music_Start.
     */
    private void setUI(String FilePath){
        if (mSh != null && mService != null)
            mService.setDisplay(mSh);

        // The title is the last path segment, so a path ending in /b/clip.mp4 shows clip.mp4.
        pip_movie_txt.setText(new File(FilePath).getName());
        pip_movie_maxtime.setText(Util.getTime(mService.getDuration()));
        // The seek bar maximum equals the duration, so progress values line up with
        // getCurrentPosition.
        pip_movie_seekbar.setMax(mService.getDuration());
        if(pref.getSetupMovieSubtitleUse()) {
            setSmi(FilePath);
            // The small view's subtitles are 5 dp smaller than the full view's, so a size setting
            // of 20 gives 15 dp and 20 dp.
            pip_movie_screen_smi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pref.getSetupMovieSubtitleSize() - 5);
            pip_movie_screen_full_smi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pref.getSetupMovieSubtitleSize());
        }
    }

    /**
     * Looks for a subtitle file next to the movie and parses it into parsedSmi, an ordered list of
     * start times and HTML text that getSyncIndex searches.
     */
    private void setSmi(String FilePath) {
        File smiFile;
        String smiPath;

        // The extension after the last dot is replaced, so /m/clip.mp4 becomes /m/clip.smi.
        smiPath = FilePath.substring(0, FilePath.lastIndexOf(".")) + ".smi";
        smiFile = new File(smiPath);
        if (smiFile.isFile() && smiFile.canRead()) {
            // useSmi is set before parsing and stays true even if the parse stops early, so the
            // subtitle ticks use whatever entries were read.
            useSmi = true;
            parsedSmi = new ArrayList<SmiDataVO>();

            // Subtitle files are decoded as MS949, not in the platform default charset, and the
            // reader is closed however the parse ends.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(smiFile), "MS949"))) {
                String s, text = null;
                long time = -1;
                boolean smistart = false;

                while ((s = in.readLine()) != null && useSmi == true) {
                    // An entry is appended when the next <SYNC line is met, and the last one after
                    // the loop. The time and text gathered so far belong to the previous block, and
                    // the -1 sentinel skips this on the first block.
                    if (s.contains("<SYNC")) {
                        smistart = true;
                        if (time != -1) {
                            parsedSmi.add(new SmiDataVO(time, text));
                        }

                        // For a line like <SYNC Start=1000><P Class=KRCC>Hello, the time is the
                        // text between the first "=" and the first ">", which gives 1000. The text
                        // is whatever follows the second ">", which gives Hello. Any other layout
                        // of the tag makes parseInt or substring throw; a bad number ends the
                        // parse with the entries read so far.
                        time = Integer.parseInt(s.substring(s.indexOf("=") + 1, s.indexOf(">")));
                        text = s.substring(s.indexOf(">") + 1, s.length());
                        text = text.substring(text.indexOf(">") + 1, text.length());
                    } else {
                        // Lines after the first <SYNC are joined onto the current text with no
                        // separator, and lines before it, such as the header, are skipped.
                        if(smistart) text = text + s;
                    }
                }
                if (time != -1) {
                    parsedSmi.add(new SmiDataVO(time, text));
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            useSmi = false;
        }
    }

    /**
     * Finds the subtitle entry whose interval holds playTime, by binary search over start times
     * that are assumed to be ascending. Entry i covers [time(i), time(i+1)). For start times 0,
     * 1000 and 2500 with playTime 1200, the first probe is i=0, which fails because 1200 >= 1000,
     * so l becomes 1. The next probe is i=1, where 1000 <= 1200 < 2500, so it returns 1. A time
     * before the first entry, or an empty list, returns -1, and one at or after the last start
     * time returns the last index.
     */
    public int getSyncIndex(long playTime) {
        // only indices that have a following entry can be compared against the next start time
        int l = 0, h = parsedSmi.size() - 2, i;

        // With a single entry h starts at -1 and the loop is skipped, so one entry at 500 with
        // playTime 800 falls through to the final return and yields index 0.
        while (l <= h) {
            i = (l + h) / 2;

            if ((parsedSmi.get(i).gettime() <= playTime && playTime < parsedSmi.get(i + 1).gettime())) {
                return i;
            } else if (playTime >= parsedSmi.get(i + 1).gettime()) {
                // A time equal to the next start belongs to the next entry, so the search moves
                // right.
                l = i + 1;
            } else {
                // A time below entry i's start can only fall in an earlier interval, so the search
                // moves left.
                h = i -1;
            }
        }

        // -1 before the first start or with no entries shows no line; from the last start on, the
        // last entry shows.
        return parsedSmi.isEmpty() || playTime < parsedSmi.get(0).gettime() ? -1 : parsedSmi.size() - 1;
    }
}
