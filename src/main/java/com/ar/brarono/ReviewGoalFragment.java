/*
 * Loads the user's goals for the category chosen earlier from a remote HTTP API and shows each
 * goal not yet reviewed as a group in an expandable list, letting the user enter review answers
 * and post them back. onCreateView inflates the layout, runs initViews and reads the login_info
 * and goal_list preferences, then starts GoalListTask, whose onPostExecute builds goalGroups and
 * installs a GoalAdapter. Row listeners in the adapter write into the shared answers map keyed by
 * group position. The save row validates that map, copies values into planValue, actualValue,
 * sliderValue and selectedGoalIndex, and starts ReviewSubmitTask, whose success dialog reloads the
 * list. initViews must run before either task, because the tasks and adapters use context, display
 * and the views it fills in.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Fragment that owns all review state; its inner adapters and tasks are non-static so they read
 * and write the fields below directly.
 */
public class ReviewGoalFragment extends android.support.v4.app.Fragment {


    /**
     * Parsed from the login_info preference in onCreateView; its user_id is sent with both the
     * goal list and the review requests.
     */
    private JSONObject loginInfo;
    private ExpandableListView expandableList;

    private LinearLayout backgroundLayout;
    /**
     * Position of the one group currently open, or -1 before any group has been expanded; used by
     * the expand listener to keep at most one group open.
     */
    private int expandedGroup = -1;
    /**
     * Set by GoalListTask from the day/night schedule; "day" and "night" pick the background, and
     * "night" also switches text colours to white in every row renderer.
     */
    String theme = "";
    public android.support.v7.app.ActionBar actionBar;
    private Mtextview categoryName;
    GoalAdapter adapter;
    public View rootView;
    private Display display;
    /**
     * Keyed by the group position as a string, for example "0"; each value is a HashMap<String,
     * String> that may hold plan_value, actual_value and slider_value. It is replaced with an
     * empty map on every list load.
     */
    HashMap<String, Object> answers = new HashMap<String, Object>();
    /**
     * planValue, actualValue, sliderValue and selectedGoalIndex are filled by the save row just
     * before ReviewSubmitTask starts, and that task reads them from its worker thread.
     */
    String planValue = "";
    String actualValue = "";
    int selectedGoalIndex;
    String sliderValue = "";
    /**
     * Number label last highlighted in a picker row; one reference is shared across all picker
     * rows, so selecting in one group un-highlights the last pick made in any group.
     */
    Mtextview selectedTextView;
    /**
     * Filled only when the schedule result carries min_time, and then handed to TimerFragment
     * instead of showing the list.
     */
    private String minTime;
    /**
     * currentItem and currentInfoArray are scratch values reused while onPostExecute builds each
     * goal's goal_info_array.
     */
    private JSONObject currentItem;
    private JSONArray currentInfoArray;

    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Goals of the chosen category; starts empty and keeps its previous value if no category in
     * the response matches the chosen name.
     */
    private JSONArray goalList = new JSONArray();
    /**
     * Only the goals whose reviewed field is the string "false", each carrying its
     * goal_info_array; an index here is a list group position, and ReviewSubmitTask reads the
     * goal_id at selectedGoalIndex from it.
     */
    private JSONArray goalGroups;

    /**
     * Casts the host activity, so this fragment only works inside an ActionBarActivity.
     */
    private android.support.v7.app.ActionBar getActionBarCompat() {
        return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
    }
    /**
     * The arguments bundle is left empty; onAttach reads section_number from it, and Bundle.getInt
     * gives 0 for a missing key.
     */
    public static ReviewGoalFragment newInstance() {
        ReviewGoalFragment fragment = new ReviewGoalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public ReviewGoalFragment() {
    }
    /**
     * Must run after rootView is inflated, since it looks up the views inside it. The themed
     * action bar context is used for every inflater, dialog and preference lookup in this class.
     */
    void initViews(){
        context = getActionBarCompat().getThemedContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        actionBar = getActionBarCompat();
        // The display height sizes the rows: header and save rows are a tenth of it, question rows
        // an eighth, and each picker number is a tenth of it wide.
        display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE))
                .getDefaultDisplay();
        backgroundLayout = (LinearLayout)rootView.findViewById(R.id.main_backm);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.list);
        categoryName = (Mtextview)rootView.findViewById(R.id.category_name);
    }
    /**
     * Casts the activity to MainActivity so it can set the section title from the arguments
     * bundle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
    }

    /**
     * The order matters: the view has to exist before initViews, and prefs is set by initViews
     * before it is read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.review_goal_list, container, false);
        setHasOptionsMenu(true);
        initViews();
        // If either preference is empty or not valid JSON, the parse throws, the exception is
        // caught, GoalListTask is never started and the list stays empty.
        try {
            loginInfo = new JSONObject(prefs.getString("login_info", ""));
            JSONObject category = new JSONObject(prefs.getString("goal_list", ""));
            categoryName.setText(category.getString("category_name"));
            new GoalListTask().execute();
        } catch (Exception e) {

        }
        // Keeps a single group open. For example, with group 0 open, expanding group 2 collapses
        // group 0 and sets expandedGroup to 2. Collapsing does not reset expandedGroup, so
        // re-expanding the same group collapses nothing.
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                if (expandedGroup != -1
                        && groupPosition != expandedGroup) {
                    expandableList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
        return rootView;
    }
    /**
     * Groups are the entries of goalGroups and children are the entries of each goal's
     * goal_info_array. Each child row is inflated fresh by its type instead of reusing
     * convertView, so listeners never carry over between rows.
     */
    public class GoalAdapter extends BaseExpandableListAdapter {


        /**
         * Returns null; getChildView reads goalGroups directly instead.
         */
        public Object getChild(final int groupPosition, final int childPosition) {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Picks the layout from the child's type, which is one of first, middle_neditable, middle,
         * middle_picker or last. Rows are rebuilt whenever they scroll back into view, so any
         * typed state has to be restored from answers.
         */
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater inflater = null;
            try {
                JSONObject goal = goalGroups.getJSONObject(groupPosition);
                JSONArray goalInfos = goal.getJSONArray("goal_info_array");
                final JSONObject goalInfo = goalInfos.getJSONObject(childPosition);
                // Header row showing the remaining-days text prepared in onPostExecute.
                if (goalInfo.getString("type").equals("first")) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.rg_first, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            display.getHeight() / 10));
                    Mtextview header = ((Mtextview) convertView
                            .findViewById(R.id.name));
                    header.setText(goalInfo.getString("string"));
                    if (theme.equals("night")) {
                        header.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }else if (goalInfo.getString("type").equals("middle_neditable")) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.rg_middle_neditable_chooser, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            display.getHeight() / 8));
                    Mtextview header = ((Mtextview) convertView
                            .findViewById(R.id.question));
                    header.setText(goalInfo.getString("question"));
                    if (theme.equals("night")) {
                        header.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    Mtextview editText = (Mtextview)convertView.findViewById(R.id.answer);
                    ToggleButton toggle = (ToggleButton)convertView.findViewById(R.id.answer1);
                    Mtextview unit = (Mtextview)convertView.findViewById(R.id.measurement_type);
                    if (goalInfo.getString("measurement_type").equals("Yes")) {
                        editText.setVisibility(View.GONE);
                        toggle.setVisibility(View.VISIBLE);
                        unit.setText("Yes/No");
                        if (goalInfo.getString("answer").equals("yes") || goalInfo.getString("answer").equals("1")) {
                            toggle.setChecked(true);
                        } else {
                            toggle.setChecked(false);
                        }
                    } else {
                        editText.setText(goalInfo.getString("answer"));
                        editText.setVisibility(View.VISIBLE);
                        toggle.setVisibility(View.GONE);
                        unit.setText(goalInfo.getString("measurement_type"));
                    }
                    if (theme.equals("night")) {
                        unit.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    // Child 2 is the row built for j == 1 (child 0 is the header), which holds
                    // plan_value_per_day. Rendering it copies that value into actual_value, so
                    // actual_value is only present once the group has been opened and this row
                    // drawn.
                    if (childPosition == 2) {
                        if (answers.containsKey(groupPosition + "")) {
                            HashMap<String, String> data = (HashMap<String, String>) answers.get(groupPosition + "");
                            data.put("actual_value", goalInfo.getString("answer"));
                            answers.put(groupPosition + "", data);
                        } else {
                            HashMap<String, String> data = new HashMap();
                            data.put("actual_value", goalInfo.getString("answer"));
                            answers.put(groupPosition + "", data);
                        }
                        Log.d("updated", answers.toString());
                    }
                }
                else if (goalInfo.getString("type").equals("middle")) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.rg_middle, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            display.getHeight() / 8));
                    Mtextview header = ((Mtextview) convertView
                            .findViewById(R.id.question));
                    header.setText(goalInfo.getString("question"));
                    if (theme.equals("night")) {
                        header.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    Mtextview unit = (Mtextview)convertView.findViewById(R.id.measurement_type);
                    if (theme.equals("night")) {
                        unit.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    Medittext editText = (Medittext)convertView.findViewById(R.id.answer);
                    ToggleButton toggle = (ToggleButton)convertView.findViewById(R.id.answer1);
                    if (goalInfo.getString("measurement_type").equals("Yes")) {
                        editText.setVisibility(View.GONE);
                        toggle.setVisibility(View.VISIBLE);
                        unit.setText("Yes/No");
                    } else {
                        editText.setVisibility(View.VISIBLE);
                        toggle.setVisibility(View.GONE);
                        unit.setText(goalInfo.getString("measurement_type"));
                    }
                    // Restores a previously entered plan_value before any listener is attached, so
                    // setText and setChecked here do not write back into answers.
                    if(answers.containsKey(groupPosition+"")){
                        HashMap<String, String> data = (HashMap<String, String>)answers.get(groupPosition+"");
                        if(data.containsKey("plan_value")){
                            editText.setText(data.get("plan_value").toString());
                            // Only the exact string "1" checks the toggle; any other stored text,
                            // including typed numbers, leaves it unchecked.
                            if(data.get("plan_value").toString().equals("1")){
                                toggle.setChecked(true);
                            }else{
                                toggle.setChecked(false);
                            }
                        }
                    }
                    // Stores "1" when checked and "0" when unchecked, creating the group's map on
                    // the first answer.
                    toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try{
                                String ans = "";
                                if(isChecked){
                                    ans = "1";
                                }else{
                                    ans = "0";
                                }
                                if(answers.containsKey(groupPosition+"")){
                                    HashMap<String, String> data = (HashMap<String, String>)answers.get(groupPosition+"");
                                    data.put("plan_value",ans);
                                    answers.put(groupPosition+"", data);
                                }else{
                                    HashMap<String, String> data = new HashMap();
                                    data.put("plan_value",ans);
                                    answers.put(groupPosition+"", data);
                                }
                                Log.d("updated", answers.toString());
                            }catch(Exception e){

                            }

                        }
                    });
                    // The watcher looks the field up again through this row view, and
                    // onTextChanged stores the full current text as plan_value on every keystroke.
                    final View view = convertView;
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try{
                                Medittext editText = (Medittext)view.findViewById(R.id.answer);
                                if(answers.containsKey(groupPosition+"")){
                                    HashMap<String, String> data = (HashMap<String, String>)answers.get(groupPosition+"");
                                    data.put("plan_value",editText.getText().toString());
                                    answers.put(groupPosition+"", data);
                                }else{
                                    HashMap<String, String> data = new HashMap();
                                    data.put("plan_value",editText.getText().toString());
                                    answers.put(groupPosition+"", data);
                                }
                                Log.d("updated", answers.toString());
                            }catch(Exception e){

                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                }else if (goalInfo.getString("type").equals("middle_picker")) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.rg_middle_picker, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            display.getHeight() / 8));
                    Mtextview header = ((Mtextview) convertView
                            .findViewById(R.id.question));
                    header.setText(goalInfo.getString("question"));
                    if (theme.equals("night")) {
                        header.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    Gallery slider = (Gallery) convertView
                            .findViewById(R.id.answer);
                    slider.setAdapter(new NumberAdapter());
                    if(answers.containsKey(groupPosition+"")){
                        HashMap<String, String> data = (HashMap<String, String>)answers.get(groupPosition+"");
                        if(data.containsKey("slider_value")){
                            // stored slider values are 1-based, gallery positions are 0-based
                            slider.setSelection(Integer.parseInt(data.get("slider_value").toString()) - 1);
                        }
                    }
                    // Stores the 1-based value, so gallery position 0 becomes "1" and position 9
                    // becomes "10". It then turns the previously highlighted number white and the
                    // newly selected one black.
                    slider.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            if(answers.containsKey(groupPosition+"")){
                                HashMap<String, String> data = (HashMap<String, String>)answers.get(groupPosition+"");
                                data.put("slider_value", String.valueOf(position+1));
                                answers.put(groupPosition+"", data);
                            }else{
                                HashMap<String, String> data = new HashMap();
                                data.put("slider_value", String.valueOf(position+1));
                                answers.put(groupPosition+"", data);
                            }
                            Log.d("updated", answers.toString());
                            if(selectedTextView != null){
                                selectedTextView.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            Mtextview name = (Mtextview) view.findViewById(R.id.name);
                            name.setTextColor(Color.parseColor("#000000"));
                            selectedTextView = name;

                            Log.d("what_is_selected", position + "");
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }else if (goalInfo.getString("type").equals("last")) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.rg_last, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            display.getHeight() / 10));
                    LinearLayout save = (LinearLayout)convertView.findViewById(R.id.review_action_step);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("clicked",answers.toString());

                            // An empty error means the check passed. The slider check runs after
                            // the plan check, so when both are missing the message is "Please
                            // Enter Confidence Level". actual_value is optional and falls back to
                            // "".
                            String error = "";
                            if(answers.containsKey(groupPosition+"")){
                                HashMap<String, String> data = (HashMap<String, String>)answers.get(groupPosition+"");
                                if(data.containsKey("plan_value")){
                                    planValue = data.get("plan_value").toString();
                                }else{
                                    error = "Please Enter Plan Value";
                                }
                                if(data.containsKey("actual_value")){
                                    actualValue = data.get("actual_value").toString();
                                }else{
                                    actualValue = "";
                                }
                                if(data.containsKey("slider_value")){
                                    sliderValue = data.get("slider_value").toString();
                                }else{
                                    error = "Please Enter Confidence Level";
                                }
                            }else{
                                error = "Please Enter Informations";
                            }
                            // The values are copied into fragment fields first because
                            // ReviewSubmitTask has no parameters and reads them from the fragment.
                            if(error.equals("")){
                                selectedGoalIndex = groupPosition;
                                new ReviewSubmitTask().execute();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context);
                                builder.setTitle(error);
                                builder.setCancelable(false)
                                        .setNegativeButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }


                            Log.d("clicked", "d");
                        }
                    });
                }
            }catch(Exception e){

            }
            // Gives every child row a click listener that does nothing, which also marks the row
            // as clickable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        /**
         * Number of rows in the goal's goal_info_array; any failure, such as a missing group,
         * yields 0.
         */
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            try{
                JSONObject goal = goalGroups.getJSONObject(groupPosition);
                JSONArray goalInfos = goal.getJSONArray("goal_info_array");
                count = goalInfos.length();
            }catch(Exception e){

            }
            return count;
        }

        public Object getGroup(int groupPosition) {
            return null;
        }

        /**
         * Yields 0 if goalGroups cannot be read.
         */
        public int getGroupCount() {
            int count = 0;
            try{
                count = goalGroups.length();
            }catch(Exception e){

            }
            return count;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Unlike children, group rows reuse convertView, and only the title text and colour are
         * reset each time.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_group, null);

            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    display.getHeight() / 10));
            try {
                Mtextview name = ((Mtextview) convertView
                        .findViewById(R.id.name));
                JSONObject goal = goalGroups.getJSONObject(groupPosition);
                Log.d("singlegoalmain", goal.toString());
                name.setText(goal.getString("goal_title"));
                if (theme.equals("night")) {
                    name.setTextColor(Color.parseColor("#FFFFFF"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Ids are plain positions and change when goalGroups is rebuilt, so they are not reported
         * as stable.
         */
        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    /**
     * Fetches the goal list, picks the chosen category and applies the day/night schedule on the
     * worker thread, then builds the list on the UI thread. A new instance runs on each load, so
     * errorMessage starts empty every time and an empty value means success.
     */
    public class GoalListTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;
        // can use UI thread here
        protected void onPreExecute() {
            // A non-cancelable spinner blocks the screen until onPostExecute closes it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {
            // Any failure, including a missing user_id or a response without brarono_respone,
            // lands in the catch blocks below and is reported as "Please Try Again".
            try {



                // The request is form-encoded with a single brarono_request field whose value is
                // the JSON text built below.
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"goallist.php"); // make sure the url is correct.
                //add your data
                JSONObject request = new JSONObject();
                request.put("brarono_token", "YOUR_BRARONO_TOKEN");
                request.put("user_id", loginInfo.getString("user_id"));

                Log.d("jarray", request.toString());

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //Execute HTTP Post Request
                HttpResponse response = new DefaultHttpClient().execute(httppost);

                String responseText = EntityUtils.toString(response.getEntity());
                Log.d("result", responseText);

                JSONObject obj = new JSONObject(responseText);
                JSONObject result = obj.getJSONObject("brarono_respone");

                // success is compared as the string "true"; anything else shows the server's
                // message.
                if (result.getString("success").equals("true")) {
                    // The goals of the category tapped on the previous screen, stored under goal_list.
                    JSONArray categories = result.getJSONArray("category_list");
                    String chosenCategory = new JSONObject(prefs.getString("goal_list", "")).getString("category_name");
                    // If several categories share the chosen name, the last one wins.
                    for (int i = 0; i < categories.length(); i++) {
                        if (categories.getJSONObject(i).getString("category_name").equals(chosenCategory)) {
                            goalList = categories.getJSONObject(i).getJSONArray("goal_list");
                        }
                    }
                    // The schedule result decides the next step. "error", or "false" without
                    // min_time, gives "You did not have goals.". A min_time entry sends the user
                    // to TimerFragment with that theme. Otherwise goalList is replaced by the
                    // map's array and the theme is applied. errorMessage doubles as the "min_time"
                    // marker.
                    HashMap<String, Object> dayNight = new BraroNoUtils().getDayNightSchedule(goalList);
                    if(dayNight.get("day_night").toString().equals("error") || dayNight.get("day_night").toString().equals("false") || dayNight.containsKey("min_time")){
                        if(dayNight.containsKey("min_time")){
                            errorMessage = "min_time";
                            theme = dayNight.get("day_night").toString();
                            minTime = dayNight.get("min_time").toString();
                        }else{
                            errorMessage = "You did not have goals.";
                        }
                    }else{
                        goalList = (JSONArray)dayNight.get("array");
                        theme = dayNight.get("day_night").toString();
                    }
                    Log.d("cat_list", goalList.toString());
                } else {
                    errorMessage = result.getString("message");
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage  = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            return null;
        }

        /**
         * Declared after doInBackground but still an instance field, written on the worker thread
         * and read in onPostExecute.
         */
        String errorMessage = "";

        // can use UI thread here
        protected void onPostExecute(final Void unused) {



            // The dialog is closed first on every path, including failures.
            progressDialog.cancel();

            if (errorMessage.equals("")) {
                try {
                    if (theme.equals("day")) {
                        backgroundLayout.setBackgroundResource(R.drawable.day_bac);
                    }else if (theme.equals("night")) {
                        backgroundLayout.setBackgroundResource(R.drawable.night_back);
                    }
                    // goalGroups is rebuilt from scratch on every load. Each goal gets a
                    // goal_info_array of header, question rows and a save row, which the adapter
                    // renders as its children. answers is keyed by group position, so it starts
                    // empty too.
                    goalGroups = new JSONArray();
                    answers = new HashMap<String, Object>();
                    for (int i = 0; i < goalList.length(); i++) {
                        JSONObject goal = goalList.getJSONObject(i);
                        currentInfoArray = new JSONArray();
                        currentItem = new JSONObject();
                        currentItem.put("type", "first");
                        // The header text is the day count plus a suffix; for example, a
                        // daysBetween result of 12 gives "12 Days Remaining".
                        currentItem.put("string",new BraroNoUtils().daysBetween(goal.getString("goal_start_at"), goal.getString("goal_end_at"))+" Days Remaining");
                        currentInfoArray.put(currentItem);
                        // The question count comes from countReviewQuestions on each pass. With a
                        // count of 4 the children are: header, j=0 read-only (measurement_value),
                        // j=1 read-only (plan_value_per_day), j=2 editable plan, j=3 picker, then
                        // the save row, so 6 children at positions 0 to 5.
                        for(int j=0;j<new BraroNoUtils().countReviewQuestions(goal);j++){
                            currentItem = new JSONObject();
                            Log.d("jjj", String.valueOf(j));
                            if(j == 0){
                                currentItem.put("type", "middle_neditable");
                                currentItem.put("answer",goal.getString("measurement_value") );
                                currentItem.put("measurement_type",goal.getString("measurement_type"));
                                currentItem.put("question",goal.getString("review_question"));
                            }else if(j == 1){
                                currentItem.put("type", "middle_neditable");
                                currentItem.put("answer", goal.getString("plan_value_per_day"));
                                currentItem.put("measurement_type",goal.getString("measurement_type"));
                                // From j == 1 on, the question key is review_question followed by
                                // j, such as review_question3; j == 0 uses review_question with no
                                // suffix.
                                currentItem.put("question",goal.getString("review_question"+String.valueOf(j)));
                            }else if(j == 3){
                                currentItem.put("type", "middle_picker");
                                currentItem.put("measurement_type",goal.getString("measurement_type"));
                                currentItem.put("question",goal.getString("review_question"+String.valueOf(j)));
                            }else{
                                currentItem.put("type", "middle");
                                currentItem.put("measurement_type",goal.getString("measurement_type"));
                                currentItem.put("question",goal.getString("review_question"+String.valueOf(j)));
                            }
                            currentInfoArray.put(currentItem);
                        }
                        currentItem = new JSONObject();
                        currentItem.put("type", "last");
                        currentInfoArray.put(currentItem);
                        goal.put("goal_info_array", currentInfoArray);
                        // Every goal gets a goal_info_array, but only goals whose reviewed value
                        // is exactly "false" become groups, so group positions count only
                        // unreviewed goals.
                        if(goal.getString("reviewed").equals("false")){
                            goalGroups.put(goal);
                        }
                    }
                    // A new adapter is set on each load, so the views are rebuilt against the new
                    // goalGroups and the emptied answers.
                    adapter = new GoalAdapter();
                    expandableList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // "min_time" is the marker set in doInBackground; the list is replaced by a timer
                // screen rather than an alert.
                if(errorMessage.equals("min_time")){
                    getFragmentManager().beginTransaction().replace(R.id.container, TimerFragment.newInstance(theme, minTime)).commit();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(errorMessage);
                    builder.setCancelable(false)
                            .setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }


        }
    }
    /**
     * Posts one goal's review, using goal_id from goalGroups at selectedGoalIndex and the three
     * values set by the save row. On success, confirming the dialog reloads the whole list through
     * a new GoalListTask, which also clears answers.
     */
    public class ReviewSubmitTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;
        // can use UI thread here
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {
            try {



                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"reviewconfirm.php"); // make sure the url is correct.
                //add your data
                JSONObject request = new JSONObject();
                request.put("brarono_token", "YOUR_BRARONO_TOKEN");
                request.put("user_id", loginInfo.getString("user_id"));
                // goalGroups must still be the array the save row indexed; a reload between the
                // tap and this point would shift the index.
                request.put("goal_id", goalGroups.getJSONObject(selectedGoalIndex).getString("goal_id"));
                request.put("plan_value", planValue);
                request.put("actual_value", actualValue);
                request.put("slider_value", sliderValue);

                Log.d("jarray", request.toString());

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("brarono_request", request.toString()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //Execute HTTP Post Request
                HttpResponse response = new DefaultHttpClient().execute(httppost);

                String responseText = EntityUtils.toString(response.getEntity());
                Log.d("result", responseText);

                JSONObject obj = new JSONObject(responseText);
                JSONObject result = obj.getJSONObject("brarono_respone");

                // On success nothing is changed here; the reload after the dialog brings in fresh
                // data.
                if (result.getString("success").equals("true")) {
                    Log.d("cat_list", goalList.toString());
                } else {
                    errorMessage = result.getString("message");
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorMessage  = "Please Try Again";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Please Try Again";
            }

            return null;
        }

        /**
         * Starts empty per instance; empty in onPostExecute means the review was accepted.
         */
        String errorMessage = "";

        // can use UI thread here
        protected void onPostExecute(final Void unused) {



            progressDialog.cancel();

            if (errorMessage.equals("")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle("Reviewed Successfully");
                builder.setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                        // Reloading here runs only after the user confirms, so the
                                        // success dialog stays on screen until then.
                                        new GoalListTask().execute();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(errorMessage);
                builder.setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }


        }
    }
    /**
     * Supplies the picker's ten fixed items, labelled 1 to 10. getItem and getItemId carry no data
     * because selection is read from the position alone.
     */
    public class NumberAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public NumberAdapter() {
        }

        @Override
        public int getCount() {
            return 10;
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
            // A new view is inflated for every call, and each item is a tenth of the display
            // height wide.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(
                    R.layout.gallery_single, parent, false);
            itemView.setLayoutParams(new Gallery.LayoutParams(
                    display.getHeight() / 10,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Mtextview number = (Mtextview) itemView.findViewById(R.id.name);
            // The position is shown plus one so labels run 1 to 10, matching the 1-based
            // slider_value stored by the picker listener.
            number.setText(String.valueOf(position+1));
            return itemView;
        }

    }
}
