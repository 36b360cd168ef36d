package kr.e777.vugera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import kr.e777.vugera.R;
import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SmallScreensTest {

	private Application app;

	@Before
	public void setUp() {
		Device.start();
		app = RuntimeEnvironment.getApplication();
	}

	private String nextScreen() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void introOpensTheStartMenuScreenAndCloses() {
		Class<?>[] screens = {MainActivity.class, MainActivity.class, DmbActivity.class, TripActivity.class};
		for (int menu = 0; menu < screens.length; menu++) {
			VUGERASharedPrefHelper.getInstance(app).setSetupFunctionStartMenu(menu);
			Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[menu].getName(), nextScreen());
			assertTrue(intro.isFinishing());
		}
	}

	@Test
	public void auxTapShowsItsBarVolShowsSoundBarHomeOpensMain() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity aux = Robolectric.buildActivity(AuxActivity.class).setup().get();
		View bar = aux.findViewById(R.id.aux_bottom), sound = aux.findViewById(R.id.bottom);
		aux.findViewById(R.id.aux_vol).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, sound.getVisibility());
		aux.findViewById(R.id.aux_layout).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, sound.getVisibility());
		aux.findViewById(R.id.aux_home).performClick();
		assertTrue(main.isFinishing());
		assertTrue(aux.isFinishing());
		assertEquals(MainActivity.class.getName(), nextScreen());
	}

	@Test
	public void rearCameraPreviewsOnTheSurfaceAndReleasesIt() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGB_565, 800, 480);
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ReflectionHelpers.getField(activity, "camera"));
	}

	@Test
	public void dmbOpensWithTheBaseScreen() {
		Activity dmb = Robolectric.buildActivity(DmbActivity.class).setup().get();
		assertEquals(View.VISIBLE, dmb.findViewById(R.id.top).getVisibility());
		assertEquals(View.GONE, dmb.findViewById(R.id.bottom).getVisibility());
		assertTrue(dmb.findViewById(R.id.mainLayout) instanceof ViewStub);
		assertFalse(dmb.isFinishing());
	}
}
