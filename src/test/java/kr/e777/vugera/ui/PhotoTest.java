/*
 * Robolectric tests for the photo list screen and the photo viewer, run on four solid-color images
 * in DCIM so that one pixel tells which photo is shown. The list tests walk folders, count
 * entries, color the stored photo and the storage buttons, and open the viewer. The viewer tests
 * step through a folder, zoom and rotate, run the slideshow on a real thread, cope with bad input
 * and go home. Both screens share the stored last photo path, which decides where they open.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;
import kr.e777.vugera.vo.PhotoListVO;

// NATIVE graphics: a decoded photo holds the file's pixels, as on a device
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class PhotoTest {
	/**
	 * CYAN marks the selected storage button and the stored photo's row; GREY is the normal text
	 * color.
	 */
	private static final int CYAN = Color.parseColor("#00D2FA"), GREY = Color.parseColor("#D2D2D2");
	private File root, dir;
	private VUGERASharedPrefHelper pref;

	@Before
	public void setUp() throws Exception {
		Device.start();
		// the list's AsyncTask runs in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pref = VUGERASharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
		root = Environment.getExternalStorageDirectory();
		dir = new File(root, "DCIM");
		// Each image is 30 by 20 pixels. D.JPG holds PNG data under an upper-case JPG name and is
		// still listed and decoded.
		png(new File(dir, "a.png"), Color.RED);
		png(new File(dir, "b.png"), Color.GREEN);
		png(new File(dir, "c.png"), Color.BLUE);
		png(new File(dir, "D.JPG"), Color.YELLOW);
	}

	private static void png(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		// One color fills every pixel, so any point inside the image identifies it.
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static int col(File f) {
		// Maps a DCIM file to the color it was written in by the first letter of its name. Only
		// the four files from setUp are valid, as any other first letter gives index -1 and
		// throws.
		return new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW }["abcD".indexOf(f.getName().charAt(0))];
	}

	private static Bitmap bitmap(Activity a, int id) {
		// Throws ClassCastException if the view holds anything but a BitmapDrawable; returns null
		// when the drawable has no bitmap, as for an undecodable file.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private static int shown(Activity a, int id) {
		// Point (5, 5) lies inside the image whether it is 30 by 20 or turned to 20 by 30.
		return bitmap(a, id).getPixel(5, 5);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView rows(Activity a) {
		return a.findViewById(R.id.photoList);
	}

	private static int pos(ListView l, String title) {
		for (int i = 0; i < l.getCount(); i++)
			if (((PhotoListVO) l.getItemAtPosition(i)).getTitle().equals(title)) return i;
		return -1;
	}

	private static View row(ListView l, String title) {
		// Idles first so the list has laid out its children. getChildAt takes a child index, which
		// equals the list position only while the first row is on screen, as it is in these short
		// lists.
		shadowOf(Looper.getMainLooper()).idle();
		return l.getChildAt(pos(l, title));
	}

	private static void tap(ListView l, String title) {
		// Clicks with the row view and its position, as a touch would, passing 0 as the id. Idling
		// afterwards runs the folder change or start the click posts.
		l.performItemClick(row(l, title), pos(l, title), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started() {
		// Reads from the application, so it sees starts made by any activity; returns null when
		// nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private PhotoActivity viewer(String name) {
		Intent i = new Intent();
		// getPath keeps the path exactly as built from dir.
		if (name != null) i.putExtra("FilePath", new File(dir, name).getPath());
		return Robolectric.buildActivity(PhotoActivity.class, i).setup().get();
	}

	@Test
	public void photoListBrowsesToPhotoAndOpensIt() throws Exception {
		// Deep holds a photo two levels down, empty holds only a text file, and x.txt lies at the
		// root. The root listing shows just DCIM and Deep, so a folder appears only when a photo
		// lies somewhere below it.
		png(new File(root, "Deep/sub/d.jpg"), Color.RED);
		new File(root, "empty").mkdirs();
		new File(root, "empty/note.txt").createNewFile();
		new File(root, "x.txt").createNewFile();
		PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		ListView l = rows(a);
		assertEquals(2, l.getCount());
		assertTrue(pos(l, "DCIM") >= 0 && pos(l, "Deep") >= 0);
		assertEquals("파일 2개", text(a, R.id.photo_cnt));
		tap(l, "DCIM");
		// Inside a folder UP FOLDER takes row 0 and is not counted: five rows, count 4.
		assertEquals(0, pos(l, "UP FOLDER"));
		assertEquals(5, l.getCount());
		assertTrue(pos(l, "D.JPG") > 0);
		assertEquals("파일 4개", text(a, R.id.photo_cnt));
		tap(l, "b.png");
		Intent i = started();
		assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
		// Picking a photo starts the viewer with its absolute path and finishes the list.
		assertEquals(new File(dir, "b.png").getAbsolutePath(), i.getStringExtra("FilePath"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void photoListOpensLastPhotoFolderInCyanAndGoesUp() {
		// The stored photo makes the list open in DCIM.
		pref.setPhotoFilePath(new File(dir, "c.png").getPath());
		PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		ListView l = rows(a);
		assertEquals(0, pos(l, "UP FOLDER"));
		assertEquals(CYAN, ((TextView) row(l, "c.png").findViewById(R.id.photo_title)).getCurrentTextColor());
		assertEquals(GREY, ((TextView) row(l, "a.png").findViewById(R.id.photo_title)).getCurrentTextColor());
		// Going up from DCIM shows the root, which here holds only DCIM. The origin-folder button
		// also leads back to that one-row listing.
		tap(l, "UP FOLDER");
		assertEquals(1, l.getCount());
		assertEquals(0, pos(l, "DCIM"));
		tap(l, "DCIM");
		click(a, R.id.photo_origin_folder);
		assertEquals(1, l.getCount());
	}

	@Test
	public void photoListStorageButtonsHomeAndBack() {
		PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		TextView t2 = a.findViewById(R.id.photo_memory_type02), t3 = a.findViewById(R.id.photo_memory_type03);
		// The second storage button is selected by default; choosing the third moves the highlight
		// and shows a one-row listing.
		assertEquals(CYAN, t2.getCurrentTextColor());
		click(a, R.id.photo_memory_type03);
		assertEquals(CYAN, t3.getCurrentTextColor());
		assertEquals(GREY, t2.getCurrentTextColor());
		assertEquals(1, rows(a).getCount());
		click(a, R.id.photo_memory_type02);
		assertEquals(CYAN, t2.getCurrentTextColor());
		// Back finishes the list without starting another screen.
		click(a, R.id.photo_back);
		assertTrue(a.isFinishing());
		assertNull(started());

		// With external storage removed, a new list starts on the first button, and clicking the
		// second leaves it in #5D5D5D instead of selecting it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PhotoActivity v = viewer("a.png");
		a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		t2 = a.findViewById(R.id.photo_memory_type02);
		assertEquals(CYAN, ((TextView) a.findViewById(R.id.photo_memory_type01)).getCurrentTextColor());
		click(a, R.id.photo_memory_type02);
		assertEquals(Color.parseColor("#5D5D5D"), t2.getCurrentTextColor());
		// Home finishes the list and the viewer opened earlier, then starts the main screen.
		click(a, R.id.photo_home);
		assertTrue(a.isFinishing() && v.isFinishing());
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void viewerStepsThroughFolderAndWraps() {
		// The test takes listFiles order as returned and expects the viewer to step in that same
		// order; it needs exactly the four DCIM files.
		File[] p = dir.listFiles();
		PhotoActivity a = viewer(p[0].getName());
		assertEquals(col(p[0]), shown(a, R.id.photo_screen));
		// Previous from the first photo wraps to the last, p[3]; the loop's four nexts then wrap
		// to p[0] and go round to p[3].
		click(a, R.id.photo_previous);
		assertEquals(col(p[3]), shown(a, R.id.photo_screen));
		for (File next : p) {
			click(a, R.id.photo_next);
			assertEquals(col(next), shown(a, R.id.photo_screen));
		}
		// The viewer stores the absolute path of the last photo shown, and a viewer opened with no
		// path shows that photo.
		assertEquals(p[3].getAbsolutePath(), pref.getPhotoFilePath());
		assertEquals(col(p[3]), shown(viewer(null), R.id.photo_screen));
	}

	@Test
	public void viewerZoomRotatesAndTapGoesBack() {
		PhotoActivity a = viewer("a.png");
		// Zoom hides the normal layout and the top bar.
		click(a, R.id.photo_zoom);
		assertEquals(View.VISIBLE, vis(a, R.id.photo_zoom_layout));
		assertEquals(View.GONE, vis(a, R.id.photo_layout));
		assertEquals(View.GONE, vis(a, R.id.top));
		click(a, R.id.photo_zoom_right_rotate);
		// Each quarter turn swaps width and height: 200 by 300 after the right turn, 300 wide
		// again after the left turn.
		assertEquals(200, bitmap(a, R.id.photo_zoom_image).getWidth());
		assertEquals(300, bitmap(a, R.id.photo_zoom_image).getHeight());
		click(a, R.id.photo_zoom_left_rotate);
		assertEquals(300, bitmap(a, R.id.photo_zoom_image).getWidth());
		// Tapping the zoomed image returns to the normal layout with the top bar.
		click(a, R.id.photo_zoom_image);
		assertEquals(View.GONE, vis(a, R.id.photo_zoom_layout));
		assertEquals(View.VISIBLE, vis(a, R.id.photo_layout));
		assertEquals(View.VISIBLE, vis(a, R.id.top));
	}

	@Test
	public void viewerSlideshowMovesEvery2sUntilTapped() throws Exception {
		File[] p = dir.listFiles();
		PhotoActivity a = viewer(p[3].getName());
		// The slideshow runs on a real thread, so real time is measured with nanoTime rather than
		// the looper clock.
		long t0 = System.nanoTime();
		click(a, R.id.photo_slid);
		assertEquals(View.VISIBLE, vis(a, R.id.photo_slid_image));
		assertEquals(View.GONE, vis(a, R.id.photo_layout));
		assertEquals(View.GONE, vis(a, R.id.top));
		// The first change comes after about two seconds, with 100 ms of slack, and wraps from
		// p[3] to p[0]; the next goes to p[1].
		assertEquals(col(p[0]), awaitSlide(a, col(p[3])));
		assertTrue(System.nanoTime() - t0 >= 1_900_000_000L);
		assertEquals(col(p[1]), awaitSlide(a, col(p[0])));
		// Tapping the slide ends the show. The test joins the private thread field for up to 5 s
		// and drains the looper so late posts land, then checks that the last slide stays the
		// current photo.
		click(a, R.id.photo_slid_image);
		assertEquals(View.GONE, vis(a, R.id.photo_slid_image));
		assertEquals(View.VISIBLE, vis(a, R.id.photo_layout));
		Field f = PhotoActivity.class.getDeclaredField("thread");
		f.setAccessible(true);
		((Thread) f.get(a)).join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(col(p[1]), shown(a, R.id.photo_screen));
	}

	private static int awaitSlide(Activity a, int old) throws InterruptedException {
		// Polls at most 200 times at 25 ms, about 5 s, draining the main looper each time so
		// updates posted from the slideshow thread run. Returns the pixel then shown, which still
		// equals old if no change came, so the caller's assertion fails.
		for (int i = 0; i < 200 && shown(a, R.id.photo_slid_image) == old; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown(a, R.id.photo_slid_image);
	}

	@Test
	public void viewerSlideshowEndsWhenTheScreenCloses() throws Exception {
		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtra("FilePath", new File(dir, "a.png").getPath())).setup();
		click(c.get(), R.id.photo_slid);
		Field f = PhotoActivity.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(c.get());
		// Destroying the screen must end the slideshow thread within 3 s.
		c.pause().stop().destroy();
		t.join(3000);
		assertFalse(t.isAlive());
	}

	@Test
	public void viewerOpensOnAMissingOrUndecodablePhoto() throws Exception {
		// bad.jpg is one byte and cannot be decoded. The stored path points into a missing folder,
		// and the intent path wins over it.
		File bad = new File(root, "Bad/bad.jpg");
		png(new File(root, "Bad/a.png"), Color.RED);
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write(1);
		}
		pref.setPhotoFilePath(new File(root, "gone/x.png").getPath());
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtra("FilePath", bad.getPath())).setup().get();
		// The viewer opens with no bitmap, and zoom, rotate and the tap back all run without one.
		assertNull(bitmap(a, R.id.photo_screen));
		click(a, R.id.photo_zoom);
		click(a, R.id.photo_zoom_right_rotate);
		click(a, R.id.photo_zoom_image);
		// Next moves to the folder's other file, a.png, which is red.
		click(a, R.id.photo_next);
		assertEquals(Color.RED, shown(a, R.id.photo_screen));
	}

	@Test
	public void viewerHomeFinishesScreensAndOpensMain() {
		PhotoListActivity l = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		PhotoActivity a = viewer("a.png");
		// Home from the viewer also finishes the list screen opened before it and starts the main
		// screen.
		click(a, R.id.photo_home);
		assertTrue(l.isFinishing() && a.isFinishing());
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void viewerRules() {
		// With no path and nothing stored, zoom, slideshow and next change nothing: both overlays
		// stay hidden and no path gets stored.
		PhotoActivity a = viewer(null);
		click(a, R.id.photo_zoom);
		click(a, R.id.photo_slid);
		click(a, R.id.photo_next);
		assertEquals(View.GONE, vis(a, R.id.photo_zoom_layout));
		assertEquals(View.GONE, vis(a, R.id.photo_slid_image));
		assertEquals("", pref.getPhotoFilePath());

		pref.setPhotoFilePath(new File(dir, "c.png").getPath());
		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtra("FilePath", new File(dir, "a.png").getPath())).setup();
		a = c.get();
		// The intent's a.png wins over the stored c.png.
		assertEquals(Color.RED, shown(a, R.id.photo_screen));
		// A new intent to the running viewer switches it to b.png.
		c.newIntent(new Intent().putExtra("FilePath", new File(dir, "b.png").getPath()));
		assertEquals(Color.GREEN, shown(a, R.id.photo_screen));
		click(a, R.id.photo_zoom);
		// The zoom menu button opens the photo list and leaves zoom for the normal layout.
		click(a, R.id.photo_zoom_menu);
		assertEquals(PhotoListActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(View.GONE, vis(a, R.id.photo_zoom_layout));
		assertEquals(View.VISIBLE, vis(a, R.id.photo_layout));
	}
}
