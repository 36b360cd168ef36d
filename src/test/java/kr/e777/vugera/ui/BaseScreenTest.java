/*
 * Tests behaviour that several screens share: the sound bar and volume keys, brightness by hour of
 * day, removal of the settings observer, storage and USB broadcasts, and the back key. Each test
 * builds activities with Robolectric and checks views, stored preferences and AudioManager stream
 * volumes. setUp calls Device.start and keeps the application, the preference helper and the audio
 * manager. open records the built activity in act, which click, key, assertSound and brightnessAt
 * all act on, so open must run before any of them. Tests that change the default time zone or
 * locale get them back in tearDown.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BaseScreenTest {

	/**
	 * Captured when the test instance is built; JUnit 4 makes a new instance for each test method,
	 * so tearDown restores the values that test started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private Application app;
	private VUGERASharedPrefHelper pref;
	private AudioManager am;
	/**
	 * Holds the most recently opened screen; each open replaces it, and earlier screens are left
	 * running, not destroyed.
	 */
	private Activity act;

	@Before
	public void setUp() {
		Device.start();
		app = RuntimeEnvironment.getApplication();
		pref = VUGERASharedPrefHelper.getInstance(app);
		am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	private <T extends Activity> T open(Class<T> screen) {
		T a = Robolectric.buildActivity(screen).setup().get();
		act = a;
		return a;
	}

	private void click(int id) {
		act.findViewById(id).performClick();
	}

	private void key(int code) {
		// Sends only a key-down event, with no matching up event.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * Checks in one call that the seek bar, the stored level, the music stream and the system
	 * stream all agree.
	 */
	private void assertSound(int level, int music, int system) {
		assertEquals(level, ((SeekBar) act.findViewById(R.id.setup_seekbar)).getProgress());
		assertEquals(level, pref.getSetupSoundSize());
		assertEquals(music, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(system, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Draining the main looper lets receivers on the main thread handle the broadcast before
		// the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the local hour is set through the default time zone; h and h+1 give the same result in each check
	private float brightnessAt(int hour) {
		// off is the whole-hour UTC offset that makes the local hour equal to hour, folded into
		// -12..11; for example, at 15 UTC and hour 8: 8-15+12 = 5, floorMod 24 = 5, minus 12 = -7,
		// and 15-7 = 8.
		int off = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		// %+03d writes a sign and two digits, so -7 gives GMT-07:00 and 0 gives GMT+00:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
		// A time tick makes the open screen apply brightness again; the result is read back from
		// the window attributes as a fraction, so a stored 70 is checked as 0.7.
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		return act.getWindow().getAttributes().screenBrightness;
	}

	private void setupFile(String text) throws IOException {
		// Replaces vugerasetup.txt at the external storage root; the tests write it before open,
		// so the screen sees it when it starts.
		try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "vugerasetup.txt"))) {
			w.write(text);
		}
	}

	@Test
	public void soundBarStepsMutesAndSetsTheStreams() {
		// The music stream is at 5 before the screen opens, and the first assertSound shows that
		// the bar and the stored level take that value.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		open(AuxActivity.class);
		click(R.id.aux_vol);
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottom).getVisibility());
		assertSound(5, 5, 5);
		click(R.id.setup_plus);
		assertSound(6, 6, 6);
		// Mute sets mode 1 and zeroes both streams but keeps the level at 6; unmuting returns the
		// streams to the kept level.
		click(R.id.setup_vol_off);
		assertEquals(1, pref.getSetupSoundMode());
		assertSound(6, 0, 0);
		click(R.id.setup_vol_on);
		assertEquals(0, pref.getSetupSoundMode());
		assertSound(6, 6, 6);
		click(R.id.setup_minus);
		assertSound(5, 5, 5);
		// The volume keys step the same level as the minus and plus buttons.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertSound(6, 6, 6);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertSound(5, 5, 5);
	}

	@Test
	public void muteHoldsOnTheNextScreenAndSoundGivesTheLevelBack() {
		// The mute set on Aux is stored, so each newly opened Main or Aux screen still shows level
		// 2, silent streams and the sound-off icon.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		open(MainActivity.class);
		open(AuxActivity.class);
		click(R.id.setup_vol_off);
		for (Class<? extends Activity> next : Arrays.asList(MainActivity.class, AuxActivity.class)) {
			open(next);
			assertEquals(1, pref.getSetupSoundMode());
			assertSound(2, 0, 0);
			assertEquals(R.drawable.icon_sound_off, shadowOf(act.findViewById(R.id.main_sound).getBackground()).getCreatedFromResId());
		}
		click(R.id.setup_vol_on);
		assertSound(2, 2, 2);
	}

	@Test
	public void volumeKeysStepFromTheBarOnANewDevice() {
		// On a device whose music stream is at 0, the second volume-down stops at 0 instead of
		// going below it.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		open(MainActivity.class);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertSound(1, 1, 1);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertSound(0, 0, 0);
	}

	@Test
	public void levelStaysIn0To15AndFollowsTouchAndSpeakerSettings() {
		// At the top level of 15, plus and volume-up both leave 15 in place, and the system stream
		// is capped at its own maximum.
		pref.setSetupSoundSize(15);
		open(AuxActivity.class);
		click(R.id.setup_plus);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertSound(15, 15, Math.min(15, am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)));
		// With the touch setting at 1, the system stream reads 0 while the music stream still
		// follows the level.
		pref.setSetupFunctionTouch(1);
		click(R.id.setup_minus);
		assertSound(14, 14, 0);
		pref.setSetupFunctionSpeaker(1);
		// Fifteen steps down from 14 reach 0, and the extra volume-down keeps it at 0.
		for (int i = 0; i < 15; i++) click(R.id.setup_minus);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertSound(0, 0, 0);
		pref.setSetupFunctionSpeaker(0);
		click(R.id.setup_plus);
		assertSound(1, 1, 0);
	}

	@Test
	public void brightnessFollowsTheHoursOfTheSetupFile() throws IOException {
		pref.setSetupBrightNight(1);
		pref.setSetupBrightSet(70);
		pref.setSetupBrightNightSet(20);
		// With night mode 1 and this bright line, hours 8 and 18 get the day value 70 and hours 20
		// and 6 get the night value 20.
		setupFile("car: A\nbright: 8,7\n");
		open(MainActivity.class);
		assertEquals(0.7f, brightnessAt(8), 0.001f);
		assertEquals(0.7f, brightnessAt(18), 0.001f);
		assertEquals(0.2f, brightnessAt(20), 0.001f);
		assertEquals(0.2f, brightnessAt(6), 0.001f);
	}

	@Test
	public void brightnessModesAndDefaultHoursReadTheHourOfTheDay() {
		pref.setSetupBrightSet(70);
		pref.setSetupBrightNightSet(20);
		// No night mode is set here, so hour 2 gives the day value, and mode 2 gives the day value
		// as well.
		open(MainActivity.class);
		assertEquals(0.7f, brightnessAt(2), 0.001f);
		pref.setSetupBrightNight(2);
		assertEquals(0.7f, brightnessAt(2), 0.001f);
		pref.setSetupBrightNight(1);
		// Mode 1 with no setup file uses default hours that depend on the default locale: under
		// US, 15 is day and 20 is night; under KOREA, 12 is day and 0 is night.
		Locale.setDefault(Locale.US);
		assertEquals(0.7f, brightnessAt(15), 0.001f);
		assertEquals(0.2f, brightnessAt(20), 0.001f);
		Locale.setDefault(Locale.KOREA);
		assertEquals(0.7f, brightnessAt(12), 0.001f);
		assertEquals(0.2f, brightnessAt(0), 0.001f);
	}

	@Test
	public void anUnreadableBrightLineGivesTheDefaultHours() throws IOException {
		pref.setSetupBrightNight(1);
		pref.setSetupBrightSet(70);
		pref.setSetupBrightNightSet(20);
		// Three bad forms of the line, with no value, one value and non-numeric values; each must
		// give day at 8 and night at 20.
		for (String line : Arrays.asList("bright", "bright: 8", "bright: a,b")) {
			setupFile(line + "\n");
			open(MainActivity.class);
			assertEquals(0.7f, brightnessAt(8), 0.001f);
			assertEquals(0.2f, brightnessAt(20), 0.001f);
		}
	}

	@Test
	public void aClosedScreenLeavesNoSettingsObserver() {
		// setup registers an observer on Settings.System and destroy must remove it, so the count
		// afterwards equals the count before.
		int before = shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
		ActivityController<AuxActivity> c = Robolectric.buildActivity(AuxActivity.class).setup();
		c.pause().stop().destroy();
		assertEquals(before, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
	}

	@Test
	public void sdCardIconAndUsbToastsFollowBroadcasts() {
		open(AuxActivity.class);
		View sd = act.findViewById(R.id.main_sdcard);
		// A mount of this path shows the SD icon and an unmount hides it; the UMS connect and
		// disconnect broadcasts each show a toast.
		broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/extSdCard")));
		assertEquals(View.VISIBLE, sd.getVisibility());
		broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/extSdCard")));
		assertEquals(View.GONE, sd.getVisibility());
		broadcast(new Intent(Intent.ACTION_UMS_CONNECTED));
		assertEquals("USB Connect", ShadowToast.getTextOfLatestToast());
		broadcast(new Intent(Intent.ACTION_UMS_DISCONNECTED));
		assertEquals("USB Disconnect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnMusicAndMovieStopsThePlaybackServiceAndCloses() {
		// Back on each playback screen finishes it and stops the service through an intent that
		// carries the MusicService action and this app's package.
		for (Class<? extends Activity> screen : Arrays.asList(MusicActivity.class, MovieActivity.class)) {
			open(screen);
			key(KeyEvent.KEYCODE_BACK);
			assertTrue(act.isFinishing());
			Intent stopped = shadowOf(app).getNextStoppedService();
			assertEquals("kr.e777.vugera.MusicService", stopped.getAction());
			assertEquals(app.getPackageName(), stopped.getPackage());
		}
	}

	@Test
	public void backClosesAndWithStartMenu2Or3OpensMainFirst() {
		// Back on Aux only finishes it; on Camera with start menu 2 or 3, back also starts Main.
		open(AuxActivity.class);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(act.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		for (int menu = 2; menu <= 3; menu++) {
			pref.setSetupFunctionStartMenu(menu);
			open(CameraActivity.class);
			key(KeyEvent.KEYCODE_BACK);
			assertTrue(act.isFinishing());
			assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
