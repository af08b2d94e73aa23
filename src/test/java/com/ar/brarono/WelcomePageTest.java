/*
 * Checks the welcome page after login: the greeting shows the user's name, and each of the four
 * tiles, clicked in turn, must name its MainActivity screen. tiles and screens are parallel
 * arrays, so an entry added to one needs its partner at the same index.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomePageTest extends AppTest {

    @Test
    public void greetsTheUserAndItsTilesOpenTheirScreens() throws Exception {
        logIn();
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        assertEquals("WELCOME Anna Berg", ((TextView) page.findViewById(R.id.name)).getText().toString());
        int[] tiles = {R.id.review_action_step, R.id.view_reports, R.id.view_profile, R.id.view_supporters};
        String[] screens = {"review_category_list", "view_reporters", "view_profile", "view_supporters"};
        for (int i = 0; i < tiles.length; i++) {
            page.findViewById(tiles[i]).performClick();
            assertEquals(".MainActivity:" + screens[i], nextScreen());
        }
    }
}
