/*
 * Shows a form for adding a supporter under the logged-in user, whose record is read as JSON from
 * the "login_info" preference. When the view is created, initViews binds the widgets and shared
 * objects. LoadOptionsTask then fetches security questions, countries and states from the API and
 * fills the three spinners, preselecting positions from the stored user record. Picking a
 * different country runs LoadStatesTask, which swaps the state list, and statesCountryId records
 * which country the current list belongs to. A picked photo is shrunk and kept as Base64 in
 * encodedImage, and the save button validates the fields before SaveSupporterTask posts everything
 * and, on success, offers to close the host activity.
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

/**
 * Form for adding a new supporter.
 */
public class AddSupporterFragment extends Fragment {
    /**
     * Key read in onAttach; newInstance stores nothing under it, so getInt returns its default of
     * 0 for fragments built there.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Themed context from the action bar, set in initViews and used for every dialog, row inflater
     * and content resolver in this fragment.
     */
    public Context context;
    public SharedPreferences preferences;
    /**
     * Shared editor: LoadOptionsTask writes the fetched lists through it from its background
     * thread, and SaveSupporterTask writes "profile_updated" after a save.
     */
    public SharedPreferences.Editor preferencesEditor;
    public ActionBar actionBar;
    private Display display;
    public View rootView;
    private EditText addressField,emailField,phoneField,zipCodeField,confirmPasswordField,passwordField,firstNameField
            ,lastNameField,alternateEmailField,company_nameField,security_answerField;
    private RadioButton femaleButton,maleButton;
    private Spinner statusSpinner,securityQuestionSpinner,stateSpinner,countrySpinner;
    private LinearLayout saveLayout,cancelLayout;
    private ImageView profileImage;
    /**
     * Logged-in user's record parsed from "login_info"; it supplies user_id for the save and the
     * ids used to preselect the spinners.
     */
    private JSONObject userInfo;
    private Mtextview browseText;
    /**
     * Set only by onActivityResult: the PNG bytes of the shrunk photo and their Base64 text, which
     * is sent as "image". encodedImage stays null until a photo is picked.
     */
    private byte[] imageBytes;
    private String encodedImage;
    private InputStream imageStream;
    /**
     * Lists loaded from the API, each an array of JSON objects that JsonListAdapter labels by
     * "security_question" or "name". They start empty, so the length checks in showOptions skip
     * any spinner whose request failed.
     */
    JSONArray securityQuestions = new JSONArray(),spareArray = new JSONArray(),countries = new JSONArray(),
            states = new JSONArray();
    /** The country_id whose states the state spinner lists. */
    String statesCountryId = "";

    /**
     * Returns a new instance of this fragment.
     */
    public static AddSupporterFragment newInstance() {
        AddSupporterFragment fragment = new AddSupporterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the host activity to be an ActionBarActivity; any other host fails the cast.
     */
    private ActionBar getSupportActionBar() {
        return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it, and before any task
     * starts, since the tasks use the context, preferences and editor set here.
     */
    void initViews(){
        // Dialogs and rows built with this context take the action bar's theme.
        context = getSupportActionBar().getThemedContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        actionBar = getSupportActionBar();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        profileImage = (ImageView)rootView.findViewById(R.id.profile_pici);
        securityQuestionSpinner = (Spinner)rootView.findViewById(R.id.security_questions);
        countrySpinner = (Spinner) rootView.findViewById(R.id.country);
        stateSpinner = (Spinner)rootView.findViewById(R.id.state);
        statusSpinner = (Spinner)rootView.findViewById(R.id.status);
        firstNameField = (EditText)rootView.findViewById(R.id.first_namee);
        lastNameField = (EditText)rootView.findViewById(R.id.last_namee);
        maleButton = (RadioButton)rootView.findViewById(R.id.maler);
        femaleButton = (RadioButton)rootView.findViewById(R.id.fe_maler);
        emailField = (EditText)rootView.findViewById(R.id.emaile);
        alternateEmailField = (EditText)rootView.findViewById(R.id.alternate_emaile);
        passwordField = (EditText)rootView.findViewById(R.id.passworde);
        confirmPasswordField = (EditText)rootView.findViewById(R.id.confirm_passworde);
        security_answerField = (EditText)rootView.findViewById(R.id.security_answere);
        company_nameField = (EditText)rootView.findViewById(R.id.company_namee);
        phoneField = (EditText)rootView.findViewById(R.id.phone_noe);
        addressField = (EditText)rootView.findViewById(R.id.addresse);
        zipCodeField = (EditText)rootView.findViewById(R.id.zip_codee);
        saveLayout = (LinearLayout)rootView.findViewById(R.id.savel);
        cancelLayout = (LinearLayout)rootView.findViewById(R.id.cancell);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // Inflated before initViews because initViews finds every widget through rootView.
       rootView = inflater.inflate(R.layout.add_supporter, container, false);
       setHasOptionsMenu(true);
       initViews();
       try{
           // With no "login_info", parsing the empty default throws and jumps to the catch below,
           // so no task starts and none of the click listeners are attached.
           userInfo = new JSONObject(preferences.getString("login_info",""));

           // Starts before any listener is wired; the spinners stay empty until its onPostExecute
           // fills them.
           new LoadOptionsTask().execute();

           saveLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                        // Every check below runs even after an earlier one fails, so all bad
                        // fields show their errors at once. error_message keeps only the last
                        // message set, and only its emptiness decides whether to save.
                        String error_message = "";

                       // The alternate email goes through the same validity test as the main one.
                       if(!new BraroNoUtils().isValidEmail(alternateEmailField.getText().toString())){
                           error_message = "Please enter valid email.";
                           alternateEmailField.setError("Please enter valid email.");
                       }else{
                           // Each check clears its field's error when it passes, so an error from
                           // an earlier tap goes away once the field is fixed.
                           alternateEmailField.setError(null);
                       }
                       if (emailField.getText().toString().equals("")) {
                           error_message = "Please enter email";
                           emailField.setError("Please enter email");
                       }else if(!new BraroNoUtils().isValidEmail(emailField.getText().toString())){
                           error_message = "Please enter valid email.";
                           emailField.setError("Please enter valid email.");
                       }else{
                           emailField.setError(null);
                       }
                       if(!new BraroNoUtils().isValidPassword(passwordField.getText().toString())){
                           error_message = "Please enter valid password.";
                           passwordField.setError("Please enter valid password.");
                       }else if (passwordField.getText().toString().equals("")) {
                           error_message = "Please enter password";
                           passwordField.setError("Please enter password");
                       }else{
                           passwordField.setError(null);
                       }
                       // The confirmation is compared as exact text with the password field, and
                       // an empty confirmation is reported instead of a mismatch.
                       if (confirmPasswordField.getText().toString().equals("")) {
                           error_message = "Please enter confirm password";
                           confirmPasswordField.setError("Please enter confirm password");
                       }
                       else if(!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){
                           error_message = "Confirm password and password are not matching";
                           confirmPasswordField.setError("Confirm password and password are not matching");
                       }
                       else {
                           confirmPasswordField.setError(null);
                       }

                   if(error_message.equals("")){
                       // A new task starts for each valid tap; SaveSupporterTask reads the field
                       // values itself when it runs.
                       new SaveSupporterTask().execute();
                   }

               }
           });


           cancelLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Closes the whole host activity, not just this fragment, and sends nothing.
                   getActivity().finish();
               }
           });

           // Looked up here rather than in initViews, so this view is bound only when "login_info"
           // parsed.
           browseText = (Mtextview)rootView.findViewById(R.id.brouset);
           browseText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                   photoPickerIntent.setType("image/*");
                   // Request code 1 is the case onActivityResult handles; the result returns to
                   // this fragment because startActivityForResult is called on it.
                   startActivityForResult(photoPickerIntent, 1);
               }
           });


       }catch (Exception ex){
            Log.d("problem", ex.toString());
            ex.printStackTrace();
        }

        return rootView;
    }
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.d("reached", "df");
        Log.d("dddd","d");
        // Only request code 1, the photo pick, is handled. resultCode is not checked, so a
        // cancelled pick with a null intent throws inside the try and leaves the previous photo
        // and encodedImage as they were.
        switch(requestCode) {
            case 1:
                Log.d("dddd","d");
                try{
                    final  Uri imageUri = imageReturnedIntent.getData();
                    // The stream is opened twice because the bounds pass consumes it; the second
                    // open decodes the pixels.
                    imageStream = context.getContentResolver().openInputStream(imageUri);
                    // The size is read first, so a large photo is decoded at a power-of-two
                    // reduction that still leaves each side at 65 pixels or more.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    // Example: a 4000x3000 photo gives 3000 / 65 = 46, which the decoder rounds
                    // down to 32, so it decodes at about 125x93. A 50x40 image gives 40 / 65 = 0,
                    // raised to 1, so it decodes at full size.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 65);
                    options.inJustDecodeBounds = false;
                    imageStream = context.getContentResolver().openInputStream(imageUri);

                    Bitmap bitmap  = BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    // Each side over 65 is squeezed to 65 on its own, so the bitmap ends at most
                    // 65x65 and its aspect ratio can change. The 125x93 example becomes 125x65,
                    // then 65x65.
                    if(bitmap.getHeight()>65){
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), 65, false);
                    }
                    if(bitmap.getWidth()>65){
                        bitmap = Bitmap.createScaledBitmap(bitmap, 65, bitmap.getHeight(), false);
                    }
                    // The PNG bytes are Base64 encoded with DEFAULT flags, which break the text
                    // into lines, and that text is what SaveSupporterTask sends as "image".
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                    imageBytes = baos.toByteArray();
                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    Log.d("encoded",encodedImage);
                    baos.flush();
                    baos.close();
                    Log.d("dddd","d");
                    // The preview shows the same shrunk bitmap that was encoded.
                    profileImage.setImageBitmap(bitmap);
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.d("dddd","err");
                }
                Log.d("dddd","d");
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity; the section number comes from the arguments and is 0 for
        // fragments created through newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt(
                ARG_SECTION_NUMBER));
    }

    /**
     * Fetches security questions, countries and states one after another on a background thread.
     * Each request has its own try, so a failure does not stop the later requests. errorMessage
     * keeps the last failure, and showOptions fills each spinner whose list did load. Lists
     * that arrive are also stored in preferences under "security_questions", "country" and
     * "state".
     */
    public class LoadOptionsTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        String errorMessage = "";
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the form stays covered until showOptions cancels
            // it after all three requests have finished.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... args) {

            try {
                // Create a new HttpClient and Post Header

                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"securityquestion.php");
                // Each request is a JSON object carrying the token, sent form-encoded as the
                // single field "brarono_request".
                JSONObject request = new JSONObject();
                request.put("brarono_token","YOUR_BRARONO_TOKEN");
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result",result);
                // A reply must wrap its data under "brarono_respone", with "success" as the string
                // "true". A non-JSON body or a missing key throws and becomes "Please Try Again".
                JSONObject responseObject = new JSONObject(result);
                JSONObject messageObject = responseObject.getJSONObject("brarono_respone");
                if(messageObject.getString("success").equals("true")){
                    // The field is replaced only on success, so a failed request leaves the empty
                    // array and showOptions skips that spinner.
                    securityQuestions = messageObject.getJSONArray("questions");
                    // The same list is also saved as JSON text in preferences and committed
                    // synchronously from this background thread.
                    preferencesEditor.putString("security_questions", messageObject.getJSONArray("questions").toString());
                    preferencesEditor.commit();
                }else {
                    errorMessage = messageObject.getString("message");
                }

            }catch (UnknownHostException e){
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            try {
                // Create a new HttpClient and Post Header

                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"country.php");
                JSONObject request = new JSONObject();
                request.put("brarono_token","YOUR_BRARONO_TOKEN");
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result",result);
                JSONObject responseObject = new JSONObject(result);
                JSONObject messageObject = responseObject.getJSONObject("brarono_respone");
                if(messageObject.getString("success").equals("true")){
                    countries = messageObject.getJSONArray("country");
                    preferencesEditor.putString("country", messageObject.getJSONArray("country").toString());
                    preferencesEditor.commit();
                }else {
                    errorMessage = messageObject.getString("message");
                }

            }catch (UnknownHostException e){
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            try {
                // Create a new HttpClient and Post Header

                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"state.php");
                JSONObject request = new JSONObject();
                request.put("brarono_token","YOUR_BRARONO_TOKEN");
                // States are requested for the logged-in user's stored country_id. Picking another
                // country reloads them through LoadStatesTask.
                request.put("country_id",userInfo.getString("country_id"));
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result",result);
                JSONObject responseObject = new JSONObject(result);
                JSONObject messageObject = responseObject.getJSONObject("brarono_respone");
                if(messageObject.getString("success").equals("true")){
                    // This list belongs to the stored country_id; showOptions records that id in
                    // statesCountryId.
                    states = messageObject.getJSONArray("state");
                    preferencesEditor.putString("state", messageObject.getJSONArray("state").toString());
                    preferencesEditor.commit();
                }else {
                    errorMessage = messageObject.getString("message");
                }

            }catch (UnknownHostException e){
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            return null;
        }
        /**
         * Does nothing; onProgressUpdate forwards to it.
         */
        protected void reportProgress(Void... progress) {

        }
        /**
         * Runs on the UI thread from onPostExecute. Each spinner block has its own try, so a bad
         * preselect id in one does not stop the others.
         */
        protected void showOptions(Void result) {
            progressDialog.cancel();
            try{
                if(securityQuestions.length() != 0){
                    securityQuestionSpinner.setAdapter(new JsonListAdapter(securityQuestions));
                    // The stored id is used directly as the spinner position, so id N selects the
                    // Nth entry in the order the API returned. A non-numeric id throws after the
                    // adapter is set and leaves the default position.
                    securityQuestionSpinner.setSelection(Integer.parseInt(userInfo.getString("security_question_id")));
                }
            }catch(Exception ex){
                Log.d("error",ex.toString());
                ex.printStackTrace();
            }

            try{
                if(countries.length() != 0){
                    countrySpinner.setAdapter(new JsonListAdapter(countries));
                    countrySpinner.setSelection(Integer.parseInt(userInfo.getString("country_id")));
                    // The listener is attached after setSelection, and the spinner reports its
                    // selection when it lays out, after this method has run. By then
                    // statesCountryId holds the stored country_id if states loaded, so the
                    // preselected country does not refetch them.
                    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The states listed follow the picked country.
                            if(!String.valueOf(position).equals(statesCountryId)){
                                new LoadStatesTask().execute(String.valueOf(position));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }catch(Exception ex){
                Log.d("error", ex.toString());
                ex.printStackTrace();
            }
            try{
                if(states.length()!= 0){
                    // Marks the loaded list as belonging to the stored country, which the country
                    // listener compares against.
                    statesCountryId = userInfo.getString("country_id");
                    stateSpinner.setAdapter(new JsonListAdapter(states));
                    // state_id is used as a position in the same way, so it indexes the list
                    // loaded for the stored country.
                    stateSpinner.setSelection(Integer.parseInt(userInfo.getString("state_id")));
                }
            }catch(Exception ex){
                Log.d("error",ex.toString());
                ex.printStackTrace();
            }
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
            reportProgress(progress);
        }
        @Override
        protected void onPostExecute(Void result) {
            showOptions(result);
        }
    }
    /**
     * Shows a JSONArray of objects as spinner rows. getItem and getItemId return fixed values, so
     * the selection is read by position only.
     */
    public class JsonListAdapter extends BaseAdapter {
        private JSONArray items;
        LayoutInflater inflater;

        public JsonListAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // The count follows the array passed in; an empty array shows no rows.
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
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the view passed in is not reused.
            // BaseAdapter's default dropdown rows also come from this method.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View inflatedLayout= inflater.inflate(R.layout.spinner_single, parent, false);

            try {
                JSONObject item = this.items.getJSONObject(position);
                TextView name = (TextView)inflatedLayout.findViewById(R.id.name);
                // Objects with "security_question" are labelled by it and other objects by "name".
                // An object with neither, or a bad position, leaves the row text as laid out.
                if(item.has("security_question"))
                    name.setText(item.getString("security_question"));
                else if(item.has("name"))
                    name.setText(item.getString("name"));
            } catch (Exception e) {
            }
            return inflatedLayout;
        }
    }
    /**
     * Loads the states of the country picked in the country spinner into the state spinner, so the
     * state sent belongs to the country sent.
     */
    public class LoadStatesTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        String errorMessage = "";
        /**
         * Position text passed from the country listener, kept so onPostExecute records it only
         * after a successful load.
         */
        String countryId = "";
        /**
         * Kept apart from the shared states until the request succeeds, so a failed request leaves
         * the current list shown.
         */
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
        protected Void doInBackground(String... args) {
            // args[0] is the country spinner position as text, sent as country_id.
            countryId = args[0];
            try {
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"state.php");
                JSONObject request = new JSONObject();
                request.put("brarono_token","YOUR_BRARONO_TOKEN");
                request.put("country_id",countryId);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result",result);
                JSONObject messageObject = new JSONObject(result).getJSONObject("brarono_respone");
                if(messageObject.getString("success").equals("true")){
                    countryStates = messageObject.getJSONArray("state");
                }else {
                    errorMessage = messageObject.getString("message");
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
            // On success the new list and its country id are stored together, keeping
            // statesCountryId in step with what the spinner lists.
            if(errorMessage.equals("")){
                states = countryStates;
                statesCountryId = countryId;
                // Setting a new adapter moves the state spinner back to its first entry.
                stateSpinner.setAdapter(new JsonListAdapter(states));
            }else{
                // On failure the old states stay, and the title shows the server's message or
                // "Please Try Again".
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(errorMessage);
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

    /**
     * Sends the form as one JSON string in the "brarono_request" form field. Any non-"true"
     * success value or exception becomes the message shown by showResult.
     */
    public class SaveSupporterTask extends AsyncTask<String, Void, Void> {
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

        @Override
        protected Void doInBackground(String... args) {

            try {
                // Create a new HttpClient and Post Header

                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"supporteradd.php");
                JSONObject request = new JSONObject();
                request.put("brarono_token", "YOUR_BRARONO_TOKEN");
                // user_id ties the new supporter to the logged-in user; if the key is missing this
                // throws and the save reports "Please Try Again".
                request.put("user_id", userInfo.getString("user_id"));
                request.put("first_name",firstNameField.getText().toString());
                request.put("last_name",lastNameField.getText().toString());
                request.put("email", emailField.getText().toString());
                request.put("password",passwordField.getText().toString());
                request.put("alternate_email",alternateEmailField.getText().toString());
                // Spinner positions are sent as ids, the reverse of the preselect in showOptions,
                // so position N goes out as id N.
                request.put("security_question_id",String.valueOf(securityQuestionSpinner.getSelectedItemPosition()));
                request.put("answer", security_answerField.getText().toString());
                request.put("phone_no", phoneField.getText().toString());
                request.put("address", addressField.getText().toString());
                request.put("company_name", company_nameField.getText().toString());
                request.put("state_id", String.valueOf(stateSpinner.getSelectedItemPosition()));
                request.put("country_id", String.valueOf(countrySpinner.getSelectedItemPosition()));
                // encodedImage is null until a photo is picked, and org.json's put with a null
                // value removes the key, so no "image" field is sent.
                request.put("image", encodedImage);
                // device_type goes as a JSON number, while the other fields go as text.
                request.put("device_type", 1);
                request.put("zip_code", zipCodeField.getText().toString());
                // Gender is "Female" whenever the male button is unchecked, including when neither
                // button is checked; the put after the if sets the final value in both cases.
                String gender = "Female";
                if(maleButton.isChecked()){
                    gender = "Male";
                    request.put("gender","Male");
                }
                request.put("gender",gender);

                // Status is fixed as "Active" in every request.
                String status = "Active";

                request.put("status",status);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                DefaultHttpClient httpclient = new DefaultHttpClient();
                // Any failure, from the network to a missing "brarono_respone" key, lands in the
                // catches below and becomes "Please Try Again".
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("result",result);
                JSONObject responseObject = new JSONObject(result);
                JSONObject messageObject = responseObject.getJSONObject("brarono_respone");
                // Only the success flag is read from a good reply; any other value takes the
                // server's "message".
                if(!messageObject.getString("success").equals("true")){
                    errorMessage = messageObject.getString("message");
                }

            }catch (UnknownHostException e){
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }
            catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            return null;
        }
        protected void reportProgress(Void... progress) {

        }
        protected void showResult(Void result) {
            progressDialog.cancel();
            if(errorMessage.equals("")){

                // "profile_updated" is stored before the dialog appears, so it is saved even if OK
                // is never tapped.
                preferencesEditor.putString("profile_updated", "true");
                preferencesEditor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Supporter Added Successfully.");
                builder.setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // OK closes the whole host activity with the slide-out animation.
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            }
                        });
                builder.create().show();

            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // On failure the form stays open with its values, ready for another attempt.
                builder.setTitle(errorMessage);
                builder.setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
            reportProgress(progress);
        }
        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    }
}
