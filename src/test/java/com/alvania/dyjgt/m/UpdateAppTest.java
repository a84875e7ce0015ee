/*
 * Runs the update check that MainActivity starts on setup against a descriptor and an APK, both
 * written into a temporary folder that SiteStub serves for updates.example. A higher versionCode
 * must show a dialog whose positive button downloads the APK and starts the installer. An equal
 * versionCode or a non-JSON body must show no dialog at all.
 */
package com.alvania.dyjgt.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import stubs.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private ActivityController<MainActivity> controller;

	private void startWithDescriptor(String descriptor) throws Exception {
		File app = new File(folder.getRoot(), "updates.example/app");
		app.mkdirs();
		Files.write(new File(app, "update.js").toPath(), descriptor.getBytes(StandardCharsets.UTF_8));
		// The APK body is just the text "APK", which the install test reads back from the
		// downloaded file to prove the download went through.
		Files.write(new File(app, "dyjgt-m.apk").toPath(), "APK".getBytes(StandardCharsets.UTF_8));
		server = SiteStub.start(folder.getRoot());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop(0);
	}

	@Test
	public void newerVersionAsksAndYesDownloadsAndInstalls() throws Exception {
		startWithDescriptor("{\"versionCode\": 2, \"versionName\": \"1.1\", \"url\": \"http://updates.example/app/dyjgt-m.apk\"}");
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clears the activities started during setup, so the next one read is the installer
		// intent.
		app.clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> app.peekNextStartedActivity() != null);
		Intent install = app.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK", TestHost.contentOf(install));
	}

	private void assertNoDialogFor(String descriptor) throws Exception {
		startWithDescriptor(descriptor);
		// A missing dialog can't be polled for, so this sleeps a fixed 1.5 s for the background
		// check to finish and then idles the looper to run anything it posted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		assertNoDialogFor("{\"versionCode\": 1, \"versionName\": \"1.0\", \"url\": \"http://updates.example/app/dyjgt-m.apk\"}");
	}

	@Test
	public void unreadableDescriptorAsksNothing() throws Exception {
		assertNoDialogFor("<html>503</html>");
	}
}
