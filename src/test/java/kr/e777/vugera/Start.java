/*
 * Launches the intro screen under Robolectric, then follows the activity it starts and reports on
 * that screen: it prints every visible, non-empty text and saves a PNG of the window under target.
 * The flow is: Device.start, set the clock, build the intro, drain the main looper, read the next
 * started intent, build that class with the same intent, drain again, then walk and draw the decor
 * view. The intro must have started another activity by the first drain; if not, next is null and
 * the test ends with a NullPointerException.
 */
package kr.e777.vugera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import kr.e777.vugera.stubs.Device;
import kr.e777.vugera.ui.IntroActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches IntroActivity on the device stand-in, follows the screen it opens, prints
 * that screen's visible texts and writes a PNG of it. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Device.start();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device clock shows the real time
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Runs the tasks the intro posted to the main looper, so that a start it queued is
        // recorded before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(intro).getNextStartedActivity();
        // The class name comes from the intent's component and is loaded by reflection; the same
        // intent is passed in, so any extras the intro set reach the next screen.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which is about 800 by 480 pixels
        // because one dp is one pixel at mdpi; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a run on the same screen overwrites
        // the earlier PNG.
        File png = new File("target/start-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk. A view that is not VISIBLE (INVISIBLE or GONE) is skipped along with its
     * whole subtree, so children of a hidden group are never printed even if they are visible
     * themselves; Buttons are TextViews and are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
