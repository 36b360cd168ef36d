/*
 * Tests the movie player. It covers playback controls, resuming the last movie, SMI subtitles on
 * both subtitle views, looking up a sync entry by time, stopping a running music service, and
 * skipping files that cannot play. setUp writes a 30 s and a 20 s movie plus a text file under
 * movies through Device.writeAvi. start builds MovieActivity with an optional FilePath extra. idle
 * moves the main looper clock forward, which drives the position, subtitle and timed-hide updates
 * the assertions read. Tests reach the running MusicService through Device.service.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.e777.vugera.MusicService;
import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;
import kr.e777.vugera.vo.SmiDataVO;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
	/**
	 * Four SYNC blocks starting at 500, 1500, 3000 and 4000 ms; the second has a br tag and a line
	 * break, the third holds only &nbsp;, and the last runs into the closing tags.
	 */
	static final String SMI = "<SAMI><BODY>\n<SYNC Start=500><P Class=KRCC>안녕하세요\n"
			+ "<SYNC Start=1500><P Class=KRCC>첫째 줄<br>\n둘째 줄\n<SYNC Start=3000><P Class=KRCC>&nbsp;\n"
			+ "<SYNC Start=4000><P Class=KRCC>끝\n</BODY></SAMI>\n";

	private File dir, a, b;
	private MovieActivity act;
	private VUGERASharedPrefHelper pref;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		Device.start();
		app = shadowOf(RuntimeEnvironment.getApplication());
		pref = VUGERASharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
		dir = new File(Environment.getExternalStorageDirectory(), "movies");
		a = new File(dir, "a.avi");
		b = new File(dir, "b.mp4");
		Device.writeAvi(a, 30000);
		Device.writeAvi(b, 20000);
		Files.write(new File(dir, "note.txt").toPath(), new byte[] {1});
	}

	static void writeSmi(File f) throws Exception {
		// The parse test expects the same Korean text back, so the file is written in MS949 for
		// the player to read it.
		Files.write(f.toPath(), SMI.getBytes(Charset.forName("MS949")));
	}

	private void start(File movie) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class);
		if (movie != null) intent.putExtra("FilePath", movie.getAbsolutePath());
		act = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
		idle(0);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		// idle runs the tasks already due, then idleFor moves the clock forward by ms and runs
		// whatever falls due; idle(0) only drains.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private void click(int id, long thenIdle) {
		act.findViewById(id).performClick();
		idle(thenIdle);
	}

	// a real touch at the button's centre, through the word laid over it
	private void tapThroughItsWord(int id) {
		// The next sibling must be the PLAY label that lies over the button. The down and up
		// events are sent to the parent at the button's centre in the parent's coordinates, so
		// they reach whichever child takes touches at that point.
		View button = act.findViewById(id);
		ViewGroup parent = (ViewGroup) button.getParent();
		assertEquals("PLAY", ((TextView) parent.getChildAt(parent.indexOfChild(button) + 1)).getText().toString());
		float x = button.getLeft() + button.getWidth() / 2f, y = button.getTop() + button.getHeight() / 2f;
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void playsPickedMovieWithControls() throws Exception {
		Device.writeAvi(new File(dir, "C.AVI"), 20000);
		start(a);
		assertEquals("a.avi", text(R.id.movie_txt));
		// The 30000 ms file shows as 00:00:30; after 3.2 s the current time reads 3 s and the bar
		// is at 3000 ms, give or take 100.
		assertEquals("00:00:30", text(R.id.movie_maxtime));
		idle(3200);
		assertEquals(View.VISIBLE, act.findViewById(R.id.movie_controller).getVisibility());
		assertEquals("00:00:03", text(R.id.movie_curtime));
		assertEquals(3000, ((SeekBar) act.findViewById(R.id.movie_seekbar)).getProgress(), 100);

		// The tap pauses playback, so the time stays at 3 s; the click resumes it, and 2 s later
		// it reads 5 s.
		tapThroughItsWord(R.id.movie_play);
		idle(2000);
		assertEquals("00:00:03", text(R.id.movie_curtime));
		click(R.id.movie_play, 2000);
		assertEquals("00:00:05", text(R.id.movie_curtime));

		SeekBar bar = act.findViewById(R.id.movie_seekbar);
		// Drives the bar's own listener through a whole drag to 20000 ms; 1 s later the time reads
		// 21 s.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 20000, true);
		drag.onStopTrackingTouch(bar);
		idle(1000);
		assertEquals("00:00:21", text(R.id.movie_curtime));
		// The full-screen view stays hidden just after the seek and takes over from the small
		// screen after 3 more seconds; a click on it brings the small screen back.
		assertEquals(View.GONE, act.findViewById(R.id.movie_screen_full).getVisibility());
		idle(3000);
		assertEquals(View.VISIBLE, act.findViewById(R.id.movie_screen_full).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.movie_screen).getVisibility());
		click(R.id.movie_screen_full, 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.movie_screen).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.movie_screen_full).getVisibility());

		List<String> seen = new ArrayList<>();
		// Each fast-forward moves to another movie in the folder; the first lands on a 20 s file.
		// Three steps visit all three files once and end back on a.avi, with the order left open.
		for (int i = 0; i < 3; i++) {
			click(R.id.movie_ff, 1000);
			seen.add(text(R.id.movie_txt));
			if (i == 0) assertEquals("00:00:20", text(R.id.movie_maxtime));
		}
		assertEquals(Set.of("b.mp4", "C.AVI", "a.avi"), new HashSet<>(seen));
		assertEquals("a.avi", text(R.id.movie_txt));
		click(R.id.movie_re, 1000);
		// Rewind from a.avi goes back to the second file visited, the one just before it.
		assertEquals(seen.get(1), text(R.id.movie_txt));

		click(R.id.movie_set, 0);
		Intent setup = app.getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
		// The setup button starts SetupActivity with type set to movie; home starts Main and
		// finishes the player.
		assertEquals("movie", setup.getStringExtra("type"));
		click(R.id.movie_home, 0);
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void playsLastMovieFromItsPositionWithoutPick() {
		// Without a FilePath extra, the stored path and position are used: b.mp4 starts at 5000 ms
		// and reads 6 s after 1.6 s.
		pref.setMoviefilepath(b.getAbsolutePath());
		pref.setMovieposition(5000);
		start(null);
		idle(1600);
		assertEquals("b.mp4", text(R.id.movie_txt));
		assertEquals("00:00:06", text(R.id.movie_curtime));
	}

	@Test
	public void subtitlesFollowTimeOnBothSurfaces() throws Exception {
		writeSmi(new File(dir, "a.smi"));
		// Subtitle size 20 sets the full view to 20 and leaves the small view at 15, both in text
		// size divided by density.
		pref.setSetupMovieSubtitleSize(20);
		start(a);
		TextView small = act.findViewById(R.id.movie_screen_smi);
		TextView full = act.findViewById(R.id.movie_screen_full_smi);
		idle(1500);
		assertEquals("안녕하세요", small.getText().toString());
		idle(300);
		// After another 300 ms both views show the second entry, with the br tag turned into a
		// line break.
		assertEquals("첫째 줄\n둘째 줄", small.getText().toString());
		assertEquals("첫째 줄\n둘째 줄", full.getText().toString());
		float density = act.getResources().getDisplayMetrics().density;
		assertEquals(15f, small.getTextSize() / density, 0.01f);
		assertEquals(20f, full.getTextSize() / density, 0.01f);

		// b.mp4 has no subtitle file, so the line clears; with subtitle use turned off, going back
		// to a.avi leaves both views empty.
		click(R.id.movie_ff, 2000);
		assertEquals("b.mp4", text(R.id.movie_txt));
		assertEquals("", small.getText().toString());
		pref.setSetupMovieSubtitleUse(false);
		click(R.id.movie_re, 2000);
		assertEquals("a.avi", text(R.id.movie_txt));
		assertEquals("", small.getText().toString());
		assertEquals("", full.getText().toString());
	}

	@Test
	public void smiParseKeepsTimedBlocksUpToTheLast() throws Exception {
		writeSmi(new File(dir, "a.smi"));
		start(a);
		// Reads the private parsedSmi list. Each entry keeps its raw text with the line breaks
		// taken out, while tags, &nbsp; and the closing tags after the last block are kept.
		List<SmiDataVO> parsed = ReflectionHelpers.getField(act, "parsedSmi");
		List<String> got = new ArrayList<>();
		for (SmiDataVO vo : parsed) got.add(vo.gettime() + ":" + vo.gettext());
		assertEquals(List.of("500:안녕하세요", "1500:첫째 줄<br>둘째 줄", "3000:&nbsp;", "4000:끝</BODY></SAMI>"), got);
	}

	@Test
	public void syncIndexAtBetweenAndAroundStartTimes() throws Exception {
		writeSmi(new File(dir, "a.smi"));
		start(a);
		// The result is the last entry whose start is at or before the time, so 1499 gives 0 and
		// 1500 gives 1.
		assertEquals(0, act.getSyncIndex(500));
		assertEquals(0, act.getSyncIndex(1000));
		assertEquals(0, act.getSyncIndex(1499));
		assertEquals(1, act.getSyncIndex(1500));
		assertEquals(1, act.getSyncIndex(2999));
		assertEquals(2, act.getSyncIndex(3999));
		// before the first start: -1, no line; from the last start on: the last entry
		assertEquals(-1, act.getSyncIndex(0));
		assertEquals(-1, act.getSyncIndex(499));
		assertEquals(3, act.getSyncIndex(4000));
		assertEquals(3, act.getSyncIndex(9000));
	}

	@Test
	public void subtitleShownAtEveryTimeOfTheMovie() throws Exception {
		File x1 = new File(dir, "x1.mkv");
		Device.writeAvi(x1, 10000);
		// The last block has no trailing newline and the movie has an .mkv extension.
		Files.write(new File(dir, "x1.smi").toPath(), ("<SAMI><BODY>\n<SYNC Start=1000><P Class=KRCC>하나\n"
				+ "<SYNC Start=2500><P Class=KRCC>둘\n<SYNC Start=4000><P Class=KRCC>셋\n"
				+ "<SYNC Start=6000><P Class=KRCC>넷").getBytes(Charset.forName("MS949")));
		start(x1);
		// Lets playback start before seeking the service directly.
		idle(1400);
		MusicService s = Device.service(MusicService.class);
		TextView small = act.findViewById(R.id.movie_screen_smi);
		List<String> shown = new ArrayList<>();
		// Seeks at 200 (before the first start), at each start, between two starts (5000) and past
		// the last (8000), reading the small view 300 ms after each.
		for (int ms : new int[] { 200, 1000, 2500, 4000, 5000, 6000, 8000 }) {
			s.SeekTo(ms);
			idle(300);
			shown.add(small.getText().toString());
		}
		assertEquals(List.of("", "하나", "둘", "셋", "셋", "넷", "넷"), shown);
	}


	@Test
	public void subtitleFileWithoutAReadableSyncShowsNoLine() throws Exception {
		// One file has no SYNC at all and the other's SYNC carries an End attribute; either way
		// the movie still plays and no line is shown.
		Files.write(new File(dir, "a.smi").toPath(), "<SAMI><BODY>\n</BODY></SAMI>\n".getBytes());
		Files.write(new File(dir, "b.smi").toPath(), "<SYNC Start=500 End=900><P Class=KRCC>x\n".getBytes());
		for (File movie : new File[] { a, b }) {
			start(movie);
			idle(1000);
			assertEquals(movie.getName(), text(R.id.movie_txt));
			assertEquals("", text(R.id.movie_screen_smi));
		}
	}

	@Test
	public void openingThePlayerStopsTheRunningMusicService() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "Music/s.wav");
		// A 5 s song is started in MusicActivity so that a MusicService is playing before the
		// player opens.
		Device.writeWav(song, 5000, null, null);
		ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class,
				new Intent().putExtra("FilePath", song.getAbsolutePath())).setup();
		idle(1100);
		MusicService playing = Device.service(MusicService.class);
		assertTrue(playing.isPlaying());
		music.pause();
		start(a);
		// Opening the player stops the service by its action, and the service found afterwards is
		// a new instance.
		assertEquals("kr.e777.vugera.MusicService", app.getNextStoppedService().getAction());
		assertNotSame(playing, Device.service(MusicService.class));
		assertEquals("a.avi", text(R.id.movie_txt));
	}

	@Test
	public void unplayableFileToastsThenNextPlays() throws Exception {
		File other = new File(Environment.getExternalStorageDirectory(), "other");
		File bad = new File(other, "bad.avi");
		other.mkdirs();
		// The unplayable file shares its folder only with good.avi, so the skip has exactly one
		// place to go.
		Files.write(bad.toPath(), "not a movie".getBytes());
		Device.writeAvi(new File(other, "good.avi"), 10000);
		start(bad);
		idle(100);
		// The toast shows within 100 ms, the bad file's name is still shown at 4.9 s, and good.avi
		// with its 10 s length has taken over by 6.1 s.
		assertEquals("재생이 불가능한 동영상 입니다.", ShadowToast.getTextOfLatestToast());
		idle(4800);
		assertEquals("bad.avi", text(R.id.movie_txt));
		idle(1200);
		assertEquals("good.avi", text(R.id.movie_txt));
		assertEquals("00:00:10", text(R.id.movie_maxtime));
	}

	@Test
	public void closingThePlayerDropsThePendingSkip() throws Exception {
		// The same unplayable file as before, this time with the player closed and destroyed
		// before the skip falls due.
		File bad = new File(dir, "bad.avi");
		Files.write(bad.toPath(), "not a movie".getBytes());
		ActivityController<MovieActivity> c = Robolectric.buildActivity(MovieActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("FilePath", bad.getAbsolutePath())).setup();
		idle(100);
		c.get().findViewById(R.id.main_close).performClick();
		c.pause().stop().destroy();
		idle(6000);
		// Even after 6 s no MusicService exists, so the queued move to the next file never started
		// playback.
		assertNull(Device.service(MusicService.class));
	}
}
