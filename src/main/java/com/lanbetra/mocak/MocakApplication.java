package com.lanbetra.mocak;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

/**
 * Initializes ActiveAndroid once, when the application process starts.
 */
public class MocakApplication extends Application {
	@Override
	public void onCreate(){
	   super.onCreate();
	   ActiveAndroid.initialize(this);
	}
}
