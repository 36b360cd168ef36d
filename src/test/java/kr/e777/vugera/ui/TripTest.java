/*
 * Robolectric tests of TripActivity, which lists car names read from vugerasetup.txt in external
 * storage and keeps the chosen name. setUp writes a four-line file there before each test, and
 * trip() builds a new activity that reads it. The name helper drains the main looper before it
 * reaches into a list row, and started() takes the next activity that was launched. The tests
 * cover storing the choice, building rows from the file, and how the start menu setting decides
 * where back leads.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TripTest {
	private File setup;

	@Before
	public void setUp() throws Exception {
		Device.start();
		setup = new File(Environment.getExternalStorageDirectory(), "vugerasetup.txt");
		try (FileWriter w = new FileWriter(setup)) {
			// From these four lines the tests expect exactly two rows: Sonata, K5 and Avante in
			// the first row, which holds at most three names (Morning is not shown), and Porter
			// alone in the second.
			w.write("bright:8,19\ncar:Sonata,K5,Avante,Morning\nspeed:100\ntruck car: Porter\n");
		}
	}

	private static TripActivity trip() {
		return Robolectric.buildActivity(TripActivity.class).setup().get();
	}

	private static String text(Activity a) {
		return ((TextView) a.findViewById(R.id.trip_text)).getText().toString();
	}

	private static TextView name(Activity a, int row, int id) {
		// The looper is drained first so the ListView has laid out its rows; getChildAt only
		// returns rows that exist on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) a.findViewById(R.id.tripList)).getChildAt(row).findViewById(id);
	}

	private static Intent started() {
		// Each call consumes one recorded start and gives null when there is none, as the last
		// test expects.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tripSelectionIsStoredAndShownAgain() {
		TripActivity a = trip();
		// With nothing chosen, the text shows trip_hidden_txt.
		assertEquals(a.getString(R.string.trip_hidden_txt), text(a));
		// Clicking the second name of row 0 chooses K5; a new activity shows K5 again and marks
		// that name btn_reg_y while the others keep btn_reg_g.
		name(a, 0, R.id.trip_car_name2).performClick();
		assertEquals("K5", text(a));
		a.finish();
		TripActivity b = trip();
		assertEquals("K5", text(b));
		assertEquals(R.drawable.btn_reg_y,
				shadowOf(name(b, 0, R.id.trip_car_name2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_reg_g,
				shadowOf(name(b, 0, R.id.trip_car_name1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tripRowsComeFromCarLinesWithUpToThreeNames() {
		TripActivity a = trip();
		assertEquals(2, ((ListView) a.findViewById(R.id.tripList)).getCount());
		assertEquals("Sonata", name(a, 0, R.id.trip_car_name1).getText().toString());
		assertEquals("Avante", name(a, 0, R.id.trip_car_name3).getText().toString());
		assertEquals("Porter", name(a, 1, R.id.trip_car_name1).getText().toString());
		assertEquals(View.INVISIBLE, name(a, 1, R.id.trip_car_name2).getVisibility());
		assertEquals(View.INVISIBLE, name(a, 1, R.id.trip_car_name3).getVisibility());

		// Without the file, the list is empty and the text falls back to trip_hidden_txt.
		setup.delete();
		a = trip();
		assertEquals(0, ((ListView) a.findViewById(R.id.tripList)).getCount());
		assertEquals(a.getString(R.string.trip_hidden_txt), text(a));
	}

	@Test
	public void tripOpensFromMainAndStartMenu3AndBackGoesToMain() {
		// Start menu 3 makes the intro open Trip, and the main screen's trip button opens it too;
		// the top bar is hidden in Trip.
		VUGERASharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).setSetupFunctionStartMenu(3);
		Robolectric.buildActivity(IntroActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TripActivity.class.getName(), started().getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_trip).performClick();
		assertEquals(TripActivity.class.getName(), started().getComponent().getClassName());
		TripActivity a = trip();
		assertEquals(View.GONE, a.findViewById(R.id.top).getVisibility());
		// With start menu 3, back finishes Trip and starts Main.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

		// With start menu 0, back finishes Trip but starts nothing, so started() gives null.
		VUGERASharedPrefHelper.getInstance(a).setSetupFunctionStartMenu(0);
		a = trip();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertNull(started());
	}
}
