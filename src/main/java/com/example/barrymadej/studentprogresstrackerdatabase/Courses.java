/*
 * Lists every saved course and saves new ones with their topics. onCreate opens one writable
 * database kept in mDb, which both background tasks share, then starts getCoursesFromDb to fill
 * the list and wires the row tap and the add button. The button checks subject and target on the
 * UI thread and hands the five fields to addCourse. addCourse inserts the rows and then starts a
 * fresh getCoursesFromDb, so the list is rebuilt from a new cursor. A tapped row's columns become
 * string extras for TopicsActivity.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the saved courses and adds new ones. A tap opens TopicsActivity with the extras subject,
 * level, target (a whole-number string) and examboard.
 */
public class Courses extends AppCompatActivity {

    // access database
    CoursesSQLHelper oDbHelper;
    SQLiteDatabase mDb;
    ListView list;
    EditText editTextSubject, editTextExamboard, editTextLevel, editTextTarget, editTextTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        oDbHelper = new CoursesSQLHelper(this);
        // Must run before the query task below, whose background step reads mDb.
        mDb = oDbHelper.getWritableDatabase();

        editTextSubject = findViewById(R.id.editTextSubject);
        editTextExamboard = findViewById(R.id.editTextExamboard);
        editTextLevel = findViewById(R.id.editTextLevel);
        editTextTarget = findViewById(R.id.editTextTarget);
        editTextTopics = findViewById(R.id.editTextTopics);

        // fill the listView from the cursor
        list = findViewById(R.id.list);
        // The adapter is set only in onPostExecute, so the list stays empty until this query
        // returns.
        new getCoursesFromDb().execute();

        // navigate to the topics of a course
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter hands back its cursor moved to this row, so the reads below take
                // this row's columns.
                Cursor oCursor = (Cursor) parent.getItemAtPosition(position);

                Intent intent = new Intent(getApplicationContext(), TopicsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("subject", oCursor.getString(oCursor.getColumnIndex("subject")));
                bundle.putString("level", oCursor.getString(oCursor.getColumnIndex("level")));
                // TopicsActivity parses target from a string.
                bundle.putString("target", Integer.toString(oCursor.getInt(oCursor.getColumnIndex("target"))));
                bundle.putString("examboard", oCursor.getString(oCursor.getColumnIndex("examboard")));
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        // add a course and its topics
        Button buttonAddCourse = findViewById(R.id.buttonAddCourse);
        buttonAddCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sSubject = editTextSubject.getText().toString().trim();
                String sTarget = editTextTarget.getText().toString().trim();

                // Both values are trimmed first, so spaces alone count as empty; examboard, level
                // and topics may be left blank.
                if (sSubject.isEmpty() || sTarget.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter a subject and a target", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(sTarget) > 100) {
                    Toast.makeText(getApplicationContext(), "Please select a target between 0% and 100%", Toast.LENGTH_LONG).show();
                } else {
                    // addCourse reads these by index in this order: subject, examboard, level,
                    // target, topics. Topics stay untrimmed because each piece is trimmed there.
                    new addCourse().execute(sSubject,
                            editTextExamboard.getText().toString().trim(),
                            editTextLevel.getText().toString().trim(),
                            sTarget,
                            editTextTopics.getText().toString());
                }
            }
        });
    }

    /**
     * Queries all courses off the UI thread and shows each subject with its level and examboard.
     */
    private class getCoursesFromDb extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... voids) {
            // _id is selected because SimpleCursorAdapter needs a column by that name; details
            // joins level and examboard with a space, so "A" and "X" give "A X".
            return mDb.rawQuery("SELECT _id, subject, examboard, level, target, "
                    + "level || ' ' || examboard AS details FROM courses_table", null);
        }

        @Override
        protected void onPostExecute(Cursor oCursor) {
            // Flag 0 registers no content observer, so the list changes only when a new adapter is
            // set.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getBaseContext(),
                    android.R.layout.simple_list_item_2, oCursor,
                    new String[]{"subject", "details"},
                    new int[]{android.R.id.text1, android.R.id.text2}, 0);
            list.setAdapter(adapter);
        }
    }

    /**
     * Saves one course row and one topic row per comma-separated topic, each scored 0. The
     * arguments are subject, examboard, level, target and topics.
     */
    private class addCourse extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... sCourse) {
            ContentValues oCourse = new ContentValues();
            oCourse.put("subject", sCourse[0]);
            oCourse.put("examboard", sCourse[1]);
            oCourse.put("level", sCourse[2]);
            oCourse.put("target", Integer.parseInt(sCourse[3]));
            mDb.insert("courses_table", null, oCourse);

            // Topic rows are tied to the course only by subject text. "Pure maths, , Statistics"
            // splits into three pieces; the blank middle one is skipped and the others are saved
            // trimmed.
            for (String sTopic : sCourse[4].split(",")) {
                if (!sTopic.trim().isEmpty()) {
                    ContentValues oTopic = new ContentValues();
                    oTopic.put("subject", sCourse[0]);
                    oTopic.put("topic", sTopic.trim());
                    oTopic.put("score", 0);
                    mDb.insert("topics_table", null, oTopic);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the inserts, so the reload sees the new course.
            new getCoursesFromDb().execute();
        }
    }
}
