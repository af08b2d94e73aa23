/*
 * Tests the review screen. reviewScreen logs in and opens a category's goal list. The other
 * helpers read the first goal's expandable rows: row 2 shows a value, row 3 takes the typed value,
 * row 4 holds a Gallery picker and row 5 holds the save button. Results are checked on screen and
 * in the replies to post calls. The countdown is driven by idling Robolectric's main looper.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReviewTest extends AppTest {

    static ExpandableListAdapter goals(MainActivity main) throws Exception {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        // The adapter appears only after the goals load, so this polls until it is set. Every
        // helper below reads rows through here.
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter();
    }

    static View child(MainActivity main, int position) throws Exception {
        // Always reads group 0, the first goal. No convertView is passed, so the adapter supplies
        // the view for that child.
        return goals(main).getChildView(0, position, false, null, (ExpandableListView) main.findViewById(R.id.list));
    }

    static void pick(MainActivity main, int position) throws Exception {
        // Calls the picker's selection listener directly instead of scrolling the Gallery. In the
        // first test, position 6 is saved as slider_value 7, so the position is zero-based while
        // the stored value is one-based.
        Gallery picker = (Gallery) child(main, 4).findViewById(R.id.answer);
        picker.getOnItemSelectedListener().onItemSelected(picker,
                picker.getAdapter().getView(position, null, picker), position, 0);
    }

    static MainActivity reviewScreen(String category) throws Exception {
        logIn();
        // The tap only records the category and names the next screen, so the goal list is then
        // started explicitly.
        ReportsTest.tapRow(startMain("review_category_list").get(), category);
        assertEquals(".MainActivity:review_goal_list", nextScreen());
        return startMain("review_goal_list").get();
    }

    /** Saves the first goal's row and closes the success alert, which reloads the list. */
    static void save(MainActivity main) throws Exception {
        // Child row 5 holds the save button of the first goal.
        child(main, 5).findViewById(R.id.review_action_step).performClick();
        assertEquals("Reviewed Successfully", alertTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    static View timer(MainActivity main) throws Exception {
        // The switch to TimerFragment comes after the reload, so this polls until the container
        // holds it and then returns its root view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimerFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void dueGoalIsReviewedThenTheTimerWaitsForTheNextReview() throws Exception {
        MainActivity main = reviewScreen("Health");
        assertEquals("Health", ((TextView) main.findViewById(R.id.category_name)).getText().toString());
        ExpandableListAdapter goals = goals(main);
        assertEquals(1, goals.getGroupCount());
        TextView title = (TextView) goals.getGroupView(0, false, null, null).findViewById(R.id.name);
        assertEquals("Read every day", title.getText().toString());
        // A goal with a review due shows the day background, and after the save the timer shows
        // the night one.
        assertEquals(R.drawable.day_bac,
                shadowOf(main.findViewById(R.id.main_backm).getBackground()).getCreatedFromResId());
        assertEquals(6, goals.getChildrenCount(0));
        // Row 2 shows 20, which the saved review reports as actual_value, while the 18 typed into
        // row 3 becomes plan_value.
        assertEquals("20", ((TextView) child(main, 2).findViewById(R.id.answer)).getText().toString());
        ((TextView) child(main, 3).findViewById(R.id.answer)).setText("18");
        pick(main, 6);
        save(main);
        View timer = timer(main);
        assertEquals(R.drawable.night_back, shadowOf(timer.getBackground()).getCreatedFromResId());
        // The countdown must read just under two hours. Accepting 01:58 or 01:59 allows for the
        // seconds that pass during the test.
        assertTrue(((TextView) timer.findViewById(R.id.time_left)).getText().toString().matches("01:5[89]:\\d\\d"));

        // Index 1 is the second review in the goal's list, so one review must already come before
        // the one saved here.
        JSONObject review = post("goallist_report.php", "{\"user_id\":\"1\"}").getJSONArray("category_list")
                .getJSONObject(0).getJSONArray("goal_list").getJSONObject(0).getJSONArray("review_list").getJSONObject(1);
        assertEquals("18", review.getString("plan_value"));
        assertEquals("20", review.getString("actual_value"));
        assertEquals("7", review.getString("slider_value"));
    }

    @Test
    public void goalDueForBothIsReviewedThenConfirmedFromTheNightList() throws Exception {
        // This goal has both a review and a confirmation due. After the first save it stays listed
        // and the background turns to night, and the second save counts as the confirmation.
        MainActivity main = reviewScreen("Mind");
        assertEquals(1, goals(main).getGroupCount());
        View background = main.findViewById(R.id.main_backm);
        assertEquals(R.drawable.day_bac, shadowOf(background.getBackground()).getCreatedFromResId());
        ((TextView) child(main, 3).findViewById(R.id.answer)).setText("12");
        pick(main, 4);
        save(main);
        waitFor(() -> shadowOf(background.getBackground()).getCreatedFromResId() == R.drawable.night_back);
        assertEquals(1, goals(main).getGroupCount());
        // Saving again at once, with nothing re-entered in the reloaded rows, raises the
        // missing-information alert.
        child(main, 5).findViewById(R.id.review_action_step).performClick();
        assertEquals("Please Enter Informations", alertTitle());
        ((TextView) child(main, 3).findViewById(R.id.answer)).setText("10");
        pick(main, 5);
        save(main);
        timer(main);
        // The third category in the reply holds this goal, and after the second save it must
        // report confirmed as true.
        JSONObject goal = post("goallist.php", "{\"user_id\":\"1\"}").getJSONArray("category_list")
                .getJSONObject(2).getJSONArray("goal_list").getJSONObject(0);
        assertEquals("true", goal.getString("confirmed"));
    }

    @Test
    public void aCategoryWithNothingDueWaitsForItsOwnNextReview() throws Exception {
        // With nothing due, the timer keeps the day background and counts down to the category's
        // next review. Accepting 01:28 or 01:29 allows for elapsed seconds.
        View timer = timer(reviewScreen("Work"));
        assertEquals(R.drawable.day_bac, shadowOf(timer.getBackground()).getCreatedFromResId());
        assertTrue(((TextView) timer.findViewById(R.id.time_left)).getText().toString().matches("01:2[89]:\\d\\d"));
    }

    @Test
    public void saveRowAsksForWhatIsMissing() throws Exception {
        // The checks run in order. An empty form asks for information, a plan value without a
        // confidence asks for the confidence, and a confidence alone asks for the plan value.
        MainActivity main = reviewScreen("Health");
        View save = child(main, 5).findViewById(R.id.review_action_step);
        save.performClick();
        assertEquals("Please Enter Informations", alertTitle());
        ((TextView) child(main, 3).findViewById(R.id.answer)).setText("18");
        save.performClick();
        assertEquals("Please Enter Confidence Level", alertTitle());
        ((ReviewGoalFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).answers.clear();
        pick(main, 6);
        save.performClick();
        assertEquals("Please Enter Plan Value", alertTitle());
        // The goal still has a single review, so none of the three refused saves was posted.
        assertEquals(1, post("goallist_report.php", "{\"user_id\":\"1\"}").getJSONArray("category_list")
                .getJSONObject(0).getJSONArray("goal_list").getJSONObject(0).getJSONArray("review_list").length());
    }

    @Test
    public void timerCountsTheMinutesDownThenReloadsTheGoals() throws Exception {
        // The timer is added by hand to the navigation screen with the arguments night and 2. It
        // starts at two minutes in white text.
        MainActivity main = startMain("navigation").get();
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TimerFragment.newInstance("night", "2")).commitNow();
        TextView timeLeft = (TextView) main.findViewById(R.id.time_left);
        assertEquals("00:02:00", timeLeft.getText().toString());
        assertEquals(Color.WHITE, timeLeft.getCurrentTextColor());
        // Idling the looper runs the timer's posted ticks. After 30 s it reads 00:01:30, or
        // 00:01:29 if a tick falls on the boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(timeLeft.getText().toString().matches("00:01:(29|30)"));
        // Another 91 s takes the total to 121 s, past the two minutes, and the timer must then
        // have replaced itself with ReviewGoalFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReviewGoalFragment);
    }
}
