/*
 * Robolectric tests that drive SetupActivity on an 800x480 landscape screen by clicking its views.
 * They check what the clicks store through VUGERASharedPrefHelper and what they apply to the
 * window, the audio streams and the music service. Each test starts from a fresh device via
 * Device.start. It then opens the activity through open(), which also drains the main looper. The
 * small helpers all act on whichever activity was opened last.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import kr.e777.vugera.MusicService;
import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SetupTest {

	/**
	 * TABS and PAGES run in parallel: clicking TABS[i] must show PAGES[i], and assertPage indexes
	 * PAGES by that same position, so the two orders must match.
	 */
	private static final int[] TABS = {R.id.setup_dmb, R.id.setup_movie, R.id.setup_music, R.id.setup_function, R.id.setup_bright, R.id.setup_envir};
	private static final int[] PAGES = {R.id.setup_dmb_layout, R.id.setup_movie_layout, R.id.setup_music_layout,
			R.id.setup_function_layout, R.id.setup_bright_layout, R.id.setup_envir_layout};

	private Application app;
	private VUGERASharedPrefHelper pref;
	/**
	 * Holds the activity from the latest open(); click, checked and assertPage all read it, so
	 * after a second open() they see the new instance.
	 */
	private SetupActivity setup;

	@Before
	public void setUp() {
		// Device.start clears the helper's singleton field, so the getInstance below builds a
		// fresh helper for this test.
		Device.start();
		app = RuntimeEnvironment.getApplication();
		pref = VUGERASharedPrefHelper.getInstance(app);
	}

	private SetupActivity open(String type) {
		Intent intent = new Intent(app, SetupActivity.class);
		if (type != null) intent.putExtra("type", type);
		setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
		// Runs the work posted to the main looper during setup, such as the service starts and
		// binds that ServiceHost posts there, before the test reads any view or service.
		shadowOf(Looper.getMainLooper()).idle();
		return setup;
	}

	private void click(int id) {
		setup.findViewById(id).performClick();
	}

	private boolean checked(int id) {
		return ((RadioButton) setup.findViewById(id)).isChecked();
	}

	/**
	 * Exactly one page may be visible: the one at index shown is VISIBLE and every other page must
	 * be GONE; assertPage(2), for example, expects only the music layout shown.
	 */
	private void assertPage(int shown) {
		for (int i = 0; i < PAGES.length; i++) {
			assertEquals(i == shown ? View.VISIBLE : View.GONE, setup.findViewById(PAGES[i]).getVisibility());
		}
	}

	@Test
	public void tabsSwitchAndChoicesAreSavedOnClickAndBackAndShownAgain() {
		open(null);
		assertPage(0);
		click(R.id.setup_movie_warning_off);
		assertEquals(0, pref.getSetupMovieWarning());
		// Walks the tabs from the last (environment) down to the first (DMB), so every tab is
		// clicked once and the walk ends back on page 0.
		for (int i = TABS.length - 1; i >= 0; i--) {
			click(TABS[i]);
			assertPage(i);
		}
		assertEquals(1, pref.getSetupMovieWarning());
		click(R.id.setup_function_menu_trip);
		// Back is sent as a down and up pair; after it the activity must be finishing, and the
		// trip start menu must be stored as 3.
		setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(setup.isFinishing());
		assertEquals(3, pref.getSetupFunctionStartMenu());
		// A new activity reads the same stored preferences, so the buttons checked here show that
		// the earlier choices persisted; main being unchecked shows that only one start menu is
		// checked.
		open(null);
		assertTrue(checked(R.id.setup_movie_warning_off));
		assertTrue(checked(R.id.setup_function_menu_trip));
		assertFalse(checked(R.id.setup_function_menu_main));
	}

	@Test
	public void typeExtraOpensTheMovieOrMusicTab() {
		// Each "type" extra selects a page by its PAGES index: "movie" gives 1 and "music" gives
		// 2.
		open("movie");
		assertPage(1);
		open("music");
		assertPage(2);
	}

	@Test
	public void equalizerChoiceReachesThePreparedMusicService() throws IOException {
		// Writes a 3000 ms silent WAVE file whose header MediaDecoder reads for its length, so
		// MediaPlayer can prepare it.
		File song = new File(Environment.getExternalStorageDirectory(), "Music/song.wav");
		Device.writeWav(song, 3000, null, null);
		open(null);
		// Gives the MusicService instance that ServiceHost created while the activity was being
		// opened; ServiceHost creates one only on a start or a bind.
		MusicService service = Device.service(MusicService.class);
		service.NewPlay(song.getPath(), MusicService.TYPEMUSIC);
		// Preparation is finished by posted main-looper work, so isPrepared is only true after
		// this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPrepared());
		click(R.id.setup_music_eq_mode_rock);
		// The player's private mEqualizer is read by reflection; picking rock must set its current
		// preset to 9.
		assertEquals(9, ((Equalizer) ReflectionHelpers.getField(service, "mEqualizer")).getCurrentPreset());
	}

	@Test
	public void equalizerGroupsExcludeEachOtherAndScanButtonsShowTheChoice() {
		open(null);
		// Flat is checked by default; jazz then stores 7 and classic stores 1, and each click
		// unchecks the mode chosen before it.
		assertTrue(checked(R.id.setup_music_eq_mode_flat));
		click(R.id.setup_music_eq_mode_jazz);
		assertFalse(checked(R.id.setup_music_eq_mode_flat));
		assertEquals(7, pref.getSetupMusicEqMode());
		click(R.id.setup_music_eq_mode_classic);
		assertFalse(checked(R.id.setup_music_eq_mode_jazz));
		assertEquals(1, pref.getSetupMusicEqMode());
		click(R.id.setup_scan_auto_on);
		assertEquals(1, pref.getSetupDmbScanCheck());
		// The chosen scan button gets white text and the other one gets #969696.
		assertEquals(Color.WHITE, ((Button) setup.findViewById(R.id.setup_scan_auto_on)).getCurrentTextColor());
		assertEquals(Color.parseColor("#969696"), ((Button) setup.findViewById(R.id.setup_scan_auto_off)).getCurrentTextColor());
	}

	@Test
	public void brightnessButtonsStepBy10Within10To100AndSetTheWindow() {
		// The day brightness is seeded at 20 before the activity opens, so two minus steps of 10
		// land on 10, the bottom of the range.
		pref.setSetupBrightSet(20);
		open(null);
		SeekBar day = setup.findViewById(R.id.setup_bright_bright_set_seekbar);
		click(R.id.setup_bright_bright_set_minus);
		click(R.id.setup_bright_bright_set_minus);
		assertEquals(10, day.getProgress());
		assertEquals(10, pref.getSetupBrightSet());
		// Window brightness is the stored value over 100: 10 gives 0.1.
		assertEquals(0.1f, setup.getWindow().getAttributes().screenBrightness, 0.001f);
		click(R.id.setup_bright_night_set_plus);
		click(R.id.setup_bright_night_set_minus);
		// A plus step followed by a minus step on the night brightness must end at 90.
		assertEquals(90, pref.getSetupBrightNightSet());
		click(R.id.setup_bright_night03);
		// The third night button stores 2, counting from zero.
		assertEquals(2, pref.getSetupBrightNight());
	}

	@Test
	public void touchAndSpeakerButtonsApplyAtOnce() {
		// The sound size is seeded at 9 before opening, so turning the speaker on restores the
		// music stream to 9.
		pref.setSetupSoundSize(9);
		open(null);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Touch off stores 1 and mutes the system stream at once; turning the speaker back on
		// later restores only the music stream, so the system stream stays at 0.
		click(R.id.setup_function_touch_off);
		assertEquals(1, pref.getSetupFunctionTouch());
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
		click(R.id.setup_function_speaker_off);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(R.id.setup_function_speaker_on);
		assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
	}

	@Test
	public void bottomBarSwapsWithTheSoundBarAndHomeOpensMain() {
		open(null);
		View bar = setup.findViewById(R.id.setup_bottom), sound = setup.findViewById(R.id.bottom);
		// The volume button swaps the setup bar for the shared sound bar, and a tap on the layout
		// swaps them back.
		click(R.id.setup_vol);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, sound.getVisibility());
		click(R.id.setup_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, sound.getVisibility());
		// Home must finish this activity and start MainActivity.
		click(R.id.setup_home);
		assertTrue(setup.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
