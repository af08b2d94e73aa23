/*
 * Loads the signed-in user's category list from the server and shows it as a list of tappable
 * rows. When the view is created, the stored login_info JSON supplies the user_id.
 * CategoryLoadTask then shows a spinner, posts the request in the background, and back on the UI
 * thread either hands the returned array to CategoryAdapter or shows the error in an alert. A
 * successful reply is also saved to preferences as category_list. Tapping a row stores that
 * category under goal_list and opens MainActivity on the screen named by categoryScreen.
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

public class CategoryListFragment extends android.support.v4.app.Fragment {
	public Context context;
	public View rootView;
	public android.support.v7.app.ActionBar actionBar;
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	/**
	 * Casts the host activity, so this fragment only works inside an ActionBarActivity; any other
	 * host throws ClassCastException.
	 */
	private android.support.v7.app.ActionBar getActionBarHost() {
		return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
	}
	private Display display;
    private JSONObject loginInfo;
	private ListView listView;
	private JSONArray categories = new JSONArray();
	/**
	 * The list's endpoint and the screen a tapped category opens; CategoryFragment sets its own.
	 */
	String categoryEndpoint = "goallist_report.php", categoryScreen = "goal_list";
	/**
	 * Must run after rootView is inflated, because the list lookup reads rootView; the editor is
	 * taken from the preferences just loaded.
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
     * The arguments bundle is empty, so onAttach's getInt("section_number") falls back to 0 unless
     * a caller adds that key.
     */
    public static CategoryListFragment newInstance() {
    	CategoryListFragment fragment = new CategoryListFragment();
    	Bundle args = new Bundle();
		fragment.setArguments(args);
        return fragment;
    }
	// Creates the fragment's view and starts loading the category list
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_actionstep_categories_list, container, false);
		setHasOptionsMenu(true);
		// Placed after inflate because initViews looks up views inside rootView.
		initViews();
		try {
			// With no login_info saved, the "" default makes the JSONObject constructor throw, so
			// the task never starts and the list stays empty with no message.
			loginInfo = new JSONObject(preferences.getString("login_info", ""));
			new CategoryLoadTask().execute();
		} catch (Exception e) {
		}
		return rootView;
	}
	// Called when the fragment is attached to its activity
    @Override
    public void onAttach(Activity activity) {
        // The next line casts to MainActivity and reads arguments, which newInstance always sets.
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
    }
    /**
     * error stays "" on success; any non-empty value sends showResult to the alert instead of the
     * list. The String parameters passed to execute are not used.
     */
    public class CategoryLoadTask extends AsyncTask<String, Void, Void> {
    	private ProgressDialog progressDialog;
        String error="";
    	/**
    	 * Runs on the background thread and hands its outcome to showResult only through the
    	 * categories and error fields; the return value is always null.
    	 */
    	protected Void fetchCategories(String... urls) {
        	try {
                // The endpoint name is appended directly to the api_base resource, with no
                // separator added between them.
                HttpPost httppost = new HttpPost(getResources().getString(R.string.api_base)+categoryEndpoint); 
                JSONObject send = new JSONObject();
                // The request body is one form field, brarono_request, whose value is this JSON
                // object serialized as text.
                send.put("brarono_token", "YOUR_BRARONO_TOKEN");
                // If login_info has no user_id, this throws and the generic catch reports "Please
                // Try Again".
                send.put("user_id", loginInfo.getString("user_id"));
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("brarono_request", send.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                HttpEntity responseEntity = response.getEntity();
                String res = EntityUtils.toString(responseEntity);
            	Log.d("result", res);
            	JSONObject jobjres = new JSONObject(res);
            	// The reply is wrapped in a brarono_respone object, and success is compared as
            	// the string "true", not as a boolean.
            	jobjres = jobjres.getJSONObject("brarono_respone");
            	if(jobjres.getString("success").equals("true")){
            		// The field is replaced before the adapter is built, and the same array is
            		// also saved as text under category_list.
            		categories = jobjres.getJSONArray("category_list");
            		editor.putString("category_list", jobjres.getJSONArray("category_list").toString());
            		editor.commit();
        		}
        		else{
        			// The server's message becomes the alert title; if message is absent,
        			// getString throws and the catch below overwrites it with "Please Try Again".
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
         * Runs on the UI thread after fetchCategories; the spinner is closed first so the list or
         * alert is not covered.
         */
        protected void showResult(Void result) {
        	progressDialog.cancel();
    		if(error.equals("")){
    			CategoryAdapter customAdapter = new CategoryAdapter(categories); 
        		listView.setAdapter(customAdapter);
    		}
    		else {
				// The alert is not cancelable and has only an OK button, so the user must tap it
				// to dismiss the error.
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
         * Intentionally empty; nothing in this task calls publishProgress.
         */
        protected void updateProgress(Void... progress) {
			
		}
        @Override
        protected Void doInBackground(String... params) {
            return fetchCategories(params);
        }
        @Override
        protected void onPostExecute(Void result) {
        	showResult(result);
        }
        @Override
        protected void onPreExecute() {
        	// Runs on the UI thread before the background work; the spinner cannot be cancelled
        	// and stays up until showResult closes it.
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
	 * getCount is the only real data source; getItem returns null and getItemId returns 0 for
	 * every row.
	 */
	public class CategoryAdapter extends BaseAdapter{
		LayoutInflater inflater ;
		private JSONArray categories;
		public CategoryAdapter(JSONArray categories){
			this.categories = categories;
		}
		@Override
		public int getCount() {
			return categories.length();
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
			// A new row is inflated on every call; convertView is never reused.
			inflater = ( LayoutInflater )context.
	                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.supporter_single,parent, false); 
			// Each row is one tenth of the screen height in pixels; for example, 1920 / 10 gives
			// 192, so about ten rows fill the screen.
			vi.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, display.getHeight()/10));
			// A category without category_name keeps the layout's default text instead of failing
			// the whole list.
			try{
				JSONObject category = categories.getJSONObject(position);
				((TextView) vi.findViewById(R.id.name)).setText(category.getString("category_name"));
			}catch(Exception e){
			}
			// position is final so the click handler reads the same array entry that this row
			// displays.
			vi.findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View buttonView) {
	            	try{
		            	JSONObject category = categories.getJSONObject(position);
		            	// The full category JSON is passed to the next screen through preferences
		            	// under goal_list, not through the Intent.
		            	editor.putString("goal_list", category.toString());
		    			editor.commit();
		            	Dialog dialog = new Dialog(context);
		    		    // The Dialog is never shown; it only supplies a Context for building the
		    		    // Intent.
		    		    Intent intent = new Intent(dialog.getContext(), MainActivity.class);
		    		    intent.putExtra("screen_name", categoryScreen);
		    		    // Started from the fragment with request code 1, so the result is routed
		    		    // back through this fragment.
		    		    CategoryListFragment.this.startActivityForResult(intent, 1);
		    			// Called right after starting the activity so the new screen slides in
		    			// from the right.
		    			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	            	}catch(Exception e){
					}
	            }
	        });
	        return vi;

		}
	   
	}
}
