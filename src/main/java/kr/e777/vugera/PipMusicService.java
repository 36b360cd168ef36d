/*
 * Shows a floating music-player panel over other apps and drives it from a bound MusicService.
 * onCreate adds the panel to the window manager, wires its controls, applies the stored volume
 * settings and starts a thread that polls every five seconds. The binding is asked for in
 * onStartCommand. When it completes, the panel either shows the track the music service already
 * holds or starts the stored file. After that, broadcasts from the player keep the buttons, the
 * time label and the seek bar in step. onDestroy reverses all of this.
 */
package kr.e777.vugera;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import kr.e777.vugera.ui.MusicActivity;
import kr.e777.vugera.ui.MusicListActivity;
import kr.e777.vugera.ui.PipMusicTestActivity;
import kr.e777.vugera.util.Util;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

public class PipMusicService extends Service implements View.OnClickListener {
    /**
     * Root of the overlay. It is set to null once removed from the window manager, so the removal
     * in onDestroy runs at most once.
     */
    private View _hudPageView;
    private LayoutInflater _layOutInflater;
    private WindowManager _winMgr;
    private WindowManager.LayoutParams _layOutParams;
    private Context mCtx;

    private MusicService mService;

    private RelativeLayout pip_music;
    private LinearLayout pip_music_touch;
    private LinearLayout pip_music_layout;

    private TextView pip_music_curtime;
    private TextView pip_music_maxtime;
    private SeekBar pip_music_seekbar;
    private ImageView pip_music_image;
    private TextView pip_music_title, pip_music_artist;
    private TextView pip_music_name;
    private Button pip_music_play;
    private Button pip_music_sound;

    private AudioManager am;
    private SettingsContentObserver mSettingsContentObserver;
    private SeekBar pip_music_sound_seekbar;

    private VUGERASharedPrefHelper pref;

    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onDestroy.
     * onStartCommand reads it so that repeated start requests do not bind twice.
     */
    private boolean mBound = false;

    private boolean IsNew;
    /**
     * Loaded from preferences in Init. It is used only when the connection finds no track prepared
     * or playing.
     */
    private String mFilePath;

    private Thread playThread;
    /**
     * Loop condition of the polling thread. It is cleared by the Music_Start and Music_Play
     * broadcasts, by the handler once playback is seen, and by onDestroy. When the loop sees
     * false, the thread ends.
     */
    private boolean timeCheck = true;

    private Intent intent;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mBound) bindservice();
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCtx = this;
        am = (AudioManager) mCtx.getSystemService(AUDIO_SERVICE);
        pref = VUGERASharedPrefHelper.getInstance(mCtx);

        _layOutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        _winMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Full-width, content-high panel. TYPE_PHONE puts it above other apps' windows.
        // FLAG_NOT_FOCUSABLE keeps key input going to whatever is underneath.
        _layOutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Inflated with no parent because addView on the window manager becomes its parent.
        _hudPageView = _layOutInflater.inflate(R.layout.vugera_pip_scrn_music, null);
        _winMgr.addView(_hudPageView, _layOutParams);

        pip_music = (RelativeLayout) _hudPageView.findViewById(R.id.pip_music);
        pip_music_touch = (LinearLayout) _hudPageView.findViewById(R.id.pip_music_touch);
        pip_music_layout = (LinearLayout) _hudPageView.findViewById(R.id.pip_music_layout);

        pip_music_curtime = (TextView) _hudPageView.findViewById(R.id.pip_music_curtime);
        pip_music_maxtime = (TextView) _hudPageView.findViewById(R.id.pip_music_maxtime);
        pip_music_seekbar = (SeekBar) _hudPageView.findViewById(R.id.pip_music_seekbar);
        pip_music_image = (ImageView) _hudPageView.findViewById(R.id.pip_music_image);
        pip_music_title = (TextView) _hudPageView.findViewById(R.id.pip_music_title);
        pip_music_artist = (TextView) _hudPageView.findViewById(R.id.pip_music_artist);
        pip_music_name = (TextView) _hudPageView.findViewById(R.id.pip_music_name);
        pip_music_play = (Button) _hudPageView.findViewById(R.id.pip_music_play);
        pip_music_sound = (Button) _hudPageView.findViewById(R.id.pip_music_sound);

        pip_music_seekbar.setOnSeekBarChangeListener(mOnSeek);

        _hudPageView.findViewById(R.id.pip_music_vol).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_menu).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_zoom).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_previous).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_next).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_play).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_layout).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_minus).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_plus).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_vol_on).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_vol_off).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_close).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_content).setOnClickListener(this);
        _hudPageView.findViewById(R.id.pip_music_touch).setOnClickListener(this);

        // Init must come after the lookups above, because soundCheckFunction sets the sound button
        // and reads the overlay's views.
        Init();

        // The Handler is made on the main thread, so onChange runs there and may touch the seek
        // bar. Passing true also reports changes under every child URI of Settings.System.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                mSettingsContentObserver );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timeCheck is cleared before the interrupt. The interrupted sleep is swallowed by the
        // loop's catch, and the loop then sees false and exits instead of sleeping again.
        if (playThread != null) {
            timeCheck = false;
            playThread.interrupt();
        }
        // Unbinding a connection that is not bound throws IllegalArgumentException, so this is
        // guarded by mBound.
        if ( mBound ) {
            unbindService( mConnection );
            Log.i ( "service", "unbindService" );
            mBound = false;
        }
        if ( (_hudPageView != null) && (_winMgr != null) ) {
            _winMgr.removeView(_hudPageView); _hudPageView = null;
        }
        // The receiver is registered unconditionally in Init during onCreate, so it is always
        // registered at this point.
        unregisterReceiver(mRecevier);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

        PipMusicTestActivity._blnActivatedViaStartup = false;
    }

    private void bindservice() {
        // BIND_AUTO_CREATE creates MusicService if it is not already running. The result arrives
        // later, asynchronously, in mConnection.
        Intent intent = new Intent( this, MusicService.class );
        bindService( intent, mConnection, Context.BIND_AUTO_CREATE );
        Log.i ( "service", "bindService" );
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            MusicService.LocalBinder binder = (MusicService.LocalBinder)service;
            // mService is only valid between onServiceConnected and onServiceDisconnected. Every
            // handler below checks it for null before use, except setUI.
            mService = binder.getService(); // 서비스 객체를 활용한다.
            mBound = true;
            if (mService != null) {
                pip_music_play.setBackgroundResource(mService.isPlaying() ?
                        R.drawable.selector_music_pause_btn : R.drawable.selector_music_play_btn);
            }
            // If the music service already has a track loaded, the panel shows that track instead
            // of restarting playback. Otherwise the stored path, if any, is started fresh.
            if ( (mService.isPrepared() || mService.isPlaying()) && !IsNew) {
                setUI(mService.getFilePath());
            } else {
                IsNew = false;
                if (!TextUtils.isEmpty(mFilePath)) {
                    StartAudio(mFilePath);
                }
            }
            // Maps the stored play mode to the service's play option: 0 to PLAYREPEATALL, 1 to
            // PLAYREPEAT1, 2 to PLAYRANDOM. Any other stored value leaves the service's current
            // option unchanged.
            if (pref.getSetupMusicPlayMode() == 0) {
                mService.setPlayOption(MusicService.PLAYREPEATALL);
            } else if (pref.getSetupMusicPlayMode() == 1) {
                mService.setPlayOption(MusicService.PLAYREPEAT1);
            } else if (pref.getSetupMusicPlayMode() == 2) {
                mService.setPlayOption(MusicService.PLAYRANDOM);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag lets a later onStartCommand bind again and keeps onDestroy from
            // unbinding.
            mBound = false;
        }
    };

    private void StartAudio(String filepath){
        // The list must be set before NewPlay so that Prev and Next have a list to move through.
        // Both calls use the music type.
        mService.setFileList(filepath, MusicService.TYPEMUSIC);
        mService.NewPlay(filepath, MusicService.TYPEMUSIC);
        setUI(filepath);
    }

    /**
     * Reads the stored file, listens for the player's broadcasts, applies the stored volume and
     * starts the five-second poll.
     */
    private void Init() {

        // An empty or missing stored path leaves mFilePath null, and then onServiceConnected
        // starts nothing.
        if (!TextUtils.isEmpty(pref.getMusicfilepath())) {
            mFilePath = pref.getMusicfilepath();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Handler");
        intentFilter.addAction("Music_Start");
        intentFilter.addAction("Music_Play");
        intentFilter.addAction("Music_Pause");
        intentFilter.addAction("Music_Stop");
        intentFilter.addAction("Music_Error");
        registerReceiver(mRecevier, intentFilter);

        soundCheckFunction();

        // Sleeps first and then sends an empty message. The first check therefore comes about five
        // seconds after start, and one comes every five seconds after that while timeCheck stays
        // true.
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (timeCheck) {
                    try {
                        Thread.sleep(5000);
                        // The message is handled on the main thread, because views may only be
                        // changed there.
                        handler.sendMessage(handler.obtainMessage());
                    }catch (Throwable t) {
                    }
                }
            }
        });
        playThread.start();
    }

    private BroadcastReceiver mRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that comes before the binding is done finds no service yet; the
            // connection then sets the play button itself.
            if (mService == null) return;
            // "Handler" is a progress tick. Music_Start means a new track, so the metadata is
            // refreshed. Play shows the pause icon. Pause, Stop and Error show the play icon.
            if (intent.getAction().equals("Handler")) {
                pip_music_curtime.setText(Util.getTime(mService.getCurrentPosition()));
                // This setProgress is not from the user, so mOnSeek does not seek back to the same
                // position.
                pip_music_seekbar.setProgress(mService.getCurrentPosition());
            } else if (intent.getAction().equals("Music_Start")) {
                // Start and Play both clear timeCheck, which ends the polling loop.
                timeCheck = false;
                setUI(mService.getFilePath());
                pip_music_play.setBackgroundResource(R.drawable.selector_music_pause_btn);
            } else if (intent.getAction().equals("Music_Play")) {
                timeCheck = false;
                pip_music_play.setBackgroundResource(R.drawable.selector_music_pause_btn);
            } else if (intent.getAction().equals("Music_Pause")) {
                pip_music_play.setBackgroundResource(R.drawable.selector_music_play_btn);
            } else if (intent.getAction().equals("Music_Stop")) {
                pip_music_play.setBackgroundResource(R.drawable.selector_music_play_btn);
            } else if (intent.getAction().equals("Music_Error")) {
                pip_music_play.setBackgroundResource(R.drawable.selector_music_play_btn);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ( (mService != null) && mService.isPrepared() ) {
                if (mService.isPlaying()) {
                    pip_music_play.setVisibility(View.GONE);
                    timeCheck = false;
                }
            }
        }
    };

    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // WasPlaying is called before Pause, so it runs while the track is still in its
            // playing state.
            if ((mService != null) && (mService.isPrepared())) {
                mService.WasPlaying();
                if (mService.isPlaying()) mService.Pause();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser check limits seeking to drags. Progress set by the "Handler" broadcast
            // does not reach SeekTo.
            if (fromUser && (mService != null) && (mService.isPrepared())) {
                mService.SeekTo(progress);
                pip_music_curtime.setText(mService.getCurTime());
            }
        }
    };

    /**
     * A stored size of -1 means no level was saved yet, so the bar starts from the current music
     * volume. Otherwise the stored level is shown. For example, size 9, mode 0 and speaker 0 put
     * both streams at 9. With a nonzero speaker setting, both streams go to 0 while the bar still
     * shows 9. Mode 1 mutes both streams.
     */
    private void soundCheckFunction() {

        pip_music_sound_seekbar = (SeekBar) _hudPageView.findViewById(R.id.pip_music_sound_seekbar);

        // With no thumb, the bar only displays the level. It changes through the minus and plus
        // buttons.
        pip_music_sound_seekbar.setThumb(null);

        if (pref.getSetupSoundSize() == -1) {
            pip_music_sound_seekbar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
            pip_music_sound.setBackgroundResource(R.drawable.icon_sound_on);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
        } else {
            pip_music_sound_seekbar.setProgress(pref.getSetupSoundSize());
            if (pref.getSetupSoundMode() == 0) {
                pip_music_sound.setBackgroundResource(R.drawable.icon_sound_on);
                if (pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }
            } else if (pref.getSetupSoundMode() == 1) {
                pip_music_sound.setBackgroundResource(R.drawable.icon_sound_off);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pip_music_close:
                if ((mService != null) && (mService.isPrepared())) {
                    if (mService.isPlaying()) mService.Pause();
                }
                // stopSelf leads to onDestroy, which removes the panel and unbinds.
                stopSelf();
                break;
            case R.id.pip_music_vol:
                // Swaps the bottom bar for the volume panel. A click on pip_music_layout swaps
                // them back.
                _hudPageView.findViewById(R.id.pip_music_bottom).setVisibility(View.GONE);
                _hudPageView.findViewById(R.id.pip_bottom).setVisibility(View.VISIBLE);
                break;
            case R.id.pip_music_menu:
                // The panel is torn down before the full-screen screen opens.
                // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to
                // start an activity into.
                stopSelf();
                intent = new Intent(mCtx, MusicListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pipMusicMenu", "pipMusicMenu");
                startActivity(intent);
                break;
            case R.id.pip_music_zoom:
                stopSelf();
                intent = new Intent(mCtx, MusicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pipMusicZoom", "pipMusicZoom");
                startActivity(intent);
                break;
            case R.id.pip_music_previous:
                if ((mService != null)) {
                    mService.Prev();
                }
                break;
            case R.id.pip_music_play:
                // Toggles playback only on a prepared track. With no track, the click only sets
                // timeCheck.
                timeCheck = true;
                if ((mService != null) && (mService.isPrepared())) {
                    if (mService.isPlaying()) {
                        mService.Pause();
                    }
                    else {
                        mService.Play();
                    }
                }
                break;
            case R.id.pip_music_next:
                if ((mService != null)) {
                    mService.Next();
                }
                break;
            case R.id.pip_music_content:
                // Brings back the play button that the handler hid once playback began.
                pip_music_play.setVisibility(View.VISIBLE);
                timeCheck = true;
                break;
            case R.id.pip_music_touch:
                // Hides the whole player panel inside the overlay. The overlay window itself stays
                // added.
                pip_music.setVisibility(View.GONE);
                break;
            case R.id.pip_music_layout:
                _hudPageView.findViewById(R.id.pip_music_bottom).setVisibility(View.VISIBLE);
                _hudPageView.findViewById(R.id.pip_bottom).setVisibility(View.GONE);
                break;
            case R.id.pip_music_vol_on:
                // Mode 0 means sound on. The real level still depends on the speaker setting, and
                // a nonzero value keeps both streams at 0.
                pref.setSetupSoundMode(0);
                if (pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }
                pip_music_sound.setBackgroundResource(R.drawable.icon_sound_on);
                break;
            case R.id.pip_music_vol_off:
                pref.setSetupSoundMode(1);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                pip_music_sound.setBackgroundResource(R.drawable.icon_sound_off);
                break;
            case R.id.pip_music_minus:
                // Steps down by one and never goes below 0. For example, 1 goes to 0, and a press
                // at 0 leaves 0 but still turns the sound mode back on.
                if (pip_music_sound_seekbar.getProgress() > 0) {
                    pip_music_sound_seekbar.setProgress(pip_music_sound_seekbar.getProgress() - 1);
                }
                pref.setSetupSoundMode(0);
                pip_music_sound.setBackgroundResource(R.drawable.icon_sound_on);
                if (pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }
                // The stored size is what soundCheckFunction restores on the next start and what
                // the settings observer puts back on the bar.
                pref.setSetupSoundSize(pip_music_sound_seekbar.getProgress());
                break;
            case R.id.pip_music_plus:
                // Steps up by one and stops at 15. For example, 14 goes to 15, and a further press
                // reapplies 15.
                if (pip_music_sound_seekbar.getProgress() < 15) {
                    pip_music_sound_seekbar.setProgress(pip_music_sound_seekbar.getProgress() + 1);
                }
                pref.setSetupSoundMode(0);
                pip_music_sound.setBackgroundResource(R.drawable.icon_sound_on);
                if (pref.getSetupFunctionSpeaker() == 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, pip_music_sound_seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                } else {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
                }
                pref.setSetupSoundSize(pip_music_sound_seekbar.getProgress());
                break;
        }
    }

    /**
     * Watches system settings so that a volume change made outside the panel is mirrored onto the
     * system stream or muted again.
     */
    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (pref.getSetupFunctionSpeaker() == 0) {
                // Reads the music stream's level and writes it back. The next line copies that
                // same level onto the system stream, so both end up equal.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, am.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
            } else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_PLAY_SOUND);
            }
            // The bar goes back to the stored size, not to the new system level, so outside
            // changes do not move it.
            pip_music_sound_seekbar.setProgress(pref.getSetupSoundSize());
        }
    }

    private void setUI(final String FilePath) {
        // Posting to the image view runs the work on the main thread after pending layout. That
        // way getWidth and getHeight give the view's laid-out size, and the text views can be
        // changed there.
        pip_music_image.post(new Runnable() {
            public void run() {
                String title, artist;
                Bitmap image = null;

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(FilePath);
                } catch (RuntimeException e) {
                    // A file that is gone or can't be read leaves the overlay as it is.
                    return;
                }

                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                if (mmr.getEmbeddedPicture() != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(mmr.getEmbeddedPicture(), 0, mmr.getEmbeddedPicture().length, options);
                    // The art is scaled to exactly the image view's current size.
                    image = Bitmap.createScaledBitmap(bitmap, pip_music_image.getWidth(), pip_music_image.getHeight(), true);
                    // The decoded full-size bitmap is released as soon as the scaled copy exists,
                    // unless it is the same size and so is that copy.
                    if (image != bitmap) bitmap.recycle();
                }
                try {
                    mmr.release();
                } catch (IOException e) {
                }

                // extractMetadata gives null when a tag is absent, and TextView shows null as
                // empty text.
                pip_music_title.setText(title);
                pip_music_artist.setText(artist);

                // A file with no embedded picture leaves image null, which clears the art of the
                // previous track.
                pip_music_image.setImageBitmap(image);

                // Shows only the last path segment, so "/music/a.mp3" shows as "a.mp3".
                pip_music_name.setText(new File(FilePath).getName());
                pip_music_maxtime.setText(Util.getTime(mService.getDuration()));
                // The seek bar's range is the duration, in the same units as getCurrentPosition,
                // which the "Handler" broadcast uses as progress.
                pip_music_seekbar.setMax(mService.getDuration());
            }
        });
    }

}
