/*
 * Checks the launch path from start to end. The manifest's launcher entry is the splash screen,
 * which starts the game screen and finishes, and the game screen it creates becomes
 * MainActivity.mSelf.
 */
package com.jalmezo.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensGameScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest must name GameApplication as the application class for Robolectric to build
		// it.
		assertTrue(app instanceof GameApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The finish() call in onCreate leaves the splash screen marked as finishing.
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertSame(main, MainActivity.mSelf);
		System.out.println("Game screen open: " + main.getComponentName().getClassName());
	}
}
