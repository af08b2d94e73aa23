/*
 * Edits one supporter record. onCreateView fills the form from the JSON stored under
 * "single_supporter" in default SharedPreferences, then starts LoadOptionsTask, which fetches
 * security questions, countries and states and fills the three spinners. Picking a country runs
 * LoadStatesTask to swap the state list. Picking a photo is handled by onActivityResult, which
 * shrinks it and keeps it Base64-encoded in encodedImage. Save runs UpdateSupporterTask, which
 * posts the form, the spinner positions and any new image; on success it sets "profile_updated"
 * and finishes the activity. All three tasks share the fragment's fields and show a non-cancelable
 * progress dialog while they run.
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
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

public class EditSupporterFragment extends Fragment {

    public SharedPreferences prefs;
    /**
     * One editor, created in initViews, is shared by every task, and each write through it is
     * followed by commit.
     */
    public SharedPreferences.Editor prefsEditor;
    public android.support.v7.app.ActionBar actionBar;
    /**
     * This is the action bar's themed context, set in initViews; dialogs, the image loader, the
     * content resolver and both adapters use it.
     */
    public Context context;
    public View rootView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private EditText alternateEmailEdit;
    private EditText emailEdit;
    private Spinner securityQuestionSpinner;
    private EditText securityAnswerEdit;
    private EditText companyNameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText zipCodeEdit;
    private LinearLayout saveLayout;
    private LinearLayout cancelLayout;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private Spinner statusSpinner;
    private ImageView profileImageView;
    private Mtextview browseView;
    /**
     * This is parsed from "login_info", and only its "user_id" is read, when saving.
     */
    private JSONObject loginInfo;
    /**
     * The record being edited, parsed from "single_supporter". Its ids pick the initial spinner
     * rows and are sent in place of any spinner that never got an adapter.
     */
    private JSONObject supporterJson;
    /**
     * These lists start empty; populateSpinners tests their length to skip any list that failed to
     * load, and LoadStatesTask replaces states.
     */
    JSONArray securityQuestions = new JSONArray();
    JSONArray countries = new JSONArray();
    JSONArray states = new JSONArray();
    /** The country_id whose states the state spinner lists. */
    String statesCountryId = "";
    /**
     * onActivityResult opens a new stream for each of its two decode passes.
     */
    private InputStream imageStream;
    private byte[] imageBytes;
    /**
     * Holds the Base64 PNG of the last picked photo and stays null until one is picked.
     */
    private String encodedImage;
    private Display display;

    /**
     * The Bundle is left empty, so onAttach's getInt("section_number") returns Bundle's default of
     * 0.
     */
    public static EditSupporterFragment newInstance() {
        EditSupporterFragment fragment = new EditSupporterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to ActionBarActivity; a host of any other type throws ClassCastException
     * here.
     */
    private ActionBar getActionBarCompat() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it; it also sets
     * context and prefs, which onCreateView reads right after.
     */
    void initViews() {
        context = getActionBarCompat().getThemedContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        actionBar = getActionBarCompat();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = window.getDefaultDisplay();
        profileImageView = (ImageView) rootView.findViewById(R.id.profile_pici);
        securityQuestionSpinner = (Spinner) rootView.findViewById(R.id.security_questions);
        countrySpinner = (Spinner) rootView.findViewById(R.id.country);
        stateSpinner = (Spinner) rootView.findViewById(R.id.state);
        statusSpinner = (Spinner) rootView.findViewById(R.id.status);
        firstNameEdit = (EditText) rootView.findViewById(R.id.first_namee);
        lastNameEdit = (EditText) rootView.findViewById(R.id.last_namee);
        maleRadio = (RadioButton) rootView.findViewById(R.id.maler);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.fe_maler);
        alternateEmailEdit = (EditText) rootView.findViewById(R.id.alternate_emaile);
        emailEdit = (EditText) rootView.findViewById(R.id.emaile);
        securityAnswerEdit = (EditText) rootView.findViewById(R.id.security_answere);
        companyNameEdit = (EditText) rootView.findViewById(R.id.company_namee);
        phoneEdit = (EditText) rootView.findViewById(R.id.phone_noe);
        addressEdit = (EditText) rootView.findViewById(R.id.addresse);
        zipCodeEdit = (EditText) rootView.findViewById(R.id.zip_codee);
        saveLayout = (LinearLayout) rootView.findViewById(R.id.savel);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.cancell);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_supporter, container, false);
        setHasOptionsMenu(true);
        initViews();
        // Any failure in this block jumps to the catch, such as an empty "single_supporter" string
        // that JSONObject cannot parse or a missing key. The later fields then stay blank,
        // LoadOptionsTask never starts, and save, cancel and browse get no listeners.
        try {
            loginInfo = new JSONObject(prefs.getString("login_info", ""));
            supporterJson = new JSONObject(prefs.getString("single_supporter", ""));
            firstNameEdit.setText(supporterJson.getString("first_name"));
            lastNameEdit.setText(supporterJson.getString("last_name"));
            // Only the string "1" checks male; any other value, such as "0" or "2", checks female.
            if (supporterJson.getString("gender").equals("1")) {
                maleRadio.setChecked(true);
            } else {
                femaleRadio.setChecked(true);
            }
            Log.d("login_info", supporterJson.toString());
            alternateEmailEdit.setText(supporterJson.getString("alternate_email"));
            emailEdit.setText(supporterJson.getString("email"));
            securityAnswerEdit.setText(supporterJson.getString("answer"));
            companyNameEdit.setText(supporterJson.getString("company_name"));
            phoneEdit.setText(supporterJson.getString("phone_no"));
            addressEdit.setText(supporterJson.getString("address"));
            zipCodeEdit.setText(supporterJson.getString("zip_code"));
            // The preview first shows the image stored for the record; a picked photo replaces it
            // in onActivityResult.
            new ImageLoader(context).displayImage(supporterJson.getString("image"), profileImageView);

            // Spinner adapters arrive only when this task finishes. Saving before then sends the
            // stored id for each unfilled spinner.
            new LoadOptionsTask().execute();
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UpdateSupporterTask().execute();
                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel finishes the host activity without sending anything, so the edits are
                    // dropped.
                    getActivity().finish();
                }
            });
            browseView = (Mtextview) rootView.findViewById(R.id.brouset);
            browseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // Request code 1 is the one case that onActivityResult's switch handles.
                    startActivityForResult(photoPickerIntent, 1);
                }
            });

        } catch (Exception e) {
            Log.d("problem", e.toString());
            e.printStackTrace();
        }
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.d("reached", "df");
        Uri selectedImage = null;
        Bitmap bitmap = null;
        Log.d("dddd", "d");
        switch (requestCode) {
            case 1:
                Log.d("dddd", "d");
                try {
                    selectedImage = imageReturnedIntent.getData();
                    imageStream = context.getContentResolver().openInputStream(
                            selectedImage);
                    // The size is read first, so a large photo is decoded at a power-of-two
                    // reduction that still leaves each side at 65 pixels or more.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    // Worked example: for a 1300x975 photo, the smaller side is 975, and 975/65 =
                    // 15. The decoder rounds that down to the power of two 8, giving about
                    // 162x121. For a 50x40 image, 40/65 = 0, and max raises it to 1, so the image
                    // is decoded at full size.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 65);
                    options.inJustDecodeBounds = false;
                    // The bounds pass consumed the first stream, so a new one is opened for the
                    // real decode.
                    imageStream = context.getContentResolver().openInputStream(selectedImage);
                    // decodeStream returns null for data it cannot decode. The size check below
                    // then throws and the previous preview stays.
                    bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    // Limit the picked image to 65 pixels on each side
                    if (bitmap.getHeight() > 65) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), 65, false);

                    }
                    if (bitmap.getWidth() > 65) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 65, bitmap.getHeight(), false);

                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 90 does not change the bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    imageBytes = stream.toByteArray();
                    // Base64.DEFAULT breaks the output into lines; the string goes into the JSON
                    // request as is.
                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    Log.d("encoded", encodedImage);
                    stream.flush();
                    stream.close();
                    Log.d("dddd", "d");
                    profileImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("dddd", "err");
                }
                Log.d("dddd", "d");
                break;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Casts the host to MainActivity, which sets the section title from the "section_number"
        // argument.
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(
                getArguments().getInt("section_number"));
    }

    /**
     * Fetches the three option lists one after another on the background thread, then fills the
     * spinners on the UI thread.
     */
    public class LoadOptionsTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            // The user cannot dismiss this dialog; only populateSpinners closes it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * This runs on the background thread. errorMessage keeps only the last failure of the
         * three calls. populateSpinners fills each spinner whose list did load.
         */
        protected Void loadLists(String... params) {
            // Each of the three requests has its own try, so a failure in one still lets the next
            // one run.
            try {
                // Every request is a form POST with one field, "brarono_request", which holds a
                // JSON string with the token and any parameters.
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base) + "securityquestion.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("brarono_token", "YOUR_BRARONO_TOKEN");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonParam.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                // A reply counts as success only when the "brarono_respone" object has "success"
                // equal to the string "true". Otherwise its "message" becomes the error text.
                JSONObject respone = new JSONObject(result).getJSONObject("brarono_respone");
                if (respone.getString("success").equals("true")) {
                    securityQuestions = respone.getJSONArray("questions");

                    // Each list that loads is also saved in prefs, under "security_questions",
                    // "country" and "state".
                    prefsEditor.putString("security_questions", respone.getJSONArray("questions").toString());
                    prefsEditor.commit();

                } else {
                    errorMessage = respone.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            try {
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base) + "country.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("brarono_token", "YOUR_BRARONO_TOKEN");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonParam.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject respone = new JSONObject(result).getJSONObject("brarono_respone");
                if (respone.getString("success").equals("true")) {
                    countries = respone.getJSONArray("country");
                    prefsEditor.putString("country", respone.getJSONArray("country").toString());
                    prefsEditor.commit();

                } else {
                    errorMessage = respone.getString("message");
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            try {
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base) + "state.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("brarono_token", "YOUR_BRARONO_TOKEN");
                // States are requested for the supporter's stored country_id. Picking another
                // country reloads them through LoadStatesTask.
                jsonParam.put("country_id", supporterJson.getString("country_id"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonParam.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject respone = new JSONObject(result).getJSONObject("brarono_respone");
                if (respone.getString("success").equals("true")) {
                    states = respone.getJSONArray("state");

                    prefsEditor.putString("state", respone.getJSONArray("state").toString());
                    prefsEditor.commit();

                } else {
                    errorMessage = respone.getString("message");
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
         * Nothing in this task calls publishProgress, so this hook is never reached.
         */
        protected void onProgress(Void... p) {
        }

        /**
         * Runs on the UI thread from onPostExecute. Each spinner has its own try, so a bad id for
         * one still lets the others fill. Stored ids are used directly as positions: a
         * "security_question_id" of "2" selects the third row.
         */
        protected void populateSpinners(Void result) {
            progressDialog.cancel();
            try {
                if (securityQuestions.length() != 0) {
                    securityQuestionSpinner.setAdapter(new OptionAdapter(securityQuestions));
                    // A non-numeric id makes parseInt throw after setAdapter, so that spinner
                    // keeps its list but stays on its default row.
                    securityQuestionSpinner.setSelection(Integer.parseInt(supporterJson.getString("security_question_id")));
                }
            } catch (Exception e) {
                Log.d("error", e.toString());
                e.printStackTrace();
            }
            try {
                if (countries.length() != 0) {
                    countrySpinner.setAdapter(new OptionAdapter(countries));
                    countrySpinner.setSelection(Integer.parseInt(supporterJson.getString("country_id")));
                    // The listener is attached after the initial setSelection and stays for the
                    // spinner's lifetime.
                    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The states listed follow the picked country.
                            if (!String.valueOf(position).equals(statesCountryId)) {
                                // The position is passed on as the country_id for the state
                                // request: position 4 asks for country "4".
                                new LoadStatesTask().execute(String.valueOf(position));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("error", e.toString());
                e.printStackTrace();
            }
            try {
                if (states.length() != 0) {
                    // Recording the stored country here lets the country listener skip a reload
                    // when it reports that same position, for example stored id "5" and position
                    // 5.
                    statesCountryId = supporterJson.getString("country_id");
                    stateSpinner.setAdapter(new OptionAdapter(states));
                    stateSpinner.setSelection(Integer.parseInt(supporterJson.getString("state_id")));

                }
            } catch (Exception e) {
                Log.d("error", e.toString());
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            // doInBackground, onProgressUpdate and onPostExecute only forward to the named
            // helpers.
            return loadLists(params);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            onProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            populateSpinners(result);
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
         * countryId and countryStates hold this run's result until onPostExecute copies them into
         * the fragment's fields.
         */
        String countryId = "";
        JSONArray countryStates = new JSONArray();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Needs exactly one argument, the picked spinner position as a string; it is read
            // before the try.
            countryId = params[0];
            try {
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base) + "state.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("brarono_token", "YOUR_BRARONO_TOKEN");
                jsonParam.put("country_id", countryId);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonParam.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject respone = new JSONObject(result).getJSONObject("brarono_respone");
                if (respone.getString("success").equals("true")) {
                    countryStates = respone.getJSONArray("state");
                } else {
                    errorMessage = respone.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.cancel();
            // An empty errorMessage means success. Only then are states and statesCountryId
            // replaced together, which keeps the listener's check in step with the state spinner.
            // The new adapter is set without restoring a stored state_id.
            if (errorMessage.equals("")) {
                states = countryStates;
                statesCountryId = countryId;
                stateSpinner.setAdapter(new OptionAdapter(states));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(errorMessage);
                builder.setCancelable(false).setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }
    }

    /**
     * Posts the edited supporter to supporterupdate.php and reports the result in an alert.
     */
    public class UpdateSupporterTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Runs on the background thread and gathers the whole form into one JSON object. user_id
         * comes from loginInfo, and supporter_id comes from supporterJson's "user_id".
         */
        protected Void submitSupporter(String... params) {
            try {
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base) + "supporterupdate.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("brarono_token", "YOUR_BRARONO_TOKEN");
                jsonParam.put("user_id", loginInfo.getString("user_id"));
                jsonParam.put("supporter_id", supporterJson.getString("user_id"));
                jsonParam.put("first_name", firstNameEdit.getText().toString());
                jsonParam.put("last_name", lastNameEdit.getText().toString());
                jsonParam.put("alternate_email", alternateEmailEdit.getText().toString());
                // Spinner values are sent as selected positions, matching how populateSpinners
                // turned stored ids into positions. Position 3 is sent as "3". A spinner that
                // never got an adapter reports -1, so the stored id is sent instead.
                jsonParam.put("security_question_id", securityQuestionSpinner.getSelectedItemPosition() < 0
                        ? supporterJson.getString("security_question_id")
                        : String.valueOf(securityQuestionSpinner.getSelectedItemPosition()));
                jsonParam.put("answer", securityAnswerEdit.getText().toString());
                jsonParam.put("phone_no", phoneEdit.getText().toString());
                jsonParam.put("address", addressEdit.getText().toString());
                jsonParam.put("company_name", companyNameEdit.getText().toString());
                jsonParam.put("state_id", stateSpinner.getSelectedItemPosition() < 0
                        ? supporterJson.getString("state_id")
                        : String.valueOf(stateSpinner.getSelectedItemPosition()));
                jsonParam.put("country_id", countrySpinner.getSelectedItemPosition() < 0
                        ? supporterJson.getString("country_id")
                        : String.valueOf(countrySpinner.getSelectedItemPosition()));
                // While encodedImage is null, org.json's put removes the key. No "image" field is
                // then sent, so only a picked photo is uploaded.
                jsonParam.put("image", encodedImage);
                jsonParam.put("device_type", 1);
                jsonParam.put("zip_code", zipCodeEdit.getText().toString());
                // Gender is sent as the word "Male" or "Female", while the stored record marks
                // male with "1"; the last put decides the value sent.
                String gender="Female";
                if (maleRadio.isChecked()){
                    gender="Male";
                    jsonParam.put("gender", "Male");
                }
                jsonParam.put("gender", gender);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", jsonParam.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result", result);
                JSONObject respone = new JSONObject(result).getJSONObject("brarono_respone");
                // A success reply leaves errorMessage empty, which showResult takes as success.
                if (respone.getString("success").equals("true")) {
                } else {
                    errorMessage = respone.getString("message");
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

        protected void onProgress(Void... p) {
        }

        /**
         * Closes the progress dialog, then shows one of two non-cancelable alerts, chosen by
         * whether errorMessage is empty.
         */
        protected void showResult(Void result) {
            progressDialog.cancel();
            if (errorMessage.equals("")) {
                // The "profile_updated" flag is committed to prefs before the success alert
                // appears.
                prefsEditor.putString("profile_updated", "true");
                prefsEditor.commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle("Supporter Updated Successfully.");
                builder.setCancelable(false).setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // This path runs only on success: OK finishes the host activity
                                // with the slide-out animation.
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                            }
                        }
                ).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(errorMessage);
                builder.setCancelable(false).setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            return submitSupporter(params);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            onProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    }

    /**
     * Turns each JSON object of one array into a spinner row. BaseAdapter's getDropDownView falls
     * back to getView, so the dropdown uses the same rows. Callers read only positions, so getItem
     * and getItemId carry no data.
     */
    public class OptionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private JSONArray items;

        public OptionAdapter(JSONArray items) {
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View singleRow = inflater.inflate(R.layout.spinner_single, parent, false);

            try {
                JSONObject singleitem = items.getJSONObject(position);
                TextView itemName = (TextView) singleRow.findViewById(R.id.name);
                // Security question rows carry "security_question", and country and state rows
                // carry "name". An object with neither key, or a bad index, leaves the row's text
                // as inflated.
                if (singleitem.has("security_question")) {
                    itemName.setText(singleitem.getString("security_question"));
                } else if (singleitem.has("name")) {
                    itemName.setText(singleitem.getString("name"));
                }
            } catch (Exception ex) {
            }
            return singleRow;
        }
    }

}
