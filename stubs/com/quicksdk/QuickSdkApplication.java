/*
 * Stand-in for the QuickSDK channel SDK (login and payment for app stores), which no registry
 * serves. It is a plain Application and does nothing of the SDK's own.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
