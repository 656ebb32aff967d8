/*
 * Checks that the revise button on UpdateScore opens a web viewer on the link a backend returns
 * for a topic, or on a search query when there is no link or no backend answers. Setup starts
 * stubs/LinkServer.java as a child Java process unless myApi.rootUrl is already set, and points
 * that property at it. It also registers a viewer for web addresses, seeds two topics and opens
 * TopicsActivity on them. Each check taps a topic, opens UpdateScore from the resulting Intent and
 * reads the viewer Intent's address.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Revise asks the backend stand-in from stubs/ for the topic's link and opens it in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class ReviseTest {

    private Process backend;
    private TopicsActivity topics;

    @Before
    public void startBackendAndOpenTopics() throws Exception {
        // A run given myApi.rootUrl uses the stand-in already started there.
        if (System.getProperty("myApi.rootUrl") == null) {
            // Port 0 lets the process pick a free port, and the java launcher runs the single
            // .java source file directly.
            backend = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "stubs/LinkServer.java", "0", "stubs/links.txt").redirectErrorStream(true).start();
            String started = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
            // The port is taken as the last space-separated word of the process's first output
            // line.
            String port = started.substring(started.lastIndexOf(' ') + 1);
            System.setProperty("myApi.rootUrl", "http://127.0.0.1:" + port + "/_ah/api/");
        }

        // A viewer for web addresses, standing in for the device's browser.
        Application app = RuntimeEnvironment.getApplication();
        // Registered so ACTION_VIEW Intents for http and https addresses have an activity to
        // resolve to.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SQLiteDatabase db = new CoursesSQLHelper(app).getWritableDatabase();
        // Seeds two Maths topics directly; the tests expect them at list positions 0 and 1.
        db.execSQL("INSERT INTO topics_table (subject, topic, score) VALUES (?, ?, 0), (?, ?, 0)",
                new Object[]{"Maths", "Pure maths", "Maths", "Mechanics"});
        Intent intent = new Intent(app, TopicsActivity.class)
                .putExtra("subject", "Maths").putExtra("level", "A")
                .putExtra("target", "80").putExtra("examboard", "AQA");
        topics = Robolectric.buildActivity(TopicsActivity.class, intent).setup().get();
    }

    @After
    public void stopBackend() {
        // Only a process this class started is stopped, and only then is the property cleared, so
        // a root URL given from outside stays set.
        if (backend != null) {
            backend.destroy();
            System.clearProperty("myApi.rootUrl");
        }
    }

    @Test
    public void reviseOpensTheBackendsLinkOrFallsBackToASearch() throws Exception {
        assertEquals("https://revision.example/aqa/maths/a-level/pure-maths", revise(0));
        // The second topic gets no link from the backend, so the viewer gets a search built from
        // examboard, subject, level, topic and the word revision.
        assertEquals("http://www.google.com/search?q=AQA Maths A Mechanics revision", revise(1));

        // A backend that can't be reached falls back to the search too.
        String rootUrl = System.getProperty("myApi.rootUrl");
        // The socket closes at the end of this block, so its port has no listener and the request
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("myApi.rootUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/_ah/api/");
        }
        try {
            assertEquals("http://www.google.com/search?q=AQA Maths A Pure maths revision", revise(0));
        } finally {
            // Restored in finally so the property points at the started process again even if the
            // check fails.
            System.setProperty("myApi.rootUrl", rootUrl);
        }
    }

    private String revise(int position) {
        ListView list = topics.findViewById(R.id.list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        UpdateScore update = Robolectric.buildActivity(UpdateScore.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        update.findViewById(R.id.buttonRevise).performClick();
        // Runs queued main-thread work so the viewer Intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        return viewer.getDataString();
    }
}
