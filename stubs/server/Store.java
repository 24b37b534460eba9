/*
 * The stub server's in-memory store, started from its settings (settings.properties beside this
 * file): what a vendor would have registered before the app is used.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class Store {
	public final Properties settings = new Properties();
	/** Users by login name: the user's fields as the login JSON carries them. */
	public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	/** Each user's customer record (region and relatives), by user id. */
	public final Map<Integer, JsonObject> customers = new LinkedHashMap<Integer, JsonObject>();
	/** Health-helper messages by login name (id, sprsj, xxlr, bz: "0" unread). */
	public final Map<String, List<JsonObject>> helperMessages = new LinkedHashMap<String, List<JsonObject>>();
	/** Each recorder's remaining service count, and how often it was topped up, by its number. */
	public final Map<String, Integer> serviceCounts = new LinkedHashMap<String, Integer>();
	public final Map<String, Integer> topUps = new LinkedHashMap<String, Integer>();
	/** Uploaded ECGs, with their analysis. */
	public final List<JsonObject> grams = new ArrayList<JsonObject>();
	/** Health exam records by login name, and the ECG pictures drawn, by ECG id. */
	public final Map<String, JsonArray> exams = new LinkedHashMap<String, JsonArray>();
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	/** Feedback sent from the feedback page. */
	public final List<String> feedback = new ArrayList<String>();
	/** Follows, as "patientId>doctorId"; each doctor's consult queue of patient ids. */
	public final List<String> follows = new ArrayList<String>();
	public final Map<String, List<String>> queues = new LinkedHashMap<String, List<String>>();
	/** Shields, as "refuserId>senderId": the refuser takes no chat messages from the sender. */
	public final List<String> refusals = new ArrayList<String>();
	/** Topics, replies, chat and consult messages (from, to, content, time), uploaded pictures. */
	public final List<JsonObject> topics = new ArrayList<JsonObject>();
	public final List<JsonObject> replies = new ArrayList<JsonObject>();
	public final List<JsonObject> chats = new ArrayList<JsonObject>();
	public final List<JsonObject> consultChats = new ArrayList<JsonObject>();
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** The push messages the app acknowledged, as "type:id". */
	public final List<String> acknowledged = new ArrayList<String>();
	private int nextId = 1;

	public Store() {
		try {
			settings.load(new InputStreamReader(Store.class.getResourceAsStream("settings.properties"),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The settings' keys that start with the prefix, in order. */
	public List<String> keys(String prefix) {
		List<String> keys = new ArrayList<String>();
		for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		return keys;
	}

	/** A new user with empty details; comment "0" is a patient, anything else a doctor. */
	public synchronized JsonObject addUser(String loginName, String password, String comment) {
		JsonObject user = new JsonObject();
		int id = nextId++;
		user.addProperty("userid", id);
		user.addProperty("loginName", loginName);
		user.addProperty("password", password);
		user.addProperty("name", "未知");
		user.addProperty("gender", true);
		user.addProperty("birthday", "");
		user.addProperty("email", "");
		user.addProperty("mobilePhone", "");
		user.addProperty("homeAddress", "");
		user.addProperty("sg", "0");
		user.addProperty("tz", "0");
		user.addProperty("nationality", 0);
		user.addProperty("comment", comment);
		users.put(loginName, user);
		JsonObject customer = new JsonObject();
		customer.addProperty("province", 0);
		customer.addProperty("city", 0);
		customer.addProperty("area", 0);
		customers.put(id, customer);
		return user;
	}

	public synchronized JsonObject userById(String id) {
		for (JsonObject user : users.values()) {
			if (user.get("userid").getAsString().equals(id)) {
				return user;
			}
		}
		return null;
	}

	/** The doctor who analyses the ECGs: the first doctor account. */
	public synchronized JsonObject doctor() {
		for (JsonObject user : users.values()) {
			if (!"0".equals(user.get("comment").getAsString())) {
				return user;
			}
		}
		return null;
	}

	public synchronized JsonObject gram(String id) {
		for (JsonObject gram : grams) {
			if (gram.get("gramid").getAsString().equals(id)) {
				return gram;
			}
		}
		return null;
	}

	/** The login JSON: the user's fields with its customer, push record and doctor flag. */
	public synchronized String loginJson(JsonObject user) {
		JsonObject json = user.deepCopy();
		int id = user.get("userid").getAsInt();
		json.add("customer", customers.get(id));
		JsonObject push = new JsonObject();
		push.addProperty("userid", id);
		json.add("tbPushuser", push);
		return json.toString();
	}
}
