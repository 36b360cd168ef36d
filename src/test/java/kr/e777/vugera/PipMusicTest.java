/*
 * Robolectric tests of the music picture-in-picture overlay in an 800 by 480 dp landscape
 * configuration. The overlay is reached from MusicActivity's PIP button, through the trampoline
 * activity or by starting PipMusicService directly, and each test drives its buttons and checks
 * MusicService's state, the stored preferences and the activities started.
 */
package kr.e777.vugera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.ui.MusicActivity;
import kr.e777.vugera.ui.MusicListActivity;
import kr.e777.vugera.ui.PipMusicTestActivity;
import kr.e777.vugera.util.VUGERASharedPrefHelper;
import kr.e777.vugera.vo.MusicListVO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PipMusicTest {
	private Application app;
	private File dir;
	private VUGERASharedPrefHelper pref;

	@Before
	public void setUp() throws Exception {
		Device.start();
		app = RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "Music");
		// Two 5000 ms files, read back as 00:00:05; the stored music path makes a.wav the file the
		// overlay opens.
		Device.writeWav(new File(dir, "a.wav"), 5000, null, null);
		Device.writeWav(new File(dir, "b.mp3"), 5000, null, null);
		pref = VUGERASharedPrefHelper.getInstance(app);
		pref.setMusicfilepath(new File(dir, "a.wav").getAbsolutePath());
	}

	/**
	 * Advances the paused main looper's clock by ms, running tasks as they fall due.
	 */
	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Scans the current root windows for the one holding pip_music; null once the overlay is gone.
	 */
	private View overlay() {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View v = wm.getRootView(name);
			if (v.findViewById(R.id.pip_music) != null) return v;
		}
		return null;
	}

	/**
	 * Each click costs 1.1 s of fake clock, which the position traces below count.
	 */
	private void click(int id) {
		overlay().findViewById(id).performClick();
		idle(1100);
	}

	/**
	 * Throws when no overlay is shown, since overlay() then returns null.
	 */
	private String text(int id) {
		return ((TextView) overlay().findViewById(id)).getText().toString();
	}

	private MusicActivity player(Intent i) {
		MusicActivity a = Robolectric.buildActivity(MusicActivity.class, i).setup().get();
		idle(1100);
		return a;
	}

	@Test
	public void pipButtonShowsOverlayOverNavigation() {
		Device.installNavigation();
		MusicActivity a = player(new Intent(app, MusicActivity.class));
		a.findViewById(R.id.music_pip).performClick();
		assertEquals("com.skt.tmap.ku", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		idle(100);
		assertEquals("a.wav", text(R.id.pip_music_name));
		MusicService s = Device.service(MusicService.class);
		// Next moves from a.wav to b.mp3.
		click(R.id.pip_music_next);
		assertEquals("b.mp3", text(R.id.pip_music_name));
		assertEquals("00:00:05", text(R.id.pip_music_maxtime));
		// Play toggles: the first tap pauses, the second resumes.
		click(R.id.pip_music_play);
		assertFalse(s.isPlaying());
		click(R.id.pip_music_play);
		assertTrue(s.isPlaying());
		SeekBar bar = overlay().findViewById(R.id.pip_music_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Only start and progress calls, no stop: a 4000 ms progress change during the drag
		// already seeks, and playback keeps running.
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, 4000, true);
		idle(100);
		assertTrue(s.isPlaying() && s.getCurrentPosition() >= 4000);
		// Volume shows the sound bar; plus stores a sound size one higher than the bar showed.
		click(R.id.pip_music_vol);
		assertEquals(View.VISIBLE, overlay().findViewById(R.id.pip_bottom).getVisibility());
		int level = ((SeekBar) overlay().findViewById(R.id.pip_music_sound_seekbar)).getProgress();
		click(R.id.pip_music_plus);
		assertEquals(level + 1, pref.getSetupSoundSize());
		// Close stops playback, removes the window and ends the service.
		click(R.id.pip_music_close);
		assertFalse(s.isPlaying());
		assertNull(overlay());
		assertNull(Device.service(PipMusicService.class));
	}

	@Test
	public void pipButtonWithoutNavigationShowsToast() {
		MusicActivity a = player(new Intent(app, MusicActivity.class));
		a.findViewById(R.id.music_pip).performClick();
		idle(100);
		assertEquals("T MAP이 설치되어있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(Device.service(PipMusicService.class));
	}

	@Test
	public void overlayMenuZoomAndCloseInZoomMode() {
		Device.installNavigation();
		// Starting the service without MusicActivity also opens the overlay on the stored a.wav
		// and plays it.
		app.startService(new Intent(app, PipMusicService.class));
		idle(1100);
		assertEquals("a.wav", text(R.id.pip_music_name));
		assertTrue(Device.service(MusicService.class).isPlaying());
		// Menu starts MusicListActivity with an extra whose key and value match, and removes the
		// overlay.
		click(R.id.pip_music_menu);
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("pipMusicMenu", list.getStringExtra("pipMusicMenu"));
		assertNull(overlay());

		app.startService(new Intent(app, PipMusicService.class));
		idle(1100);
		// Zoom starts a player carrying the pipMusicZoom extra and ends the PIP service.
		click(R.id.pip_music_zoom);
		Intent zoom = shadowOf(app).getNextStartedActivity();
		assertEquals("pipMusicZoom", zoom.getStringExtra("pipMusicZoom"));
		assertNull(Device.service(PipMusicService.class));

		MusicActivity a = player(zoom);
		// Closing the zoomed player starts PipMusicTestActivity, which finishes after launching
		// navigation with the flag set, and the overlay again shows a.wav.
		a.findViewById(R.id.main_close).performClick();
		Intent test = shadowOf(a).getNextStartedActivity();
		assertEquals(PipMusicTestActivity.class.getName(), test.getComponent().getClassName());
		PipMusicTestActivity t = Robolectric.buildActivity(PipMusicTestActivity.class, test).setup().get();
		idle(1100);
		assertTrue(t.isFinishing());
		assertEquals("com.skt.tmap.ku", shadowOf(t).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(PipMusicTestActivity._blnActivatedViaStartup);
		assertEquals("a.wav", text(R.id.pip_music_name));
		// Closing the overlay clears the static flag, so the next trampoline launch starts the
		// service again.
		click(R.id.pip_music_close);
		assertFalse(PipMusicTestActivity._blnActivatedViaStartup);
	}

	@Test
	public void fileFromTheOverlaysListAfterAZoomCloseStartsAtZero() throws Exception {
		Device.installNavigation();
		// AsyncTasks run inline, so the music list is filled when setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Device.writeWav(new File(dir, "long.wav"), 8000, null, null);
		Device.writeWav(new File(dir, "next.wav"), 8000, null, null);
		Intent open = new Intent(app, MusicActivity.class).putExtra("FilePath", new File(dir, "long.wav").getAbsolutePath());
		ActivityController<MusicActivity> c = Robolectric.buildActivity(MusicActivity.class, open).setup();
		idle(1100);
		c.get().findViewById(R.id.music_pip).performClick();
		c.pause();
		idle(100);
		click(R.id.pip_music_zoom);
		c.newIntent(shadowOf(app).getNextStartedActivity()).resume();
		idle(1100);
		c.get().findViewById(R.id.main_close).performClick();
		Intent floating = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop().destroy();
		Robolectric.buildActivity(PipMusicTestActivity.class, floating).setup();
		idle(1100);
		// About 4500 ms of clock pass from opening long.wav to here (1100, 100, 1100, 1100, 1100);
		// above 3000 ms shows the position carried over.
		assertTrue(Device.service(MusicService.class).getCurrentPosition() > 3000);

		click(R.id.pip_music_menu);
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle(0);
		ListView lv = list.findViewById(R.id.musicList);
		for (int i = 0; i < lv.getCount(); i++)
			if (((MusicListVO) lv.getItemAtPosition(i)).getTitle().equals("next.wav")) shadowOf(lv).performItemClick(i);
		MusicActivity next = player(shadowOf(list).getNextStartedActivity());
		assertEquals("next.wav", ((TextView) next.findViewById(R.id.music_name)).getText().toString());
		// A file chosen from the list starts near zero, not at the carried position.
		assertTrue(Device.service(MusicService.class).getCurrentPosition() < 1500);
	}

	@Test
	public void overlayBeforeBindingWithAGoneFileAndAfterClose() {
		// A service that is created, gets a Handler broadcast and is destroyed without ever being
		// started must not throw.
		ServiceController<PipMusicService> unbound = Robolectric.buildService(PipMusicService.class).create();
		app.sendBroadcast(new Intent("Handler"));
		idle(100);
		unbound.destroy();

		Device.installNavigation();
		// The stored path names a file absent from the folder, so the overlay opens without
		// playing.
		pref.setMusicfilepath(new File(dir, "gone.wav").getAbsolutePath());
		app.startService(new Intent(app, PipMusicService.class));
		idle(1100);
		assertFalse(Device.service(MusicService.class).isPlaying());
		click(R.id.pip_music_close);
		assertNull(Device.service(PipMusicService.class));
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// After close, a settings change with the speaker option at 1 leaves the music volume at
		// 7.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		pref.setSetupFunctionSpeaker(1);
		app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		idle(100);
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
