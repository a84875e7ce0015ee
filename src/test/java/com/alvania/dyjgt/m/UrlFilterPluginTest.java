/*
 * Feeds URLs to the PluginManager of a started MainActivity, as if the web view were navigating,
 * and checks what the loaded plugins do. A document link is claimed, shows a toast, is downloaded
 * through SiteStub and is opened with a MIME type chosen by its extension. A site page is left to
 * the web view, and a tel: link opens the dialer. onOverrideUrlLoading returns true only when some
 * plugin took the URL.
 */
package com.alvania.dyjgt.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.PluginManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.SiteStub;

/** Links, as Cordova hands them to the plugins that it loaded at start. */
@RunWith(RobolectricTestRunner.class)
public class UrlFilterPluginTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private PluginManager plugins = TestHost.plugins(controller.get());
	private ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@After
	public void destroy() {
		controller.pause().stop().destroy();
	}

	@Test
	public void documentLinkIsDownloadedAndOpenedInAViewer() throws Exception {
		// The file sits under <root>/inspect.example, so the download below only reaches it if
		// SITE_URL's host is inspect.example.
		File doc = new File(folder.getRoot(), "inspect.example/upload/report.pdf");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
		HttpServer server = SiteStub.start(folder.getRoot());
		try {
			app.clearNextStartedActivities();
			assertTrue(plugins.onOverrideUrlLoading(Utils.SITE_URL + "/upload/report.pdf"));
			assertEquals("正在下载……", ShadowToast.getTextOfLatestToast());
			// The download runs on another thread, so the test polls until the viewer intent has
			// been started.
			TestHost.waitFor(() -> app.peekNextStartedActivity() != null);
			Intent view = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals("%PDF-1.4", TestHost.contentOf(view));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pageLinkStaysInTheWebView() {
		// false means no plugin claimed the link, so the web view goes on to load the page itself.
		assertFalse(plugins.onOverrideUrlLoading(Utils.SITE_URL + "/index.php?g=mobile&m=index&a=index"));
	}

	@Test
	public void telLinkOpensTheDialer() {
		app.clearNextStartedActivities();
		assertTrue(plugins.onOverrideUrlLoading("tel:10086"));
		Intent dial = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
	}
}
