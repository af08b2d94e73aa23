/*
 * Tests BraroNoUtils on its own: the email and password patterns, counting numbered review
 * questions, day and minute arithmetic, and how getDayNightSchedule chooses between due reviews,
 * due confirmations and a wait time.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BraroNoUtilsTest {

    private final BraroNoUtils utils = new BraroNoUtils();

    /**
     * Builds a goal with the six string fields the schedule reads. Times are HH:MM:SS, and flags
     * are the strings "true" or "false".
     */
    static JSONObject goal(String reviewTime, String reviewed, String confirmTime, String confirmed,
                           String reviewDiff, String confirmDiff) throws Exception {
        return new JSONObject().put("review_time", reviewTime).put("reviewed", reviewed)
                .put("confirm_time", confirmTime).put("confirmed", confirmed)
                .put("review_diff", reviewDiff).put("confirm_diff", confirmDiff);
    }

    static String daysFromToday(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void emailsAndPasswordsFollowTheirPatterns() {
        assertTrue(utils.isValidEmail("anna.berg@example.com"));
        assertFalse(utils.isValidEmail("anna@example"));
        assertFalse(utils.isValidEmail("anna@ex_ample.com"));
        assertFalse(utils.isValidEmail(""));
        assertTrue(utils.isValidPassword("Secret@12"));
        assertFalse(utils.isValidPassword("secret@12"));
        assertFalse(utils.isValidPassword("Secret12"));
        assertFalse(utils.isValidPassword("Se@1"));
    }

    @Test
    public void reviewQuestionsAreCountedUpToTheFirstGap() throws Exception {
        // review_question2 is absent, so counting stops after review_question and review_question1
        // and never reaches review_question3.
        assertEquals(2, utils.countReviewQuestions(new JSONObject()
                .put("review_question", "a").put("review_question1", "b").put("review_question3", "d")));
        // Without the unnumbered review_question the count is 0, even though review_question1
        // exists.
        assertEquals(0, utils.countReviewQuestions(new JSONObject().put("review_question1", "b")));
    }

    @Test
    public void daysAreCountedFromTheLaterOfStartAndToday() {
        // A start two days ahead and an end five days ahead differ by 3.
        assertEquals("3", utils.daysBetween(daysFromToday(2), daysFromToday(5)));
        // A start in the past is replaced by today, so an end four days ahead gives 4.
        assertEquals("4", utils.daysBetween("2000-01-01", daysFromToday(4)));
        // Minutes are hours * 60 + minutes, with seconds dropped: 01:30:45 gives 60 + 30 = 90, and
        // 12:30:00 gives 750.
        assertEquals(90, utils.parseTimeToMinutes("01:30:45"));
        assertEquals(750, utils.parseTimeToMinutes("12:30:00"));
        TimeZone zone = TimeZone.getDefault();
        // New York moves its clocks forward in March, so one day of this range lasts 23 hours, and
        // truncating a plain millisecond division would give 29. The default zone is restored in
        // finally so later tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("30", utils.daysBetween("2099-03-01", "2099-03-31"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void scheduleTakesDueReviewsThenDueConfirmationsThenTheNearestTime() throws Exception {
        JSONObject dueReview = goal("true", "false", "false", "false", "00:00:00", "01:00:00");
        JSONObject dueConfirm = goal("false", "false", "true", "false", "02:00:00", "00:00:00");
        JSONObject later = goal("false", "false", "false", "false", "01:00:00", "02:00:00");
        JSONObject soonConfirm = goal("false", "false", "false", "false", "03:00:00", "00:30:00");

        // A due review wins even when it is listed after a due confirmation: the result is "day",
        // and array holds only the due review.
        HashMap<String, Object> day = utils.getDayNightSchedule(new JSONArray().put(dueConfirm).put(dueReview));
        assertEquals("day", day.get("day_night"));
        assertEquals("[" + dueReview + "]", day.get("array").toString());

        // With no due review, a due confirmation gives "night", and array holds just that goal.
        HashMap<String, Object> night = utils.getDayNightSchedule(new JSONArray().put(later).put(dueConfirm));
        assertEquals("night", night.get("day_night"));
        assertEquals("[" + dueConfirm + "]", night.get("array").toString());

        // When nothing is due, min_time is the smallest remaining diff in minutes. Here
        // review_diff 01:00:00 gives 60 and "day"; adding a confirm_diff of 00:30:00 makes 30 the
        // smallest and switches to "night".
        HashMap<String, Object> waitForReview = utils.getDayNightSchedule(new JSONArray().put(later));
        assertEquals("day", waitForReview.get("day_night"));
        assertEquals(60, waitForReview.get("min_time"));
        HashMap<String, Object> waitForConfirm = utils.getDayNightSchedule(new JSONArray().put(later).put(soonConfirm));
        assertEquals("night", waitForConfirm.get("day_night"));
        assertEquals(30, waitForConfirm.get("min_time"));

        // A goal without the fields yields "error" instead of throwing.
        assertEquals("error", utils.getDayNightSchedule(new JSONArray().put(new JSONObject())).get("day_night"));
    }
}
