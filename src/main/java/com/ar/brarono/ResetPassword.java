/*
 * Activity for the reset-password screen. initViews loads the default preferences and binds the
 * email, security question and answer fields plus two text buttons from the layout. onCreate gives
 * only the login button a handler, which closes this screen with a slide back to the left, the
 * same transition used on back press.
 */
package com.ar.brarono;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class ResetPassword extends Activity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Medittext emailField;
    private Medittext securityQuestionField;
    private Medittext answerField;

    private Mtextview resetPasswordButton;
    private Mtextview loginButton;

    /**
     * Must run after setContentView, since findViewById searches the layout that is already set.
     */
    void initViews(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        emailField = (Medittext)findViewById(R.id.email);
        securityQuestionField = (Medittext)findViewById(R.id.security_question);
        answerField = (Medittext)findViewById(R.id.answer);

        resetPasswordButton = (Mtextview)findViewById(R.id.reset_password);
        loginButton = (Mtextview)findViewById(R.id.login);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide applies to this activity's closing.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        initViews();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whatever screen started this one; it does not open Login
                // itself.
                ResetPassword.this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }
}
