/*
 * Draws a bar chart for the goal JSON stored under "graph_single". onCreateView inflates the
 * layout and initViews resolves the context, preferences, display and views; then each review_list
 * entry gets one equally wide bar whose height is scaled by its plan_value against the largest.
 * All parsing sits inside one try, so a missing key or an unparsable string stops drawing at that
 * point, and the partly filled view is still returned.
 */
package com.ar.brarono;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Progress of the goal stored under "graph_single": one bar per entry of its review_list, the
 * tallest bar for the largest plan_value.
 */
public class GraphFragment extends Fragment {

    public Context context;
    public View rootView;
    public SharedPreferences prefs;
    private Mtextview goalTitleView;
    private LinearLayout barsLayout;
    private Display display;

    public static GraphFragment newInstance() {
        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private ActionBar getActionBarCompat() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Must run after rootView is inflated, because the view lookups read from it. The context
     * comes from the support action bar, so the host must be an ActionBarActivity.
     */
    void initViews() {
        context = getActionBarCompat().getThemedContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        goalTitleView = (Mtextview) rootView.findViewById(R.id.goal_title);
        barsLayout = (LinearLayout) rootView.findViewById(R.id.bars);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.graph, container, false);
        initViews();
        try {
            JSONObject goal = new JSONObject(prefs.getString("graph_single", ""));
            goalTitleView.setText(goal.getString("goal_title"));
            JSONArray reviews = goal.getJSONArray("review_list");
            // Starts at 0, so negative plan values never become the maximum; if every value is
            // zero or negative, largest stays 0.
            double largest = 0;
            for (int i = 0; i < reviews.length(); i++) {
                largest = Math.max(largest, reviews.getJSONObject(i).getDouble("plan_value"));
            }
            // The tallest bar takes half the display height.
            for (int i = 0; i < reviews.length(); i++) {
                double planValue = reviews.getJSONObject(i).getDouble("plan_value");
                View bar = new View(context);
                bar.setBackgroundColor(Color.parseColor("#3FAA76"));
                // Width 0 with weight 1 gives each bar an equal share of the row. Height example:
                // on a display 801 px high, integer division gives 801 / 2 = 400, so plan_value 10
                // against largest 40 gives 400 * 10 / 40 = 100 px. When largest is 0 the height is
                // 0, so there is no division by zero.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        largest > 0 ? (int) (display.getHeight() / 2 * planValue / largest) : 0, 1);
                params.setMargins(4, 0, 4, 0);
                barsLayout.addView(bar, params);
            }
        } catch (Exception e) {
        }
        return rootView;
    }
}
