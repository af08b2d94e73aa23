/*
 * Checks MainActivity opened with a screen_name extra after a seeded login. It covers the
 * application's image loader setup, the custom action bar, the six-row drawer and its routing, and
 * the logout screen.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void applicationSetsUpTheSharedImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BraroNo);
        // This is the library's singleton ImageLoader, not the app's own class of that name;
        // BraroNo has to initialise it for this to pass.
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void drawerListsSixRowsHighlightsTheScreenAndOpensATappedOne() throws Exception {
        logIn();
        MainActivity main = startMain("view_profile").get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        View bar = main.getSupportActionBar().getCustomView();
        TextView title = (TextView) bar.findViewById(R.id.title_text);
        assertEquals("VIEW PROFILE", title.getText().toString());
        // The bar spans the width and the title's text starts clear of the MENU button.
        View menu = bar.findViewById(R.id.menu_img);
        assertTrue(bar.getWidth() > 4 * menu.getWidth());
        // The start of the title's text is its left edge plus its left padding plus the first
        // line's left offset, which grows when the text is centered.
        assertTrue(title.getLeft() + title.getTotalPaddingLeft() + title.getLayout().getLineLeft(0) > menu.getRight());
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        String[] names = {"NAVIGATION", "ACTION STEP PROGRESS", "VIEW PROFILE", "VIEW SUPPORTERS", "VIEW REPORTS", "LOGOUT"};
        for (int i = 0; i < names.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            // Only the row for the current screen, index 2 for view_profile, has the solid
            // 0xFF3FAA76 background.
            assertEquals(i == 2, row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == 0xFF3FAA76);
        }
        // Tapping another row restarts MainActivity on that screen, finishes this one and sets
        // close_all_except_welcome.
        drawer.getAdapter().getView(3, null, drawer).performClick();
        assertEquals(".MainActivity:view_supporters", nextScreen());
        assertTrue(main.isFinishing());
        assertTrue(prefs().contains("close_all_except_welcome"));
    }

    @Test
    public void drawersNavigationRowOnlyClosesTheScreen() throws Exception {
        logIn();
        MainActivity main = startMain("navigation").get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The NAVIGATION row starts nothing and only finishes the activity.
        drawer.getAdapter().getView(0, null, drawer).performClick();
        assertNull(nextScreen());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() throws Exception {
        logIn();
        MainActivity main = startMain("logout").get();
        // The logout screen acts during setup: login_info is already gone and Login has been
        // launched before any tap.
        assertFalse(prefs().contains("login_info"));
        assertEquals(".Login:null", nextScreen());
        assertTrue(main.isFinishing());
    }
}
