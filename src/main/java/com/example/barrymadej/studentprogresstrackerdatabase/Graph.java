/*
 * Charts one subject's scored topics as bars against a flat target line. onCreate reads the
 * subject, module count, target and average from the launching intent. It opens the database only
 * long enough for generateData to read scores, then passes the bar and target points to plotGraph.
 * The module count, kept in a field, divides every running total and also sets the x-axis range
 * and label count. The bar colour depends only on the passed-in average and target, not on the
 * plotted scores.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.NumberFormat;

public class Graph extends AppCompatActivity {
    CoursesSQLHelper oDbHelper;
    SQLiteDatabase mDb;
    Context mct;

    private Cursor oLoop;
    int iRow = 0;
    int iNumberOfRows;
    /**
     * Running total of scores; generateData never resets it, so it assumes one call per activity
     * instance.
     */
    int cumulativeScore = 0;
    String sSubject;
    int iTarget;
    int iCurrentProgress;
    int iAverage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Graph");

        // getExtras returns null when the intent has no extras. The resulting NullPointerException
        // is caught, and onCreate returns with only the toolbar shown and no database opened.
        try {
            Bundle extra = getIntent().getExtras();
            sSubject = extra.getString("subject", "no subject");
            iNumberOfRows = extra.getInt("numberOfRows", 0);
            iTarget = extra.getInt("target", 0);
            iCurrentProgress = extra.getInt("progress", 0);
            iAverage = extra.getInt("average", 0);
        } catch (Exception ex) {
            return;
        }

        oDbHelper = new CoursesSQLHelper(this);
        mDb = oDbHelper.getReadableDatabase();
        DataPoint[] dataPoints = generateData();
        oDbHelper.close();
        DataPoint[] targetPoints = getTargetPointsForGraph();
        plotGraph(dataPoints, targetPoints);
    }

    /**
     * A private method that uses DataPoint array
     * to store records from scores column in topics_table in database.
     * @return DataPoint[] object.
     */
    private DataPoint[] generateData() {
        // Rows scoring 0 are left out of both the bars and the total. Rows come in whatever order
        // SQLite returns, since no ordering is given.
        Cursor cursor = mDb.query("topics_table",
                new String[] {"score"},
                "subject=? AND score IS NOT 0", new String[] {sSubject}, null, null, null, null);
        cursor.moveToFirst();
        DataPoint[] values = new DataPoint[cursor.getCount()];

        // The score is read before moveToNext, so row i feeds point i. Each bar is the running
        // total divided by the full module count using integer division: with 4 modules and scores
        // 80 then 60, the points are (1, 20) and (2, 35). A module count of 0 with any scored row
        // throws ArithmeticException.
        for (int i=0; i < cursor.getCount(); i++) {
            cumulativeScore += cursor.getInt(cursor.getColumnIndex("score"));
            cursor.moveToNext();
            values[i] = new DataPoint(i+1, cumulativeScore / iNumberOfRows);
        }
        cursor.close();
        return values;
    }

    /**
     * A private method used to plot all the graphs
     * This method keeps graph styling code in one place.
     * @return void.
     */
    private void plotGraph(DataPoint[] dataPoints, DataPoint[] targetPoints) {
        GraphView graph = findViewById(R.id.graph);
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(dataPoints);
        LineGraphSeries<DataPoint> target = new LineGraphSeries<>(targetPoints);
        series.setTitle("Progress");
        target.setTitle("Target");

        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        graph.setTitle("Your progress over time");
        graph.getGridLabelRenderer().setHorizontalAxisTitle("Module");
        graph.getGridLabelRenderer().setVerticalAxisTitle("Percent / %");
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(1);
        // The range matches the x values 1 to n used for both series; when fewer topics are scored
        // than the module count, the later positions stay empty.
        graph.getViewport().setMaxX(iNumberOfRows);
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(true);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMaxY(100);
        String [] moduleLabels = new String[iNumberOfRows];

        for(int i = 0; i < iNumberOfRows; i++) {
            moduleLabels[i] = Integer.toString(i + 1);
        }
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
        // Static labels need at least two, so a single module keeps the numbered default labels.
        if (iNumberOfRows > 1)
            staticLabelsFormatter.setHorizontalLabels(moduleLabels);
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        NumberFormat nf = NumberFormat.getInstance();
        // Dynamic labels, used for the y-axis and also for the x-axis when there is a single
        // module, are rounded to whole numbers.
        nf.setMaximumFractionDigits(0);
        nf.setMinimumIntegerDigits(1);
        staticLabelsFormatter.setDynamicLabelFormatter(new DefaultLabelFormatter(nf, nf));

        // With a target of 80, an average of 60 or less is off target, 61 to 79 near target and 80
        // or more on target. The checks are independent, so with a target of 0 and an average of 0
        // both the first and last match, and the last colour wins.
        if (iAverage <= .75 * iTarget)
            series.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorOffTarget));
        if (iAverage > .75 * iTarget && iAverage < iTarget)
            series.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorNearTarget));
        if (iAverage >= iTarget)
            series.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorOnTarget));

        graph.addSeries(series);

        target.setColor(Color.YELLOW);
        graph.addSeries(target);
    }

    // Builds a flat line at the target value, one point per module.
    private DataPoint[] getTargetPointsForGraph(){
        // A module count of 0 gives an empty line.
        DataPoint[] values = new DataPoint[iNumberOfRows];

        for (int i=0; i < iNumberOfRows; i++) {
            values[i] = new DataPoint(i+1, iTarget);
        }
        return values;
    }
}
