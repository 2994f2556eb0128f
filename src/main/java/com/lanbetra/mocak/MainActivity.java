/*
 * Hosts the app's main screen: one container whose fragment is swapped between the main,
 * exposition-list and menu screens, under a custom header TextView that stands in for the hidden
 * action bar. The current screen id in fragmentSelection drives the back button and is saved and
 * restored across recreation. Each create downloads the beacon list for the saved language and
 * rewrites the stored ModelBeacon records. Scan results with request code 0 are turned into an
 * ExpositionWorks launch, and activity start and stop and scan outcomes are reported to Google
 * Analytics.
 */
package com.lanbetra.mocak;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Fragment.ExpositionListFragment;
import com.lanbetra.mocak.Fragment.MainFragment;
import com.lanbetra.mocak.Fragment.MainMenuFragment;
import com.lanbetra.mocak.Model.ModelBeacon;
import com.lanbetra.mocak.Services.CashCleaner;
import com.lanbetra.mocak.beacons.BeaconLeScan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer callback so a fragment given this activity can switch screens through
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    private MainFragment mainFragment;
    private CharSequence mTitle;
    private TextView headerName;
    /**
     * Id of the screen in the container. Any value other than MainFragment.MAIN_FRAGMENT_ID makes
     * back return to the main screen, and the value is saved under "fragment_activity".
     */
    private int fragmentSelection= MainFragment.MAIN_FRAGMENT_ID;
    /**
     * This fragment and mainMenuFragment are created on first selection and reused for every later
     * switch to their screen.
     */
    private ExpositionListFragment expositionListFragment;
    private MainMenuFragment mainMenuFragment;
    
    /**
     * Kept in a field so the button listeners built in onBackPressed can dismiss it.
     */
    private AlertDialog dialog;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    
        mTitle = getTitle();
        
        headerName = (TextView) findViewById(R.id.header_tile);
        Typeface leitura3 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");
        headerName.setTypeface(leitura3);
        // Spacing 80 stretches each gap by (80+1)/10 = 8.1. The navigation call below then sets
        // the header to "MOCAK" at spacing 40 for the main screen.
        SpannableString headerTitle = Helpers.applyLetterSpacing(String.valueOf(headerName.getText()), 80);
        headerName.setText(headerTitle, TextView.BufferType.SPANNABLE);
       
        FragmentManager fragmentManager = getSupportFragmentManager();
        mainFragment = new MainFragment();
        fragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit();
        mainFragment.setmCallbacks(this);
        // With the action bar hidden, headerName is the visible title.
        getSupportActionBar().hide();
        // fragmentSelection is always 1 here; onRestoreInstanceState, which runs after onCreate,
        // switches to the saved screen.
        onNavigationDrawerItemSelected(fragmentSelection);
        
        
      
       // Runs on every onCreate, so a recreated activity downloads the beacon list again.
       loadAllBeacons();

        
    }

	/**
	 * Starts the CashCleaner service on each start and opens the EasyTracker activity session that
	 * onStop closes.
	 */
	@Override
	public void onStart(){
		super.onStart();
		
		Intent serviceCashCleaner = new Intent(this, CashCleaner.class);
        startService(serviceCashCleaner);
        
        EasyTracker.getInstance(this).activityStart(this);
	}
    /**
     * Swaps the container fragment for the given id and sets the header for the main and menu
     * screens. Example: the menu id shows mainMenuFragment under "MENU", spaced by (40+1)/10 =
     * 4.1.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch(position) {
	        case MainFragment.MAIN_FRAGMENT_ID:
	        	fragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit();
	        	headerName.setText(Helpers.applyLetterSpacing("MOCAK", 40), TextView.BufferType.SPANNABLE);
	        	break;
	        // The exposition list leaves the header text as it was.
	        case 2:
	        	if(expositionListFragment == null){
	        		expositionListFragment = new ExpositionListFragment();
	        	}
	        	fragmentManager.beginTransaction().replace(R.id.container, expositionListFragment).commit();
	        	break;
	        case MainMenuFragment.MAIN_MENU_FRAGMENT_ID:
	        	if(mainMenuFragment == null){
	        		mainMenuFragment= new MainMenuFragment();
	        	}
	        	
	        	fragmentManager.beginTransaction().replace(R.id.container, mainMenuFragment).commit();
	        	headerName.setText(Helpers.applyLetterSpacing("MENU", 40), TextView.BufferType.SPANNABLE);
	        	break;
	        default:
	        	break;
        }
        // Recorded even for an unmatched id, in which case the container stays as it was.
        fragmentSelection = position;
    }
    
    private void loadAllBeacons(){
    	Request r= new Request();
		
		r.setCache(false);
	    SharedPreferences pref = this.getSharedPreferences("mocak_prefs",Context.MODE_PRIVATE);
		// Defaults to "pl" when no language has been chosen; StartActivity stores "pl" or "en".
		// For "en", the URL is api_host + "/api/all-new-beacons/en".
		String lang = pref.getString("lang", "pl");
		r.setUrl(getString(R.string.api_host)+"/api/all-new-beacons/" + lang);
		r.setType(1);
	    r.setMethod(1);
	    r.setCache(false);
		
		AsyncConnection ac = new AsyncConnection();
		ac.setContext(this);
		ac.setListenerInterface(new  CommunicationListenerInterface() {
			
			@Override
			public void SuccessLoadData(Response response) {
				JSONArray resData;
				try {
					// Stored beacons are removed before the array is read, so the saved set is
					// rebuilt from this response.
					ModelBeacon.removeAllBeacons();
					resData = response.getJsonResponse().getJSONArray("beacons");
					
					for(int i =0;i<resData.length();i++){
						JSONObject beaconJSON = resData.getJSONObject(i);
						
						Log.d("beacon_minor", String.valueOf(beaconJSON.getInt("minor")));
						// Looks up a stored beacon by the scanner's uuid and major plus this
						// minor, reusing it if found and creating a new one otherwise.
						ModelBeacon beacon  = ModelBeacon.getBeacon(BeaconLeScan.uuid, beaconJSON.getInt("minor"), BeaconLeScan.major);
						if(beacon == null){
							beacon = new ModelBeacon();	
							Log.d("beacon_not_exist", "beacon_not_exist");
						} 
						
						// getInt, getString and getDouble throw JSONException on a missing key, so
						// one incomplete entry stops the loop for the rest of the array.
						beacon.isWorks = beaconJSON.getInt("is_works");
						beacon.description= beaconJSON.getString("description");
						beacon.distance = (float)beaconJSON.getDouble("distance");
						beacon.beaconID = beaconJSON.getInt("beacon_id");
						beacon.major = BeaconLeScan.major;
						beacon.uuid = BeaconLeScan.uuid;
						beacon.minor= beaconJSON.getInt("minor");
						
						// is_works == 1 reads the exposition and works fields. Any other value
						// reads not_message, not_title and url instead.
						if(beacon.isWorks == 1){
							beacon.notificationMessage = beaconJSON.getString("exposition_title");
							beacon.notificationTitle = beaconJSON.getString("title");
							beacon.idExposition= beaconJSON.getInt("idExposition");
							beacon.worksID= beaconJSON.getInt("works_id");
						} else {
							beacon.notificationMessage = beaconJSON.getString("not_message");
							beacon.notificationTitle = beaconJSON.getString("not_title");
							beacon.url= beaconJSON.getString("url");
						}
						
						
						// Every beacon from this response is saved with status OK.
						beacon.status = BeaconLeScan.BEACON_IS_OK;
					
						beacon.save();
						
					}
					// Runs once, after the whole array is saved.
					ModelBeacon.removeNegativeBeacons();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}		
			}
			// Connection failures and error responses are ignored, so the stored beacons stay
			// unchanged.
			@Override
			public void NoConnection() {
				
				
			}
			
			@Override
			public void ErrorLoadData(Response response) {
				
				
			}
		});
		
		ac.execute(r);

    }

    public void onSectionAttached(int number) {}
    
    /**
     * Away from the main screen, back returns to it instead of leaving. On the main screen, back
     * asks for confirmation before closing.
     */
    @Override
    public void onBackPressed() {
    	if(fragmentSelection != MainFragment.MAIN_FRAGMENT_ID){
    		FragmentManager fragmentManager = getSupportFragmentManager();
        	fragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit();
        	fragmentSelection =MainFragment.MAIN_FRAGMENT_ID;
        	headerName.setText(Helpers.applyLetterSpacing("MOCAK", 40), TextView.BufferType.SPANNABLE);
    	} else {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.custom_dialog, null);

			view.findViewById(R.id.title_exposition).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.title_works)).setText(Helpers.applyLetterSpacing(getString(R.string.exit_application), 6), TextView.BufferType.SPANNABLE);
			((Button) view.findViewById(R.id.dialog_cancel)).setText(getString(R.string.yes).toUpperCase());
			// The dialog_cancel button is labelled yes and exits. The dialog_ok button below is
			// labelled no and only closes the dialog.
			view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					exitApplication();
				}
			});
			
			((Button) view.findViewById(R.id.dialog_ok)).setText(getString(R.string.no).toUpperCase());
			view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Assigned before show, so the click listeners above find the dialog when they run.
			dialog = builder.create();
			// Must come before show, because a window feature cannot be requested after content is
			// set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			dialog.show();
			// Called after show because showing an AlertDialog installs its own layout, which this
			// custom view then replaces.
			dialog.setContentView(view);
    	}
    }
    
    /**
     * super.onBackPressed bypasses the override above. No transactions here are added to the back
     * stack, so the default handling closes the activity.
     */
    private void exitApplication(){
    	super.onBackPressed();
    }

    public void restoreActionBar() {}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without any action.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
        	
        	return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	 public void onStop() {
	  super.onStop();
	  // Closes the EasyTracker session opened in onStart.
	  EasyTracker.getInstance(this).activityStop(this);
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putInt("fragment_activity", fragmentSelection);
    	
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// onCreate has put the main fragment back, so the saved screen is shown again here.
    	onNavigationDrawerItemSelected(savedInstanceState.getInt("fragment_activity", MainFragment.MAIN_FRAGMENT_ID));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // SCAN_RESULT is read as "&"-separated key=value pairs. Example:
        // "expositionID=12&galleryID=3&title=Sculpture" opens ExpositionWorks with id 12, gallery
        // 3 and that title.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Log.d("return", intent.getStringExtra("SCAN_RESULT"));
                String dataResponse = intent.getStringExtra("SCAN_RESULT");
    			intent.getStringExtra("SCAN_RESULT_FORMAT");
    			
    			String data[] = dataResponse.split("&");
    			String values[];
    			int galleryID = 0;
    			int expositionID = 0;
    			String title = "";
    			
    			for(int i =0;i<data.length;i++){
    				values = data[i].split("=");
    				
    				// A pair must split into exactly two parts. "title=a=b" gives three, and
    				// "title=" gives one because split drops trailing empty strings; either aborts
    				// the whole scan as an error.
    				if(values.length != 2){
    					// błąd ze skanowaniem
    					// error
    					EasyTracker tracker = EasyTracker.getInstance(this);
    					tracker.send(MapBuilder.createEvent("scan_action",
    			                "return_scan", "error_scan", null).build());
    					
    					return;
    				}
    				
    				// Unknown keys are ignored. The title is optional and defaults to "". A
    				// non-numeric id stays 0, which the check below reports as a scan error.
    				try {
    					if(values[0].equals("expositionID")){
    						expositionID  = Integer.parseInt(values[1]);
    					} else if(values[0].equals("galleryID")){
    						galleryID  = Integer.parseInt(values[1]);
    					} else if(values[0].equals("title")){
    						title = values[1];
    					}
    				} catch (NumberFormatException e) {
    				}
    			}
    			
    			// A payload that never names one of the ids also ends here as an error.
    			if(galleryID == 0 || expositionID == 0){
    				EasyTracker tracker = EasyTracker.getInstance(this);
					tracker.send(MapBuilder.createEvent("scan_action",
			                "return_scan", "error_scan", null).build());
					
					return;
    			}
    			Intent intent2 = new Intent(this, ExpositionWorks.class);
                intent2.putExtra("id", expositionID);
                intent2.putExtra("gallery", galleryID);
                intent2.putExtra("title", title);

    			// The event label carries the gallery id, not the exposition id.
    			EasyTracker tracker = EasyTracker.getInstance(this);
				tracker.send(MapBuilder.createEvent("scan_action",
		                "return_scan", "scanned_works: "+galleryID, null).build());
        	    
                startActivity(intent2);
            } else if (resultCode == RESULT_CANCELED) {
            	// A cancelled scan is only reported, and nothing opens.
            	EasyTracker tracker = EasyTracker.getInstance(this);
				tracker.send(MapBuilder.createEvent("scan_action",
		                "return_scan", "scanner_cancel", null).build());
            }
        }
    }


}
