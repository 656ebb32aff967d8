/*
 * Drives the app's screens with Robolectric from Courses onward, entering data through the real
 * widgets and checking it with SQL against the same database. Each test builds Courses in
 * openCourses. The helpers addCourse and topicsWithScores type into its fields, click, and idle
 * the main looper so the save and reload tasks finish before any assertion. topicsWithScores then
 * sets scores with SQL and opens the new list row into TopicsActivity, and open turns a list tap
 * into the Intent it starts, from which later screens are built. rows and points flatten query
 * results and graph series into strings, so each check is one string comparison.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens from Courses on, each reached the way the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    private Courses courses;
    private SQLiteDatabase db;

    @Before
    public void openCourses() {
        // Run each AsyncTask's background part at once; its onPostExecute still goes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built after the executor override so onCreate's list query also runs inline.
        courses = Robolectric.buildActivity(Courses.class).setup().get();
        // A second helper on the application context; the assertions rely on it reaching the
        // tables the activity writes.
        db = new CoursesSQLHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @Test
    public void addedCourseIsSavedListedAndOpensTopicsWithItsExtras() {
        addCourse("Maths", "AQA", "A", "80", "Pure maths, Statistics");

        // rows joins columns with spaces, so the integer target reads back as "80".
        assertEquals("Maths AQA A 80", rows("SELECT subject, examboard, level, target FROM courses_table"));
        assertEquals("Pure maths 0, Statistics 0", rows("SELECT topic, score FROM topics_table WHERE subject = 'Maths'"));
        ListView list = courses.findViewById(R.id.list);
        assertEquals(1, list.getCount());

        // Tapping row 0 should start TopicsActivity with all four extras as strings.
        Intent intent = open(courses, list, 0);
        assertEquals(TopicsActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("Maths", extras.getString("subject"));
        assertEquals("A", extras.getString("level"));
        assertEquals("80", extras.getString("target"));
        assertEquals("AQA", extras.getString("examboard"));
    }

    @Test
    public void emptyOrOutOfRangeEntrySavesNothing() {
        // A blank subject is refused; the toast is checked only after the next call, whose blank
        // target shows the same message.
        addCourse("", "AQA", "A", "80", "Paper 1");
        addCourse("Maths", "AQA", "A", "", "Paper 1");
        assertEquals("Please enter a subject and a target", ShadowToast.getTextOfLatestToast());
        addCourse("Maths", "AQA", "A", "101", "Paper 1");
        assertEquals("Please select a target between 0% and 100%", ShadowToast.getTextOfLatestToast());

        // UNION ALL checks both tables in one query; no rows gives the empty string.
        assertEquals("", rows("SELECT subject FROM courses_table UNION ALL SELECT topic FROM topics_table"));
        assertEquals(0, ((ListView) courses.findViewById(R.id.list)).getCount());
    }

    @Test
    public void topicsShowGradesColoursProgressAndTargetMessage() {
        // Four topics scored 90, 65, 30 and 0 against a target of 80 at level A.
        TopicsActivity topics = topicsWithScores("Maths", "A", "80", 90, 65, 30, 0);

        assertEquals("A-", text(topics, R.id.textViewTarget));
        // Progress is 185 over all four rows, 46; the average leaves out the 0, 61.
        assertEquals("C=", text(topics, R.id.textViewProgress));
        assertEquals("C+", text(topics, R.id.textViewAverageTopics));
        assertEquals("You are just below your target", text(topics, R.id.textViewOnTargetYesNo));
        assertEquals(colour(R.color.colorNearTarget), background(topics.findViewById(R.id.textViewOnTargetYesNo)));

        ListView list = topics.findViewById(R.id.list);
        // One colour per row in score order, from the top score down to the unscored row.
        int[] expected = {R.color.colorOnTarget, R.color.colorNearTarget, R.color.colorOffTarget, R.color.colorBackground};
        for (int i = 0; i < expected.length; i++) {
            // getView builds each row fresh, so both coloured views can be checked without a
            // layout pass.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(colour(expected[i]), background(row.findViewById(R.id.textViewScore)));
            assertEquals(colour(expected[i]), background(row.findViewById(R.id.textView4)));
        }

        // The subjects button leads back to Courses.
        topics.findViewById(R.id.buttonSubjects).performClick();
        assertEquals(Courses.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateScoreSavesForThatCourseOnlyAndReopensTopics() {
        // Added first so the update below must leave this other course's topic at 0.
        addCourse("Physics", "OCR", "GCSE", "70", "Paper 1");
        TopicsActivity topics = topicsWithScores("Maths", "A", "80", 0);
        UpdateScore update = Robolectric.buildActivity(UpdateScore.class,
                open(topics, topics.findViewById(R.id.list), 0)).setup().get();
        EditText score = update.findViewById(R.id.editTextNewScore);
        Button button = update.findViewById(R.id.buttonUpdateScore);

        // Disabled while the score field is empty.
        assertFalse(button.isEnabled());
        score.setText("101");
        // An out-of-range score shows the toast and starts nothing.
        button.performClick();
        assertEquals("Please select a target between 0% and 100%", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(update).getNextStartedActivity());
        score.setText("");
        assertFalse(button.isEnabled());

        score.setText("75");
        button.performClick();
        // Runs the queued main-thread work so the save and the reopening of TopicsActivity happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maths 75, Physics 0", rows("SELECT subject, score FROM topics_table ORDER BY subject"));
        Intent reopened = shadowOf(update).getNextStartedActivity();
        assertEquals(TopicsActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened screen gets the same course extras it was opened with.
        assertEquals("Maths A 80 AQA", reopened.getStringExtra("subject") + " " + reopened.getStringExtra("level")
                + " " + reopened.getStringExtra("target") + " " + reopened.getStringExtra("examboard"));
    }

    @Test
    public void deleteRemovesTheCourseOnlyAfterConfirming() {
        TopicsActivity topics = topicsWithScores("Maths", "A", "80", 0);

        // Delete asks first; the negative choice must leave both tables untouched and stay on this
        // screen.
        topics.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The join returns a row only if the course and its topic both survive.
        assertEquals("Maths Paper 1", rows("SELECT c.subject, topic FROM courses_table c JOIN topics_table t ON c.subject = t.subject"));
        assertNull(shadowOf(topics).getNextStartedActivity());

        // Confirming with the positive button removes the course and its topics, then returns to
        // Courses.
        topics.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", rows("SELECT subject FROM courses_table UNION ALL SELECT subject FROM topics_table"));
        assertEquals(Courses.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void graphIsRefusedWithoutScoresAndPlotsRunningProgressAgainstTarget() {
        // A course whose only topic is scored 0 counts as having no scores.
        TopicsActivity unscored = topicsWithScores("Physics", "GCSE", "70", 0);
        unscored.findViewById(R.id.buttonGraph).performClick();
        assertEquals("You need at least one score to plot your progress", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unscored).getNextStartedActivity());

        TopicsActivity topics = topicsWithScores("Maths", "A", "80", 70, 0, 75);
        topics.findViewById(R.id.buttonGraph).performClick();
        // Graph is built from the Intent the graph button started.
        Graph graph = Robolectric.buildActivity(Graph.class, shadowOf(topics).getNextStartedActivity()).setup().get();

        GraphView view = graph.findViewById(R.id.graph);
        // Series 0 holds the progress bars and series 1 the target line; getValues(0, 10) reads
        // points with x from 0 to 10.
        BarGraphSeries<?> bars = (BarGraphSeries<?>) view.getSeries().get(0);
        LineGraphSeries<?> target = (LineGraphSeries<?>) view.getSeries().get(1);
        // Running totals 70 and 145 over all three rows; the average 72 is near the target 80.
        assertEquals("1.0:23.0 2.0:48.0", points(bars.getValues(0, 10)));
        // The bars above come from integer division, 70/3 = 23 and 145/3 = 48; the target line has
        // one point for each of the three topics.
        assertEquals("1.0:80.0 2.0:80.0 3.0:80.0", points(target.getValues(0, 10)));
        // The bar colour follows the same near-target band as the topics screen.
        assertEquals(colour(R.color.colorNearTarget), bars.getColor());

        // A course with one topic plots its one bar.
        TopicsActivity single = topicsWithScores("Chemistry", "A", "80", 60);
        single.findViewById(R.id.buttonGraph).performClick();
        graph = Robolectric.buildActivity(Graph.class, shadowOf(single).getNextStartedActivity()).setup().get();
        bars = (BarGraphSeries<?>) ((GraphView) graph.findViewById(R.id.graph)).getSeries().get(0);
        // One topic at 60 gives a single bar, 60/1 = 60.
        assertEquals("1.0:60.0", points(bars.getValues(0, 10)));
    }

    private void addCourse(String subject, String examboard, String level, String target, String topics) {
        ((EditText) courses.findViewById(R.id.editTextSubject)).setText(subject);
        ((EditText) courses.findViewById(R.id.editTextExamboard)).setText(examboard);
        ((EditText) courses.findViewById(R.id.editTextLevel)).setText(level);
        ((EditText) courses.findViewById(R.id.editTextTarget)).setText(target);
        ((EditText) courses.findViewById(R.id.editTextTopics)).setText(topics);
        courses.findViewById(R.id.buttonAddCourse).performClick();
        // Runs the queued onPostExecute calls, so the save and the list reload finish before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a course with one topic per score through Courses, scores them, and opens it from the list. */
    private TopicsActivity topicsWithScores(String subject, String level, String target, int... scores) {
        // Builds "Paper 1,Paper 2,"; the trailing comma leaves an empty last piece, which
        // String.split drops.
        StringBuilder topics = new StringBuilder();
        for (int i = 0; i < scores.length; i++) {
            topics.append("Paper ").append(i + 1).append(',');
        }
        addCourse(subject, "AQA", level, target, topics.toString());
        for (int i = 0; i < scores.length; i++) {
            // Scores are written to the database directly, matched by subject and topic name.
            db.execSQL("UPDATE topics_table SET score = ? WHERE subject = ? AND topic = ?",
                    new Object[]{scores[i], subject, "Paper " + (i + 1)});
        }
        ListView list = courses.findViewById(R.id.list);
        // Opens the last list row, which these tests take to be the course just added.
        return Robolectric.buildActivity(TopicsActivity.class, open(courses, list, list.getCount() - 1)).setup().get();
    }

    private static Intent open(Activity from, ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The Intent the activity started, or null if the tap started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    private String rows(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column is read as a string, so a score of 0 appears as "0"; columns join
                // with spaces and rows with ", ", and no rows give an empty string.
                row.append(i > 0 ? " " : "").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return String.join(", ", rows);
    }

    private static String points(Iterator<? extends DataPointInterface> values) {
        List<String> points = new ArrayList<>();
        while (values.hasNext()) {
            DataPointInterface point = values.next();
            // x and y are doubles, so a point prints like "1.0:60.0".
            points.add(point.getX() + ":" + point.getY());
        }
        return String.join(" ", points);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int colour(int id) {
        // Resolves a colour resource through Courses, for comparing with view backgrounds.
        return ContextCompat.getColor(courses, id);
    }

    private static int background(View view) {
        // Expects a plain colour background, as the row and message views have.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
