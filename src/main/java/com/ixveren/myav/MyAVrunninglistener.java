/*
 * Records in a static flag whether an activity is resumed, setting it on resume, clearing it on
 * pause, and logging each change.
 */
package com.ixveren.myav;

import android.app.Application;

public class MyAVrunninglistener extends Application {

	static private boolean resumed;
	
	public static void onActivityResumed() {
		resumed =true;
		System.out.println("ACTIVITY==RESUMED");
	}

	public static void onActivityPaused() {
		resumed = false;
		System.out.println("ACTIVITY==PAUSE");
	}

}
