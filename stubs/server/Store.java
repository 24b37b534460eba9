/*
 * The stub server's in-memory store, started from its settings (settings.properties beside this
 * file): what a vendor would have registered before the app is used.
 */
package server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Store {
	public final Properties settings = new Properties();

	public Store() {
		try {
			settings.load(new InputStreamReader(Store.class.getResourceAsStream("settings.properties"),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
