/*
 * The stub server's health-helper actions: each login name's messages, their unread counts and
 * their read state; and the feedback and medication pages. The messages come from the settings
 * (helper.<loginName>.<n>=time|text).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Helper {

	static void register(BdkServer server) {
		Store store = server.store;
		Map<String, List<JsonObject>> messages = store.helperMessages;
		int id = 1;
		for (String key : store.keys("helper.")) {
			String[] value = store.settings.getProperty(key).split("\\|", 2);
			JsonObject message = new JsonObject();
			message.addProperty("id", String.valueOf(id++));
			message.addProperty("sprsj", value[0]);
			message.addProperty("xxlr", value[1]);
			message.addProperty("bz", "0");
			messages.computeIfAbsent(key.substring(7, key.lastIndexOf('.')), k -> new ArrayList<JsonObject>()).add(message);
		}
		server.on("/webs/app_jk/cx_tsxx.jsp", r -> {
			JsonArray list = new JsonArray();
			messages.getOrDefault(r.get("loginname"), new ArrayList<JsonObject>()).forEach(list::add);
			return list.toString();
		});
		server.on("/webs/app_jk/cx_wdsl.jsp", r -> {
			StringBuilder answer = new StringBuilder();
			for (String name : r.get("loginnamelb").split(",")) {
				if (!name.trim().isEmpty()) {
					answer.append(answer.length() > 0 ? "#" : "").append(name.trim()).append(',').append(unread(messages, name.trim()));
				}
			}
			return answer.toString();
		});
		server.on("/apps/user!getCountHelperNoRead.action", r -> {
			JsonObject user = store.userById(r.get("customerId"));
			return String.valueOf(user == null ? 0 : unread(messages, user.get("loginName").getAsString()));
		});
		server.on("/webs/a_help/fq.jsp", r -> {
			if (!r.get("content").isEmpty()) {
				store.feedback.add(r.get("content"));
			}
			return "<html><head><meta charset=\"utf-8\"><title>意见反馈</title></head><body><h3>意见反馈</h3>"
					+ (r.get("content").isEmpty() ? "" : "<p>感谢您的反馈！</p>")
					+ "<form method=\"post\"><textarea name=\"content\"></textarea><button type=\"submit\">提交</button></form></body></html>";
		});
		server.on("/webs/a_jkzs/sjweb/index.jsp", r -> "<html><head><meta charset=\"utf-8\"><title>移欣宝盒</title></head><body>"
				+ "<h3>移欣宝盒</h3><p>按时服药，定期复查。服药提醒与用药记录请在药盒上设置。</p></body></html>");
		server.on("/apps/user!updateHelperReadState.action", r -> {
			JsonObject user = store.userById(r.get("customerId"));
			if (user != null) {
				for (JsonObject message : messages.getOrDefault(user.get("loginName").getAsString(), new ArrayList<JsonObject>())) {
					if (message.get("id").getAsString().equals(r.get("msgId"))) {
						message.addProperty("bz", "1");
						return "1";
					}
				}
			}
			return "0";
		});
	}

	static int unread(Map<String, List<JsonObject>> messages, String loginName) {
		int count = 0;
		for (JsonObject message : messages.getOrDefault(loginName, new ArrayList<JsonObject>())) {
			count += "0".equals(message.get("bz").getAsString()) ? 1 : 0;
		}
		return count;
	}
}
