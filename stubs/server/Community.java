/*
 * The stub server's community actions: doctors and their profiles, follows, each doctor's consult
 * queue, shields, topics with pictures, replies, chat messages, and the app's acknowledgements of pushes. Doctors' profiles and the queue sizes
 * come from the settings (doctor.<loginName>=department,title,hospital,phone,brief;
 * queue.perDoctor, queue.hall).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Community {

	static void register(BdkServer server) {
		Store store = server.store;
		server.on("/apps/user!getDoctorInfo.action", r -> {
			JsonArray doctors = new JsonArray();
			for (JsonObject user : store.users.values()) {
				String profile = store.settings.getProperty("doctor." + user.get("loginName").getAsString());
				if (!"0".equals(user.get("comment").getAsString()) && profile != null) {
					String[] p = profile.split(",", 5);
					JsonObject doctor = new JsonObject();
					doctor.addProperty("userid", user.get("userid").getAsString());
					doctor.addProperty("name", user.get("name").getAsString());
					doctor.addProperty("url", "");
					doctor.addProperty("gender", user.get("gender").getAsBoolean() ? "男" : "女");
					doctor.addProperty("displayName", p[1]);
					doctor.addProperty("mobilePhone", p[3]);
					doctor.addProperty("hName", p[2] + " " + p[0]);
					doctor.addProperty("doctorBrief", p[4]);
					doctors.add(doctor);
				}
			}
			return doctors.size() == 0 ? "1" : doctors.toString();
		});
		server.on("/apps/push!appCallBack.action", r -> {
			store.acknowledged.add(r.get("type") + ":" + r.get("id"));
			return "0";
		});
		server.on("/apps/push!addAttention.action", r -> {
			String pair = r.get("attention_from") + ">" + r.get("attention_to");
			if (store.userById(r.get("attention_from")) == null || store.userById(r.get("attention_to")) == null) {
				return "1";
			}
			if (!store.follows.contains(pair)) {
				store.follows.add(pair);
			}
			return "0";
		});
		server.on("/apps/push!cancelAttention.action", r -> {
			return store.follows.remove(follow(r, "localUserId", "targetId")) ? "0" : "1";
		});
		server.on("/apps/push!shieldAttention.action", r -> {
			String refusal = r.get("localUserId") + ">" + r.get("targetId");
			if (!store.follows.contains(follow(r, "localUserId", "targetId"))) {
				return "1";
			}
			if (!store.refusals.contains(refusal)) {
				store.refusals.add(refusal);
			}
			return "0";
		});
		server.on("/apps/push!getAttentedDoctors.action", r -> {
			List<String> others = new ArrayList<String>();
			for (String pair : store.follows) {
				String[] ids = pair.split(">");
				if ("1".equals(r.get("role_flag")) ? ids[1].equals(r.get("localUserId")) : ids[0].equals(r.get("localUserId"))) {
					others.add("1".equals(r.get("role_flag")) ? ids[0] : ids[1]);
				}
			}
			return people(store, r.get("localUserId"), others, store.chats).toString();
		});
		server.on("/apps/zxdt!goToDt.action", r -> {
			List<String> queue = store.queues.computeIfAbsent(r.get("attention_to"), k -> new ArrayList<String>());
			int hall = 0;
			for (List<String> q : store.queues.values()) {
				hall += q.size();
			}
			if (queue.contains(r.get("attention_from"))) {
				return "1";
			} else if (hall >= Integer.parseInt(store.settings.getProperty("queue.hall"))) {
				return "0";
			} else if (queue.size() >= Integer.parseInt(store.settings.getProperty("queue.perDoctor"))) {
				return "3";
			}
			queue.add(r.get("attention_from"));
			return "2";
		});
		server.on("/apps/zxdt!getDtList.action", r -> {
			List<String> others = new ArrayList<String>();
			for (Map.Entry<String, List<String>> queue : store.queues.entrySet()) {
				if ("1".equals(r.get("role_flag")) && queue.getKey().equals(r.get("localUserId"))) {
					others.addAll(queue.getValue());
				} else if (!"1".equals(r.get("role_flag")) && queue.getValue().contains(r.get("localUserId"))) {
					others.add(queue.getKey());
				}
			}
			return people(store, r.get("localUserId"), others, store.consultChats).toString();
		});
		server.on("/apps/zxdt!exitDt.action", r -> {
			String doctor = "1".equals(r.get("role_flag")) ? r.get("localUserId") : r.get("targetId");
			String patient = "1".equals(r.get("role_flag")) ? r.get("targetId") : r.get("localUserId");
			List<String> queue = store.queues.get(doctor);
			return queue != null && queue.remove(patient) ? "1" : "0";
		});
		server.on("/apps/push!chat.action", r -> {
			if (store.refusals.contains(r.get("id_to") + ">" + r.get("id_from"))) {
				return "2";
			}
			return message(store.chats, r, store.follows.contains(follow(r, "id_from", "id_to")));
		});
		server.on("/apps/zxdt!doZx.action", r -> {
			String doctor = "1".equals(r.get("position")) ? r.get("id_to") : r.get("id_from");
			String patient = "1".equals(r.get("position")) ? r.get("id_from") : r.get("id_to");
			List<String> queue = store.queues.get(doctor);
			return message(store.consultChats, r, queue != null && queue.contains(patient));
		});
		server.on("/apps/fileuploadServlet", r -> {
			JsonObject author = store.userById(r.get("authorId"));
			if (author == null || r.get("title").trim().isEmpty()) {
				return null;
			}
			int id = store.topics.size() + 1;
			StringBuilder imgpath = new StringBuilder();
			for (int i = 0; r.files.containsKey("profile_picture" + i); i++) {
				String path = "upload/" + id + "_" + i + ".jpg";
				store.uploads.put(path, r.files.get("profile_picture" + i));
				imgpath.append(imgpath.length() > 0 ? "," : "").append(path);
			}
			JsonObject topic = new JsonObject();
			topic.addProperty("id", String.valueOf(id));
			topic.addProperty("title", r.get("title"));
			topic.addProperty("content", r.get("content"));
			topic.addProperty("time", Ecg.now());
			topic.addProperty("author", author.get("userid").getAsString());
			topic.addProperty("authorName", author.get("name").getAsString());
			topic.addProperty("imgpath", imgpath.toString());
			topic.addProperty("url", "");
			store.topics.add(topic);
			return topic.toString();
		});
		server.onPrefix("/apps/upload/", (path, r) -> {
			byte[] image = store.uploads.get(path.substring("/apps/".length()));
			return image == null ? null : new BdkServer.Bytes(image, "image/jpeg");
		});
		server.on("/apps/topic!getAllDoctorTopics.action", r -> {
			JsonArray topics = new JsonArray();
			for (JsonObject topic : store.topics) {
				if (topic.get("time").getAsString().compareTo(r.get("topicTime")) >= 0) {
					topics.add(topic);
				}
			}
			return topics.toString();
		});
		server.on("/apps/reply!addNewReply.action", r -> {
			JsonObject from = store.userById(r.get("fromid"));
			if (from == null || r.get("content").isEmpty()) {
				return "1";
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("topicid", r.get("topicid"));
			reply.addProperty("userId", r.get("fromid"));
			reply.addProperty("toId", r.get("toid"));
			reply.addProperty("userName", r.get("fromname"));
			reply.addProperty("content", r.get("content"));
			reply.addProperty("time", Ecg.now());
			reply.addProperty("send_flag", r.get("sendflag"));
			reply.addProperty("read_flag", "0");
			reply.addProperty("url", "");
			store.replies.add(reply);
			return "0";
		});
		server.on("/apps/reply!getAllreplyByTopicid.action", r -> {
			JsonArray replies = new JsonArray();
			for (JsonObject reply : store.replies) {
				boolean mine = reply.get("userId").getAsString().equals(r.get("userid")) || reply.get("toId").getAsString().equals(r.get("userid"));
				if (reply.get("topicid").getAsString().equals(r.get("topicid")) && ("1".equals(r.get("send_flag")) || mine)) {
					replies.add(reply);
				}
			}
			return replies.size() == 0 ? "1" : replies.toString();
		});
		server.on("/apps/reply!getUserWithReply.action", r -> {
			List<String> commenters = new ArrayList<String>();
			for (JsonObject reply : store.replies) {
				String from = reply.get("userId").getAsString();
				if (reply.get("topicid").getAsString().equals(r.get("topicid")) && !from.equals(r.get("userid")) && !commenters.contains(from)) {
					commenters.add(from);
				}
			}
			JsonArray people = new JsonArray();
			for (String id : commenters) {
				JsonObject person = person(store, id);
				for (JsonObject reply : store.replies) {
					if (reply.get("topicid").getAsString().equals(r.get("topicid")) && reply.get("userId").getAsString().equals(id)) {
						person.addProperty("lastContent", reply.get("content").getAsString());
						person.addProperty("lastTime", reply.get("time").getAsString());
					}
				}
				people.add(person);
			}
			return people.size() == 0 ? "" : people.toString();
		});
	}

	/** The follow between the sender and the other person, as "patientId>doctorId"; position "1" says the sender is the patient. */
	private static String follow(BdkServer.Request r, String sender, String other) {
		return "1".equals(r.get("position")) ? r.get(sender) + ">" + r.get(other) : r.get(other) + ">" + r.get(sender);
	}

	private static String message(List<JsonObject> messages, BdkServer.Request r, boolean related) {
		if (!related) {
			return "-1";
		}
		JsonObject message = new JsonObject();
		message.addProperty("from", r.get("id_from"));
		message.addProperty("to", r.get("id_to"));
		message.addProperty("content", r.get("content"));
		message.addProperty("time", r.get("mydate"));
		messages.add(message);
		return "0";
	}

	private static JsonObject person(Store store, String id) {
		JsonObject user = store.userById(id);
		JsonObject person = new JsonObject();
		person.addProperty("userId", id);
		person.addProperty("userName", user == null ? "" : user.get("name").getAsString());
		person.addProperty("url", "");
		person.addProperty("lastContent", "");
		person.addProperty("lastTime", "");
		person.addProperty("read_flag", "0");
		return person;
	}

	/** The people, each with the last message between them and the user. */
	private static JsonArray people(Store store, String me, List<String> others, List<JsonObject> messages) {
		JsonArray people = new JsonArray();
		for (String id : others) {
			JsonObject person = person(store, id);
			for (JsonObject message : messages) {
				String from = message.get("from").getAsString(), to = message.get("to").getAsString();
				if (from.equals(me) && to.equals(id) || from.equals(id) && to.equals(me)) {
					person.addProperty("lastContent", message.get("content").getAsString());
					person.addProperty("lastTime", message.get("time").getAsString());
				}
			}
			people.add(person);
		}
		return people;
	}
}
