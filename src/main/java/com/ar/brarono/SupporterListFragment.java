/*
 * Loads the signed-in user's supporters from the server and shows them as a list of tappable rows.
 * onCreateView reads user_id from the stored login_info JSON and starts SupporterLoadTask. The
 * task shows a spinner, posts the request in the background, then on the UI thread either binds
 * the returned array through SupporterAdapter or shows the error in an alert. A successful result
 * is also saved as supporters in preferences. Tapping a row saves that supporter under
 * single_supporter and opens MainActivity on the edit_supporter screen.
 */
package com.ar.brarono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SupporterListFragment extends android.support.v4.app.Fragment {
	public Context context;
	public View rootView;
	public android.support.v7.app.ActionBar actionBar;
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	/**
	 * Only works when the host activity is an ActionBarActivity; otherwise the cast throws.
	 */
	private android.support.v7.app.ActionBar getActionBarHost() {
		return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
	}
	private Display display;
    private JSONObject loginInfo;
	private ListView listView;
	private JSONArray supporters = new JSONArray();
	/**
	 * Called after inflating rootView, which the list lookup depends on; the themed context is
	 * used for preferences, dialogs and inflation.
	 */
	void initViews(){
		context = getActionBarHost().getThemedContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		actionBar = getActionBarHost();
		display = ((WindowManager)context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
		listView =  (ListView) rootView.findViewById(R.id.list);
	}
    /**
     * No arguments are added, so onAttach reads section_number as 0 unless a caller puts it in.
     */
    public static SupporterListFragment newInstance() {
    	SupporterListFragment fragment = new SupporterListFragment();
    	Bundle args = new Bundle();
		fragment.setArguments(args);
        return fragment;
    }
	// Creates the fragment's view and starts loading the supporter list
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.supporter_list, container, false);
		setHasOptionsMenu(true);
		initViews();
		try {
			// Missing login_info makes this parse throw; the empty catch then skips the task,
			// leaving an empty list and no alert.
			loginInfo = new JSONObject(preferences.getString("login_info", ""));
			new SupporterLoadTask().execute();
		} catch (Exception e) {
		}
		return rootView;
	}
	// Called when the fragment is attached to its activity
    @Override
    public void onAttach(Activity activity) {
        // The cast on the next line requires MainActivity as host, and getArguments is non-null
        // because newInstance sets a bundle.
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
    }
    /**
     * The fields error and supporters carry results from the background thread to showResult; an
     * empty error means success.
     */
    public class SupporterLoadTask extends AsyncTask<String, Void, Void> {
    	private ProgressDialog progressDialog;
        String error="";
    	/**
    	 * The String arguments are ignored and null is always returned; the outcome lives only in
    	 * fields.
    	 */
    	protected Void fetchSupporters(String... urls) {
        	try {
                // supporterlist.php is appended directly to the api_base resource, so the
                // separator must already be part of api_base.
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+"supporterlist.php"); 
                JSONObject send = new JSONObject();
                send.put("brarono_token", "YOUR_BRARONO_TOKEN");
                // A login_info without user_id throws here and falls into the generic catch.
                send.put("user_id", loginInfo.getString("user_id"));
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // The server expects a single form field, brarono_request, that carries the JSON
                // request as text.
                pairs.add(new BasicNameValuePair("brarono_request", send.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                HttpEntity responseEntity = response.getEntity();
                String res = EntityUtils.toString(responseEntity);
            	Log.d("result", res);
            	JSONObject jobjres = new JSONObject(res);
            	// The payload sits under brarono_respone. A missing key or a non-"true" success
            	// value ends up in the error path.
            	jobjres = jobjres.getJSONObject("brarono_respone");
            	if(jobjres.getString("success").equals("true")){
        			// The parsed array replaces the field and is also stored as text under
        			// supporters.
        			supporters = jobjres.getJSONArray("supporters");
        			editor.putString("supporters", jobjres.getJSONArray("supporters").toString());
            		editor.commit();
        		}
        		else{
        			// The server's message is shown as the alert title; if it is missing, the
        			// throw is caught and "Please Try Again" is used instead.
        			error=jobjres.getString("message");
        		}
        	} catch (UnknownHostException e) {
        		e.printStackTrace();
        		error="Please Try Again";
        	} catch (Exception e) {
    			e.printStackTrace();
    			error="Please Try Again";
        	}
    		return null;
        }
        /**
         * Runs on the UI thread; it closes the spinner before showing either the list or the
         * alert.
         */
        protected void showResult(Void result) {
        	progressDialog.cancel();
    		if(error.equals("")){
    			SupporterAdapter customAdapter = new SupporterAdapter(supporters); 
        		listView.setAdapter(customAdapter);
    		}
    		else {
				// The alert is not cancelable; only its OK button closes it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle(error);
				alertDialogBuilder
					.setCancelable(false)
					.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							}
					});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
    		}
        }
        /**
         * Empty because this task never publishes progress.
         */
        protected void updateProgress(Void... progress) {	
		}
        @Override
        protected Void doInBackground(String... params) {
            return fetchSupporters(params);
        }
        @Override
        protected void onPostExecute(Void result) {
        	showResult(result);
        }
        @Override
        protected void onPreExecute() {
        	// Runs on the UI thread before doInBackground; the non-cancelable spinner blocks input
        	// until showResult cancels it.
        	progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false); 
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        	updateProgress(values);
        }
    }
	/**
	 * Row count comes from the array; getItem returns null and getItemId returns 0, so rows are
	 * identified by position alone.
	 */
	public class SupporterAdapter extends BaseAdapter{
		LayoutInflater inflater ;
		private JSONArray supporters;
		public SupporterAdapter(JSONArray supporters){
			this.supporters = supporters;
		}
		@Override
		public int getCount() {
			return supporters.length();
		}
		@Override
		public Object getItem(int pos) {
			return null;
		}
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater = ( LayoutInflater )context.
	                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, without reusing convertView.
			View vi = inflater.inflate(R.layout.supporter_single,parent, false); 
			// Row height is display height divided by 10, for example 1280 / 10 = 128 pixels.
			vi.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, display.getHeight()/10));
			try{
				// Both first_name and last_name must exist; if either is missing, getString throws
				// and the row keeps its default text.
				JSONObject single = supporters.getJSONObject(position);
				((TextView) vi.findViewById(R.id.name)).setText(single.getString("first_name") + " " + single.getString("last_name"));
			}catch(Exception e){
			}
			// position is final so the click handler reads the same array entry that this row
			// displays.
			vi.findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View buttonView) {
	            	try{
	            		JSONObject single = supporters.getJSONObject(position);
		            	// The chosen supporter is handed to the next screen through preferences,
		            	// not through Intent extras.
		            	editor.putString("single_supporter", single.toString());
		    			editor.commit();
		            	// The Dialog is only used for its Context and is never shown.
		            	Dialog dialog = new Dialog(context);
		    		    Intent intent = new Intent(dialog.getContext(), MainActivity.class);
		    		    intent.putExtra("screen_name", "edit_supporter");
		    		    // Request code 1 routes the result back to this fragment.
		    		    SupporterListFragment.this.startActivityForResult(intent, 1);
		    			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	            	}catch(Exception e){
					}
	            }
	        });
	        return vi;

		}
	   
	}
}
