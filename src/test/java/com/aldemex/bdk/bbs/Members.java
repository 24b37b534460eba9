package com.aldemex.bdk.bbs;

import com.aldemex.bdk.App;
import com.google.gson.JsonObject;

/**
 * The community's people: the doctor from the stub server's settings, and new patients.
 */
public final class Members {

	public static JsonObject doctor() {
		return App.server().store.users.get("drwang");
	}

	public static JsonObject patient(String name) {
		JsonObject patient = App.account("pt" + System.nanoTime() % 1000000, "123456");
		patient.addProperty("name", name);
		return patient;
	}
}
