/*
 * Tests the home screen. It checks that the clock's text is split into time, AM/PM marker and
 * weekday views, that each home button starts its screen, that the navigation button depends on
 * Device.installNavigation, and that a quick run of background presses opens the app settings.
 * setUp builds a fresh MainActivity for each test. click presses a view and returns the next
 * started intent, or null if nothing started; reading the intent removes it from Robolectric's
 * queue, so each check sees only its own start.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

// the press handler reads System.currentTimeMillis: instrumented, it follows the looper clock
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "kr.e777.vugera.HiddenSettingPressHandler")
public class HomeTest {

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() {
		Device.start();
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent click(int id) {
		main.findViewById(id).performClick();
		// Returns null when the press started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertOpens(Class<?> screen, int id) {
		assertEquals(screen.getName(), click(id).getComponent().getClassName());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	@Test
	public void clockShowsPaddedTimeMarkerAndWeekday() {
		TextView clock = main.findViewById(R.id.clock);
		// Setting the text of the hidden clock view makes the screen reformat it. A marker after
		// or before the time becomes PM or AM, a single-digit hour is padded to two digits, and a
		// 24-hour time such as 21:05 leaves the marker empty.
		clock.setText("9:05 오후");
		assertEquals("09:05", text(R.id.main_time));
		assertEquals("PM", text(R.id.main_ampm));
		// The weekday is today's full English name, whatever the default locale is.
		assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), text(R.id.main_week));
		clock.setText("오전 11:30");
		assertEquals("11:30", text(R.id.main_time));
		assertEquals("AM", text(R.id.main_ampm));
		clock.setText("21:05");
		assertEquals("21:05", text(R.id.main_time));
		assertEquals("", text(R.id.main_ampm));
		clock.setText("7:45 AM");
		assertEquals("07:45", text(R.id.main_time));
		assertEquals("AM", text(R.id.main_ampm));
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		assertOpens(MusicActivity.class, R.id.main_music);
		assertOpens(MovieNoticeActivity.class, R.id.main_movie);
		// With movie warning set to 1, the movie button skips the notice and opens the player
		// directly.
		VUGERASharedPrefHelper.getInstance(app).setSetupMovieWarning(1);
		assertOpens(MovieActivity.class, R.id.main_movie);
		assertOpens(CameraActivity.class, R.id.main_rearcam);
		assertOpens(TripActivity.class, R.id.main_trip);
		assertOpens(SetupActivity.class, R.id.main_setup);
		// The function button starts nothing; it only swaps itself for the sub-menu, and
		// main_function_function swaps back.
		assertNull(click(R.id.main_function));
		assertEquals(View.GONE, visibility(R.id.main_function));
		assertEquals(View.VISIBLE, visibility(R.id.main_function_sub));
		assertOpens(PhotoActivity.class, R.id.main_function_photo);
		assertOpens(AuxActivity.class, R.id.main_function_aux);
		assertNull(click(R.id.main_function_function));
		assertEquals(View.VISIBLE, visibility(R.id.main_function));
		assertEquals(View.GONE, visibility(R.id.main_function_sub));
	}

	@Test
	public void naviOpensTmapOrSaysItIsMissing() {
		// Before the navigation package is installed, the press starts nothing and shows a toast;
		// afterwards the started intent targets Device.NAVIGATION.
		assertNull(click(R.id.main_navi));
		assertEquals("T MAP이 설치되어있지 않습니다.", ShadowToast.getTextOfLatestToast());
		Device.installNavigation();
		assertEquals(Device.NAVIGATION, click(R.id.main_navi).getComponent().getPackageName());
	}

	@Test
	public void fourBackgroundPressesWithinThreeSecondsOpenAppSettings() {
		// Three presses, then 3001 ms pass, so they fall out of the window. Three more start
		// nothing, the fourth within the window opens settings, and a fifth starts nothing, so the
		// count starts over after firing.
		for (int i = 0; i < 3; i++) assertNull(click(R.id.main_layout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
		for (int i = 0; i < 3; i++) assertNull(click(R.id.main_layout));
		assertEquals(Settings.ACTION_APPLICATION_SETTINGS, click(R.id.main_layout).getAction());
		assertNull(click(R.id.main_layout));
	}
}
