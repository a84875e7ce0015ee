package com.alvania.dyjgt.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SiteStub;

/**
 * Starts the app with this machine as its host: the stub serves stubs/www on loopback as the
 * site and the update server, and MainActivity starts under Robolectric.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = SiteStub.start(new File("stubs/www"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("web view loaded: " + shadowOf((WebView) controller.get().findViewById(100)).getLastLoadedUrl());
		System.out.println("update check showed: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		controller.pause().stop().destroy();
		server.stop(0);
	}
}
