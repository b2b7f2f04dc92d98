/*
 * Keeps a static reference to the running Application, set in onCreate; getInstance returns it, or
 * a newly constructed instance if onCreate has not run yet.
 */
package com.solbetor.patenthelper.application;

import android.app.Application;

public class MobileApplication extends Application {

	private static MobileApplication mobileApplication;
	public static boolean isKFSDK = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mobileApplication = this;
	}

	public static MobileApplication getInstance() {
		if (mobileApplication == null) {
			mobileApplication = new MobileApplication();
		}
		return mobileApplication;
	}
}
