/*
 * Counts down the number of minutes given in min_time and redraws an HH:MM:SS label every second.
 * When the count ends it swaps a ReviewGoalFragment into R.id.container. The theme argument picks
 * a night or a day background, and the timer is cancelled when the view is destroyed.
 */
package com.ar.brarono;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown when no goal is due: counts the minutes until the next review down, then puts a new
 * ReviewGoalFragment in R.id.container so the list reloads.
 */
public class TimerFragment extends Fragment {

    public View rootView;
    private Mtextview timeLeftView;
    private CountDownTimer countDownTimer;

    public static TimerFragment newInstance(String theme, String minTime) {
        TimerFragment fragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putString("theme", theme);
        args.putString("min_time", minTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.timer, container, false);
        timeLeftView = (Mtextview) rootView.findViewById(R.id.time_left);
        // Any theme other than "night" falls to the day background and keeps the layout's own text
        // color.
        if (getArguments().getString("theme").equals("night")) {
            rootView.setBackgroundResource(R.drawable.night_back);
            timeLeftView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            rootView.setBackgroundResource(R.drawable.day_bac);
        }
        // min_time holds whole minutes as text, so "90" becomes 90 * 60 * 1000 = 5,400,000 ms; a
        // non-numeric value throws here.
        long millis = Long.parseLong(getArguments().getString("min_time")) * 60 * 1000;
        // Fills the label at once rather than leaving it blank until the timer's first tick.
        showTimeLeft(millis);
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                getFragmentManager().beginTransaction().replace(R.id.container, ReviewGoalFragment.newInstance()).commit();
            }
        }.start();
        return rootView;
    }

    void showTimeLeft(long millis) {
        long seconds = millis / 1000;
        // Example: 5,400,000 ms is 5400 s, shown as 01:30:00. Hours are not wrapped at 24.
        timeLeftView.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, onFinish would still fire after the view is gone and replace the
        // container's content.
        countDownTimer.cancel();
    }
}
