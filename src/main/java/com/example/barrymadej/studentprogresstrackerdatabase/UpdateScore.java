/*
 * Lets the user change one topic's score or open revision material for that topic. The extras from
 * TopicsActivity give the topic and its subject, target, exam board and level. A score of at most
 * 100 is written to topics_table in the background, and TopicsActivity is then relaunched with the
 * extras it reads. The revise button builds a link code from the same extras and asks a remote
 * MyApi endpoint for an address, then opens that address or a web search when none comes back. The
 * progress bar shows while the lookup runs.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.barrymadej.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;

public class UpdateScore extends AppCompatActivity {

    SQLiteDatabase mDb;
    CoursesSQLHelper oDbHelper;
    String sTopic, sSubject, sTarget, sExamboard, sLevel, sLinkCode;
    /**
     * Stored by the click handler and read by the update task, so it is set before the task
     * starts.
     */
    int iNewScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_score);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ProgressBar progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.INVISIBLE);

        Bundle extras = getIntent().getExtras();
        sTopic = extras.getString("topic", "no topic");
        sSubject = extras.getString("subject", "no subject");
        sTarget = extras.getString("target", "no target");
        sExamboard = extras.getString("examboard", "no examboard");
        sLevel = extras.getString("level", "no level");

        oDbHelper = new CoursesSQLHelper(this);

        mDb = oDbHelper.getReadableDatabase();

        TextView textViewSubject = findViewById(R.id.textViewSubject);
        textViewSubject.setText(sTopic);

        final EditText editTextNewScore = findViewById(R.id.editTextNewScore);

        final Button updateScore = findViewById(R.id.buttonUpdateScore);
        // Disabled until the field has text, and the watcher below disables it again when the
        // field is emptied.
        updateScore.setEnabled(false);
        updateScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iNewScore = Integer.parseInt(editTextNewScore.getText().toString());

                // Only the upper bound is checked here, and 0 is accepted. Larger values show a
                // toast and nothing is written.
                if (iNewScore <= 100) {

                    updateScore.setEnabled(editTextNewScore.length() > 0);

                    // The topic and its subject are the WHERE arguments of the update.
                    new updateScore().execute(sTopic, sSubject);
                } else {

                    Toast.makeText(getApplicationContext(), "Please select a target between 0% and 100%", Toast.LENGTH_LONG).show();
                }

            }

        });

        editTextNewScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // only allow an update once a score has been entered
                updateScore.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Button buttonRevise = findViewById(R.id.buttonRevise);
        buttonRevise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, exam board Board, subject Maths, level L1 and topic Algebra basics
                // give Board_Maths_L1_Link_Algebra_basics. Only the spaces in the topic are
                // replaced.
                sLinkCode = sExamboard + "_"
                        + sSubject + "_"
                        + sLevel + "_"
                        + "Link_"
                        + sTopic.replaceAll(" ", "_");

                Pair<Context, String> pair = new Pair<>(getApplicationContext(), sLinkCode);
                new EndpointsAsyncTask().execute(pair);

            }

        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the helper also closes mDb, which was opened in onCreate.
        oDbHelper.close();
    }

    /**
     * Runs the UPDATE off the main thread, then returns to the topic list.
     */
    private class updateScore extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sTopic) {

            ContentValues oContentValues = new ContentValues();
            oContentValues.put("score", iNewScore);
            mDb.update("topics_table",      // the table to update
                    oContentValues,            // values to update
                    "topic=? AND subject=?", // the columns for the WHERE clause
                    sTopic);                // the values for the WHERE clause
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Passes only the four extras TopicsActivity reads; the topic is not needed because
            // that list shows every topic of the subject.
            Intent intent = new Intent(getApplicationContext(), TopicsActivity.class);

            Bundle bundle = new Bundle();

            bundle.putString("subject", sSubject);
            bundle.putString("level", sLevel);
            bundle.putString("target", sTarget);
            bundle.putString("examboard", sExamboard);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Looks up the revision address for a link code on the remote API, then opens it in a viewer
     * app.
     */
    public class EndpointsAsyncTask extends AsyncTask<Pair<Context, String>, Void, String> {
        private MyApi myApiService = null;
        private Context context;
        /**
         * Looked up when the task object is created on a click, after the layout has been set.
         */
        ProgressBar progressBar = findViewById(R.id.progressBar2);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Pair<Context, String>... params) {
            // Each click creates a new task, so this client is built once per lookup.
            if(myApiService == null) { // Only do this once
                // The root address can be replaced through the myApi.rootUrl system property;
                // otherwise the default address is used.
                MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                        .setRootUrl(System.getProperty("myApi.rootUrl", "https://score-service.example/_ah/api/"));

                myApiService = builder.build();
            }

            context = params[0].first;
            String sLinkName = params[0].second;

            try {
                return myApiService.link(sLinkName).execute().getData();
            } catch (IOException e) {
                // No link, so Uri.parse throws in onPostExecute and the search fallback runs.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Uri urlWebAddress;
            try {
                urlWebAddress = Uri.parse(result);
                Intent intentRevise = new Intent(Intent.ACTION_VIEW, urlWebAddress);

                // resolveActivity returns null when no installed app can view the address. In that
                // case nothing opens and the progress bar stays visible.
                if (intentRevise.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentRevise);
                    progressBar.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {

                // The search query joins the exam board, subject, level and topic with spaces and
                // ends with the word revision.
                urlWebAddress = Uri.parse("http://www.google.com/search?q=" + sExamboard + " " + sSubject + " " + sLevel + " " + sTopic + " revision");
                Intent intentRevise = new Intent(Intent.ACTION_VIEW, urlWebAddress);

                if (intentRevise.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentRevise);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
