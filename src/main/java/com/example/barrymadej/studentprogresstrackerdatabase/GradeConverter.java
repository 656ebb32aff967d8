/*
 * Maps grade strings to whole-number percentages and back for three grading schemes, picking the
 * scheme by substring tests on the qualification text. Each direction is a chain of independent if
 * statements rather than else-if, so when several checks match, the one written last sets the
 * value. Neither method keeps any state, so one instance can serve any number of calls in any
 * order. Both methods call contains on the qualification without a null check, so a null
 * qualification throws NullPointerException.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

/**
 * Converts between grade strings and percentages for A/AS Level, GCSE and KS3. The two directions
 * use separate tables, so a round trip can change the value: "E+" gives 30, and 30 gives "D=".
 */
public class GradeConverter {
    /**
     * Public method that converts a String grade to a percentage integer
     * @param sGrade               String resembling exam grades.
     * @param sQualification       String representation of the qualification type.
     */
    public int convertGradeToPercent(String sGrade, String sQualification) {
        // Default result when no check below matches: for example "U" or, under KS3, "3-", or any
        // grade when the qualification names none of the three schemes.
        int iPercentage = 10;

        // Any qualification text containing a capital A enters this table; "GCSE" and "KS3"
        // contain none and skip it.
        if (sQualification.contains("AS") || sQualification.contains("A")) {
            // Each check looks for a two-character code, so "A*" gives 95, while a bare "A" with
            // no suffix matches nothing here and keeps the default 10.
            if (sGrade.contains("A*"))
                iPercentage = 95;
            if (sGrade.contains("A+"))
                iPercentage = 90;
            if (sGrade.contains("A="))
                iPercentage = 85;
            if (sGrade.contains("A-"))
                iPercentage = 80;

            if (sGrade.contains("B+"))
                iPercentage = 75;
            if (sGrade.contains("B="))
                iPercentage = 70;
            if (sGrade.contains("B-"))
                iPercentage = 65;

            if (sGrade.contains("C+"))
                iPercentage = 60;
            if (sGrade.contains("C="))
                iPercentage = 55;
            if (sGrade.contains("C-"))
                iPercentage = 50;

            if (sGrade.contains("D+"))
                iPercentage = 45;
            if (sGrade.contains("D="))
                iPercentage = 40;
            if (sGrade.contains("D-"))
                iPercentage = 35;

            if (sGrade.contains("E+"))
                iPercentage = 30;
            if (sGrade.contains("E="))
                iPercentage = 25;
            if (sGrade.contains("E-"))
                iPercentage = 20;

            if (sGrade.contains("F+"))
                iPercentage = 35;
            if (sGrade.contains("F="))
                iPercentage = 30;
            if (sGrade.contains("F-"))
                iPercentage = 25;

            if (sGrade.contains("G+"))
                iPercentage = 20;
            if (sGrade.contains("G="))
                iPercentage = 15;
            if (sGrade.contains("G-"))
                iPercentage = 10;
        }

        // Runs after the A table, so text containing both an A and "GCSE" ends with this block's
        // value when a digit matches. The digits are tested from 9 down to 1 and later tests win,
        // so text holding two digits gets the lower one: "98" passes the 9 test, then the 8 test,
        // and returns 90.
        if (sQualification.contains("GCSE")) {
            if (sGrade.contains("9"))
                iPercentage = 95;
            if (sGrade.contains("8"))
                iPercentage = 90;
            if (sGrade.contains("7"))
                iPercentage = 80;
            if (sGrade.contains("6"))
                iPercentage = 65;
            if (sGrade.contains("5"))
                iPercentage = 60;
            if (sGrade.contains("4"))
                iPercentage = 50;
            if (sGrade.contains("3"))
                iPercentage = 45;
            if (sGrade.contains("2"))
                iPercentage = 40;
            if (sGrade.contains("1"))
                iPercentage = 30;
        }
        // KS3 codes are a level digit followed by +, = or -, from "8+" at 95 down to "3=" at 5.
        if (sQualification.contains("KS3")) {
            if (sGrade.contains("8+"))
                iPercentage = 95;
            if (sGrade.contains("8="))
                iPercentage = 90;
            if (sGrade.contains("8-"))
                iPercentage = 85;
            if (sGrade.contains("7+"))
                iPercentage = 80;
            if (sGrade.contains("7="))
                iPercentage = 75;
            if (sGrade.contains("7-"))
                iPercentage = 70;
            if (sGrade.contains("6+"))
                iPercentage = 65;
            if (sGrade.contains("6="))
                iPercentage = 50;
            if (sGrade.contains("6-"))
                iPercentage = 45;
            if (sGrade.contains("5+"))
                iPercentage = 40;
            if (sGrade.contains("5="))
                iPercentage = 35;
            if (sGrade.contains("5-"))
                iPercentage = 30;
            if (sGrade.contains("4+"))
                iPercentage = 25;
            if (sGrade.contains("4="))
                iPercentage = 20;
            if (sGrade.contains("4-"))
                iPercentage = 15;
            if (sGrade.contains("3+"))
                iPercentage = 10;
            if (sGrade.contains("3="))
                iPercentage = 5;
        }
        // Every value set above lies between 5 and 95, and the default is 10, so the result is
        // always in that range.
        return iPercentage;
    }

    /**
     * Public method that converts a percentage to a String grade
     * @param iPercentage                  Exam mark value as a percentage.
     * @param sQualification        String representation of the qualification type.
     */
    public String convertPercentageToGrade(int iPercentage, String sQualification) {
        // Stays empty for a percentage above 100 or below 0, because no band in any table reaches
        // outside 0 to 100.
        String sGrade = "";

        /*                            A Level / AS Level                              */
        if (sQualification.contains("AS") || sQualification.contains("A") || sQualification.contains("")) {
            // Every string contains the empty string, so this table runs for any non-null
            // qualification, including GCSE and KS3. Those blocks cover all of 0 to 100 and
            // overwrite its result. Each band includes its lower bound and excludes its upper one;
            // A* also includes 100.
            if (100 >= iPercentage && 95 <= iPercentage)
                sGrade = "A*";
            if (95 > iPercentage && 90 <= iPercentage)
                sGrade = "A+";
            if (90 > iPercentage && 85 <= iPercentage)
                sGrade = "A=";
            if (85 > iPercentage && 80 <= iPercentage)
                sGrade = "A-";

            if (80 > iPercentage && 75 <= iPercentage)
                sGrade = "B+";
            // Worked case: 72 falls in 70 to 74 and gives "B=" here; with a GCSE qualification the
            // block below replaces it with "6", and with KS3 with "7-".
            if (75 > iPercentage && 70 <= iPercentage)
                sGrade = "B=";
            if (70 > iPercentage && 65 <= iPercentage)
                sGrade = "B-";

            if (65 > iPercentage && 50 <= iPercentage)
                sGrade = "C+";
            if (50 > iPercentage && 45 <= iPercentage)
                sGrade = "C=";
            if (45 > iPercentage && 40 <= iPercentage)
                sGrade = "C-";

            if (40 > iPercentage && 35 <= iPercentage)
                sGrade = "D+";
            if (35 > iPercentage && 30 <= iPercentage)
                sGrade = "D=";
            if (30 > iPercentage && 25 <= iPercentage)
                sGrade = "D-";

            if (25 > iPercentage && 20 <= iPercentage)
                sGrade = "E+";
            if (20 > iPercentage && 15 <= iPercentage)
                sGrade = "E=";
            if (15 > iPercentage && 10 <= iPercentage)
                sGrade = "E-";

            if (10 > iPercentage && 5 <= iPercentage)
                sGrade = "F+";
            // Percentages 1 to 4 give F=. Only 0 lies below that band, and it becomes U.
            if (5 > iPercentage && iPercentage > 0)
                sGrade = "F=";
            if (iPercentage == 0)
                sGrade = "U";
        }

        /*                                  GCSE                                  */
        if (sQualification.contains("GCSE")) {
            // Example: 85 lies in 80 to 89 and becomes "7", overwriting the "A=" set above.
            if (100 >= iPercentage && 95 <= iPercentage)
                sGrade = "9";
            if (95 > iPercentage && 90 <= iPercentage)
                sGrade = "8";
            if (90 > iPercentage && 80 <= iPercentage)
                sGrade = "7";

            if (80 > iPercentage && 65 <= iPercentage)
                sGrade = "6";
            if (65 > iPercentage && 60 <= iPercentage)
                sGrade = "5";
            if (60 > iPercentage && 50 <= iPercentage)
                sGrade = "4";

            if (50 > iPercentage && 45 <= iPercentage)
                sGrade = "3";
            if (45 > iPercentage && 40 <= iPercentage)
                sGrade = "2";
            // Grade 1 covers every mark from 1 to 39.
            if (40 > iPercentage && iPercentage > 0)
                sGrade = "1";

            if (iPercentage == 0)
                sGrade = "U";
        }

        /*                                  KS3                                  */
        if (sQualification.contains("KS3")) {
            // These bands have the same boundaries as the A Level table, with a level code in
            // place of each letter grade: 62 gives "6=" here where that table gave "C+".
            if (100 >= iPercentage && 95 <= iPercentage)
                sGrade = "8+";
            if (95 > iPercentage && 90 <= iPercentage)
                sGrade = "8=";
            if (90 > iPercentage && 85 <= iPercentage)
                sGrade = "8-";

            if (85 > iPercentage && 80 <= iPercentage)
                sGrade = "7+";
            if (80 > iPercentage && 75 <= iPercentage)
                sGrade = "7=";
            if (75 > iPercentage && 70 <= iPercentage)
                sGrade = "7-";

            if (70 > iPercentage && 65 <= iPercentage)
                sGrade = "6+";
            if (65 > iPercentage && 50 <= iPercentage)
                sGrade = "6=";
            if (50 > iPercentage && 45 <= iPercentage)
                sGrade = "6-";

            if (45 > iPercentage && 40 <= iPercentage)
                sGrade = "5+";
            if (40 > iPercentage && 35 <= iPercentage)
                sGrade = "5=";
            if (35 > iPercentage && 30 <= iPercentage)
                sGrade = "5-";

            if (30 > iPercentage && 25 <= iPercentage)
                sGrade = "4+";
            if (25 > iPercentage && 20 <= iPercentage)
                sGrade = "4=";
            if (20 > iPercentage && 15 <= iPercentage)
                sGrade = "4-";

            if (15 > iPercentage && 10 <= iPercentage)
                sGrade = "3+";
            if (10 > iPercentage && 5 <= iPercentage)
                sGrade = "3=";
            // The "3-" set here has no check in convertGradeToPercent, so converting it back gives
            // the default 10.
            if (5 > iPercentage && iPercentage > 0)
                sGrade = "3-";

            if (iPercentage == 0)
                sGrade = "U";
        }
        // If the text contains both "GCSE" and "KS3", the KS3 grade is returned because its block
        // runs last.
        return sGrade;
    }
}
