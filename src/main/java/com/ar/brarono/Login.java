/*
 * Handles sign-in. The login button starts a LoginTask, which shows a blocking spinner, posts the
 * form on a background thread, and then on the UI thread either opens WelcomePage and closes this
 * screen or shows the failure in an alert. The forgot-password button opens ResetPassword without
 * finishing Login, so going back returns here. The task and the activity share the preferences
 * editor and the two input fields.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Launcher screen. A successful login stores the server's user object as "login_info" and opens
 * WelcomePage.
 */
public class Login extends Activity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Medittext emailField;
    private Medittext passwordField;

    private Mtextview loginButton;
    private Mtextview forgotPasswordButton;

    /**
     * Must be called after setContentView, since findViewById finds nothing before the layout is
     * set.
     */
    void initViews(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        emailField = (Medittext)findViewById(R.id.email);
        passwordField = (Medittext)findViewById(R.id.password);

        loginButton = (Mtextview)findViewById(R.id.login);
        forgotPasswordButton = (Mtextview)findViewById(R.id.forgot_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initViews();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoginTask().execute();
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(Login.this);
                Intent intent = new Intent(dialog.getContext(), ResetPassword.class);
                Login.this.startActivity(intent);
                Login.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Posts email and password to login.php. An empty errorMessage means the user is logged in.
     */
    public class LoginTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            // Not cancelable, so the user cannot dismiss the spinner and tap login again while the
            // request runs; onPostExecute cancels it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base) + "login.php");
                // The credentials travel as one JSON string in the single form field
                // brarono_request, together with the fixed brarono_token value.
                JSONObject request = new JSONObject();
                request.put("brarono_token", "YOUR_BRARONO_TOKEN");
                request.put("email", emailField.getText().toString());
                request.put("password", passwordField.getText().toString());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                // The reply's user object sits under the key brarono_respone. success must read
                // "true"; any other value takes the failure branch and the server's message is
                // kept for the alert.
                JSONObject messageObject = new JSONObject(result).getJSONObject("brarono_respone");
                if (messageObject.getString("success").equals("true")) {
                    prefsEditor.putString("login_info", messageObject.toString());
                    // commit writes synchronously, so login_info is stored before onPostExecute
                    // starts WelcomePage.
                    prefsEditor.commit();
                } else {
                    errorMessage = messageObject.getString("message");
                }
            } catch (UnknownHostException e) {
                // Unknown hosts and every other exception, including a reply without the expected
                // keys, end with the same retry message.
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.cancel();
            if (errorMessage.equals("")) {
                Dialog dialog = new Dialog(Login.this);
                Intent intent = new Intent(dialog.getContext(), WelcomePage.class);
                Login.this.startActivity(intent);
                // finish removes Login from the back stack, so back from WelcomePage does not
                // return to the login form. The transition call after it slides the new screen in
                // from the right.
                Login.this.finish();
                Login.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setTitle(errorMessage);
                // Back presses and outside taps do not dismiss the alert; only OK closes it, and
                // the form keeps what was typed for another try.
                builder.setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        }
    }
}
