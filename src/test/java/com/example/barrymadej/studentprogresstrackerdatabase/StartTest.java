/*
 * Starts the app from its launch intent, as Android would, and checks three things: the first
 * screen is SplashScreen, it opens Courses only after at least two seconds of uptime, and it
 * finishes itself.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app the way Android does: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPlaysSplashThenOpensCourses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long start = SystemClock.uptimeMillis();
        // The class is loaded from the name in the launch intent, so the test follows whatever the
        // manifest marks as launcher.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertEquals(SplashScreen.class, splash.getClass());

        shadowOf(Looper.getMainLooper()).idle();
        // Courses opens only once the two second spin has run on the clock.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Courses.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building Courses from that intent checks that it can start from the splash screen's
        // intent.
        Robolectric.buildActivity(Courses.class, next).setup();
    }
}
