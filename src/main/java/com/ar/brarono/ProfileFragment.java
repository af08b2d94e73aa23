/*
 * Shows the signed-in user's profile using only the login_info JSON stored in default shared
 * preferences, with no network request. onCreateView inflates the layout, binds the views, fills
 * them through loadProfile, and wires the edit area to open MainActivity on the edit_profile
 * screen. When that activity returns, onActivityResult reloads the profile only if a
 * profile_updated flag is present, then clears the flag.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileFragment extends android.support.v4.app.Fragment{
	public Context context;
	public View rootView;
	public android.support.v7.app.ActionBar actionBar;
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	/**
	 * Assumes the host is an ActionBarActivity; with any other host the cast throws.
	 */
	private android.support.v7.app.ActionBar getActionBarHost() {
		return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
	}
	private Display display;
	private ImageView profileImage;
	private Mtextview welcomeName,otherName,addressText,phoneText,emailText,statusText;
	private LinearLayout editProfileLayout;
	/**
	 * Needs rootView already inflated; every view lookup below searches inside it.
	 */
	void initViews(){
		context = getActionBarHost().getThemedContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		actionBar = getActionBarHost();
		display = ((WindowManager)context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
		profileImage = (ImageView) rootView.findViewById(R.id.profile_image);
		welcomeName = (Mtextview) rootView.findViewById(R.id.welcome_name);
		otherName = (Mtextview) rootView.findViewById(R.id.other_name);
		addressText = (Mtextview) rootView.findViewById(R.id.address);
		phoneText = (Mtextview) rootView.findViewById(R.id.phone);
		emailText = (Mtextview) rootView.findViewById(R.id.email);
		statusText = (Mtextview) rootView.findViewById(R.id.status);
		editProfileLayout = (LinearLayout) rootView.findViewById(R.id.edit_profile);
	}
	/**
	 * login_info is parsed again for every field. The first missing key, or absent login_info,
	 * throws and stops the method, so any fields after it keep their previous text.
	 */
	void loadProfile(){
		try{
			// Builds "WELCOME " followed by first_name, a space, and last_name.
			welcomeName.setText("WELCOME "+new JSONObject(preferences.getString("login_info", "")).getString("first_name")+" "+new JSONObject(preferences.getString("login_info", "")).getString("last_name"));
    		if(welcomeName.getText().toString().equals("")){
    			welcomeName.setVisibility(View.GONE);
    		}
    		otherName.setText(new JSONObject(preferences.getString("login_info", "")).getString("company_name"));
    		// An empty value hides the field and any other value shows it again. For address, phone
    		// and email, the whole containing row is hidden, not just the text.
    		if(otherName.getText().toString().equals("")){
    			otherName.setVisibility(View.GONE);
    		}else{
    			otherName.setVisibility(View.VISIBLE);
    		}
    		addressText.setText(new JSONObject(preferences.getString("login_info", "")).getString("address"));
    		if(addressText.getText().toString().equals("")){
    			rootView.findViewById(R.id.addressl).setVisibility(View.GONE);
    		}else{
    			rootView.findViewById(R.id.addressl).setVisibility(View.VISIBLE);
    		}
    		phoneText.setText(new JSONObject(preferences.getString("login_info", "")).getString("phone_no"));
    		if(phoneText.getText().toString().equals("")){
    			rootView.findViewById(R.id.phonel).setVisibility(View.GONE);
    		}else{
    			rootView.findViewById(R.id.phonel).setVisibility(View.VISIBLE);
    		}
    		emailText.setText(new JSONObject(preferences.getString("login_info", "")).getString("email"));
    		if(emailText.getText().toString().equals("")){
    			rootView.findViewById(R.id.emaill).setVisibility(View.GONE);
    		}else{
    			rootView.findViewById(R.id.emaill).setVisibility(View.VISIBLE);
    		}
    		// Always shows the fixed text "Active"; no stored value is read for it.
    		statusText.setText("Active");
    		// Loads the image at the stored "image" value into profileImage through ImageLoader.
    		new ImageLoader(context).displayImage(new JSONObject(preferences.getString("login_info", "")).getString("image"), profileImage);
		}catch(Exception e){
			
		}
	}
    /**
     * The bundle is empty, so the section_number read in onAttach defaults to 0.
     */
    public static ProfileFragment newInstance() {
    	ProfileFragment fragment = new ProfileFragment();
    	Bundle args = new Bundle();
		fragment.setArguments(args);
        return fragment;
    }
	// Creates the fragment's view and fills in the stored profile
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_profile, container, false);
		setHasOptionsMenu(true);
		initViews();
		loadProfile();
		// The whole edit_profile layout acts as the button that opens the edit screen.
		editProfileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View buttonView) {
            	// The Dialog is never shown; it only provides a Context for the Intent.
            	Dialog dialog = new Dialog(context);
			    Intent intent = new Intent(dialog.getContext(), MainActivity.class);
			    intent.putExtra("screen_name", "edit_profile");
			    startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
		return rootView;
	}
	// Result of the edit screen: reload the profile if it was changed
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; the preference flag alone decides whether to
		// reload. Removing it and committing keeps a later return from reloading again without a
		// new edit.
		if(preferences.contains("profile_updated")){
			loadProfile();
			editor.remove("profile_updated");
			editor.commit();
		}
	}
	// Called when the fragment is attached to its activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
    }
	int index=0;
	String statusMessage="";
	HashMap<String,HashMap<String,String>> profileCache = new HashMap<String,HashMap<String,String>>();
	public String userId = "";
	public String firstName="";
	public String lastName="";
	public String companyName = "";
	Boolean profileLoaded=false;
}
