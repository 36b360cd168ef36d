/*
 * Plays a video file through a bound MusicService and draws it on one of two SurfaceViews, a
 * windowed one and a full-screen one. onCreate stops any running MusicService, and Init starts it
 * again, reads the saved path and registers for the service's broadcasts. onResume binds, and
 * onServiceConnected either shows what the service already holds or starts mFilePath. onPause
 * records the play state, unbinds and cancels pending handler messages. mProgressHandler switches
 * to the full-screen surface 10 seconds after playback starts and redraws SMI subtitles every 300
 * ms from a list that setSmi parses from a file next to the video.
 */
package kr.e777.vugera.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kr.e777.vugera.MusicService;
import kr.e777.vugera.PipMovieService;
import kr.e777.vugera.R;
import kr.e777.vugera.util.Util;
import kr.e777.vugera.vo.SmiDataVO;

public class MovieActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Holds the launch intent from onCreate; onClick also reuses it for the activities it opens.
     */
    private Intent intent;
    /**
     * Null when the extra is missing or empty; when set, main_close opens PipMovieTestActivity
     * instead of stopping the service.
     */
    private String pipMovieZoom;

    /**
     * The file to start when a new start is needed: first the saved preference, then overridden by
     * a "FilePath" extra.
     */
    private String mFilePath;
    /**
     * Forces onServiceConnected to start mFilePath instead of keeping the service's current media;
     * cleared there once used.
     */
    private boolean IsNew;
    // Set for a file that came with the intent; onServiceConnected starts it at 0.
    private boolean IsPicked;
    /**
     * Whether playback should resume when the service connects; onPause stores whether it was
     * playing.
     */
    private boolean IsPlay;
    private MusicService mService;

    /**
     * Only one of the two surfaces is visible at a time; the full one appears after the 10-second
     * timeout and the windowed one returns on a tap.
     */
    private SurfaceView movie_screen, movie_screen_full;
    private TextView movie_curtime, movie_maxtime, movie_txt, movie_screen_smi, movie_screen_full_smi;
    private SeekBar movie_seekbar;
    private RelativeLayout movie_controller;
    private SurfaceHolder mSh, mSh_full;
    private ImageView movie_play;

    /**
     * Entries in file order; getSyncIndex needs the start times to be ascending.
     */
    private ArrayList<SmiDataVO> parsedSmi;
    /**
     * useSmi is true only while a readable subtitle file exists and gates message 2; ViewChange is
     * true while the full-screen surface is shown; hasActiveHolder tracks whether any surface
     * currently exists.
     */
    private boolean useSmi, ViewChange, hasActiveHolder;
    private int countSmi;

    private final String TAG = MovieActivity.class.getSimpleName();

    private boolean mBound = false;

    /**
     * Static, so it is shared by every instance; true while PipMovieService was started from here,
     * and onResume and onDestroy stop that service when it is set.
     */
    public static boolean _blnActivatedViaStartup = false;

    private Intent _serviceIntent;

    /**
     * Pauses playback when a drag starts; lifting the finger does nothing here, so playback is not
     * resumed by this listener.
     */
    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mService != null && mService.isPrepared()) {
                mService.WasPlaying();
                if (mService.isPlaying()) {
                    mService.Pause();
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The "Handler" broadcast also calls setProgress; without this check each of those
            // updates would seek the player back to the position just reported.
            if (fromUser) {// 사용자에 의해 변화되었을때 만 사용하기
                if (mService != null && mService.isPrepared()) {
                    mService.SeekTo(progress);
                    movie_curtime.setText(mService.getCurTime());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added to actList so that movie_home can finish this activity together with the others.
        actList.add(this);
        super.onCreate(savedInstanceState);
        setContent(R.layout.vugera_movie);

        // A running MusicService is stopped before Init starts it again, so playback here begins
        // with a newly started service.
        if (isServiceRunningCheck()) {
            Intent intent = new Intent("kr.e777.vugera.MusicService");
            intent.setPackage(getPackageName());
            stopService(intent);
        }

        Button setup_vol_on = (Button) findViewById(R.id.setup_vol_on);
        Button setup_vol_off = (Button) findViewById(R.id.setup_vol_off);
        setup_vol_on.setBackgroundResource(R.drawable.selector_bottom_movie_vol);
        setup_vol_off.setBackgroundResource(R.drawable.selector_bottom_movie_mute);

        movie_screen = (SurfaceView) findViewById(R.id.movie_screen);
        movie_screen_full = (SurfaceView) findViewById(R.id.movie_screen_full);

        movie_screen_smi = (TextView) findViewById(R.id.movie_screen_smi);
        movie_screen_full_smi = (TextView) findViewById(R.id.movie_screen_full_smi);

        movie_play = (ImageView) findViewById(R.id.movie_play);

        movie_curtime = (TextView) findViewById(R.id.movie_curtime);
        movie_maxtime = (TextView) findViewById(R.id.movie_maxtime);
        movie_seekbar = (SeekBar) findViewById(R.id.movie_seekbar);
        movie_txt = (TextView) findViewById(R.id.movie_txt);
        movie_controller = (RelativeLayout) findViewById(R.id.movie_controller);

        movie_play.setOnClickListener(this);
        findViewById(R.id.movie_re).setOnClickListener(this);
        findViewById(R.id.movie_ff).setOnClickListener(this);
        findViewById(R.id.movie_home).setOnClickListener(this);
        findViewById(R.id.movie_vol).setOnClickListener(this);
        findViewById(R.id.movie_menu).setOnClickListener(this);
        findViewById(R.id.movie_pip).setOnClickListener(this);
        findViewById(R.id.movie_set).setOnClickListener(this);
        findViewById(R.id.movie_layout).setOnTouchListener(this);
        findViewById(R.id.movie_screen_full).setOnClickListener(this);
        movie_seekbar.setOnSeekBarChangeListener(mOnSeek);

        // A first connection to the service should play right away.
        IsPlay = true;
        // Init reads the saved path first, so the "FilePath" extra checked below can override it.
        Init();

        // Both holders report to this activity; surfaceCreated tells them apart by comparing
        // surfaces.
        mSh = movie_screen.getHolder();
        mSh.addCallback(this);

        mSh_full = movie_screen_full.getHolder();
        mSh_full.addCallback(this);

        MainHiddenTouchListener(this);

        this.intent = getIntent();

        pipMovieZoom = TextUtils.isEmpty(getIntent().getStringExtra("pipMovieZoom")) ? null : getIntent().getStringExtra("pipMovieZoom");

        // A "FilePath" extra overrides the path stored in preferences and starts at 0:
        // onServiceConnected resets the saved position, after the stopped service has saved its
        // own on destroy.
        if (this.intent.getStringExtra("FilePath") != null) {
            IsPlay = true;
            IsPicked = true;
            mFilePath = this.intent.getStringExtra("FilePath");
            IsNew = true;
        }

        _serviceIntent = new Intent(mCtx, PipMovieService.class);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only flags are set here. onPause has already unbound, so the following onResume rebinds
        // and onServiceConnected starts the new file from 0.
        pipMovieZoom = TextUtils.isEmpty(intent.getStringExtra("pipMovieZoom")) ? null : intent.getStringExtra("pipMovieZoom");

        if (intent.getStringExtra("FilePath") != null) {
            IsPlay = true;
            IsPicked = true;
            mFilePath = intent.getStringExtra("FilePath");
            IsNew = true;
        }

    }

    /**
     * Started with startService as well as bound, so the service keeps running while the activity
     * is unbound between onPause and onResume.
     */
    private void Init() {
        if (!TextUtils.isEmpty(pref.getMoviefilepath())) {
            mFilePath = pref.getMoviefilepath();
        }

        Intent intent = new Intent("kr.e777.vugera.MusicService");
        intent.setPackage(getPackageName());
        startService(intent);
        Log.i("service", "startService");

        // The service reports progress ticks and state changes through these actions, which
        // mRecevier handles.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("Handler");

        intentFilter.addAction("Music_Start");
        intentFilter.addAction("Music_Play");
        intentFilter.addAction("Music_Pause");
        intentFilter.addAction("Music_Stop");
        intentFilter.addAction("Music_Error");

        registerReceiver(mRecevier, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If this activity started PipMovieService for the picture-in-picture launch, coming back
        // stops it and clears the flag.
        if (_blnActivatedViaStartup) {
            mCtx.stopService(_serviceIntent);
            _blnActivatedViaStartup = false;
        }

        // The mBound guard keeps a second bind from happening while one is active.
        if (!mBound) bindservice();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // With musicCheck set, playback pauses; otherwise it keeps running and only the display is
        // detached, since the surface goes away.
        if (mService != null && mService.isPrepared()) {
            if (mService.isPlaying()) {
                IsPlay = true;
                if (musicCheck)
                    mService.Pause();
                else
                    mService.setDisplay(null);
            } else {
                IsPlay = false;
            }
        }

        if (mBound) {
            unbindService(mConnection);
            Log.i("service", "unbindService");
            mBound = false;
        }

        // Pending full-screen switches and subtitle ticks are dropped; onServiceConnected posts
        // them again after the next bind.
        mProgressHandler.removeMessages(1);
        if (useSmi) mProgressHandler.removeMessages(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver registered in Init is released here, and PipMovieService is stopped if this
        // activity started it.
        if (_blnActivatedViaStartup) mCtx.stopService(_serviceIntent);

        unregisterReceiver(mRecevier);
        mProgressHandler.removeMessages(1);
        mProgressHandler.removeMessages(2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the movie layout shows the movie controls in place of the volume bar; any other
        // view passing this listener restarts the 10-second timer for the full-screen switch.
        // Returning false lets the touch continue to other handlers.
        if (v.getId() == R.id.movie_layout) {
            findViewById(R.id.movie_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
        } else {
            mProgressHandler.removeMessages(1);
            mProgressHandler.sendEmptyMessageDelayed(1, 10000);
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.main_close: {
                // With pipMovieZoom set, the screen stays open and only opens PipMovieTestActivity
                // when a path is saved; otherwise the service is stopped and the activity
                // finishes.
                if (pipMovieZoom != null) {
                    if (pref.getMoviefilepath().length() > 0) {
                        startActivity(new Intent(mCtx, PipMovieTestActivity.class));
                    }
                    break;
                }
                Intent intent = new Intent("kr.e777.vugera.MusicService");
                intent.setPackage(getPackageName());
                stopService(intent);
                Log.i("service", "stopService");
                finish();
                break;
            }

            case R.id.movie_re:
                if (mService != null && mService.isPrepared()) {
                    // Subtitles are stopped and cleared before changing files; the Music_Start
                    // broadcast then calls setUI, which loads the new file's subtitles and
                    // restarts the tick.
                    useSmi = false;
                    mProgressHandler.removeMessages(2);
                    movie_screen_smi.setText("");
                    movie_screen_full_smi.setText("");
                    mService.Prev();
                }
                break;
            case R.id.movie_play:
                if (mService != null && mService.isPrepared()) {
                    if (mService.isPlaying()) {
                        mService.Pause();
                    } else {
                        mService.Play();
                    }
                }
                break;
            case R.id.movie_ff:
                if (mService != null && mService.isPrepared()) {
                    useSmi = false;
                    mProgressHandler.removeMessages(2);
                    movie_screen_smi.setText("");
                    movie_screen_full_smi.setText("");
                    mService.Next();
                }
                break;

            case R.id.movie_home:
                // Every tracked activity is finished before MainActivity opens, so the stack
                // starts fresh.
                for (int i = 0; i < actList.size(); i++) {
                    actList.get(i).finish();
                }
                intent = new Intent(mCtx, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            // Swaps the movie controls for the volume bar; touching the movie layout swaps them
            // back.
            case R.id.movie_vol:
                findViewById(R.id.movie_bottom).setVisibility(View.GONE);
                findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                break;

            case R.id.movie_menu:
                intent = new Intent(mCtx, MovieListActivity.class);
                startActivity(intent);
                break;

            case R.id.movie_pip:
                // Acts only when a path is saved. PipMovieService starts once, then another app's
                // launch intent opens; if that package isn't installed the lookup gives null and a
                // toast appears.
                if (pref.getMoviefilepath().length() > 0) {
                    Intent intent = mCtx.getPackageManager().getLaunchIntentForPackage("com.skt.tmap.ku");
                    if (intent != null) {
                        StartService();
                        startActivity(intent);
                    } else {
                        Toast.makeText(mCtx, "T MAP이 설치되어있지 않습니다.", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.movie_set:
                intent = new Intent(mCtx, SetupActivity.class);
                intent.putExtra("type", "movie");
                startActivity(intent);
                break;
            case R.id.movie_screen_full:
                // Showing the windowed surface again creates its surface, and surfaceCreated then
                // leaves full-screen mode.
                if (movie_screen.getVisibility() == View.GONE) {
                    movie_screen.setVisibility(View.VISIBLE);
                    movie_screen_smi.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    private void StartService() {
        // The flag keeps PipMovieService from being started twice; onResume clears it when it
        // stops the service.
        if (_blnActivatedViaStartup == false) {
            mCtx.startService(_serviceIntent);
            _blnActivatedViaStartup = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        hasActiveHolder = true;

        // Leaving full screen: setFlags computes flags as (flags & ~FULLSCREEN) |
        // (FORCE_NOT_FULLSCREEN & FULLSCREEN), and the second term is 0, so FLAG_FULLSCREEN is
        // cleared.
        if (holder.getSurface() == mSh.getSurface()) {
            if (ViewChange) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewChange = false;
                mService.setDisplay(mSh);
                movie_screen_full.setVisibility(View.GONE);
                movie_screen_full_smi.setVisibility(View.GONE);
                findViewById(R.id.top).setVisibility(View.VISIBLE);
            } else {
                if (mService != null) mService.setDisplay(mSh);
            }
        } else if (holder.getSurface() == mSh_full.getSurface()) {
            // Entering full screen sets FLAG_FULLSCREEN, hands the player the full surface, hides
            // the windowed surface and the top bar, and shows the movie controls.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewChange = true;
            mService.setDisplay(mSh_full);
            movie_screen.setVisibility(View.GONE);
            movie_screen_smi.setVisibility(View.GONE);
            findViewById(R.id.movie_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.top).setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // One flag covers both surfaces, so it reflects whichever surface was created or destroyed
        // last.
        hasActiveHolder = false;
    }

    /**
     * Message 1 is the 10-second timeout that shows the full-screen surface, but only while
     * playing. Message 2 is the 300 ms subtitle tick.
     */
    Handler mProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mService != null && mService.isPrepared() && mService.isPlaying()) {
                    movie_screen_full.setVisibility(View.VISIBLE);
                    movie_screen_full_smi.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 2) {
                // The tick posts the next one first, so it repeats until removeMessages(2) is
                // called.
                mProgressHandler.sendEmptyMessageDelayed(2, 300);

                // Looks up the subtitle line for the player's current position on each tick.
                countSmi = getSyncIndex(mService.getCurrentPosition());
                // Before the first start (-1) no line shows.
                String smi = countSmi < 0 ? "" : parsedSmi.get(countSmi).gettext();
                // Html.fromHtml turns the markup left inside the subtitle text into styled text.
                movie_screen_smi.setText(Html.fromHtml(smi));
                movie_screen_full_smi.setText(Html.fromHtml(smi));
            }
        }
    };

    /**
     * Starts a file from scratch: subtitles are cleared, and the controller stays hidden until
     * Music_Start shows it. The windowed holder is attached only when a surface exists; otherwise
     * the display is null.
     */
    private void StartAudio(String filepath) {
        if (mService != null) {
            useSmi = false;
            mProgressHandler.removeMessages(2);
            movie_screen_smi.setText("");
            movie_screen_full_smi.setText("");
            movie_controller.setVisibility(View.GONE);
            mService.setFileList(filepath, MusicService.TYPEMOVIE);
            if (hasActiveHolder) {
                mService.setDisplay(mSh);
            } else {
                mService.setDisplay(null);
            }
            mService.NewPlay(filepath, MusicService.TYPEMOVIE);
            setUI(filepath);
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // A music type forces mFilePath to be restarted even if the service already has media
            // prepared.
            if (mService.getType() == MusicService.TYPEMUSIC) IsNew = true;

            // An unchanged request to a service that already has media only refreshes the UI; a
            // new request restarts from mFilePath.
            if ((mService.isPrepared() || mService.isPlaying()) && !IsNew) {
                setUI(mService.getFilePath());
            } else {
                IsNew = false;
                // A file picked from the intent starts at 0 instead of the saved position.
                if (IsPicked) pref.setMovieposition(0);
                IsPicked = false;
                if (!TextUtils.isEmpty(mFilePath)) StartAudio(mFilePath);
            }

            if (mService != null && mService.isPrepared()) {
                if (mService.isPlaying()) {
                    movie_play.setBackgroundResource(R.drawable.selector_movie_pause);
                }
            }

            if (mService.isPrepared()) {
                // Playback resumes only if it was playing before onPause, and only then do the
                // timeout and subtitle ticks start again.
                if (IsPlay) {
                    mService.Play();
                    mProgressHandler.sendEmptyMessageDelayed(1, 10000);
                    if (useSmi) mProgressHandler.sendEmptyMessageDelayed(2, 300);
                }
            }
        }
    };

    private void bindservice() {
        Intent intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running; the binder then reaches
        // mConnection.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        Log.i("service", "bindService");
    }

    private BroadcastReceiver mRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the first bind are ignored because mService is still
            // null.
            if (mService != null) {
                if (intent.getAction().equals("Handler")) {
                    // Each "Handler" tick copies the player position into the time label and the
                    // seekbar.
                    movie_curtime.setText(Util.getTime(mService.getCurrentPosition()));
                    movie_seekbar.setProgress(mService.getCurrentPosition());
                } else if (intent.getAction().equals("Music_Start")) {
                    // A new file has started: the name, duration and subtitles are refreshed, the
                    // controller is shown, and the timers start.
                    setUI(mService.getFilePath());
                    movie_play.setBackgroundResource(R.drawable.selector_movie_pause);

                    movie_controller.setVisibility(View.VISIBLE);
                    mProgressHandler.sendEmptyMessageDelayed(1, 10000);
                    if (useSmi) mProgressHandler.sendEmptyMessageDelayed(2, 300);
                } else if (intent.getAction().equals("Music_Play")) {
                    movie_play.setBackgroundResource(R.drawable.selector_movie_pause);
                } else if (intent.getAction().equals("Music_Pause")) {
                    movie_play.setBackgroundResource(R.drawable.selector_movie_play);
                } else if (intent.getAction().equals("Music_Stop")) {
                    movie_play.setBackgroundResource(R.drawable.selector_movie_play);
                } else if (intent.getAction().equals("Music_Error")) {
                    movie_play.setBackgroundResource(R.drawable.selector_movie_play);
                    movie_controller.setVisibility(View.GONE);

                    // After an error, the controller is hidden and both timers are stopped.
                    mProgressHandler.removeMessages(1);
                    mProgressHandler.removeMessages(2);
                }
            }
        }
    };

    /**
     * Shows the file name and duration, and loads subtitles when the preference allows it. A
     * NullPointerException, such as one from a null mService, is printed and the remaining steps
     * are skipped.
     */
    private void setUI(String FilePath) {
        try {
            movie_txt.setText(new File(FilePath).getName());
            movie_maxtime.setText(Util.getTime(mService.getDuration()));
            movie_seekbar.setMax(mService.getDuration());

            if (pref.getSetupMovieSubtitleUse()) {
                setSmi(FilePath);

                // The windowed text is 5 dip smaller than the full-screen text; a preference of 20
                // gives 15 and 20.
                movie_screen_smi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pref.getSetupMovieSubtitleSize() - 5);
                movie_screen_full_smi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pref.getSetupMovieSubtitleSize());
            }
        } catch (NullPointerException e) {
            System.out.println("sjw MovieActivity : " + e);
        }
    }

    private void setSmi(String FilePath) {
        // Replaces the extension after the last dot; "/movies/a.mp4" gives "/movies/a.smi".
        String smiPath = FilePath.substring(0, FilePath.lastIndexOf(".")) + ".smi";
        File smiFile = new File(smiPath);

        // Without a readable subtitle file, useSmi stays false and the old parsedSmi is left as it
        // was.
        if (smiFile.isFile() && smiFile.canRead()) {
            useSmi = true;
        } else {
            useSmi = false;
            return;
        }

        parsedSmi = new ArrayList<SmiDataVO>();
        // The SMI file is decoded as MS949 (Korean), not the platform default charset, and the
        // reader is closed however the parse ends.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(smiFile), "MS949"))) {

            String s;
            // time stays -1 until the first SYNC line, so nothing is stored before it.
            String text = null;
            long time = -1;
            boolean smistart = false;
            // An entry is stored when the next SYNC line is reached, because only then is the
            // previous text complete; the last one is stored at the end of the file.
            while ((s = in.readLine()) != null) {
                if (useSmi == false) break;

                if (s.contains("<SYNC")) {
                    smistart = true;
                    if (time != -1) parsedSmi.add(new SmiDataVO(time, text));
                    // The start time is the digits between the first "=" and the first ">" of the
                    // line. For example, "<SYNC Start=1500><P Class=KRCC>Hi" gives 1500; a line
                    // where that is no number ends the parse with the entries read so far.
                    time = Integer.parseInt(s.substring(s.indexOf("=") + 1, s.indexOf(">")));
                    // The first cut drops "<SYNC ...>" and the second drops the next tag; "<SYNC
                    // Start=1500><P Class=KRCC>Hi" gives "<P Class=KRCC>Hi", then "Hi". If there
                    // is no second ">", indexOf gives -1 and the text is kept whole.
                    text = s.substring(s.indexOf(">") + 1, s.length());
                    text = text.substring(text.indexOf(">") + 1, text.length());
                } else if (smistart) {
                    // Continuation lines are joined with no separator; line breaks in the markup
                    // come from tags such as <br>.
                    text = text + s;
                }
            }
            // Stores the final entry, which has no following SYNC line.
            if (time != -1) parsedSmi.add(new SmiDataVO(time, text));
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binary search over parsedSmi, which is sorted by start time. It returns the index i whose
     * window [time(i), time(i+1)) holds playTime. Before the first start it returns -1 (no line),
     * and from the last start on the last index. For example, with times 0, 1000 and 2500 and a
     * playTime of 1200, h starts at 1. The first probe is i=0, and 1200 is past time(1), so l
     * becomes 1. The next probe is i=1, where 1000 <= 1200 < 2500, so it returns 1. An empty list
     * returns -1 as well.
     */
    public int getSyncIndex(long playTime) {
        int l = 0;
        // each probe also reads the following entry, so the last index checked is size - 2
        int h = parsedSmi.size() - 2;
        int i;
        while (l <= h) {
            i = (l + h) / 2;

            if (parsedSmi.get(i).gettime() <= playTime && playTime < parsedSmi.get(i + 1).gettime()) {
                return i;
            } else if (playTime >= parsedSmi.get(i + 1).gettime()) {
                l = i + 1;
            } else {
                h = i - 1;
            }
        }
        // The loop ends without a match before the first start or from the last start on. With one
        // entry, h is -1 and the loop never runs, so the result is 0 if playTime has reached that
        // entry's time and -1 otherwise. With times 0, 1000 and 2500 and a playTime of 3000, l
        // moves to 1 and then 2 and the result is 2.
        return parsedSmi.isEmpty() || playTime < parsedSmi.get(0).gettime() ? -1 : parsedSmi.size() - 1;
    }

    @Override
    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's class name among the services the system reports as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("kr.e777.vugera.MusicService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
