/*
 * Left navigation drawer that lists the entries from BraroNoUtils.getMenuItems(). onCreateView
 * loads preferences and the display through initializeState and returns a ListView backed by
 * DrawerMenuAdapter. The host activity must then call setUp to size the drawer and attach an
 * ActionBarDrawerToggle. Tapping a row starts a new MainActivity with that entry's id as
 * "screen_name", finishes the current one and sets "close_all_except_welcome". The row whose id
 * equals the stored "selected_menu_id" is highlighted, and the host must implement
 * NavigationDrawerCallbacks, which onAttach checks.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationDrawerFragment extends android.support.v4.app.Fragment {

    private ArrayList<HashMap<String, Object>> menuItems;
    private NavigationDrawerCallbacks callbacks;
    private Display display;
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context context;
    private ListView drawerList;
    private View fragmentView;
    /**
     * True once the drawer has been opened; kept in preferences under "navigation_drawer_learned",
     * so it survives restarts.
     */
    private boolean userLearnedDrawer;
    /**
     * Set when the fragment is recreated from saved state.
     */
    private boolean fromSavedState;
    /**
     * Last selected position; onSaveInstanceState stores it so onCreate can restore it.
     */
    private int currentPosition = 0;

    /**
     * The host must be an ActionBarActivity, or this cast throws ClassCastException.
     */
    private android.support.v7.app.ActionBar getActionBarCompat() {
        return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
    }

    void initializeState(){
        // The action bar's themed context is used for the display, the preferences and the
        // inflation of every row.
        context = getActionBarCompat().getThemedContext();
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initializeState();
        // Each entry map must hold "id", "name" and an Integer "icon", which the adapter reads.
        menuItems = new BraroNoUtils().getMenuItems();
        // The root of fragment_navigation_drawer must be a ListView because of this cast.
        drawerList = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }

        });

        drawerList.setAdapter(new DrawerMenuAdapter());

        return drawerList;
    }

    /**
     * Reads display, which initializeState fills in onCreateView, so the fragment's view must
     * already exist when this is called.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentView = getActivity().findViewById(fragmentId);

        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) fragmentView.getLayoutParams();
        // A 1080-pixel-wide display gives 1080 / 1.3 = 830.77, truncated to 830 px.
        layoutParams.width = (int)(display.getWidth()/1.3);
        fragmentView.setLayoutParams(layoutParams);

        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(
                R.drawable.drawer_shadow, Gravity.START);

        drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close

        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // If the fragment has been removed, getActivity would give nothing to work with,
                // so the callback stops here.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Remember that the user has opened the drawer
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).commit();
                }

                // Rebuilds the options menu so it matches the open drawer.
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted, so the toggle's indicator syncs after the current layout pass, when the drawer's
        // open or closed state is settled.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * onCreate calls this before onCreateView and setUp, when drawerList and drawerLayout are
     * still null, so those steps are skipped then.
     */
    private void selectItem(int position) {
        currentPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentView);
        }
        if (callbacks != null) {
            // MainActivity's implementation is empty; screen changes come from the row click
            // listener in DrawerMenuAdapter.
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Turns a host of the wrong type into an error with a clear message at attach time.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before selectItem so the first-open flag is known from startup.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }

        // On first creation this selects position 0.
        selectItem(currentPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu( menu, inflater );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is checked first, so the home icon opens or closes the drawer before any
        // other item is handled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem cannot call back into an activity that has been detached.
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, Android would not call this fragment's onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position",
                currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator correct after a configuration change such as rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public static interface NavigationDrawerCallbacks {
        //Callback method called when an item in the navigation drawer is
        //selected
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Rows are built from the position alone; getItem returns null and every item id is 0.
     */
    public class DrawerMenuAdapter extends BaseAdapter{
        LayoutInflater inflater;
        @Override
        public int getCount() {
            return menuItems.size();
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
        public View getView(final int position, View root, ViewGroup parent) {
            // Each call inflates a new row; the root view passed in is not reused.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View sideMenuSingle = inflater.inflate(R.layout.side_menu_single, parent,false);
            // Each row is one eleventh of the display height: 1920 px gives 174 px.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, display.getHeight()/11);
            sideMenuSingle.setLayoutParams(lp);

            final HashMap<String,Object> menuItem = menuItems.get(position);
            Mtextview textView = (Mtextview)sideMenuSingle.findViewById(R.id.name);
            textView.setText(menuItem.get("name").toString());

            final LinearLayout mainBack = (LinearLayout)sideMenuSingle.findViewById(R.id.main_back);
            ImageView icon = (ImageView)sideMenuSingle.findViewById(R.id.icon);

            // The "icon" value must be an Integer drawable resource id because of this cast.
            icon.setImageResource((Integer)menuItem.get("icon"));

            // The row matches when the stored screen name equals this entry's "id"; it then gets a
            // green background with a white icon and text.
            if(prefs.contains("selected_menu_id") && prefs.getString("selected_menu_id","").equals(menuItem.get("id"))){
                mainBack.setBackgroundColor(Color.parseColor("#3FAA76"));
                icon.setColorFilter(Color.parseColor("#FFFFFF"));
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            }

            mainBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Looks the entry up again by the position captured when the row was built.
                    final HashMap<String,Object> menuItem = menuItems.get(position);
                    Dialog dialog = new Dialog(context);
                    Intent intent = new Intent(dialog.getContext(), MainActivity.class);
                    intent.putExtra("screen_name",menuItem.get("id").toString());
                    // For "navigation" no new activity is started, though the current one still
                    // finishes.
                    if(!menuItem.get("id").toString().equals("navigation")){
                        NavigationDrawerFragment.this.getActivity().startActivityForResult(intent,1);
                    }
                    NavigationDrawerFragment.this.getActivity().finish();
                    // MainActivity.onActivityResult finishes any instance that receives a result
                    // while this flag is set.
                    prefsEditor.putString("close_all_except_welcome","1");
                    prefsEditor.commit();
                    NavigationDrawerFragment.this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            return sideMenuSingle;
        }
    }
}
