/*
 * Shows one subject's topics with their scores. It reads the subject, target, exam board and level
 * from the launching intent and the topic rows from topics_table. onCreate sets up the views and
 * buttons, then starts two background tasks. One loads the topic rows into the list, stores the
 * row count and computes current progress. The other averages the non-zero scores and sets the
 * on-target message. iTarget, iAverage, iCurrentProgress and numberOfRows are shared between these
 * steps and the buttons, so until a task finishes the fields keep their defaults; for example,
 * iAverage stays 0 and the graph button shows a toast.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class TopicsActivity extends AppCompatActivity {

    // access database
    CoursesSQLHelper oDbHelper;
    SQLiteDatabase mDb;
    /**
     * iTarget is parsed from the target extra. iAverage and iCurrentProgress stay 0 until the
     * background tasks fill them, and iCurrentProgress becomes -1 when the subject has no topic
     * rows.
     */
    int iAverage, iCurrentProgress, iTarget;
    String sSubject, sTarget, sExamboard, sLevel, sLinkCode;
    TextView textViewSubject, textViewTarget, textViewScore;
    ListView list;
    /**
     * Set from the topic cursor's count once the list has loaded; getCurrentProgress divides by
     * it, so it must be set before that call.
     */
    int numberOfRows = 0;
    GradeConverter oGradeConverter = new GradeConverter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_topics);


        // access bundle from previous activity
        Bundle extras;
        // If the activity was started without extras, getExtras returns null and the lookup
        // throws. onCreate then returns with the layout shown but no database, list or button
        // listeners set up.
        try{
        extras = getIntent().getExtras();
        sSubject = extras.getString("subject", "no subject");
        sTarget = extras.getString("target", "no target"); // defaults to "no target" if none found
        sExamboard = extras.getString("examboard", "no examboard");
        sLevel = extras.getString("level", "no level");
    } catch (Exception e) {
        return;
    }

        // The target is kept in two forms: sTarget is forwarded unchanged to UpdateScore, while
        // iTarget drives the grade text and the colour thresholds.
        iTarget = Integer.parseInt(sTarget);


        //initiate links for text view and set the text
        textViewSubject = findViewById(R.id.textViewSubject);
        textViewSubject.setText(sSubject);
        textViewTarget = findViewById(R.id.textViewTarget);
        textViewTarget.setText(oGradeConverter.convertPercentageToGrade(iTarget, sLevel));
        textViewScore = findViewById(R.id.textViewScore);


        // access database
        oDbHelper = new CoursesSQLHelper(this);
        // open readable access to database
        mDb = oDbHelper.getReadableDatabase();

        // fill the listView from the cursor
        new getTopicsAndScoresFromDb().execute();

        // navigate back to subject list on button press
        Button buttonCourses = findViewById(R.id.buttonSubjects);
        buttonCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Courses.class);
                startActivity(intent);
            }

        });

        // delete subject
        Button buttonDelete = findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create alert dialogue
                AlertDialog.Builder builder = new AlertDialog.Builder(TopicsActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Delete!");
                builder.setMessage("Are you sure you want to delete this course? \n \nAll data and scores will be lost.");

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String[] sWhereArgs = {sSubject};
                        // Both tables are matched on the subject name, so every course row and
                        // every topic row with that subject is removed before the course list is
                        // opened.
                        mDb.delete("courses_table", "subject=?", sWhereArgs);
                        mDb.delete("topics_table", "subject=?", sWhereArgs);

                        Intent intent = new Intent(getApplicationContext(), Courses.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // navigate to graph
        Button buttonGraph = findViewById(R.id.buttonGraph);
        buttonGraph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // iAverage is 0 until calcAverageTopics finishes, and it stays 0 when no topic has
                // a non-zero score, so the graph opens only once a score exists.
                if (iAverage > 0) {

                    Intent intent = new Intent(getApplicationContext(), Graph.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("subject", sSubject);
                    // These values are sent as ints, unlike the string extras that this activity
                    // itself reads.
                    bundle.putInt("numberOfRows", numberOfRows);
                    bundle.putInt("target", iTarget);
                    bundle.putInt("average", iAverage);
                    bundle.putInt("progress", iCurrentProgress);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "You need at least one score to plot your progress", Toast.LENGTH_LONG).show();
                }
            }

        });

        // navigate to topic
        list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // extract column passed to activity and store in temp string
                Cursor oCursor = (Cursor) parent.getItemAtPosition(position);

                // The adapter is a CursorAdapter, so getItemAtPosition returns its cursor moved to
                // the tapped row, and the topic is read from it straight away.
                final String sTopic = oCursor.getString(oCursor.getColumnIndex("topic"));

                Intent intent = new Intent(getApplicationContext(), UpdateScore.class);

                Bundle bundle = new Bundle();
                bundle.putString("subject", sSubject);
                bundle.putString("topic", sTopic);
                // The target goes on as the original string, so UpdateScore can hand it back
                // unchanged when it relaunches this activity.
                bundle.putString("target", sTarget);
                bundle.putString("examboard", sExamboard);
                bundle.putString("level", sLevel);
                intent.putExtras(bundle);

                startActivity(intent);
            }

        });

        // run the completed average outside of onCreate
        new calcAverageTopics().execute();
    }

    /**
     * Queries the subject's topics off the main thread and gives the cursor to the list adapter on
     * the main thread. The cursor must stay open while the list displays it.
     */
    private class getTopicsAndScoresFromDb extends AsyncTask<String, Void, String> {

        private Cursor oTopicsCursor;

        @Override
        protected String doInBackground(String... strings) {

            // get data from View database
            oTopicsCursor = mDb.query("topics_table",      // the table to query
                    new String[] {"_id","topic", "score"},  // the columns to return
                    "subject=?",            // the columns for the WHERE clause
                    new String[] {sSubject},                // the values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,                    // don't sort by column
                    null);                 // no row limit
            // The cursor reaches onPostExecute through the oTopicsCursor field, not through this
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // set list data from cursor and display in list_item layout
            CustomCursorAdapter adapter = new CustomCursorAdapter(getBaseContext(), oTopicsCursor, 0);
            list.setAdapter(adapter);

            // get list count for current progress calculation
            numberOfRows = oTopicsCursor.getCount();

            // update the current progress
            getCurrentProgress(sSubject);
        }
    }

    /**
     * Binds each topic row: it shows the name and the score, and colours the score and textView4
     * cells by comparing the score with iTarget.
     */
    private class CustomCursorAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public CustomCursorAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // display column data from cursor
            int topicColumn = cursor.getColumnIndex("topic");
            TextView title = view.findViewById(R.id.textViewSubject);
            title.setText(cursor.getString(topicColumn));

            int scoreColumn = cursor.getColumnIndex("score");
            TextView score = view.findViewById(R.id.textViewScore);
            score.setText(cursor.getString(scoreColumn));

            TextView onTarget = view.findViewById(R.id.textView4);

            // The score column is read again as an int for the colour bands below.
            int mark = cursor.getInt(scoreColumn);

            // A score of 0 is treated as not yet entered and gets the plain background colour.
            if (mark == 0) {

                int backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.colorBackground);
                score.setBackgroundColor(backgroundColor);
                onTarget.setBackgroundColor(backgroundColor);
            }


                // colour row in red if below target
                if (mark > 0 && mark < iTarget * 0.75) {
                    int backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.colorOffTarget);
                    score.setBackgroundColor(backgroundColor);
                    onTarget.setBackgroundColor(backgroundColor);
                }

                // colour row in amber if above 75% of target
                if (mark >= iTarget * 0.75 && mark < iTarget) {
                    int backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.colorNearTarget);
                    score.setBackgroundColor(backgroundColor);
                    onTarget.setBackgroundColor(backgroundColor);
                }

                // colour row in green for target
                if (mark >= iTarget && mark <= 100) {
                    int backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.colorOnTarget);
                    score.setBackgroundColor(backgroundColor);
                    onTarget.setBackgroundColor(backgroundColor);
                }
            }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates one row without attaching it to the parent; the ListView adds it itself.
            return mInflater.inflate(R.layout.row_item_topic, parent, false);
        }
    }

    // find current progress
    public void getCurrentProgress(String sSubject) {

        // create cursor and sum of all scores
        Cursor cursor = mDb.rawQuery("SELECT SUM(score) AS sum FROM topics_table WHERE subject = ?", new String[]{sSubject});

        // store sum in variable
        int totalTopicScores = 0;
        // An aggregate with no GROUP BY returns a single row. The float sum is added into an int,
        // so the compound assignment drops any fraction.
        if (cursor.moveToFirst()) {
            totalTopicScores += cursor.getFloat(0);
        }
        cursor.close();

        try { // the division fails when there are no topics
            // Integer division runs over all topic rows, zeros included. For example, scores 70, 0
            // and 50 give 120 / 3 = 40, while calcAverageTopics would give (70 + 50) / 2 = 60 for
            // the same rows.
            iCurrentProgress = (totalTopicScores / numberOfRows);
        } catch (Exception e) {
            iCurrentProgress = -1;
        }
        // update the text widget
        TextView currentProgress = findViewById(R.id.textViewProgress);

        currentProgress.setText(oGradeConverter.convertPercentageToGrade(iCurrentProgress, sLevel));
    }

    /**
     * Averages only the non-zero scores, so topics with no score yet do not pull the average down.
     * The result sets the on-target message and decides whether the graph can open.
     */
    private class calcAverageTopics extends AsyncTask<Void, Void, Void> {

        private Cursor cursor;

        @Override
        protected Void doInBackground(Void... voids) {

            // create cursor with the average of all non-zero scores
            cursor = mDb.rawQuery("SELECT AVG(score) AS average " +
                    "FROM topics_table " +
                    "WHERE subject = ? " +
                    "AND score IS NOT 0" , new String[]{sSubject});



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // store average in variable
            iAverage = 0;
            if (cursor.moveToFirst()) {
                // AVG can return a fraction, and adding it to the int field truncates it: an
                // average of 66.7 is stored as 66.
                iAverage += cursor.getFloat(0);
            }
            cursor.close();

            // update the text widget
            TextView textViewAverageTopics = findViewById(R.id.textViewAverageTopics);
            textViewAverageTopics.setText(oGradeConverter.convertPercentageToGrade(iAverage, sLevel));

            // For example, an average of 66 against a target of 80 is below 80 but above 60, so it
            // gets the just-below message.
            onTargetYesNoText(iAverage, iTarget);
        }
    }

    // change text on page if on target or not
    private void onTargetYesNoText(int average, int target) {

        TextView textViewOnTargetYesNo = findViewById(R.id.textViewOnTargetYesNo);

        if (average >= target) {
            textViewOnTargetYesNo.setText("Congratulations, you are on target");
            textViewOnTargetYesNo.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorOnTarget));
        }

        // Both bounds are strict, so exactly 75% of the target falls to the next branch.
        if (average < target &&  average > target * 0.75) {
            textViewOnTargetYesNo.setText("You are just below your target");
            textViewOnTargetYesNo.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorNearTarget));
        }

        // At exactly 75% of the target, such as an average of 60 with target 80, the message says
        // way below, while a row with a mark of 60 is coloured amber.
        if (average <= target * 0.75 && average > 0) {
            textViewOnTargetYesNo.setText("You are way below your target");
            textViewOnTargetYesNo.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorOffTarget));
        }

        // A zero average means no non-zero score was found for the subject, including when it has
        // no topics.
        if (average == 0) {
            textViewOnTargetYesNo.setText("You have not entered any test scores yet");
            textViewOnTargetYesNo.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorBackground));
        }
    }


}
