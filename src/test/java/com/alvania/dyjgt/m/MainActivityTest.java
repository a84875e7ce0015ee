/*
 * Checks which URL MainActivity loads into its web view. On start it must load the launch page,
 * and a new intent must load the collection page with the NFC and GPS extras as query parameters.
 * Each test gets a freshly set-up activity from the field, and the @After method tears it down.
 */
package com.alvania.dyjgt.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

	@After
	public void destroy() {
		controller.pause().stop().destroy();
	}

	private String loadedUrl() {
		// Idles the main looper first so any posted load has run before the last loaded URL of
		// view 100 is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) controller.get().findViewById(100)).getLastLoadedUrl();
	}

	@Test
	public void startLoadsTheLaunchPage() {
		assertEquals(Utils.SITE_URL + "/index.php?g=mobile&m=index&a=index", loadedUrl());
	}

	@Test
	public void newIntentWithGpsLoadsTheCollectionPage() {
		controller.newIntent(new Intent().putExtra("nfcid", "0x04A1").putExtra("gps_long", "116.4").putExtra("gps_lat", "39.9"));
		assertEquals(Utils.SITE_URL + "/index.php?g=mobile&m=index&a=collection&nfcid=0x04A1&gps_long=116.4&gps_lat=39.9", loadedUrl());
	}
}
