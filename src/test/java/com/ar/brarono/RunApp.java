/*
 * show walks the window from its decor view through print and writes one indented line per visible
 * piece of text. An empty EditText is shown as its hint in brackets. run opens Login from the
 * package's launch intent, signs in with LoginTest's helper and waits for Login to finish. It then
 * builds WelcomePage directly rather than following Login's launch.
 */
package com.ar.brarono;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app at its launcher under Robolectric against the backend stand-in, logs the seed
 * user in and prints what each screen shows. Run it with: mvn -q test -Dtest=RunApp
 */
public class RunApp extends AppTest {

    static void print(View view, StringBuilder screen) {
        // A view that is not visible hides its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and labels are TextViews, so their text prints. An empty TextView gives an
            // empty string and is skipped below, but an empty EditText gives its hint, for example
            // "[hint]".
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                screen.append("  ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    static void show(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        print(activity.getWindow().getDecorView(), screen);
        System.out.print(screen);
    }

    @Test
    public void run() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        show(login);
        LoginTest.logInWith(login, "anna@example.com", "Secret@12");
        waitFor(login::isFinishing);
        // Robolectric does not start the activity Login launches, so WelcomePage is built here by
        // hand.
        show(Robolectric.buildActivity(WelcomePage.class).setup().get());
    }
}
