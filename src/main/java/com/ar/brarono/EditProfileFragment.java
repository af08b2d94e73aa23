/*
 * Lets the user edit a profile kept as JSON under "login_info" in the default SharedPreferences.
 * onCreateView inflates the form, calls initViews to bind views and shared objects, and fills the
 * fields from that JSON. It then starts LoadOptionsTask, which fetches security questions, time
 * zones, countries and states in turn and fills the four spinners through JsonItemAdapter.
 * Choosing another country runs LoadStatesTask to swap in that country's states, and a picture
 * picked through the system picker is capped at 65 by 65 pixels and kept as Base64. Save checks
 * the alternate email, then SaveProfileTask posts every field and, on success, writes the returned
 * object back as "login_info"; all tasks share the option arrays, statesCountryId, loginInfo,
 * imageBase64 and one preferences editor.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class EditProfileFragment extends android.support.v4.app.Fragment {
    private EditText zipCodeField;
    private Spinner stateSpinner;
    private Spinner countrySpinner;
    public android.support.v7.app.ActionBar supportActionBar;
    private Spinner timeZoneSpinner;
    private Spinner securityQuestionSpinner;
    /**
     * Themed context of the action bar, set in initViews. Preferences, the progress and alert
     * dialogs, the content resolver and the spinner row inflater all come from it, so it is null
     * until onCreateView has called initViews.
     */
    public Context context;
    public SharedPreferences preferences;
    /**
     * One editor shared by the fragment and all three tasks. Each put is followed by commit, which
     * writes synchronously, and it is called from both worker threads and the UI thread.
     */
    public SharedPreferences.Editor editor;
    /**
     * Inflated edit_profile layout. Every findViewById in initViews searches it, so it must be
     * assigned before initViews runs.
     */
    public View rootView;
    private EditText answerField;
    private EditText alternateEmailField;
    private EditText companyNameField;
    private Spinner statusSpinner;
    private EditText phoneField;
    private EditText addressField;
    private EditText firstNameField;
    private EditText lastNameField;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private LinearLayout saveLayout;
    private ImageView profileImage;
    private LinearLayout cancelLayout;
    private Display display;
    /**
     * These four lists start empty and are replaced only when their request succeeds, so
     * showOptions can tell a loaded list by a non-zero length. states is also replaced by
     * LoadStatesTask when another country is picked.
     */
    JSONArray questions = new JSONArray();
    JSONArray timezones = new JSONArray();
    JSONArray countries = new JSONArray();
    JSONArray states = new JSONArray();
    /** The country_id whose states the state spinner lists. */
    String statesCountryId = "";
    /**
     * Parsed from the stored "login_info" in onCreateView. The tasks read user_id, email and the
     * four stored ids from it, and use those ids as fallbacks when a spinner has no list.
     */
    private JSONObject loginInfo;
    /**
     * Reused for both passes over the picked image: once to read its size and once to decode it.
     */
    private InputStream imageStream;
    private byte[] imageBytes = null;
    /**
     * Base64 text of the scaled PNG, sent as "image" by SaveProfileTask; it holds whatever
     * onActivityResult last encoded.
     */
    private String imageBase64 = "";
    private Mtextview browseView;
    int requestCode = 1;


    /**
     * Casts the host to ActionBarActivity, so it throws ClassCastException for any other host and
     * NullPointerException before the fragment is attached.
     */
    private android.support.v7.app.ActionBar getSupportActionBar() {
        return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * The arguments are an empty Bundle, so onAttach's getInt("section_number") gets Bundle's
     * default of 0 unless a caller adds that key.
     */
    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every view used later and sets context, preferences, editor and display. It needs the
     * fragment attached and rootView already inflated, and onCreateView calls it right after
     * inflating.
     */
    void initViews() {
        // context is set first because preferences and the window manager below are both obtained
        // through it.
        context = getSupportActionBar().getThemedContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        supportActionBar = getSupportActionBar();
        WindowManager wm = (WindowManager)
        context.getSystemService(Context.WINDOW_SERVICE);
        this.display = wm.getDefaultDisplay();

        profileImage = (ImageView) this.rootView.findViewById(R.id.profile_pici);
        securityQuestionSpinner = (Spinner) this.rootView.findViewById(R.id.security_questions);
        timeZoneSpinner = (Spinner) this.rootView.findViewById(R.id.time_zone);
        countrySpinner = (Spinner) this.rootView.findViewById(R.id.country);
        stateSpinner = (Spinner) this.rootView.findViewById(R.id.state);
        statusSpinner = (Spinner) this.rootView.findViewById(R.id.status);
        firstNameField = (EditText) this.rootView.findViewById(R.id.first_namee);
        lastNameField = (EditText) this.rootView.findViewById(R.id.last_namee);
        maleRadio = (RadioButton) this.rootView.findViewById(R.id.maler);
        femaleRadio = (RadioButton) this.rootView.findViewById(R.id.fe_maler);
        alternateEmailField = (EditText) this.rootView.findViewById(R.id.alternate_emaile);
        answerField = (EditText) this.rootView.findViewById(R.id.security_answere);
        companyNameField = (EditText) this.rootView.findViewById(R.id.company_namee);
        phoneField = (EditText) this.rootView.findViewById(R.id.phone_noe);
        addressField = (EditText) this.rootView.findViewById(R.id.addresse);
        zipCodeField = (EditText) this.rootView.findViewById(R.id.zip_codee);

        saveLayout = (LinearLayout) this.rootView.findViewById(R.id.savel);
        cancelLayout = (LinearLayout) this.rootView.findViewById(R.id.cancell);
        browseView = (Mtextview) this.rootView.findViewById(R.id.brouset);

        // Opens the system picker for any image type; the choice comes back through onActivityResult(int, int,
        // Intent).
        browseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                // Request code 1 must match the case in onActivityResult(int, int, Intent); any other value would
                // be ignored there.
                startActivityForResult(i, 1);
            }
        });

        // Closes the host activity without sending anything, so unsaved edits are dropped.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment;
     * newInstance is the way to supply arguments.
     */
    public EditProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.edit_profile, container, false);
        setHasOptionsMenu(true);
        // initViews has to come before the preferences read below, since that is where preferences
        // is assigned.
        initViews();
        // Every step up to the return sits in one try. A missing "login_info" makes the parse
        // throw, and any absent key stops the block where it occurs, leaving later fields blank
        // and the options task and save listener not set up.
        try {
            loginInfo = new JSONObject(preferences.getString("login_info", ""));
            firstNameField.setText(loginInfo.getString("first_name"));
            lastNameField.setText(loginInfo.getString("last_name"));

            // A stored gender of "1" checks the male button; any other value, for example "2",
            // checks the female button, while a missing key throws into the catch below.
            if(loginInfo.getString("gender").equals("1")) {
                maleRadio.setChecked(true);
            } else {
                femaleRadio.setChecked(true);
            }

            alternateEmailField.setText(loginInfo.getString("alternate_email"));
            answerField.setText(loginInfo.getString("answer"));

            companyNameField.setText(loginInfo.getString("company_name"));
            phoneField.setText(loginInfo.getString("phone_no"));
            addressField.setText(loginInfo.getString("address"));
            zipCodeField.setText(loginInfo.getString("zip_code"));

            new ImageLoader(context).displayImage(loginInfo.getString("image"), profileImage);

            // Started only after loginInfo is set, because the state request and showOptions both
            // read ids from it.
            new LoadOptionsTask().execute();

            // Installed only if every field above was read without error.
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the alternate email is validated here. An empty errorMessage means it
                    // passed and the save request is sent; otherwise the message is shown on that
                    // field through setError and nothing is sent.
                    String errorMessage = "";
                    boolean emailValid =
                            new BraroNoUtils().isValidEmail(alternateEmailField.getText().toString());
                    errorMessage = emailValid?"":"Please enter valid email.";
                    if (errorMessage.equals("")) {
                        new SaveProfileTask().execute();
                    } else {
                        alternateEmailField.setError(errorMessage);
                    }
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

        } catch (Exception ignored) {
        }

        return rootView;
    }

    /**
     * Receives the picked image's URI for request code 1; any other code falls through the switch
     * with no effect.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.d("reached","df");
        Log.d("dddd","d");
        switch (requestCode) {
            case 1:
                Log.d("dddd","d");
                try {
                    // The URI is opened twice through the content resolver, because the first
                    // decodeStream call consumes the stream.
                    Uri uri = imageReturnedIntent.getData();
                    imageStream = context.getContentResolver().openInputStream(uri);
                    // The size is read first, so a large photo is decoded at a power-of-two
                    // reduction that still leaves each side at 65 pixels or more.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, decodeStream returns null and only fills
                    // outWidth and outHeight.
                    BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    // Example: a 4000 by 3000 photo gives 3000 / 65 = 46, which the decoder rounds
                    // down to the power of two 32, yielding about 125 by 93. A picture under 65 on
                    // either side gives 0, raised to 1 so it is decoded at full size.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 65);
                    options.inJustDecodeBounds = false;
                    imageStream = context.getContentResolver().openInputStream(uri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();

                    // Cap the picked picture at 65 pixels on each side
                    if(selectedImage.getHeight() > 65) {
                        // Each side is capped on its own, so the aspect ratio is not kept: 125 by
                        // 93 becomes 125 by 65 here and then 65 by 65 below, while 60 by 100
                        // becomes 60 by 65.
                        selectedImage = Bitmap.createScaledBitmap(selectedImage,
                                selectedImage.getWidth(), 65, false);
                    }

                    // The width check uses the bitmap as already changed above, so a picture over
                    // 65 on both sides ends at exactly 65 by 65.
                    if(selectedImage.getWidth() > 65) {
                        selectedImage = Bitmap.createScaledBitmap(selectedImage,
                                65, selectedImage.getHeight(), false);
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality value 90.
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 90, baos);
                    imageBytes = baos.toByteArray();

                    // Base64.DEFAULT breaks the text into lines; the result is later put into the
                    // request JSON as "image".
                    imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    Log.d("encoded", imageBase64);
                    baos.flush();
                    baos.close();
                    Log.d("dddd","d");
                    // The preview shows the same capped bitmap that was encoded, so what the user
                    // sees is what will be uploaded.
                    profileImage.setImageBitmap(selectedImage);
                } catch (Exception ex) {
                    // A failure while reading or decoding is only logged; if it happens before
                    // encoding, imageBase64 and the shown picture keep their earlier values.
                    ex.printStackTrace();
                    Log.d("dddd","err");
                }
                Log.d("dddd","d");
                break;
        }
    }

    /**
     * The host must be MainActivity or this cast throws. The "section_number" int is read from
     * getArguments().
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
    }

    /**
     * Makes four requests one after another, each in its own try, so one failure does not stop the
     * others. errorMessage keeps the last failure, and showOptions fills each spinner whose list
     * did load.
     */
    public class LoadOptionsTask extends AsyncTask<String, Void, Void> {
        /**
         * Created in onPreExecute and cancelled first in showOptions. It is not cancelable, so the
         * screen waits until all four requests finish or fail.
         */
        private ProgressDialog progressDialog;
        String errorMessage = "";

        @Override
        protected Void doInBackground(String... args) {
            // Runs on a worker thread and hands off to loadOptionsInBackground; its null result is
            // passed on to onPostExecute.
            return loadOptionsInBackground(args);
        }

        // Fetches security questions, time zones, countries and states in turn
        protected Void loadOptionsInBackground(String... args) {
            try {
                // The endpoint URL is the api_base string resource followed by the script name,
                // the same pattern every request in this class uses.
                HttpPost httpPost = new HttpPost(getResources().getString(R.string.api_base) + "securityquestion.php");
                JSONObject jsonObjectRequest = new JSONObject();
                // The request is a JSON object carrying the token, sent as the single form field
                // "brarono_request"; the other three requests below are built the same way.
                jsonObjectRequest.put("brarono_token", "BRARONO_TOKEN_PLACEHOLDER");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonObjectRequest.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // A new DefaultHttpClient per request. execute blocks, which is why this runs in
                // doInBackground, and a failed host lookup lands in the UnknownHostException
                // catch.
                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                // The reply is read from the "brarono_respone" key exactly as spelled. Its
                // "success" must be the string "true"; anything else is treated as an error
                // carrying "message".
                JSONObject jsonObjectResponse = new JSONObject(result).getJSONObject("brarono_respone");
                if (jsonObjectResponse.getString("success").equals("true")) {
                    // The questions array is kept both in the field, for the spinner, and in
                    // preferences under "security_questions".
                    questions = jsonObjectResponse.getJSONArray("questions");
                    editor.putString("security_questions", jsonObjectResponse.getJSONArray("questions").toString());
                    editor.commit();
                } else {
                    // On a reported failure questions stays empty, so showOptions leaves that
                    // spinner without an adapter.
                    errorMessage = jsonObjectResponse.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            try {
                HttpPost httpPost = new HttpPost(getResources().getString(R.string.api_base) + "timezone.php");
                JSONObject jsonObjectRequest = new JSONObject();
                jsonObjectRequest.put("brarono_token", "BRARONO_TOKEN_PLACEHOLDER");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonObjectRequest.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject jsonObjectResponse = new JSONObject(result).getJSONObject("brarono_respone");
                if (jsonObjectResponse.getString("success").equals("true")) {
                    // The time zone list comes under the reply key "timezone" and is stored under
                    // the same preference key.
                    timezones = jsonObjectResponse.getJSONArray("timezone");
                    editor.putString("timezone", jsonObjectResponse.getJSONArray("timezone").toString());
                    editor.commit();
                } else {
                    errorMessage = jsonObjectResponse.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            try {
                HttpPost httpPost = new HttpPost(getResources().getString(R.string.api_base) + "country.php");
                JSONObject jsonObjectRequest = new JSONObject();
                jsonObjectRequest.put("brarono_token", "BRARONO_TOKEN_PLACEHOLDER");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonObjectRequest.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject jsonObjectResponse = new JSONObject(result).getJSONObject("brarono_respone");
                if (jsonObjectResponse.getString("success").equals("true")) {
                    // Countries come under the reply key "country" and are stored under that same
                    // preference key.
                    countries = jsonObjectResponse.getJSONArray("country");
                    editor.putString("country", jsonObjectResponse.getJSONArray("country").toString());
                    editor.commit();
                } else {
                    errorMessage = jsonObjectResponse.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            try {
                // States are fetched for the country_id stored in login info. Picking another
                // country reloads them through LoadStatesTask.
                HttpPost httpPost = new HttpPost(getResources().getString(R.string.api_base) + "state.php");
                JSONObject jsonObjectRequest = new JSONObject();
                jsonObjectRequest.put("brarono_token", "BRARONO_TOKEN_PLACEHOLDER");
                // If login info has no country_id, getString throws, the catch sets errorMessage
                // and states stays empty.
                jsonObjectRequest.put("country_id", loginInfo.getString("country_id"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonObjectRequest.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject jsonObjectResponse = new JSONObject(result).getJSONObject("brarono_respone");
                if (jsonObjectResponse.getString("success").equals("true")) {
                    // The "state" preference holds the states of the stored country only;
                    // LoadStatesTask does not update it.
                    states = jsonObjectResponse.getJSONArray("state");
                    editor.putString("state", jsonObjectResponse.getJSONArray("state").toString());
                    editor.commit();
                } else {
                    errorMessage = jsonObjectResponse.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            // Returns null in every case; results travel through the fields, not the return value.
            return null;
        }

        /**
         * Runs on the UI thread after all four requests. Each spinner gets an adapter only if its
         * list is non-empty, and a spinner without one reports position -1, which makes
         * SaveProfileTask send the stored id instead.
         */
        protected void showOptions(Void result) {
            // Cancelled before the spinners are filled, so the dialog closes even when a stored id
            // is missing and the catch below ends the method early.
            progressDialog.cancel();
            try {
                if(questions.length() != 0) {
                    securityQuestionSpinner.setAdapter(new JsonItemAdapter(questions));
                    // Stored ids are used as positions, so each entry must sit at the index equal
                    // to its id: security_question_id "3" selects the fourth question. A
                    // non-numeric id or missing key throws and skips the remaining spinners.
                    securityQuestionSpinner.setSelection(Integer.parseInt(loginInfo.getString("security_question_id")));
                }

                if(timezones.length() != 0) {
                    timeZoneSpinner.setAdapter(new JsonItemAdapter(timezones));
                    timeZoneSpinner.setSelection(Integer.parseInt(loginInfo.getString("timezone_id")));
                }

                if(countries.length() != 0) {
                    countrySpinner.setAdapter(new JsonItemAdapter(countries));
                    countrySpinner.setSelection(Integer.parseInt(loginInfo.getString("country_id")));
                    // Example: with a stored country_id of "5" and states loaded, statesCountryId
                    // is set to "5" below in this same call, so the first selection callback at
                    // position 5 sends nothing; picking position 7 starts LoadStatesTask with "7".
                    // If the states list failed, statesCountryId is still empty and the first
                    // callback loads states for position 5.
                    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The states listed follow the picked country.
                            if (!String.valueOf(position).equals(statesCountryId)) {
                                // The position string doubles as the country_id sent to the
                                // server.
                                new LoadStatesTask().execute(String.valueOf(position));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

                if(states.length() != 0) {
                    // Set only when the stored country's states loaded, so a failed load leaves it
                    // empty and the country spinner's first selection retries the request.
                    statesCountryId = loginInfo.getString("country_id");
                    stateSpinner.setAdapter(new JsonItemAdapter(states));
                    // state_id is used as a position like the other ids; for example "0" selects
                    // the first state.
                    stateSpinner.setSelection(Integer.parseInt(loginInfo.getString("state_id")));
                }

            } catch (Exception ignored) {}
        }

        /**
         * Runs on the UI thread before doInBackground; it overrides AsyncTask's hook although not
         * annotated, and relies on context already set by initViews.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            showOptions(result);
        }

        protected void publishUpdate(Void... progress) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            publishUpdate(values);
        }
    }

    /**
     * Loads the states of the country picked in the country spinner into the state spinner, so the
     * state saved belongs to the country saved.
     */
    public class LoadStatesTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        String errorMessage = "";
        /**
         * The country_id this task loads, copied into statesCountryId on success so the country
         * listener can skip reloading the same country.
         */
        String countryId = "";
        /**
         * Result held apart from the shared states field, so a failed request leaves the current
         * list and spinner untouched.
         */
        JSONArray countryStates = new JSONArray();

        @Override
        protected Void doInBackground(String... args) {
            // args[0] is the picked country's spinner position as a string, sent to the server as
            // country_id.
            countryId = args[0];
            try {
                HttpPost httpPost = new HttpPost(getResources().getString(R.string.api_base) + "state.php");
                JSONObject jsonObjectRequest = new JSONObject();
                jsonObjectRequest.put("brarono_token", "BRARONO_TOKEN_PLACEHOLDER");
                jsonObjectRequest.put("country_id", countryId);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonObjectRequest.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject jsonObjectResponse = new JSONObject(result).getJSONObject("brarono_respone");
                if (jsonObjectResponse.getString("success").equals("true")) {
                    countryStates = jsonObjectResponse.getJSONArray("state");
                } else {
                    errorMessage = jsonObjectResponse.getString("message");
                }
            } catch (Exception e) {
                // Every failure here, an unknown host included, is reported with the same message.
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            return null;
        }

        /**
         * Blocks the screen with a non-cancelable dialog while the states load, as LoadOptionsTask
         * does.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.cancel();
            // An empty errorMessage means success; only then are states and statesCountryId
            // replaced, together, on the UI thread.
            if (errorMessage.equals("")) {
                states = countryStates;
                statesCountryId = countryId;
                // A new adapter moves the state spinner to its first row, so the stored state_id
                // is not re-applied for the new country.
                stateSpinner.setAdapter(new JsonItemAdapter(states));
            } else {
                // On failure the message becomes the dialog title and OK just closes it. The old
                // states and statesCountryId remain, so picking that country again retries the
                // request.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(errorMessage);
                builder.setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Posts every field in one "brarono_request" form value. On success the stored login info is
     * replaced, so later screens read the edited values.
     */
    public class SaveProfileTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Stays empty unless the request fails or the server reports failure; showResult picks its
         * dialog from it.
         */
        String errorMessage = "";

        @Override
        protected Void doInBackground(String... args) {
            // Runs on a worker thread; saveInBackground builds and sends the request.
            return saveInBackground(args);
        }

        protected Void saveInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(getResources().getString(R.string.api_base) + "editprofile.php");
                JSONObject jsonObjectRequest = new JSONObject();
                jsonObjectRequest.put("image", imageBase64);
                jsonObjectRequest.put("brarono_token", "BRARONO_TOKEN_PLACEHOLDER");
                // user_id and the primary email come from the stored login info; the form has no
                // field to change them.
                jsonObjectRequest.put("user_id", loginInfo.getString("user_id"));
                jsonObjectRequest.put("first_name", firstNameField.getText().toString());
                jsonObjectRequest.put("last_name", lastNameField.getText().toString());
                jsonObjectRequest.put("email", loginInfo.getString("email"));
                jsonObjectRequest.put("alternate_email", alternateEmailField.getText().toString());
                // Spinner positions are sent as ids, matching how showOptions selects them. A
                // spinner whose list did not load keeps the stored id.
                jsonObjectRequest.put("security_question_id", securityQuestionSpinner.getSelectedItemPosition() < 0
                        ? loginInfo.getString("security_question_id")
                        : String.valueOf(securityQuestionSpinner.getSelectedItemPosition()));
                jsonObjectRequest.put("answer", answerField.getText().toString());
                jsonObjectRequest.put("phone_no", phoneField.getText().toString());
                jsonObjectRequest.put("address", addressField.getText().toString());
                jsonObjectRequest.put("company_name", companyNameField.getText().toString());
                jsonObjectRequest.put("phone_no", phoneField.getText().toString());
                // Example: a state spinner on its third row sends "2"; with no state list loaded
                // the position is -1 and the stored state_id is sent.
                jsonObjectRequest.put("state_id", stateSpinner.getSelectedItemPosition() < 0
                        ? loginInfo.getString("state_id")
                        : String.valueOf(stateSpinner.getSelectedItemPosition()));
                jsonObjectRequest.put("country_id", countrySpinner.getSelectedItemPosition() < 0
                        ? loginInfo.getString("country_id")
                        : String.valueOf(countrySpinner.getSelectedItemPosition()));
                jsonObjectRequest.put("image",imageBase64);
                // device_type goes into the JSON as the number 1, not a string.
                jsonObjectRequest.put("device_type",1);

                // The token is left out of the logged parameters
                JSONObject loggedParams = new JSONObject(jsonObjectRequest.toString());
                loggedParams.remove("brarono_token");
                Log.d("send_params",loggedParams.toString());

                jsonObjectRequest.put("zip_code", zipCodeField.getText().toString());

                // Gender is sent as "Male" or "Female" according to the male radio button alone.
                jsonObjectRequest.put("gender", maleRadio.isChecked() ? "Male" : "Female");
                jsonObjectRequest.put("timezone_id", timeZoneSpinner.getSelectedItemPosition() < 0
                        ? loginInfo.getString("timezone_id")
                        : String.valueOf(timeZoneSpinner.getSelectedItemPosition()));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The whole object travels as one form field, as in the other tasks.
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonObjectRequest.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject jsonObjectResponse = new JSONObject(result).getJSONObject("brarono_respone");
                if (jsonObjectResponse.getString("success").equals("true")) {
                    // On success the whole inner response object replaces "login_info". The next
                    // time this screen opens it parses that object, so the response must carry
                    // every key read in onCreateView(LayoutInflater, ViewGroup, Bundle).
                    editor.putString("login_info", jsonObjectResponse.toString());
                    editor.commit();
                } else {
                    // The server's message becomes the failure dialog's title in showResult.
                    errorMessage = jsonObjectResponse.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            return null;
        }

        /**
         * Runs after saveInBackground. On success it sets "profile_updated" to "true" before
         * showing the dialog, and OK finishes via getActivity() with a slide animation. On failure the title
         * is either the server's message or "Please Try Again".
         */
        protected void showResult(Void result) {
            // Closes the waiting dialog before either result dialog is shown.
            progressDialog.cancel();
            if (errorMessage.equals("")) {
                editor.putString("profile_updated", "true");
                editor.commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Profile Updated Successfully.");
                builder.setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // overridePendingTransition has to follow finish directly
                                        // for the slide to apply to this exit.
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(errorMessage);
                builder.setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        /**
         * Shows a non-cancelable wait dialog, so the form cannot be submitted again until the
         * request ends.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void publishUpdate(Void... progress) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            publishUpdate(values);
        }
    }

    /**
     * Lists a JSONArray of objects in a spinner, one spinner_single row per element. getItem
     * returns null and getItemId returns 0, so callers identify a choice only by its position,
     * which is why positions are sent as ids.
     */
    public class JsonItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private JSONArray items;
        public JsonItemAdapter(JSONArray items) {
            this.items = items;
        }
        @Override
        public int getCount() {
            // An empty array gives a spinner with no rows, which LoadStatesTask can attach when a
            // country's state list is empty.
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so getSelectedItem gives nothing with this adapter;
            // getSelectedItemPosition is what callers read.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.spinner_single,
                    parent, false);
            try {
                JSONObject jsonObject = items.getJSONObject(position);
                TextView nameView = (TextView) itemView.findViewById(R.id.name);
                // A row shows "security_question" when present, otherwise "name". An object with
                // neither, or a position the array lacks, keeps the layout's default text because
                // the exception is swallowed.
                if(jsonObject.has("security_question")) {
                    nameView.setText(jsonObject.getString("security_question"));
                } else if(jsonObject.has("name")) {
                    nameView.setText(jsonObject.getString("name"));
                }
            } catch (Exception ignored) {

            }
            return itemView;
        }
    }
}
