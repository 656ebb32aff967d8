/*
 * Checks GradeConverter's two mappings, percentage to grade and grade to percentage, for the A,
 * AS, GCSE and KS3 levels, including out-of-range and unknown inputs.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GradeConverterTest {

    private final GradeConverter converter = new GradeConverter();

    @Test
    public void aLevelTablesTheLastMatchAndDefaults() {
        assertEquals("A*", converter.convertPercentageToGrade(100, "A"));
        assertEquals("A-", converter.convertPercentageToGrade(80, "AS"));
        assertEquals("C+", converter.convertPercentageToGrade(50, "A"));
        assertEquals("F=", converter.convertPercentageToGrade(1, "A"));
        assertEquals("U", converter.convertPercentageToGrade(0, "A"));
        // Scores outside 0 to 100 give an empty grade.
        assertEquals("", converter.convertPercentageToGrade(-1, "A"));
        assertEquals("", converter.convertPercentageToGrade(101, "A"));

        // A and AS share one table: "A*" maps to 95 and "E+" to 30.
        assertEquals(95, converter.convertGradeToPercent("A*", "A"));
        assertEquals(30, converter.convertGradeToPercent("E+", "AS"));
        // The last pattern found wins.
        assertEquals(70, converter.convertGradeToPercent("A*B=", "A"));
        // An unknown grade and an unknown level both give the default 10.
        assertEquals(10, converter.convertGradeToPercent("Z", "A"));
        assertEquals(10, converter.convertGradeToPercent("A*", "BTEC"));
    }

    @Test
    public void gcseReplacesTheALevelGradeAndTakesTheLowestDigit() {
        // GCSE gives digit grades, while 0 still gives "U" as for the other levels.
        assertEquals("9", converter.convertPercentageToGrade(95, "GCSE"));
        assertEquals("6", converter.convertPercentageToGrade(72, "GCSE"));
        assertEquals("1", converter.convertPercentageToGrade(39, "GCSE"));
        assertEquals("U", converter.convertPercentageToGrade(0, "GCSE"));

        assertEquals(80, converter.convertGradeToPercent("7", "GCSE"));
        // With two digits the lower one, 7, decides, giving 80.
        assertEquals(80, converter.convertGradeToPercent("97", "GCSE"));
        assertEquals(30, converter.convertGradeToPercent("1", "GCSE"));
    }

    @Test
    public void ks3ReplacesTheALevelGradeAndDefaultsForUnlistedGrades() {
        assertEquals("8+", converter.convertPercentageToGrade(95, "KS3"));
        assertEquals("7-", converter.convertPercentageToGrade(72, "KS3"));
        assertEquals("3-", converter.convertPercentageToGrade(4, "KS3"));
        assertEquals("U", converter.convertPercentageToGrade(0, "KS3"));

        assertEquals(75, converter.convertGradeToPercent("7=", "KS3"));
        // "3=" is listed at 5, while "3-" is not and gets the default 10.
        assertEquals(5, converter.convertGradeToPercent("3=", "KS3"));
        assertEquals(10, converter.convertGradeToPercent("3-", "KS3"));
    }
}
