package com.aldemex.bdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BdkServer;

/**
 * The stub server for the tests: started once, on a free port, before the app reads bdk.server.
 */
public final class TestServer {
	private static BdkServer server;

	public static synchronized BdkServer get() {
		if (server == null) {
			try {
				server = new BdkServer(0);
				System.setProperty("bdk.server", "http://127.0.0.1:" + server.start());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
