/*
 * Robolectric tests for the music player screen and the MusicService it starts. They cover
 * playback, seeking, pausing, folder stepping, play modes, equalizer presets, the visualizer, the
 * notification, phone calls and stopping. Audio files are written into a Music folder on fake
 * storage, and time moves only through the main looper's clock. Playback positions follow the idle
 * calls: a file opened and then idled for another second stands at 2100 ms, shown as 00:00:02.
 * Stored settings in VUGERASharedPrefHelper carry state from one opened screen to the next.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import kr.e777.vugera.MusicService;
import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MusicPlayerTest {
	private Application app;
	private File dir;
	private VUGERASharedPrefHelper pref;
	private ActivityController<MusicActivity> ctl;
	private MusicActivity act;

	@Before
	public void setUp() throws Exception {
		Device.start();
		app = RuntimeEnvironment.getApplication();
		// The folder holds four music files: a.wav, b.mp3, c.ogg and B.MP3, which is a separate
		// file from b.mp3. It also holds a text file the player skips and a subfolder whose file
		// is not stepped into.
		dir = new File(Environment.getExternalStorageDirectory(), "Music");
		Device.writeWav(new File(dir, "a.wav"), 3000, "Song A", "Alice");
		Device.writeWav(new File(dir, "b.mp3"), 2000, null, null);
		Device.writeWav(new File(dir, "c.ogg"), 4000, null, null);
		Device.writeWav(new File(dir, "note.txt"), 1000, null, null);
		Device.writeWav(new File(dir, "B.MP3"), 3000, null, null);
		Device.writeWav(new File(dir, "sub/d.wav"), 1000, null, null);
		pref = VUGERASharedPrefHelper.getInstance(app);
	}

	/**
	 * Advances the main looper's fake clock by ms, running every task that falls due in that span,
	 * including playback progress and scheduled UI updates.
	 */
	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * With a null file the intent carries no FilePath, so the player falls back to the stored
	 * settings. The 1100 ms idle lets playback start and the first time display land before the
	 * test reads anything. The returned service is the one Device.service reports running.
	 */
	private MusicService open(String file) {
		Intent i = new Intent(app, MusicActivity.class);
		if (file != null) i.putExtra("FilePath", new File(dir, file).getAbsolutePath());
		ctl = Robolectric.buildActivity(MusicActivity.class, i).setup();
		act = ctl.get();
		idle(1100);
		return Device.service(MusicService.class);
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Every click also moves the clock by 1100 ms, which the time assertions below count in.
	 */
	private void click(int id) {
		act.findViewById(id).performClick();
		idle(1100);
	}

	/**
	 * Drives the full teardown after the close button, because under Robolectric finishing alone
	 * does not run onPause, onStop and onDestroy.
	 */
	private void close() {
		click(R.id.main_close);
		assertTrue(act.isFinishing());
		ctl.pause().stop().destroy();
		idle(100);
	}

	/**
	 * Counts every Music_Stop broadcast the application has sent since the test began.
	 */
	private long stops() {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "Music_Stop".equals(i.getAction())).count();
	}

	@Test
	public void playsPickedFileSeeksAndPauses() {
		// The stored path names a.wav, but the intent's FilePath wins and c.ogg is played.
		pref.setMusicfilepath(new File(dir, "a.wav").getAbsolutePath());
		MusicService s = open("c.ogg");
		assertEquals("c.ogg", text(R.id.music_name));
		assertEquals("00:00:04", text(R.id.music_maxtime));
		// 1100 ms from open plus 1000 ms here puts playback at 2100 ms, shown as 00:00:02.
		idle(1000);
		assertEquals("00:00:02", text(R.id.music_curtime));
		SeekBar bar = act.findViewById(R.id.music_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Calls the listener by hand in the order a drag produces: start, a change with fromUser
		// true, then stop. The seek plus the following 600 ms puts the display at one second.
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, 500, true);
		l.onStopTrackingTouch(bar);
		idle(600);
		assertEquals("00:00:01", text(R.id.music_curtime));
		assertTrue(s.isPlaying());
		click(R.id.music_play);
		assertFalse(s.isPlaying());
		// Pausing writes the service's current position into the stored settings.
		assertEquals(s.getCurrentPosition(), pref.getMusicposition());
		click(R.id.music_play);
		assertTrue(s.isPlaying());
	}

	@Test
	public void positionSavedOnPauseIsRestored() {
		open("a.wav");
		// The 1100 ms from open and the 1100 ms after the click give a saved position of at least
		// 1000 ms.
		click(R.id.music_play);
		int pos = pref.getMusicposition();
		assertTrue(pos >= 1000);
		close();
		// Opening without a path resumes the stored file from the saved position and plays it.
		MusicService s = open(null);
		assertEquals("a.wav", text(R.id.music_name));
		assertTrue(s.isPlaying() && s.getCurrentPosition() >= pos);
	}

	@Test
	public void nextAndPrevStepThroughFolderAndWrap() {
		open("a.wav");
		assertEquals("Song A", text(R.id.music_title));
		assertEquals("Alice", text(R.id.music_artist));
		Set<String> seen = new HashSet<>();
		String third = null;
		// Only the set of names is checked, not their order. The fourth step must land back on
		// a.wav, so next wraps after the last file; third records the file just before the wrap.
		for (int i = 0; i < 4; i++) {
			click(R.id.music_next);
			seen.add(text(R.id.music_name));
			if (i == 2) third = text(R.id.music_name);
		}
		assertEquals(Set.of("a.wav", "b.mp3", "c.ogg", "B.MP3"), seen);
		assertEquals("a.wav", text(R.id.music_name));
		// Previous from a.wav wraps back to the last file, which is the third name seen; next then
		// returns to a.wav.
		click(R.id.music_previous);
		assertEquals(third, text(R.id.music_name));
		click(R.id.music_next);
		assertEquals("a.wav", text(R.id.music_name));
	}

	@Test
	public void endOfFileRulePerPlayMode() throws Exception {
		open("b.mp3");
		// b.mp3 lasts 2000 ms and 3100 ms have passed, so in the default mode the player has moved
		// on to another file.
		idle(2000);
		assertNotEquals("b.mp3", text(R.id.music_name));
		Device.writeWav(new File(dir, "one/x.wav"), 1000, null, null);
		// Stored mode 3 is read when the player opens again after close(). With it, the one-second
		// x.wav, alone in its folder, has ended within open's 1100 ms and nothing plays.
		pref.setSetupMusicPlayMode(3);
		close();
		MusicService s = open("one/x.wav");
		assertFalse(s.isPlaying());
		s.setPlayOption(MusicService.PLAYREPEATALL);
		// In repeat-all mode the single file keeps playing through 2100 ms, past its own end.
		click(R.id.music_play);
		idle(1000);
		assertTrue(s.isPlaying());
		s.setPlayOption(MusicService.PLAYREPEAT1);
		// The count taken here already holds every stop so far. During three seconds of
		// repeat-one, about three passes through the file, it must not grow, and the same file
		// stays on screen.
		long stops = stops();
		assertTrue(stops > 1);
		idle(3000);
		assertTrue(s.isPlaying());
		assertEquals(stops, stops());
		assertEquals("x.wav", text(R.id.music_name));
	}

	// each return to the player binds again and shuffles again; the file playing stays current
	@Test
	public void shuffleKeepsCurrentFileAcrossReturns() {
		MusicService s = open("c.ogg");
		// A single click moves the default mode to shuffle.
		act.findViewById(R.id.music_play_option).performClick();
		assertEquals(MusicService.PLAYRANDOM, s.getPlayOption());
		// Pausing and resuming three times repeats the check under fresh shuffles.
		for (int r = 0; r < 3; r++) {
			ctl.pause().resume();
			idle(100);
			String playing = text(R.id.music_name);
			assertEquals(new File(dir, playing).getAbsolutePath(), s.getFilePath());
			Set<String> seen = new HashSet<>();
			// Four nexts must visit four different names and end on the file that was playing, so
			// each shuffle covers all four files with the current one included.
			for (int i = 0; i < 4; i++) {
				click(R.id.music_next);
				seen.add(text(R.id.music_name));
			}
			assertEquals(4, seen.size());
			assertEquals(playing, text(R.id.music_name));
		}
	}

	@Test
	public void playModeButtonCyclesAndSetupShowsIt() {
		MusicService s = open("a.wav");
		click(R.id.music_play_option);
		assertEquals(2, pref.getSetupMusicPlayMode());
		click(R.id.music_set);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals("music", i.getStringExtra("type"));
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, i).setup().get();
		assertTrue(((RadioButton) setup.findViewById(R.id.setup_music_play_mode_random)).isChecked());
		// Further clicks go to repeat-one, stored as 1, and then repeat-all, stored as 0.
		click(R.id.music_play_option);
		assertEquals(MusicService.PLAYREPEAT1, s.getPlayOption());
		assertEquals(1, pref.getSetupMusicPlayMode());
		click(R.id.music_play_option);
		assertEquals(MusicService.PLAYREPEATALL, s.getPlayOption());
		assertEquals(0, pref.getSetupMusicPlayMode());
	}

	@Test
	public void genreButtonCyclesAndAppliesPreset() {
		// With no path and no stored file the button shows the placeholder GENRE; once a file
		// opens it shows FLAT.
		open(null);
		assertEquals("GENRE", text(R.id.music_genre));
		close();
		open("a.wav");
		assertEquals("FLAT", text(R.id.music_genre));
		// The Equalizer is read from the service's private field so the applied preset can be
		// checked directly.
		Equalizer eq = ReflectionHelpers.getField(Device.service(MusicService.class), "mEqualizer");
		String labels = "";
		for (int i = 0; i < 5; i++) {
			click(R.id.music_genre);
			// Each label is joined with the preset index applied by the same click, so one
			// assertion pins both the cycle order and the preset behind each name. Five clicks go
			// round to FLAT, which is then stored as equalizer mode 3.
			labels += text(R.id.music_genre) + eq.getCurrentPreset() + " ";
		}
		assertEquals("ROCK9 JAZZ7 CLASSIC1 POP8 FLAT3 ", labels);
		assertEquals(3, pref.getSetupMusicEqMode());
	}

	@Test
	public void visualizerBarsFedFromFft() {
		open("a.wav");
		LinearLayout bars = act.findViewById(R.id.music_eplevel);
		// A single bar view draws the spectrum.
		assertEquals(1, bars.getChildCount());
		Visualizer v = ReflectionHelpers.getField(act, "mVisualizer");
		// By the time open returns, the activity has set a capture size of 1024 and enabled
		// capture.
		assertEquals(1024, v.getCaptureSize());
		assertTrue(v.getEnabled());
		ShadowVisualizer sv = shadowOf(v);
		sv.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// The fake source fills only the first two FFT bytes; these are then looked for
				// unchanged in the bar's private mBytes, showing the data reaches the bar as
				// captured.
				fft[0] = 3;
				fft[1] = 4;
				return Visualizer.SUCCESS;
			}
		});
		// Delivers one capture to the listener the activity registered, on the calling thread.
		sv.triggerDataCapture();
		byte[] fed = ReflectionHelpers.getField(bars.getChildAt(0), "mBytes");
		assertEquals(3, fed[0]);
		assertEquals(4, fed[1]);
	}

	// the notification's current view; its buttons send their pending intents
	private View noti() {
		// Builds the view from notification 1 as posted at this moment, so the test calls it again
		// after each change to read fresh text. A cancelled pending intent becomes a test failure.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app), (view, pi, r) -> {
			try {
				pi.send();
			} catch (PendingIntent.CanceledException e) {
				throw new AssertionError(e);
			}
			return true;
		});
	}

	@Test
	public void notificationShowsFileAndTogglesPlayback() {
		MusicService s = open("c.ogg");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		View v = noti();
		assertEquals("c.ogg", ((TextView) v.findViewById(R.id.noti_title)).getText().toString());
		// The button reads PLAY while the file is playing.
		assertEquals("PLAY", ((TextView) v.findViewById(R.id.noti_button)).getText().toString());
		assertEquals("00:00:04", ((TextView) v.findViewById(R.id.noti_maxtime)).getText().toString());
		// The progress maximum is the file length in milliseconds, 4000 for c.ogg.
		assertEquals(4000, ((ProgressBar) v.findViewById(R.id.noti_progress)).getMax());
		// Tapping the notification body opens the player screen.
		assertEquals(MusicActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		idle(1000);
		View u = noti();
		// At 2100 ms the view shows 00:00:02 and a progress of 2000.
		assertEquals("00:00:02", ((TextView) u.findViewById(R.id.noti_curTime)).getText().toString());
		assertEquals(2000, ((ProgressBar) u.findViewById(R.id.noti_progress)).getProgress());
		assertEquals("c.ogg", ((TextView) u.findViewById(R.id.noti_title)).getText().toString());
		assertEquals("00:00:04", ((TextView) u.findViewById(R.id.noti_maxtime)).getText().toString());
		// The button pauses the service and keeps the title and time on show; pressing it again
		// resumes playback.
		u.findViewById(R.id.noti_button).performClick();
		idle(100);
		assertFalse(s.isPlaying());
		View p = noti();
		assertEquals("c.ogg", ((TextView) p.findViewById(R.id.noti_title)).getText().toString());
		assertEquals("00:00:02", ((TextView) p.findViewById(R.id.noti_curTime)).getText().toString());
		p.findViewById(R.id.noti_button).performClick();
		idle(100);
		assertTrue(s.isPlaying());
		assertEquals("c.ogg", ((TextView) noti().findViewById(R.id.noti_title)).getText().toString());
	}

	@Test
	public void storedFileInAFolderThatIsGoneOpensNothingInShuffle() {
		// The stored file lies in a folder that does not exist, so nothing plays, yet the stored
		// mode still sets the service to shuffle.
		pref.setMusicfilepath(new File(dir, "gone/x.mp3").getAbsolutePath());
		pref.setSetupMusicPlayMode(2);
		MusicService s = open(null);
		assertFalse(s.isPlaying());
		assertEquals(MusicService.PLAYRANDOM, s.getPlayOption());
	}

	@Test
	public void ringingCallPausesAndCallEndResumes() {
		MusicService s = open("c.ogg");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback at once, without any idle.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
		assertFalse(s.isPlaying());
		// While paused the clock moves 1500 ms without moving playback. 1100 ms before the call
		// plus 1000 ms after it ends give 2100 ms, shown as 00:00:02.
		idle(1500);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(s.isPlaying());
		idle(1000);
		assertEquals("00:00:02", text(R.id.music_curtime));
	}

	@Test
	public void closeAndBackStopTheService() {
		open("a.wav");
		// The close button stops the service; after reopening, the back key does the same once the
		// activity is torn down.
		close();
		assertNull(Device.service(MusicService.class));
		open("a.wav");
		assertNotNull(Device.service(MusicService.class));
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		ctl.pause().stop().destroy();
		idle(100);
		assertNull(Device.service(MusicService.class));
	}
}
