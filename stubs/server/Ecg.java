/*
 * The stub server's ECG actions: the server time, each recorder's service count, uploads of
 * recordings, the doctor's analysis of those sent for it, and the expert results the app reads.
 * Recorder numbers and their starting counts come from the settings (device.<number>=count).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Ecg {

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void register(BdkServer server) {
		Store store = server.store;
		for (String key : store.keys("device.")) {
			store.serviceCounts.put(key.substring(7), Integer.parseInt(store.settings.getProperty(key)));
		}
		server.on("/apps/accessories!getServerTime.action", r -> now());
		server.on("/apps/user!getFwInfo.action", r -> {
			JsonObject info = new JsonObject();
			Integer count = store.serviceCounts.get(r.get("sbch"));
			info.addProperty("mes", count == null ? "null" : r.get("sbch"));
			info.addProperty("yfwcs", count == null ? 0 : count);
			info.addProperty("ckdh", store.topUps.getOrDefault(r.get("sbch"), 0));
			return info.toString();
		});
		server.on("/apps/accessories!saveAccessories.action", r -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("mes", save(store, r));
			return answer.toString();
		});
		server.on("/apps/accessories!getExpertResult.action", r -> {
			JsonArray results = new JsonArray();
			for (JsonObject gram : store.grams) {
				if (gram.get("userid").getAsString().equals(r.get("customerId")) && gram.get("gramState").getAsInt() == 5
						&& !gram.get("appRead").getAsBoolean()) {
					JsonObject result = new JsonObject();
					result.addProperty("gramid", gram.get("gramid").getAsString());
					result.addProperty("GramAccessories", gram.get("gramAccessories").getAsString());
					result.addProperty("ExpertResult", gram.get("onWatchDoctorResult").getAsString());
					result.addProperty("ExpertProcessTime", gram.get("onWatchDoctorProcessTime").getAsString());
					result.addProperty("ReceiveTime", gram.get("receiveTime").getAsString());
					result.addProperty("OnWatchDoctorProcessTime", gram.get("onWatchDoctorProcessTime").getAsString());
					result.addProperty("localgramid", gram.get("localgramid").getAsString());
					results.add(result);
				}
			}
			return results.toString();
		});
		server.on("/apps/accessories!isExsistResult.action", r -> {
			int count = 0;
			for (JsonObject gram : store.grams) {
				if (gram.get("userid").getAsString().equals(r.get("customerId")) && gram.get("gramState").getAsInt() == 5
						&& !gram.get("appRead").getAsBoolean()) {
					count++;
				}
			}
			return String.valueOf(count);
		});
		server.on("/apps/accessories!updateAppReadState.action", r -> {
			JsonObject gram = store.gram(r.get("gramId"));
			if (gram == null) {
				return "0";
			}
			gram.addProperty("appRead", true);
			return "1";
		});
	}

	/** Stores an upload; one sent for analysis uses up one of its recorder's services. */
	private static String save(Store store, BdkServer.Request r) {
		String[] mac = r.get("mac").split(",", 2);
		int type = Integer.parseInt(r.get("AccessoriesType"));
		if (r.get("gramdata").isEmpty() || store.userById(r.get("userid")) == null
				|| type == 1 && !store.serviceCounts.containsKey(mac[0])) {
			return "save_fail";
		}
		for (JsonObject gram : store.grams) {
			if (gram.get("localgramid").getAsString().equals(r.get("localgramid")) && gram.get("userid").getAsString().equals(r.get("userid"))) {
				return "save_repeat";
			}
		}
		JsonObject gram = new JsonObject();
		int id = store.grams.size() + 1;
		gram.addProperty("gramid", id);
		gram.addProperty("gramAccessories", String.valueOf(id));
		gram.addProperty("userid", r.get("userid"));
		gram.addProperty("gramdata", r.get("gramdata"));
		gram.addProperty("localgramid", r.get("localgramid"));
		gram.addProperty("sbch", mac[0]);
		gram.addProperty("mac", mac.length > 1 ? mac[1] : "");
		gram.addProperty("UploadTime", r.get("uploadtime"));
		gram.addProperty("receiveTime", now());
		gram.addProperty("AccessoriesType", type);
		gram.addProperty("gramState", type);
		gram.addProperty("gramLevel", 0);
		gram.addProperty("onWatchDoctorResult", "");
		gram.addProperty("onWatchDoctorProcessTime", "");
		gram.addProperty("appRead", false);
		store.grams.add(gram);
		if (type == 1) {
			store.serviceCounts.merge(mac[0], -1, Integer::sum);
			Doctor.analyse(gram);
		}
		return "save_succses";
	}
}
