package com.alvania.dyjgt.m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;

/** What the tests share: Cordova's plugins in a started MainActivity, waiting for the app's own threads, and the file that an intent opens. */
class TestHost {

	static PluginManager plugins(MainActivity activity) {
		return ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String contentOf(Intent intent) throws IOException {
		return new String(Files.readAllBytes(Paths.get(intent.getData().getPath())), StandardCharsets.UTF_8);
	}
}
