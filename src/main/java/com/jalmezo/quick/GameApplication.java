/*
 * Application class that leaves all startup work to the QuickSdkApplication base class.
 */
package com.jalmezo.quick;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
