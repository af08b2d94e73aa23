/*
 * Walks the reports flow one screen at a time: a posted review gives the goal data to chart, then
 * the category list, the goal list and the graph are each started, tapped and checked. Each tap
 * records its choice and names the next screen, which the test reads with nextScreen() and then
 * starts itself. ReviewTest also uses tapRow.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class ReportsTest extends AppTest {

    /** Taps the row of the list on this screen that shows the given text. */
    static void tapRow(MainActivity main, String text) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Each row view is built fresh from the adapter, not taken from the list's laid-out
        // children, so this works before layout. The click goes to the row's main_back view. A
        // label that matches no row fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(text)) {
                row.findViewById(R.id.main_back).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void categoriesLeadToGoalsAndAGoalsGraphHasABarPerReview() throws Exception {
        logIn();
        // Adds a review with plan 30 and actual 20 to goal 101, so the graph has a second bar to
        // compare.
        post("reviewconfirm.php", "{\"user_id\":\"1\",\"goal_id\":\"101\",\"plan_value\":\"30\",\"actual_value\":\"20\",\"slider_value\":\"7\"}");
        tapRow(startMain("view_reporters").get(), "Health");
        assertEquals("Health", new JSONObject(prefs().getString("goal_list", "")).getString("category_name"));
        assertEquals(".MainActivity:goal_list", nextScreen());

        MainActivity goals = startMain("goal_list").get();
        assertEquals("Health", ((TextView) goals.findViewById(R.id.category_name)).getText().toString());
        tapRow(goals, "Read every day");
        assertEquals(".MainActivity:graph", nextScreen());

        MainActivity graph = startMain("graph").get();
        assertEquals("Read every day", ((TextView) graph.findViewById(R.id.goal_title)).getText().toString());
        LinearLayout bars = (LinearLayout) graph.findViewById(R.id.bars);
        assertEquals(2, bars.getChildCount());
        // The first bar must be half the second within one pixel. For example, heights of 100 and
        // 200 pass, and so do 99 and 200, while 98 and 200 fail.
        int first = bars.getChildAt(0).getLayoutParams().height, second = bars.getChildAt(1).getLayoutParams().height;
        assertTrue(first > 0);
        assertEquals(second / 2.0, first, 1);
    }
}
