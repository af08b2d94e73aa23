/*
 * Shared base for the Robolectric tests. Each test gets a fresh Backend on port 8089. The static
 * helpers post to it directly, seed login_info the way Login does, start MainActivity on a named
 * screen, pump the main looper while AsyncTasks run, and read back the dialogs and activity
 * launches the app produced.
 */
package com.ar.brarono;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.Backend;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the backend stand-in afresh for each test and joins the app's screens as it does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A new instance for each test. Tests that stop it must start a new one into this field,
        // so that stopBackend stops that one.
        backend = Backend.start(8089);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Posts a brarono_request to the stand-in and returns its brarono_respone. */
    static JSONObject post(String name, String request) throws Exception {
        // Writing to the connection's output makes HttpURLConnection send a POST. The body mirrors
        // the app's form: a single URL-encoded brarono_request field.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/brarono/" + name).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("brarono_request=" + URLEncoder.encode(request, "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // body at once.
            return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONObject("brarono_respone");
        }
    }

    /** Leaves login_info as Login does after the seed user logged in. */
    static JSONObject logIn() throws Exception {
        JSONObject user = post("login.php", "{\"email\":\"anna@example.com\",\"password\":\"Secret@12\"}");
        // commit writes synchronously, so activities started right after can see the stored user.
        prefs().edit().putString("login_info", user.toString()).commit();
        return user;
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ActivityController<MainActivity> startMain(String screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("screen_name", screen);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // fragments are attached when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds: AsyncTasks finish on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the callbacks that background threads posted to the main looper, such as
            // onPostExecute, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A RuntimeException from the condition, such as a null view before loading ends,
                // counts as not yet met.
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException ignored) {
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the loading to end and returns the title of the alert shown then, or null. */
    static String alertTitle() throws Exception {
        // Waits until the latest dialog is not a spinner or the spinner has closed. With no dialog
        // at all, it returns at once.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // If a ProgressDialog is still the latest dialog, loading ended without any alert, and
        // this reports null.
        return alert == null || alert instanceof ProgressDialog ? null : String.valueOf(shadowOf(alert).getTitle());
    }

    static String nextScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Consumes the next launched intent. For example, a successful login gives
        // ".WelcomePage:null", because that intent has no screen_name extra.
        return intent == null ? null : intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("screen_name");
    }
}
