/*
 * Publishes each newly created game screen through the static mSelf, which stays null until the
 * first onCreate runs.
 */
package com.jalmezo.quick;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game screen. PushService's static calls use mSelf as their Context.
 */
public class MainActivity extends Activity {
	public static MainActivity mSelf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
	}
}
