/*
 * Splash screen that decides where the app opens. An intent with go_works set to 1 is forwarded at
 * once to ExpositionWorks with its id, gallery and title extras. Otherwise a background thread
 * waits 1.5 s and posts back to the main thread. The main thread then schedules the repeating
 * Bluetooth service alarm where Bluetooth LE is supported, and either shows a language picker when
 * no language is saved or applies the saved language and opens MainActivity. Picking a language
 * stores "pl" or "en" in "mocak_prefs", applies it, and opens TutorialActivity.
 */
package com.lanbetra.mocak;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanbetra.mocak.Activity.TutorialActivity;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Services.BluetoothServiceNewApi;

import java.util.Locale;

public class StartActivity extends ActionBarActivity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		setContentView(R.layout.splash_screen);
		
		
		// Skips the splash delay, language check and alarm setup, and the activity finishes right
		// after forwarding.
		if(getIntent().getIntExtra("go_works", 0) == 1){
			Intent i = new Intent(getApplicationContext(), ExpositionWorks.class);
			Log.d("load value", getIntent().getIntExtra("id", 0));
			i.putExtra("id", getIntent().getIntExtra("id", 0));
			i.putExtra("gallery", getIntent().getIntExtra("gallery", 0));
			i.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(i);
			this.finish();
		} else {
			// Created on the UI thread, so the runnable posted to it after the sleep runs there
			// and can change views.
			final Handler h = new Handler();
		
			new Thread(new Runnable(){
	
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						// An interrupt cuts the wait short, and the rest still runs.
						e.printStackTrace();
					}
					
					h.post(new Runnable(){
	
						@Override
						public void run() {
							AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
							// The alarm needs both Bluetooth LE hardware and API 18
							// (JELLY_BEAN_MR2) or newer; otherwise no service is scheduled.
							if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
								if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
									Intent i2 = new Intent(StartActivity.this, BluetoothServiceNewApi.class);
									// Request code 0 with FLAG_UPDATE_CURRENT yields the same
									// PendingIntent each time, so AlarmManager replaces the
									// earlier alarm instead of adding another.
									PendingIntent pi = PendingIntent.getService(StartActivity.this, 0, i2, PendingIntent.FLAG_UPDATE_CURRENT);
									// A trigger time of 0 elapsed ms has already passed, so the
									// first run fires at once. Later runs come roughly every 30000
									// ms, may be batched, and wake the device.
									am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 30000, pi);				
								} 
							} 
							
							SharedPreferences pref = getSharedPreferences("mocak_prefs",Context.MODE_PRIVATE);
							// An empty value means no language has been chosen yet.
							String lang = pref.getString("lang", "");
							
							if(lang.equals("")){
								
								setContentView(R.layout.activity_start);
								
								
								
								findViewById(R.id.check_en).setOnClickListener(StartActivity.this);
								findViewById(R.id.check_pl).setOnClickListener(StartActivity.this);
								
								Typeface leitura1 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
								((TextView) findViewById(R.id.check_pl)).setTypeface(leitura1);
								((TextView) findViewById(R.id.check_en)).setTypeface(leitura1);
								
							} else {
								// The saved language goes into the default locale and the base
								// context's resources before MainActivity starts, so its strings
								// load in that language.
								Locale locale = new Locale(lang); 
							    Locale.setDefault(locale);
							    Configuration mConfig = new Configuration();
							    mConfig.locale = locale;
							    getBaseContext().getResources().updateConfiguration(mConfig, getBaseContext().getResources().getDisplayMetrics());
							    Intent i = new Intent(StartActivity.this, MainActivity.class);
								
								startActivity(i);
								finish();
							}
						}	
					});
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences pref =  this.getSharedPreferences("mocak_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// Only check_pl and check_en get this listener, so each click stores one of the two
		// languages.
		switch(v.getId()){
			case R.id.check_pl:
				Locale locale = new Locale("pl"); 
			    e.putString("lang", "pl");
			    Locale.setDefault(locale);
			    Configuration mConfig = new Configuration();
			    mConfig.locale = locale;
			    getBaseContext().getResources().updateConfiguration(mConfig, getBaseContext().getResources().getDisplayMetrics());
			    break;
			case R.id.check_en:
				Locale locale2 = new Locale("en"); 
				e.putString("lang", "en");
			    Locale.setDefault(locale2);
			    Configuration mConfig2 = new Configuration();
			    mConfig2.locale = locale2;
			    getBaseContext().getResources().updateConfiguration(mConfig2, getBaseContext().getResources().getDisplayMetrics());
			    break;
		}
		// commit writes synchronously, so the language is stored before TutorialActivity starts.
		e.commit();
		Intent i = new Intent(StartActivity.this, TutorialActivity.class);
		startActivity(i);
		// Finishing keeps the picker off the back stack.
		this.finish();
	}
	
    @Override
    public void onStop() {
        super.onStop();
        // Closes the EasyTracker activity session that onStart opens.
        EasyTracker.getInstance(this).activityStop(this);
    }
    
	@Override
	 public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);


	}
  
}
