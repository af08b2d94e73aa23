/*
 * Lists the goals of one category. onCreateView parses the JSON stored under "goal_list" in
 * default SharedPreferences, shows its "category_name" in the header and passes its "goal_list"
 * array to GoalAdapter. Tapping a row saves that goal's JSON under "graph_single" and opens
 * MainActivity with the "graph" screen, so the goal travels through prefs and not through the
 * intent. initViews must run after the layout is inflated, since every view is found through
 * rootView.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalListFragment extends Fragment {

    public Context context;
    public View rootView;
    public android.support.v7.app.ActionBar actionBar;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    private ListView listView;
    private JSONObject loginInfo;
    private JSONArray goalList;
    private JSONArray goalItems=new JSONArray();
    private Mtextview categoryNameView;
    private Display display;

    /**
     * The Bundle is empty, so onAttach's getInt("section_number") returns 0.
     */
    public static GoalListFragment newInstance() {
        GoalListFragment fragment = new GoalListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private ActionBar getActionBarCompat() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    void initViews() {
        context = getActionBarCompat().getThemedContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        actionBar = getActionBarCompat();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = window.getDefaultDisplay();
        listView = (ListView) rootView.findViewById(R.id.list);
        categoryNameView = (Mtextview) rootView.findViewById(R.id.category_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goal_list, container, false);
        setHasOptionsMenu(true);
        initViews();
        // Any failure is swallowed and leaves the list without an adapter, for example a missing
        // or unparseable "goal_list" string or a missing "category_name".
        try {
            loginInfo = new JSONObject(prefs.getString("login_info", ""));
            JSONObject goalListReceived=new JSONObject(prefs.getString("goal_list",""));
            categoryNameView.setText(goalListReceived.getString("category_name"));
            // The same pref string is parsed a second time, this time to take the array.
            goalList = new JSONObject(prefs.getString("goal_list","")).getJSONArray("goal_list");
            listView.setAdapter(new GoalAdapter(goalList));
        } catch (Exception e) {
        }
    return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(
                getArguments().getInt("section_number"));
    }
    /**
     * Each call inflates a fresh row at full width and a tenth of the display height.
     */
    public class GoalAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private JSONArray goals;

        public GoalAdapter(JSONArray goalArray) {
            goals = goalArray;

        }

        @Override
        public int getCount() {
            return goals.length();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View singleRow = inflater.inflate(R.layout.supporter_single, parent, false);
            // On a display 1920 pixels tall, display.getHeight() / 10 gives rows 192 pixels high.
            singleRow.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, display.getHeight() / 10));
            // A goal without "goal_title" keeps the inflated text, and its row can still be
            // tapped.
            try {
                JSONObject singleitem = goals.getJSONObject(position);
                TextView itemName = (TextView) singleRow.findViewById(R.id.name);
                itemName.setText(singleitem.getString("goal_title"));

            } catch (Exception ex) {
            }
            LinearLayout linearLayout=(LinearLayout)singleRow.findViewById(R.id.main_back);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The final position lets the listener read the goal from the same array
                        // when the row is tapped.
                        JSONObject singleitem = goals.getJSONObject(position);
                        // commit writes synchronously, so the goal is stored before the new
                        // MainActivity starts.
                        prefsEditor.putString("graph_single", singleitem.toString());
                        prefsEditor.commit();
                        // The Dialog is never shown; it only supplies a Context for the Intent.
                        Dialog dialog = new Dialog(context);
                        Intent intent = new Intent(dialog.getContext(), MainActivity.class);
                        intent.putExtra("screen_name", "graph");
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    } catch (Exception ex) {
                    }

                }
            });
            return singleRow;
        }
    }
}
