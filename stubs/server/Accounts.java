/*
 * The stub server's account and app actions: the version check and the app download.
 */
package server;

import java.nio.charset.StandardCharsets;

class Accounts {

	static void register(BdkServer server) {
		Store store = server.store;
		server.on("/apps/android/version.json", r -> store.settings.getProperty("app.versionCode") + ","
				+ store.settings.getProperty("app.versionName"));
		server.on("/apps/android/Bdk.apk", r -> new BdkServer.Bytes(("Bdk " + store.settings.getProperty("app.versionName"))
				.getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
	}
}
