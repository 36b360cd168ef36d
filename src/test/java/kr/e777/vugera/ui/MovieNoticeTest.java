/*
 * Checks the notice shown before movie playback: confirm starts MovieActivity and finishes the
 * notice, while cancel only finishes it. Cancel is tested on a newly built notice because the
 * first one is already finishing after confirm.
 */
package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class MovieNoticeTest {

	@Before
	public void setUp() {
		Device.start();
	}

	@Test
	public void confirmOpensMovieAndCancelOnlyCloses() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		MovieNoticeActivity notice = Robolectric.buildActivity(MovieNoticeActivity.class).setup().get();
		notice.findViewById(R.id.notice_confirm).performClick();
		assertEquals(MovieActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(notice.isFinishing());

		notice = Robolectric.buildActivity(MovieNoticeActivity.class).setup().get();
		notice.findViewById(R.id.notice_cancel).performClick();
		// Null here also shows that the intent from confirm was already taken off the queue.
		assertNull(app.getNextStartedActivity());
		assertTrue(notice.isFinishing());
	}
}
