/*
 * Robolectric tests for the music file browser, run on a fake storage tree that setUp fills with
 * audio and non-audio files. Each test opens MusicListActivity through open(), reads the list back
 * through rows() as plain strings and clicks rows by position. The tests cover which entries are
 * listed, moving into and out of folders and opening the player for a picked file. They also cover
 * restoring the last played file's folder, the storage buttons, and a listing requested while
 * another is still pending.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MusicListTest {
	private File root;

	@Before
	public void setUp() throws Exception {
		Device.start();
		// Makes every AsyncTask run inline on the calling thread, so a listing is finished as soon
		// as the activity or a click asks for it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		root = Environment.getExternalStorageDirectory();
		// Lengths are in milliseconds: 3000 is shown as 00:00:03 and 65000 as 00:01:05. Only a.mp3
		// and c.ogg carry an artist, and rows without one show an empty artist field. note.txt and
		// the folder holding only x.txt are not listed, and SONG.MP3 shows that an upper-case
		// extension is accepted.
		Device.writeWav(new File(root, "a.mp3"), 3000, "A", "Alice");
		Device.writeWav(new File(root, "b.wav"), 65000, null, null);
		Device.writeWav(new File(root, "SONG.MP3"), 1000, null, null);
		Device.writeWav(new File(root, "note.txt"), 1000, null, null);
		Device.writeWav(new File(root, "sub/deep/c.ogg"), 2000, null, "Carol");
		Device.writeWav(new File(root, "empty/x.txt"), 1000, null, null);
	}

	/**
	 * setup() runs the activity through create, start and resume; idling the main looper
	 * afterwards delivers anything the listing posted.
	 */
	private MusicListActivity open() {
		MusicListActivity a = Robolectric.buildActivity(MusicListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	// row texts: title|artist|time (artist/time only when shown)
	private List<String> rows(MusicListActivity a) {
		ListView lv = a.findViewById(R.id.musicList);
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row each time.
			// Folder and UP FOLDER rows hide the time view and come out as the bare name.
			View v = ad.getView(i, null, lv);
			String s = ((TextView) v.findViewById(R.id.music_title)).getText().toString();
			TextView t = v.findViewById(R.id.music_time);
			if (t.getVisibility() == View.VISIBLE)
				s += "|" + ((TextView) v.findViewById(R.id.music_artist)).getText() + "|" + t.getText();
			out.add(s);
		}
		return out;
	}

	private int indexOf(MusicListActivity a, String prefix) {
		List<String> r = rows(a);
		// Returns -1 when no row starts with the prefix.
		for (int i = 0; i < r.size(); i++) if (r.get(i).startsWith(prefix)) return i;
		return -1;
	}

	@Test
	public void listsRootAndOpensPickedFile() {
		MusicListActivity a = open();
		List<String> r = rows(a);
		// The sub folder is listed because it holds music two levels down. The count label gives
		// the number of rows other than UP FOLDER: 4 here, 1 inside deep.
		assertEquals(4, r.size());
		assertTrue(r.contains("sub"));
		assertTrue(r.contains("a.mp3|Alice|00:00:03"));
		assertTrue(r.contains("b.wav||00:01:05"));
		assertTrue(r.contains("SONG.MP3||00:00:01"));
		assertEquals("파일 4개", ((TextView) a.findViewById(R.id.music_cnt)).getText().toString());

		ListView lv = a.findViewById(R.id.musicList);
		shadowOf(lv).performItemClick(indexOf(a, "sub"));
		shadowOf(Looper.getMainLooper()).idle();
		// sub holds only the folder deep, so its listing is the UP FOLDER entry and deep.
		assertEquals(List.of("UP FOLDER", "deep"), rows(a));
		shadowOf(lv).performItemClick(indexOf(a, "deep"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("UP FOLDER", "c.ogg|Carol|00:00:02"), rows(a));
		assertEquals("파일 1개", ((TextView) a.findViewById(R.id.music_cnt)).getText().toString());

		// Row 1 is c.ogg because UP FOLDER sits at row 0.
		shadowOf(lv).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(new File(root, "sub/deep/c.ogg").getAbsolutePath(), next.getStringExtra("FilePath"));
		// Picking a file starts MusicActivity with the absolute path in the FilePath extra and
		// finishes the list screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void storedFileFolderHighlightAndStorageButtons() {
		// A stored last-played path makes the list open directly in that file's folder rather than
		// the storage root.
		VUGERASharedPrefHelper.getInstance(RuntimeEnvironment.getApplication())
				.setMusicfilepath(new File(root, "sub/deep/c.ogg").getAbsolutePath());
		MusicListActivity a = open();
		ListView lv = a.findViewById(R.id.musicList);
		assertEquals(List.of("UP FOLDER", "c.ogg|Carol|00:00:02"), rows(a));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(Color.parseColor("#ff9000"), ((TextView) row.findViewById(R.id.music_title)).getCurrentTextColor());

		// Row 0 is bound into the highlighted row used as the recycled view, so the assertion
		// requires the color to be reset when a row is bound to another entry.
		assertEquals(Color.parseColor("#D2D2D2"), ((TextView) lv.getAdapter().getView(0, row, lv).findViewById(R.id.music_title)).getCurrentTextColor());

		shadowOf(lv).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("UP FOLDER", "deep"), rows(a));

		TextView internal = a.findViewById(R.id.music_memory_type01), external = a.findViewById(R.id.music_memory_type02);
		// The internal button takes the highlight color once clicked. Clicking the external button
		// moves the highlight away and lists the storage root again, giving the same four rows as
		// at start.
		internal.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.parseColor("#FF9000"), internal.getCurrentTextColor());
		external.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.parseColor("#D2D2D2"), internal.getCurrentTextColor());
		assertEquals(4, rows(a).size());
	}

	@Test
	public void fileWithoutLengthAndAListingStartedDuringAnother() throws Exception {
		// Three bytes hold no readable length, so the row shows 00:00:00.
		java.nio.file.Files.write(new File(root, "x.mp3").toPath(), new byte[] {1, 2, 3});
		List<Runnable> jobs = new ArrayList<>();
		// Collects listing jobs instead of running them, so the test decides when each runs; this
		// replaces the inline executor from setUp.
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		MusicListActivity a = open();
		// The origin-folder button queues a second listing while the first from opening is still
		// pending.
		a.findViewById(R.id.music_origin_folder).performClick();
		jobs.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Running the jobs in queue order, each followed by a looper drain, must leave exactly the
		// root's five rows, the four from before plus x.mp3, with nothing doubled by the earlier
		// job.
		jobs.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, rows(a).size());
		assertTrue(rows(a).contains("x.mp3||00:00:00"));
	}
}
