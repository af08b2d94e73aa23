/*
 * Exercises the profile screens of MainActivity and the app's ImageLoader against the Backend. It
 * covers showing the stored user and reloading after an edit, caching a downloaded picture,
 * loading the edit form's lists, and saving the fields and a picked picture. It also covers
 * keeping the stored ids when the lists fail to load, and refusing a bad alternate email before
 * any request is sent.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTest {

    /**
     * Base64 text of a small image; it is decoded and served as the content of the picked picture.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mMQTT1AEmIY1TCqYfhqAABEMDoQhp4czQAAAABJRU5ErkJggg==";

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the full body at a URL; used to fetch the picture the server stored.
     */
    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Picks a country and waits until the state spinner lists that country's first state. */
    static void pickCountry(MainActivity main, int country, String firstState) throws Exception {
        ((Spinner) main.findViewById(R.id.country)).setSelection(country);
        Spinner states = (Spinner) main.findViewById(R.id.state);
        // Changing the country reloads the states asynchronously, so this polls the selected row's
        // name until it shows the expected first state.
        waitFor(() -> ((TextView) states.getSelectedView().findViewById(R.id.name)).getText().toString().equals(firstState));
    }

    @Test
    public void viewProfileShowsTheUserAndReloadsAfterAnEdit() throws Exception {
        JSONObject user = logIn();
        // An empty address makes the address row GONE.
        prefs().edit().putString("login_info", user.put("address", "").toString()).commit();
        MainActivity main = startMain("view_profile").get();
        assertEquals("WELCOME Anna Berg", text(main, R.id.welcome_name));
        assertEquals("Berg Design", text(main, R.id.other_name));
        assertEquals(View.GONE, main.findViewById(R.id.addressl).getVisibility());
        assertEquals("5550101", text(main, R.id.phone));
        assertEquals("anna@example.com", text(main, R.id.email));
        ImageView picture = (ImageView) main.findViewById(R.id.profile_image);
        // The profile picture loads in the background, so its drawable appears only after polling.
        waitFor(() -> picture.getDrawable() != null);

        main.findViewById(R.id.edit_profile).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("edit_profile", edit.getStringExtra("screen_name"));
        // Plays the edit screen's part: it stores the changed user and the profile_updated flag,
        // then returns RESULT_OK. The profile then reloads from login_info and clears the flag.
        prefs().edit().putString("login_info", user.put("first_name", "Annika").put("address", "12 Lake Road").toString())
                .putString("profile_updated", "true").commit();
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("WELCOME Annika Berg", text(main, R.id.welcome_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.addressl).getVisibility());
        assertEquals("12 Lake Road", text(main, R.id.address));
        assertFalse(prefs().contains("profile_updated"));
    }

    @Test
    public void imageLoaderDownloadsOnceThenReadsTheCacheFile() throws Exception {
        String url = logIn().getString("image");
        MainActivity main = startMain("navigation").get();
        ImageView first = new ImageView(main);
        new ImageLoader(main).displayImage(url, first);
        waitFor(() -> first.getDrawable() != null);
        assertTrue(new FileCache(main).getFile(url).exists());

        // With the server down, the second load can only come from the cached file.
        backend.stop();
        ImageView again = new ImageView(main);
        new ImageLoader(main).displayImage(url, again);
        waitFor(() -> again.getDrawable() != null);

        ImageView missing = new ImageView(main);
        missing.setImageResource(R.drawable.side_profile);
        // This request fails because the server is stopped, so the view must keep its resource
        // image. There is no change to poll for, hence the fixed sleep before idling the looper.
        new ImageLoader(main).displayImage("http://localhost:8089/brarono/images/none.png", missing);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.side_profile, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editProfileLoadsTheListsAndSavesTheFormAndPicture() throws Exception {
        logIn();
        MainActivity main = startMain("edit_profile").get();
        // null means the loading spinner closed without an error alert.
        assertNull(alertTitle());
        assertEquals("Anna", text(main, R.id.first_namee));
        Spinner questions = (Spinner) main.findViewById(R.id.security_questions);
        assertEquals(3, questions.getCount());
        // The lists come from the server: three security questions with position 1 selected, three
        // time zones, and Berlin as the selected state.
        assertEquals(1, questions.getSelectedItemPosition());
        assertEquals(3, ((Spinner) main.findViewById(R.id.time_zone)).getCount());
        Spinner states = (Spinner) main.findViewById(R.id.state);
        assertEquals("Berlin", ((TextView) states.getSelectedView().findViewById(R.id.name)).getText().toString());
        // Country index 2 has to reload the states before a state can be picked; picking index 2
        // of the new list saves state_id 2.
        pickCountry(main, 2, "California");
        states.setSelection(2);

        main.findViewById(R.id.brouset).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/picture/1");
        shadowOf(main.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(Base64.getDecoder().decode(PNG)));
        // The picker's result is faked with a content URI whose stream holds the decoded image.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        ((EditText) main.findViewById(R.id.first_namee)).setText("Annika");
        // maler makes the saved user's gender "1".
        main.findViewById(R.id.maler).performClick();
        main.findViewById(R.id.savel).performClick();
        assertEquals("Profile Updated Successfully.", alertTitle());

        JSONObject saved = new JSONObject(prefs().getString("login_info", ""));
        assertEquals("Annika", saved.getString("first_name"));
        assertEquals("1", saved.getString("gender"));
        assertEquals("2", saved.getString("country_id"));
        assertEquals("2", saved.getString("state_id"));
        // A fresh login returns the new name, so the server stored it as well as the local
        // preferences.
        assertEquals("Annika", post("login.php", "{\"email\":\"anna@example.com\",\"password\":\"Secret@12\"}")
                .getString("first_name"));
        // The stored picture's bytes differ from the picked file's, so the server does not keep a
        // byte-for-byte copy.
        assertFalse(java.util.Arrays.equals(Base64.getDecoder().decode(PNG), read(saved.getString("image"))));
    }

    @Test
    public void editProfileKeepsTheStoredChoicesWhenTheListsDidNotLoad() throws Exception {
        logIn();
        // Stopping the server before the screen opens makes every list request fail.
        backend.stop();
        MainActivity main = startMain("edit_profile").get();
        assertNull(alertTitle());
        // Restarted into the same field so that stopBackend stops this instance.
        backend = Backend.start(8089);
        ((EditText) main.findViewById(R.id.first_namee)).setText("Annika");
        main.findViewById(R.id.savel).performClick();
        assertEquals("Profile Updated Successfully.", alertTitle());
        JSONObject saved = new JSONObject(prefs().getString("login_info", ""));
        // Without loaded lists, each of these ids keeps its stored value, here 1.
        for (String key : new String[]{"security_question_id", "timezone_id", "country_id", "state_id"}) {
            assertEquals(key, "1", saved.getString(key));
        }
    }

    @Test
    public void editProfileRefusesABadAlternateEmailWithoutSending() throws Exception {
        logIn();
        MainActivity main = startMain("edit_profile").get();
        assertNull(alertTitle());
        Object shown = ShadowAlertDialog.getLatestAlertDialog();
        EditText alternate = (EditText) main.findViewById(R.id.alternate_emaile);
        alternate.setText("anna@");
        ((EditText) main.findViewById(R.id.first_namee)).setText("Annika");
        main.findViewById(R.id.savel).performClick();
        // Validation puts an error on the field and stops there.
        assertEquals("Please enter valid email.", String.valueOf(alternate.getError()));
        // No new dialog appeared and the server still has the old name, so nothing was sent.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Anna", post("login.php", "{\"email\":\"anna@example.com\",\"password\":\"Secret@12\"}")
                .getString("first_name"));
    }
}
