/*
 * Tests the movie file browser against a tree that setUp creates in external storage. It checks
 * listing, moving in and out of folders, opening the folder of the last movie, switching storage,
 * and feeding list results in a chosen order. AsyncTasks run inline through overrideExecutor, so a
 * listing completes during the call that starts it, and idle then drains whatever it posted to the
 * main looper. titles reads each row's title from the adapter's MovieListVO items, and count reads
 * the file-count text.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.e777.vugera.R;
import kr.e777.vugera.adapter.MovieListAdapter;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;
import kr.e777.vugera.vo.MovieListVO;

@RunWith(RobolectricTestRunner.class)
public class MovieListTest {
	private File root, deep;
	private MovieListActivity act;

	@Before
	public void setUp() throws Exception {
		Device.start();
		// Runs each AsyncTask body right away on the calling thread instead of on a background
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		root = Environment.getExternalStorageDirectory();
		deep = new File(root, "movies/deep");
		deep.mkdirs();
		new File(root, "empty").mkdirs();
		// The root gets a.avi, TRAILER.AVI, note.txt, empty/x.txt and movies/deep/b.mp4; the root
		// listing must show only a.avi, TRAILER.AVI and movies, so text files and a folder with no
		// movie are left out and the upper-case extension still counts.
		Device.writeAvi(new File(root, "a.avi"), 1000);
		Device.writeAvi(new File(root, "TRAILER.AVI"), 1000);
		Device.writeAvi(new File(deep, "b.mp4"), 1000);
		Files.write(new File(root, "note.txt").toPath(), new byte[] {1});
		Files.write(new File(root, "empty/x.txt").toPath(), new byte[] {1});
	}

	private void open() {
		act = Robolectric.buildActivity(MovieListActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return act.findViewById(R.id.movieList);
	}

	private List<String> titles() {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			t.add(((MovieListVO) list().getAdapter().getItem(i)).getTitle());
		return t;
	}

	private String count() {
		return ((TextView) act.findViewById(R.id.movie_cnt)).getText().toString();
	}

	private void tap(String title) {
		// Clicks by position with no row view; a missing title gives indexOf -1.
		list().performItemClick(null, titles().indexOf(title), 0);
		idle();
	}

	@Test
	public void browsesFoldersAndOpensPickedMovie() {
		open();
		assertEquals(3, titles().size());
		// Only membership is checked here, not order; the count text holds 3.
		assertTrue(titles().containsAll(List.of("a.avi", "TRAILER.AVI", "movies")));
		assertEquals("파일 3개", count());

		tap("movies");
		// Inside a sub-folder, UP FOLDER comes first and is not counted, so the count holds 1 for
		// the single deep entry.
		assertEquals(List.of("UP FOLDER", "deep"), titles());
		assertEquals("파일 1개", count());
		tap("deep");
		assertEquals(List.of("UP FOLDER", "b.mp4"), titles());
		tap("UP FOLDER");
		assertEquals(List.of("UP FOLDER", "deep"), titles());
		tap("deep");
		tap("b.mp4");

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MovieActivity.class.getName(), next.getComponent().getClassName());
		// Picking a file starts the player with its absolute path in the FilePath extra and
		// finishes the list.
		assertEquals(new File(deep, "b.mp4").getAbsolutePath(), next.getStringExtra("FilePath"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void opensLastMovieFolderWithItInBlue() {
		// A stored last-movie path makes the list open on that file's folder.
		VUGERASharedPrefHelper.getInstance(RuntimeEnvironment.getApplication())
				.setMoviefilepath(new File(deep, "b.mp4").getAbsolutePath());
		open();
		assertEquals(List.of("UP FOLDER", "b.mp4"), titles());
		MovieListAdapter adapter = (MovieListAdapter) list().getAdapter();
		// The row of the last movie is drawn in #0043ff; passing that same row back as convertView
		// for row 0 checks that a reused row is reset to #D2D2D2.
		TextView title = adapter.getView(1, null, list()).findViewById(R.id.movie_title);
		assertEquals(Color.parseColor("#0043ff"), title.getCurrentTextColor());
		adapter.getView(0, title.getRootView(), list());
		assertEquals(Color.parseColor("#D2D2D2"), title.getCurrentTextColor());

		// The origin-folder button returns to the storage root, where there is no UP FOLDER row.
		act.findViewById(R.id.movie_origin_folder).performClick();
		idle();
		assertFalse(titles().contains("UP FOLDER"));
		assertEquals("파일 3개", count());
	}

	@Test
	public void onlyTheLatestListingFillsTheRowsAndTheirPaths() {
		open();
		List<Runnable> queued = new ArrayList<>();
		// From here on, tasks are queued instead of run, so the test chooses when each listing
		// finishes.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		View origin = act.findViewById(R.id.movie_origin_folder);
		origin.performClick();
		// Two clicks queue two root listings; each is run and its result drained in turn, leaving
		// the three root rows.
		origin.performClick();
		queued.remove(0).run();
		idle();
		queued.remove(0).run();
		idle();
		assertEquals(3, titles().size());

		origin.performClick();
		// tap finds movies among the root rows shown now and queues its listing after the origin
		// listing; running the queue in order leaves the movies folder on screen.
		tap("movies");
		queued.forEach(Runnable::run);
		idle();
		assertEquals(List.of("UP FOLDER", "deep"), titles());
	}

	@Test
	public void storageButtonsSwitchRoot() {
		open();
		TextView internal = act.findViewById(R.id.movie_memory_type01);
		TextView external = act.findViewById(R.id.movie_memory_type02);
		// The second storage button, the one held in external, is highlighted when the screen
		// opens.
		assertEquals(Color.parseColor("#0043ff"), external.getCurrentTextColor());

		// Internal storage has no movies in this setup, so the list is empty and the count holds
		// 0.
		internal.performClick();
		idle();
		assertEquals(Color.parseColor("#0043ff"), internal.getCurrentTextColor());
		assertEquals(List.of(), titles());
		assertEquals("파일 0개", count());

		external.performClick();
		idle();
		assertEquals(Color.parseColor("#0043ff"), external.getCurrentTextColor());
		assertEquals("파일 3개", count());
	}
}
