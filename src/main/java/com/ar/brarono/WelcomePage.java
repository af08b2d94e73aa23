/*
 * Shows a welcome screen that greets the logged-in user by the first and last names stored in the
 * "login_info" preference and offers four tiles. Each tile starts MainActivity for a result,
 * passing a different "screen_name" extra and using a slide-in transition. When a started screen
 * returns, this activity closes itself if "login_info" has been removed, and clears the
 * "close_all_except_welcome" flag if it is set.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class WelcomePage extends Activity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Mtextview nameText;
    private LinearLayout reportsLayout,supportersLayout,profileLayout,reviewActionLayout;
    /**
     * Called from onCreate after setContentView, since the lookups need the inflated layout. It
     * also sets up the preferences that onActivityResult reads.
     */
    void initViews(){
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor=preferences.edit();
        nameText = (Mtextview)findViewById(R.id.name);
        reviewActionLayout = (LinearLayout)findViewById(R.id.review_action_step);
        reportsLayout= (LinearLayout)findViewById(R.id.view_reports);
        profileLayout= (LinearLayout)findViewById(R.id.view_profile);
        supportersLayout= (LinearLayout)findViewById(R.id.view_supporters);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Runs for every returning screen whatever the request or result code; once "login_info"
        // is gone, this screen closes as well.
        if(!preferences.contains("login_info")){
            Log.d("ddd", "ddd");
            finish();
        }
        // The flag is removed once control is back on this screen, so it does not carry over to
        // later returns.
        if(preferences.contains("close_all_except_welcome")){
            preferencesEditor.remove("close_all_except_welcome");
            preferencesEditor.commit();
        }
    }


    @Override
    public void onBackPressed() {
        // The transition is set after super, and it applies to the finish that super starts.
        super.onBackPressed();
        WelcomePage.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_page);
        initViews();
        try{
            // "login_info" is parsed twice, once for each name; a missing or malformed value
            // throws, and the greeting keeps its layout text.
            nameText.setText("WELCOME "+new JSONObject(preferences.getString("login_info", "")).getString("first_name")+" "+new JSONObject(preferences.getString("login_info", "")).getString("last_name"));
        }catch(Exception ex){
        }

        reviewActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(WelcomePage.this);
                // The intent's context comes from a Dialog created on this activity and never
                // shown; request code 1 brings each tile's return to onActivityResult.
                Intent intent= new Intent(dialog.getContext(), MainActivity.class);
                intent.putExtra("screen_name","review_category_list");
                WelcomePage.this.startActivityForResult(intent, 1);
                WelcomePage.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        reportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(WelcomePage.this);
                Intent intent= new Intent(dialog.getContext(), MainActivity.class);
                intent.putExtra("screen_name","view_reporters");
                WelcomePage.this.startActivityForResult(intent, 1);
                WelcomePage.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(WelcomePage.this);
                Intent intent= new Intent(dialog.getContext(), MainActivity.class);
                intent.putExtra("screen_name", "view_profile");
                WelcomePage.this.startActivityForResult(intent, 1);
                WelcomePage.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        supportersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(WelcomePage.this);
                Intent intent= new Intent(dialog.getContext(), MainActivity.class);
                intent.putExtra("screen_name", "view_supporters");
                WelcomePage.this.startActivityForResult(intent, 1);
                WelcomePage.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }
}
