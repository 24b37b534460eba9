package server;

/**
 * The one stub server of a test run, on a free port; bdk.server points the app at it. The test
 * runner keeps this package out of Robolectric's sandbox, so every test sees the same server.
 */
public final class SharedServer {
	public static final BdkServer SERVER = start();

	private static BdkServer start() {
		try {
			BdkServer server = new BdkServer(0);
			System.setProperty("bdk.server", "http://127.0.0.1:" + server.start());
			return server;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
