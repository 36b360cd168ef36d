/*
 * Opens every activity the app's manifest declares: it reads them from the package manager,
 * expects exactly 16, and drives each through setup(), then drains the main looper so work posted
 * during startup runs too. Any exception thrown along the way fails the test.
 */
package kr.e777.vugera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.e777.vugera.stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Before
    public void setUp() {
        Device.start();
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("kr.e777.vugera", PackageManager.GET_ACTIVITIES).activities;
        assertEquals(16, activities.length);
        for (ActivityInfo info : activities) {
            // asSubclass throws if a declared name is not an Activity class.
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
