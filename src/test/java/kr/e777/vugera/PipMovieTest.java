/*
 * Robolectric tests of the movie picture-in-picture flow: a movie is floated from MovieActivity,
 * or from the trampoline activity, as an overlay window over the navigation app, then driven
 * through its play, seek, skip, subtitle, volume, zoom, menu and close controls. Time moves only
 * when the helpers advance the main looper clock, so every expected clock text and subtitle
 * follows from the idle amounts summed along a test.
 */
package kr.e777.vugera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.ui.MovieActivity;
import kr.e777.vugera.ui.MovieListActivity;
import kr.e777.vugera.ui.PipMovieTestActivity;
import kr.e777.vugera.util.VUGERASharedPrefHelper;
import kr.e777.vugera.vo.MovieListVO;

@RunWith(RobolectricTestRunner.class)
public class PipMovieTest {
	/**
	 * Rewritten before each test: a.avi lasts 60000 ms, shown as 00:01:00, and b.avi 20000 ms;
	 * a.avi also gets an a.smi subtitle file beside it.
	 */
	private File a, b;
	private ShadowApplication app;
	private VUGERASharedPrefHelper pref;
	/**
	 * Root of the floating window, null when none is up; text, tap and visibility then throw.
	 */
	private View overlay;

	@Before
	public void setUp() throws Exception {
		Device.start();
		app = shadowOf(RuntimeEnvironment.getApplication());
		pref = VUGERASharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
		File dir = new File(Environment.getExternalStorageDirectory(), "movies");
		a = new File(dir, "a.avi");
		b = new File(dir, "b.avi");
		Device.writeAvi(a, 60000);
		Device.writeAvi(b, 20000);
		// Four cues in MS949: 둘 at 1500 ms, a blank at 5000 ms and 끝 at 9000 ms, so any position
		// from 1500 to 5000 ms should show 둘.
		Files.write(new File(dir, "a.smi").toPath(), ("<SYNC Start=0><P Class=KRCC>하나\n"
				+ "<SYNC Start=1500><P Class=KRCC>둘\n<SYNC Start=5000><P Class=KRCC>&nbsp;\n"
				+ "<SYNC Start=9000><P Class=KRCC>끝\n").getBytes(Charset.forName("MS949")));
	}

	/**
	 * Runs tasks already due, then moves the fake clock ms forward, running each task as it falls
	 * due; idle(0) only flushes pending work.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Picks the added window holding the close button; null once the overlay is removed.
	 */
	private static View findOverlay() {
		Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.pip_movie_close) != null) return v;
		return null;
	}

	private String text(int id) {
		return ((TextView) overlay.findViewById(id)).getText().toString();
	}

	private void tap(int id, long thenIdle) {
		overlay.findViewById(id).performClick();
		idle(thenIdle);
	}

	private int visibility(int id) {
		return overlay.findViewById(id).getVisibility();
	}

	/**
	 * Launches the trampoline activity, lets its posted work run, and keeps whatever overlay
	 * exists afterwards, possibly none.
	 */
	private ActivityController<PipMovieTestActivity> openTestActivity() {
		ActivityController<PipMovieTestActivity> c = Robolectric.buildActivity(PipMovieTestActivity.class).setup();
		idle(0);
		overlay = findOverlay();
		return c;
	}

	@Test
	public void pipButtonFloatsMovieOverNavigation() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("FilePath", a.getAbsolutePath());
		ActivityController<MovieActivity> movie = Robolectric.buildActivity(MovieActivity.class, intent).setup();
		// 1000 ms of playback pass on the movie screen before the PIP button.
		idle(1000);
		movie.get().findViewById(R.id.movie_pip).performClick();
		idle(0);
		assertEquals("T MAP이 설치되어있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(Device.service(PipMovieService.class));

		Device.installNavigation();
		movie.get().findViewById(R.id.movie_pip).performClick();
		assertEquals(Device.NAVIGATION, app.getNextStartedActivity().getPackage());
		movie.pause();
		// 1000 ms on screen plus these 2000 ms give 00:00:03, so the position carries over into
		// the overlay.
		idle(2000);
		overlay = findOverlay();
		assertEquals("a.avi", text(R.id.pip_movie_txt));
		assertEquals("00:01:00", text(R.id.pip_movie_maxtime));
		assertEquals("00:00:03", text(R.id.pip_movie_curtime));

		// The first tap pauses, so two idle seconds leave 00:00:03; the second resumes, and two
		// more reach 00:00:05.
		tap(R.id.pip_movie_play, 2000);
		assertEquals("00:00:03", text(R.id.pip_movie_curtime));
		tap(R.id.pip_movie_play, 2000);
		assertEquals("00:00:05", text(R.id.pip_movie_curtime));
		SeekBar bar = overlay.findViewById(R.id.pip_movie_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// A complete drag to 30000 ms; one more second of play shows 00:00:31.
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 30000, true);
		drag.onStopTrackingTouch(bar);
		idle(1000);
		assertEquals("00:00:31", text(R.id.pip_movie_curtime));

		tap(R.id.pip_movie_ff, 1000);
		assertEquals("b.avi", text(R.id.pip_movie_txt));
		// Skip to b.avi, then back to a.avi, which restarts near zero: 1700 ms later both subtitle
		// views sit inside the 1500 to 5000 ms cue.
		tap(R.id.pip_movie_re, 1700);
		assertEquals("a.avi", text(R.id.pip_movie_txt));
		assertEquals("둘", text(R.id.pip_movie_screen_smi));
		assertEquals("둘", text(R.id.pip_movie_screen_full_smi));

		// Volume swaps the playback bar for the sound bar; plus raises both the bar and the stored
		// sound size by one, and tapping the layout swaps back.
		tap(R.id.pip_movie_vol, 0);
		assertEquals(View.VISIBLE, visibility(R.id.pip_bottom));
		assertEquals(View.GONE, visibility(R.id.pip_movie_bottom));
		SeekBar sound = overlay.findViewById(R.id.pip_movie_sound_seekbar);
		int level = sound.getProgress();
		tap(R.id.pip_movie_plus, 0);
		assertEquals(level + 1, sound.getProgress());
		assertEquals(level + 1, pref.getSetupSoundSize());
		tap(R.id.pip_movie_layout, 0);
		assertEquals(View.GONE, visibility(R.id.pip_bottom));
		assertEquals(View.VISIBLE, visibility(R.id.pip_movie_bottom));

		assertEquals(View.GONE, visibility(R.id.pip_movie_screen_full));
		// The full view appears only after 8500 ms with no further taps.
		idle(8500);
		assertEquals(View.VISIBLE, visibility(R.id.pip_movie_screen_full));

		// Close removes the window, ends the service and leaves the player stopped.
		tap(R.id.pip_movie_close, 0);
		assertNull(findOverlay());
		assertNull(Device.service(PipMovieService.class));
		assertFalse(Device.service(MusicService.class).isPlaying());
	}

	// a.avi plays on the movie screen for 1 s, then PIP floats it over the navigation app
	private ActivityController<MovieActivity> floatFromMovieScreen() {
		Device.installNavigation();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("FilePath", a.getAbsolutePath());
		ActivityController<MovieActivity> movie = Robolectric.buildActivity(MovieActivity.class, intent).setup();
		idle(1000);
		movie.get().findViewById(R.id.movie_pip).performClick();
		assertEquals(Device.NAVIGATION, app.getNextStartedActivity().getPackage());
		// The movie screen is paused as on a task switch, and pending work runs before the window
		// is looked up.
		movie.pause();
		idle(0);
		overlay = findOverlay();
		return movie;
	}

	@Test
	public void overlayOverAPlayingMovieShowsSubtitlesAndFullView() {
		floatFromMovieScreen();
		// About 2000 ms into a.avi, inside the 1500 to 5000 ms cue.
		idle(1000);
		assertEquals("둘", text(R.id.pip_movie_screen_smi));
		assertEquals(View.GONE, visibility(R.id.pip_movie_screen_full));
		// 9500 ms more passes the 9000 ms cue, so the full view shows the last line.
		idle(9500);
		assertEquals(View.VISIBLE, visibility(R.id.pip_movie_screen_full));
		assertEquals("끝", text(R.id.pip_movie_screen_full_smi));
	}

	@Test
	public void zoomBringsBackTheLivingPlayerWhoseCloseFloatsAgain() {
		ActivityController<MovieActivity> movie = floatFromMovieScreen();
		// The intent zoom starts is delivered to the same living MovieActivity through newIntent,
		// not to a new instance.
		tap(R.id.pip_movie_zoom, 0);
		movie.newIntent(app.getNextStartedActivity()).resume();
		idle(0);
		movie.get().findViewById(R.id.main_close).performClick();
		assertEquals(PipMovieTestActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		movie.pause().stop().destroy();
		idle(0);
		// Playback keeps going after the movie screen is destroyed.
		assertTrue(Device.service(MusicService.class).isPlaying());
	}

	@Test
	public void fileFromTheOverlaysListAfterAZoomCloseStartsAtZero() {
		// AsyncTasks run inline, so the movie list is filled by the time setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MovieActivity> movie = floatFromMovieScreen();
		tap(R.id.pip_movie_zoom, 0);
		movie.newIntent(app.getNextStartedActivity()).resume();
		idle(0);
		movie.get().findViewById(R.id.main_close).performClick();
		movie.pause().stop().destroy();
		openTestActivity();
		// The position kept rising across zoom, close and reopen; above 3000 ms shows it was not
		// reset.
		idle(2500);
		assertTrue(Device.service(MusicService.class).getCurrentPosition() > 3000);

		tap(R.id.pip_movie_menu, 0);
		MovieListActivity list = Robolectric.buildActivity(MovieListActivity.class, app.getNextStartedActivity()).setup().get();
		idle(0);
		ListView lv = list.findViewById(R.id.movieList);
		for (int i = 0; i < lv.getCount(); i++)
			if (((MovieListVO) lv.getItemAtPosition(i)).getTitle().equals("b.avi")) lv.performItemClick(null, i, 0);
		MovieActivity next = Robolectric.buildActivity(MovieActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		idle(0);
		assertEquals("b.avi", ((TextView) next.findViewById(R.id.movie_txt)).getText().toString());
		// A file picked from the list starts near zero instead of at the carried-over position.
		assertTrue(Device.service(MusicService.class).getCurrentPosition() < 1500);
	}

	@Test
	public void subtitleFileWithoutAReadableSyncShowsNoLine() throws Exception {
		Device.installNavigation();
		pref.setMoviefilepath(a.getAbsolutePath());
		File smi = new File(a.getParentFile(), "a.smi");
		// One body has no SYNC tag and one adds an End attribute; for each, the line is still
		// empty 1500 ms in, and closing lets the next round start a fresh service.
		for (String body : new String[] { "<SAMI><BODY>\n</BODY></SAMI>\n", "<SYNC Start=0 End=900><P Class=KRCC>x\n" }) {
			Files.write(smi.toPath(), body.getBytes());
			openTestActivity();
			idle(1500);
			assertEquals("a.avi", text(R.id.pip_movie_txt));
			assertEquals("", text(R.id.pip_movie_screen_smi));
			tap(R.id.pip_movie_close, 0);
		}
	}

	@Test
	public void menuOpensListAndZoomOpensPlayerWhoseCloseFloatsAgain() {
		Device.installNavigation();
		pref.setMoviefilepath(a.getAbsolutePath());
		openTestActivity();
		assertEquals("a.avi", text(R.id.pip_movie_txt));
		tap(R.id.pip_movie_menu, 0);
		// Menu removes the overlay before starting the list, with an extra whose key and value are
		// both pipMovieMenu.
		assertNull(findOverlay());
		Intent list = app.getNextStartedActivity();
		assertEquals(MovieListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("pipMovieMenu", list.getStringExtra("pipMovieMenu"));

		openTestActivity();
		tap(R.id.pip_movie_zoom, 0);
		assertNull(findOverlay());
		Intent zoom = app.getNextStartedActivity();
		assertEquals("pipMovieZoom", zoom.getStringExtra("pipMovieZoom"));
		MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, zoom).setup().get();
		idle(0);
		assertEquals("a.avi", ((TextView) movie.findViewById(R.id.movie_txt)).getText().toString());
		// Closing a zoomed player starts PipMovieTestActivity again while the movie keeps playing.
		movie.findViewById(R.id.main_close).performClick();
		Intent floating = app.getNextStartedActivity();
		assertEquals(PipMovieTestActivity.class.getName(), floating.getComponent().getClassName());
		assertTrue(Device.service(MusicService.class).isPlaying());

		// The trampoline finishes itself after launching navigation, and the overlay shows the
		// same file.
		ActivityController<PipMovieTestActivity> test = openTestActivity();
		assertTrue(test.get().isFinishing());
		assertEquals(Device.NAVIGATION, app.getNextStartedActivity().getPackage());
		assertEquals("a.avi", text(R.id.pip_movie_txt));
	}

	@Test
	public void testActivityStartsOverlayOnceUntilItCloses() {
		pref.setMoviefilepath(a.getAbsolutePath());
		openTestActivity();
		assertEquals("T MAP이 설치되어있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(overlay);

		Device.installNavigation();
		openTestActivity();
		PipMovieService first = Device.service(PipMovieService.class);
		assertNotNull(first);
		// A second open while the flag is set reuses the running service.
		openTestActivity();
		assertSame(first, Device.service(PipMovieService.class));

		tap(R.id.pip_movie_close, 0);
		assertNull(Device.service(PipMovieService.class));
		// Close also removes the settings observer from the system settings URI.
		for (ContentObserver o : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI))
			assertFalse(o instanceof PipMovieService.SettingsContentObserver);
		// Reopening after close starts a new service instance, so close must have cleared the
		// flag.
		openTestActivity();
		assertNotNull(overlay);
		assertTrue(first != Device.service(PipMovieService.class));
	}
}
