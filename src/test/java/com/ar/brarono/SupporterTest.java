/*
 * Tests the supporter list, add form and edit form. Each test logs in, starts one screen and
 * checks both what the screen shows and the reply to supporterlist.php for user 1. fill sets
 * EditTexts found by resource name, so NEW_SUPPORTER serves as one valid form that the bad cases
 * spoil one field at a time. The edit form reads its supporter from the single_supporter
 * preference, which a tapped list row writes and the tests also write directly. Two tests stop the
 * backend to see how a screen handles a failed call.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SupporterTest extends AppTest {

    static JSONArray supporters() throws Exception {
        // User 1 starts with two supporters, so a newly added one appears at index 2.
        return post("supporterlist.php", "{\"user_id\":\"1\"}").getJSONArray("supporters");
    }

    static void fill(MainActivity main, String... idsAndValues) {
        // Reads the array as pairs of id name and text. An odd count throws on the last name,
        // because the value after it is missing.
        for (int i = 0; i < idsAndValues.length; i += 2) {
            int id = main.getResources().getIdentifier(idsAndValues[i], "id", main.getPackageName());
            ((EditText) main.findViewById(id)).setText(idsAndValues[i + 1]);
        }
    }

    /**
     * A form that passes every check. The cases below overwrite one field, for example a password
     * without the capital and symbol, to get one refusal.
     */
    static final String[] NEW_SUPPORTER = {"first_namee", "Erik", "last_namee", "Ek", "emaile", "erik@example.com",
            "alternate_emaile", "erik@example.org", "passworde", "Erik@123", "confirm_passworde", "Erik@123"};

    @Test
    public void supporterListShowsTheSupportersAndOpensThem() throws Exception {
        logIn();
        MainActivity main = startMain("view_supporters").get();
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carl Holm", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.main_back).performClick();
        // Tapping a row stores the whole supporter as JSON under single_supporter, which the edit
        // screen reads.
        assertEquals("carl@example.com", new JSONObject(prefs().getString("single_supporter", "")).getString("email"));
        assertEquals(".MainActivity:edit_supporter", nextScreen());

        // The add button lives in the action bar's custom view, and opening add_supporter also
        // finishes the list screen.
        main.getSupportActionBar().getCustomView().findViewById(R.id.add).performClick();
        assertEquals(".MainActivity:add_supporter", nextScreen());
        assertTrue(main.isFinishing());
    }

    @Test
    public void supporterListShowsWhyItCouldNotLoad() throws Exception {
        logIn();
        // With the server down, the list's load fails and only an alert is shown.
        backend.stop();
        startMain("view_supporters");
        assertEquals("Please Try Again", alertTitle());
    }

    @Test
    public void addSupporterSendsAValidFormAndTheSupporterIsListed() throws Exception {
        logIn();
        MainActivity main = startMain("add_supporter").get();
        // Opening the form raises no alert, so any alert title read later comes from the save.
        assertNull(alertTitle());
        fill(main, NEW_SUPPORTER);
        // Country position 2 and state position 2 come back as country_id "2" and state_id "2", so
        // the spinner positions are sent as the ids.
        ProfileTest.pickCountry(main, 2, "California");
        ((Spinner) main.findViewById(R.id.state)).setSelection(2);
        main.findViewById(R.id.savel).performClick();
        assertEquals("Supporter Added Successfully.", alertTitle());
        JSONObject added = supporters().getJSONObject(2);
        assertEquals("Erik", added.getString("first_name"));
        assertEquals("erik@example.com", added.getString("email"));
        assertEquals("0", added.getString("gender"));
        assertEquals("2", added.getString("country_id"));
        assertEquals("2", added.getString("state_id"));
    }

    @Test
    public void addSupporterMarksEachBadFieldAndSendsNothing() throws Exception {
        logIn();
        MainActivity main = startMain("add_supporter").get();
        assertNull(alertTitle());
        Object shown = ShadowAlertDialog.getLatestAlertDialog();
        // Each case gives the field to spoil, its bad value, the field that must carry the error
        // and the error text.
        String[][] cases = {
                {"alternate_emaile", "erik@", "alternate_emaile", "Please enter valid email."},
                {"emaile", "", "emaile", "Please enter email"},
                {"emaile", "erik@example", "emaile", "Please enter valid email."},
                {"passworde", "erik123", "passworde", "Please enter valid password."},
                {"confirm_passworde", "", "confirm_passworde", "Please enter confirm password"},
                {"confirm_passworde", "Erik@124", "confirm_passworde", "Confirm password and password are not matching"}};
        for (String[] bad : cases) {
            // Refilling the whole valid form first keeps exactly one field bad on each pass.
            fill(main, NEW_SUPPORTER);
            fill(main, bad[0], bad[1]);
            main.findViewById(R.id.savel).performClick();
            EditText marked = (EditText) main.findViewById(
                    main.getResources().getIdentifier(bad[2], "id", main.getPackageName()));
            // String.valueOf turns a missing error into "null", so the mismatch shows in the
            // assertion message.
            assertEquals(bad[3], String.valueOf(marked.getError()));
        }
        // The latest dialog is still the one from before the loop, so none of the six saves opened
        // an alert, and the list still holds two supporters.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, supporters().length());
    }

    @Test
    public void addSupporterShowsTheRefusalOfAnEmailInUse() throws Exception {
        logIn();
        MainActivity main = startMain("add_supporter").get();
        assertNull(alertTitle());
        fill(main, NEW_SUPPORTER);
        // This email already belongs to an existing supporter, so the add is refused and the count
        // stays at two.
        fill(main, "emaile", "carl@example.com");
        main.findViewById(R.id.savel).performClick();
        assertEquals("Email already exists.", alertTitle());
        assertEquals(2, supporters().length());
    }

    @Test
    public void editSupporterFillsTheFormAndSavesIt() throws Exception {
        logIn();
        // Stores the first supporter as the list would before the edit screen opens.
        prefs().edit().putString("single_supporter", supporters().getJSONObject(0).toString()).commit();
        MainActivity main = startMain("edit_supporter").get();
        assertNull(alertTitle());
        assertEquals("Carl", ((EditText) main.findViewById(R.id.first_namee)).getText().toString());
        // The stored gender checks the maler radio, and it comes back as gender "1" after the
        // save.
        assertTrue(((RadioButton) main.findViewById(R.id.maler)).isChecked());
        fill(main, "last_namee", "Hansen");
        ProfileTest.pickCountry(main, 2, "California");
        ((Spinner) main.findViewById(R.id.state)).setSelection(1);
        main.findViewById(R.id.savel).performClick();
        assertEquals("Supporter Updated Successfully.", alertTitle());
        JSONObject carl = supporters().getJSONObject(0);
        assertEquals("Hansen", carl.getString("last_name"));
        assertEquals("1", carl.getString("gender"));
        assertEquals("2", carl.getString("country_id"));
        assertEquals("1", carl.getString("state_id"));
    }

    @Test
    public void editSupporterKeepsTheStoredChoicesWhenTheListsDidNotLoad() throws Exception {
        logIn();
        prefs().edit().putString("single_supporter", supporters().getJSONObject(1).toString()).commit();
        // With the server down while the form loads, its choice lists stay empty.
        backend.stop();
        MainActivity main = startMain("edit_supporter").get();
        assertNull(alertTitle());
        // Backend.start rebuilds the server from its seed file on port 8089 before the save. The
        // stored question 2, country 1 and state 2 must then be sent back unchanged.
        backend = Backend.start(8089);
        fill(main, "last_namee", "Berg");
        main.findViewById(R.id.savel).performClick();
        assertEquals("Supporter Updated Successfully.", alertTitle());
        JSONObject dina = supporters().getJSONObject(1);
        assertEquals("2", dina.getString("security_question_id"));
        assertEquals("1", dina.getString("country_id"));
        assertEquals("2", dina.getString("state_id"));
    }
}
