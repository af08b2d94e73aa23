/*
 * Drives the real Login screen against the Backend: a correct login, a rejected password, and the
 * trip to ResetPassword and back.
 */
package com.ar.brarono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    /**
     * Also checks that the manifest's launcher entry is Login before starting it.
     */
    static Login startLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Login.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, launcher).setup().get();
    }

    static void logInWith(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Typing and then clicking starts LoginTask the same way a user would.
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void logsInStoresTheUserAndOpensWelcomePage() throws Exception {
        Login login = startLogin();
        logInWith(login, "anna@example.com", "Secret@12");
        // Login finishes only after a successful reply, so this waits out the background request.
        waitFor(login::isFinishing);
        assertEquals("Anna", new JSONObject(prefs().getString("login_info", "")).getString("first_name"));
        // WelcomePage's intent carries no screen_name, hence null after the colon.
        assertEquals(".WelcomePage:null", nextScreen());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login login = startLogin();
        logInWith(login, "anna@example.com", "wrong");
        // The alert title is the server's message, the screen stays open, and nothing was stored
        // under login_info.
        assertEquals("Invalid email or password.", alertTitle());
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("login_info"));
    }

    @Test
    public void forgotPasswordOpensResetPasswordWhoseLoginButtonReturns() {
        startLogin().findViewById(R.id.forgot_password).performClick();
        assertEquals(".ResetPassword:null", nextScreen());
        // ResetPassword is built separately, because the started intent is only recorded, not
        // launched.
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        reset.findViewById(R.id.login).performClick();
        assertTrue(reset.isFinishing());
    }
}
