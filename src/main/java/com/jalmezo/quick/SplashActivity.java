/*
 * Passes control on at once: it starts the game screen and then finishes, so it does not stay on
 * the back stack.
 */
package com.jalmezo.quick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity, also opened by a tapped reminder: it opens the game screen.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
