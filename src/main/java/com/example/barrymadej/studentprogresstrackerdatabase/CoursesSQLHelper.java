package com.example.barrymadej.studentprogresstrackerdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of courses and their topics. courses_table holds one row per course and
 * topics_table one row per topic, joined by the subject name.
 */
public class CoursesSQLHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "courses.db";
    private static final int DATABASE_VERSION = 1;

    public CoursesSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE courses_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "subject TEXT, examboard TEXT, level TEXT, target INTEGER)");
        db.execSQL("CREATE TABLE topics_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "subject TEXT, topic TEXT, score INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists, so there is nothing to migrate.
    }
}
