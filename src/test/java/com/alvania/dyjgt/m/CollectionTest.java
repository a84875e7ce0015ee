/*
 * Drives the real app classes under Robolectric. The shadow LocationManager switches location off,
 * pushes fixes and counts listeners, a broadcast feeds a fix straight to the collection screen,
 * and SiteStub records what is posted to the site. Several checks read ShadowApplication's queues
 * of started activities and services, so the tests clear those queues before the step they check.
 */
package com.alvania.dyjgt.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.PluginManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.SiteStub;

/** Sign-in from the site, GPS tracking, the collection screen and LocationUtil.init. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/**
	 * A fresh folder for each test serves as SiteStub's root, so the posts file starts absent.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The cast fails unless Robolectric's application is a YdApplication.
	 */
	private YdApplication yapp = (YdApplication) RuntimeEnvironment.getApplication();
	private ShadowApplication app = shadowOf(yapp);
	/**
	 * Shadow of the real system LocationManager, which the tests use to turn location off, push
	 * fixes and count registered listeners.
	 */
	private ShadowLocationManager locations = shadowOf((LocationManager) yapp.getSystemService(Context.LOCATION_SERVICE));

	/** A location as GpsServiceListener broadcasts it. */
	private void gps() {
		// The coordinates are sent as strings, matching the string extras that redirect() expects
		// on the MainActivity intent.
		yapp.sendBroadcast(new Intent("NEW LOCATION SENT").putExtra("long", "116.4").putExtra("lat", "39.9"));
		// Idling the main looper delivers the broadcast to registered receivers before the caller
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The redirect to MainActivity's collection page, with the values that gps() sent. */
	private Intent redirect() {
		// Takes the oldest queued started activity and removes it, so callers clear the queue
		// beforehand when other activities may have started.
		Intent redirect = app.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), redirect.getComponent().getClassName());
		assertEquals("116.4", redirect.getStringExtra("gps_long"));
		assertEquals("39.9", redirect.getStringExtra("gps_lat"));
		return redirect;
	}

	private static String text(ActivityController<CaijiActivity> screen, int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	@Test
	public void loginTracksTheUserAndFillsTheCollectionScreen() throws Exception {
		HttpServer server = SiteStub.start(folder.getRoot());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			PluginManager plugins = TestHost.plugins(main.get());
			// The JSON argument array carries the user ID "u7", which YdPlugin stores and which
			// reappears later in the posted body.
			plugins.exec("YdPlugin", "login", "YdPlugin1", "[\"u7\"]");
			Intent service = app.getNextStartedService();
			assertEquals(GpsService.class.getName(), service.getComponent().getClassName());
			// The start is only recorded, so the test builds and creates GpsService itself from
			// the recorded intent.
			Robolectric.buildService(GpsService.class, service).create();
			// Drops activities started so far, so the next one read is the one that caiji starts.
			app.clearNextStartedActivities();
			plugins.exec("YdPlugin", "caiji", "YdPlugin2", "[]");
			ActivityController<CaijiActivity> screen = Robolectric.buildActivity(CaijiActivity.class, app.getNextStartedActivity()).setup();

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLongitude(116.4);
			fix.setLatitude(39.9);
			// Unlike gps(), this fix goes through the LocationManager to the listener the service
			// registered, and the checks below expect it to reach both the screen and the site.
			locations.simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("经度:116.4", text(screen, R.id.gps_long));
			assertEquals("纬度:39.9", text(screen, R.id.gps_lat));
			// The first recorded broadcast must be restricted to this app's package.
			assertEquals(yapp.getPackageName(), app.getBroadcastIntents().get(0).getPackage());
			File posts = new File(folder.getRoot(), "inspect.example.posts");
			// The post happens off the main thread, so the test polls until SiteStub has written
			// the file.
			TestHost.waitFor(posts::exists);
			// SiteStub writes each POST as the URL, a space, the body and a newline, and here the
			// body carries user_id u7 with the fix's 116.4 and 39.9.
			assertEquals(Utils.SITE_URL + "/index.php?g=Sign&m=Sign&a=track user_id=u7&gps_long=116.4&gps_lat=39.9\n",
					new String(Files.readAllBytes(posts.toPath()), StandardCharsets.UTF_8));
		} finally {
			main.pause().stop().destroy();
			server.stop(0);
		}
	}

	@Test
	public void withNoLocationSourceTheServiceOpensTheLocationSettings() {
		// With location off, creating the service must show the toast and open the location source
		// settings.
		locations.setLocationEnabled(false);
		Robolectric.buildService(GpsService.class).create();
		assertEquals("位置源未设置！", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());
	}

	@Test
	public void screenClosesWhenNobodyIsSignedIn() {
		// This test sets no user ID, so the screen must toast and finish as soon as it starts.
		ActivityController<CaijiActivity> screen = Robolectric.buildActivity(CaijiActivity.class).setup();
		assertEquals("请登陆后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void tagShowsItsCardIdAndRedirectsWithTheGpsValues() {
		Intent touch = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
		// Checks that the manifest routes NFC tech discovery to CaijiActivity, looking only at the
		// first match.
		assertEquals(CaijiActivity.class.getName(),
				yapp.getPackageManager().queryIntentActivities(touch, 0).get(0).activityInfo.name);
		yapp.setUserid("u7");
		// Without these two lines the screen reports no NFC, as the next test shows, so the
		// feature and an enabled adapter are switched on before it starts.
		shadowOf(yapp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(yapp)).setEnabled(true);
		ActivityController<CaijiActivity> screen = Robolectric.buildActivity(CaijiActivity.class).setup();
		// The fix is sent before the tag, so the redirect that the tag triggers carries its
		// coordinates.
		gps();
		// an Ultralight tag that is not NDEF formatted
		Tag tag = Tag.createMockTag(new byte[] {4, (byte) 0xA1}, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
				new Bundle[] {new Bundle(), new Bundle()}, 0);
		// newIntent delivers the tag to the running screen as its new intent.
		screen.newIntent(touch.putExtra(NfcAdapter.EXTRA_TAG, tag));

		assertEquals("卡片ID:0x04A1", text(screen, R.id.nfcid));
		assertEquals(R.drawable.yiqiandao, shadowOf(((ImageView) screen.get().findViewById(R.id.resultImage)).getDrawable()).getCreatedFromResId());
		assertEquals("0x04A1", redirect().getStringExtra("nfcid"));
	}

	@Test
	public void withoutNfcThePromptSaysSoAndTheButtonRedirectsWithTheGpsValuesAlone() {
		yapp.setUserid("u7");
		ActivityController<CaijiActivity> screen = Robolectric.buildActivity(CaijiActivity.class).setup();
		TextView prompt = screen.get().findViewById(R.id.promt);
		assertEquals("设备不支持NFC！", prompt.getText().toString());
		assertEquals(Color.RED, prompt.getCurrentTextColor());
		gps();
		// Without NFC, the collection button falls back to GPS: it toasts and redirects with no
		// nfcid extra.
		screen.get().findViewById(R.id.didiancaiji).performClick();

		assertEquals("未检测到nfc设备\r\n使用gps采集", ShadowToast.getTextOfLatestToast());
		assertFalse(redirect().hasExtra("nfcid"));
	}

	@Test
	public void locationUtilInitRegistersItsListenerOnceALocationSourceIsOn() {
		// The first init runs while location is off and must register nothing. Enabling location
		// later doesn't add a listener by itself, so it takes the second init to register one.
		locations.setLocationEnabled(false);
		new LocationUtil().init(yapp);
		assertEquals(0, locations.getLocationUpdateListeners().size());
		locations.setLocationEnabled(true);
		new LocationUtil().init(yapp);
		assertEquals(1, locations.getLocationUpdateListeners().size());
	}
}
