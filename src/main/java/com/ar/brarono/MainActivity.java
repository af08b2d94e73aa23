/*
 * Hosts one screen, chosen by the "screen_name" extra on its launching intent. onCreate installs a
 * custom action bar whose menu icon toggles the left drawer, stores the name under
 * "selected_menu_id" so the drawer can highlight the matching entry, and adds that screen's
 * fragment into R.id.container with its own title and header background. Moving to another screen
 * starts a fresh MainActivity for result and finishes the current one. onActivityResult also
 * finishes this instance when login info has been removed or the "close_all_except_welcome" flag
 * is set. initPreferences must run first, and the drawer fragment is wired last with setUp.
 */
package com.ar.brarono;

import android.support.v7.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends android.support.v7.app.ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Extras of the launching intent. onCreate reads "screen_name" from it without a null check,
     * so every launch must carry that extra.
     */
    private Bundle screenExtras;
    /**
     * Set by setSectionTitle and overwritten with the activity title near the end of onCreate.
     */
    private CharSequence title;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private NavigationDrawerFragment drawerFragment;
    private Display display;
    ArrayList<HashMap<String, Object>> menuItems;
    /**
     * Menu icon of the current custom action bar; the view_supporters branch points it at the icon
     * in its own bar.
     */
    private ImageView menuImage;

    /**
     * Maps sections 1 to 3 to their string resources; any other number leaves title unchanged.
     */
    public void setSectionTitle(int section){
        switch(section){
            case 1:
                title = getString(R.string.title_section1);
                break;
            case 2:
                title = getString(R.string.title_section2);
                break;
            case 3:
                title = getString(R.string.title_section3);
                break;
        }
    }

    /**
     * Must run before anything touches prefs, prefsEditor or display; onActivityResult also relies
     * on prefs being set here.
     */
    void initPreferences(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the life of the activity and reused for each commit.
        prefsEditor = prefs.edit();
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("reached1","ddd");
        // Missing "login_info" means the logout branch has removed it, so this instance closes as
        // well.
        if (!prefs.contains("login_info"))
        {
            Log.d("ddd","ddd");
            this.finish();
        }

        // NavigationDrawerFragment writes this flag when switching screens. While it stays in the
        // preferences, any result delivered here closes this activity.
        if(prefs.contains("close_all_except_welcome")){
              Log.d("finishing","d");
              this.finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initPreferences();

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The theme must supply a support action bar, because the result is used directly.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated without a parent because setCustomView attaches it to the action bar
        // afterwards.
        final View actionBarCustomView = inflator.inflate(R.layout.custom_actionbar, null);
        RelativeLayout actionBackLayout;
        final TextView pageTitle = (TextView)actionBarCustomView.findViewById(R.id.title_text);
        pageTitle.setText("BraroNo");
        // Only logs the result of isValidPassword for a fixed sample string; the screen does not
        // depend on it.
        Log.d("password_validator",String.valueOf(new BraroNoUtils().isValidPassword("@qwertdsfdsfaA")));

        actionBackLayout = (RelativeLayout)actionBarCustomView.findViewById(R.id.action_back);
        menuImage = (ImageView)actionBarCustomView.findViewById(R.id.menu_img);
        // Closes the drawer if it is open on the left edge, otherwise opens it.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.closeDrawer(Gravity.LEFT);
                else drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        actionBar.setCustomView(actionBarCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        screenExtras = getIntent().getExtras();

        // The drawer adapter compares this value with each entry's "id" to pick the highlighted
        // row; commit writes it synchronously, before the drawer builds its rows.
        prefsEditor.putString("selected_menu_id",screenExtras.getString("screen_name"));
        prefsEditor.commit();

        // "navigation" adds no fragment, leaving only the drawer, and a name that matches no
        // branch behaves the same way.
        if(!screenExtras.getString("screen_name").equals("navigation")){

            // action_step_progress and review_category_list lead to the same CategoryFragment,
            // title and background.
            if(screenExtras.getString("screen_name").equals("action_step_progress")){
                actionBackLayout.setBackgroundResource(R.drawable.review_action_step_released);
                pageTitle.setText("AFFIRM ACTION STEP");
                getSupportFragmentManager().beginTransaction().add(R.id.container, CategoryFragment.newInstance()).commit();
            }
          else if(screenExtras.getString("screen_name").equals("view_profile")){
                actionBackLayout.setBackgroundResource(R.drawable.view_profile_released);
                pageTitle.setText("VIEW PROFILE");
                getSupportFragmentManager().beginTransaction().add(R.id.container, ProfileFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("view_supporters")){

                //for adding supporter
                final ActionBar addSupportorActionBar = getSupportActionBar();
                addSupportorActionBar.setDisplayShowHomeEnabled(false);
                addSupportorActionBar.setDisplayShowTitleEnabled(false);

                LayoutInflater addsupporterInflator = LayoutInflater.from(this);
                final View addSupportorActionBarCustomView = addsupporterInflator.inflate(R.layout.custom_actionbar_add_supporter, null);
                RelativeLayout addSupportorActBackLayout;
                final TextView addSupportorPageTitle = (TextView)addSupportorActionBarCustomView.findViewById(R.id.title_text);
                addSupportorPageTitle.setText("BraroNo");
                addSupportorActBackLayout = (RelativeLayout)addSupportorActionBarCustomView.findViewById(R.id.action_back);
                menuImage = (ImageView)addSupportorActionBarCustomView.findViewById(R.id.menu_img);
                menuImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        else drawerLayout.openDrawer(Gravity.LEFT);
                    }
                });

                ImageView add = (ImageView)addSupportorActionBarCustomView.findViewById(R.id.add);
                // Opens add_supporter as a new MainActivity, finishes this one and slides in from
                // the right.
                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The Dialog only supplies a context for building the intent.
                        Dialog dialog = new Dialog(MainActivity.this);
                        Intent intent = new Intent(dialog.getContext(), MainActivity.class);
                        intent.putExtra("screen_name", "add_supporter");
                        startActivityForResult(intent, 1);
                        MainActivity.this.finish();
                        MainActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

                addSupportorActionBar.setCustomView(addSupportorActionBarCustomView);
                addSupportorActionBar.setDisplayShowCustomEnabled(true);

                addSupportorActBackLayout.setBackgroundResource(R.drawable.view_supporters_released);
                addSupportorPageTitle.setText("SUPPORTER LIST");
                getSupportFragmentManager().beginTransaction().add(R.id.container, SupporterListFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("logout")){
                // Removing login_info first makes any MainActivity that later receives a result
                // finish itself in onActivityResult.
                prefsEditor.remove("login_info");
                prefsEditor.commit();
                Dialog dialog = new Dialog(MainActivity.this);
                Intent intent = new Intent(dialog.getContext(), Login.class);
                // Goes back to the Login activity; this activity finishes straight away, so no
                // fragment is shown for logout.
                MainActivity.this.startActivityForResult(intent,1);
                MainActivity.this.finish();
                MainActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); }

            else if(screenExtras.getString("screen_name").equals("edit_profile")){
                actionBackLayout.setBackgroundResource(R.drawable.view_profile_released);
                pageTitle.setText("EDIT PROFILE");
                getSupportFragmentManager().beginTransaction().add(R.id.container,EditProfileFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("edit_supporter")){
                actionBackLayout.setBackgroundResource(R.drawable.view_supporters_released);
                pageTitle.setText("EDIT SUPPORTER");
                getSupportFragmentManager().beginTransaction().add(R.id.container, EditSupporterFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("add_supporter")){
                actionBackLayout.setBackgroundResource(R.drawable.view_supporters_released);
                pageTitle.setText("ADD SUPPORTER");
                getSupportFragmentManager().beginTransaction().add(R.id.container, AddSupporterFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("goal_list")){
                actionBackLayout.setBackgroundResource(R.drawable.view_report_released);
                pageTitle.setText("GOAL LIST");
                getSupportFragmentManager().beginTransaction().add(R.id.container, GoalListFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("graph")){
                actionBackLayout.setBackgroundResource(R.drawable.view_report_released);
                pageTitle.setText("ACTION STEP PROGRESS");
                getSupportFragmentManager().beginTransaction().add(R.id.container, GraphFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("review_category_list")){
                actionBackLayout.setBackgroundResource(R.drawable.review_action_step_released);
                pageTitle.setText("AFFIRM ACTION STEP");
                getSupportFragmentManager().beginTransaction().add(R.id.container, CategoryFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("review_goal_list")){
                actionBackLayout.setBackgroundResource(R.drawable.review_action_step_released);
                pageTitle.setText("GOAL LIST");
                getSupportFragmentManager().beginTransaction().add(R.id.container, ReviewGoalFragment.newInstance()).commit();
            }

            else if(screenExtras.getString("screen_name").equals("view_reporters")){
                actionBackLayout.setBackgroundResource(R.drawable.view_report_released);
                pageTitle.setText("ACTION STEP CATEGORIES");
                getSupportFragmentManager().beginTransaction().add(R.id.container, CategoryListFragment.newInstance()).commit();
            }
        }

        menuItems = new BraroNoUtils().getMenuItems();

        // The fragment is declared in activity_main under R.id.navigation_drawer, so it exists
        // once setContentView has run.
        drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        title = getTitle();
        // setUp sizes the drawer from the screen width and attaches the toggle to the drawer
        // layout found in this activity's layout.
        drawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
