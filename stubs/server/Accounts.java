/*
 * The stub server's account and app actions: registering, logging in, passwords, personal
 * details, relatives, the version check and the app download.
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class Accounts {

	static void register(BdkServer server) {
		Store store = server.store;
		for (String key : store.keys("account.")) {
			String[] value = store.settings.getProperty(key).split(",");
			JsonObject user = store.addUser(key.substring(8), value[0], value[1]);
			if (value.length > 2) {
				user.addProperty("name", value[2]);
			}
		}
		server.on("/apps/android/version.json", r -> store.settings.getProperty("app.versionCode") + ","
				+ store.settings.getProperty("app.versionName"));
		server.on("/apps/android/Bdk.apk", r -> new BdkServer.Bytes(("Bdk " + store.settings.getProperty("app.versionName"))
				.getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
		server.on("/apps/user!isExesistForUser.action", r -> store.users.containsKey(r.get("username")) ? "1" : "0");
		server.on("/apps/user!doReg.action", r -> {
			if (r.get("loginName").isEmpty() || store.users.containsKey(r.get("loginName"))) {
				return "0";
			}
			return store.loginJson(store.addUser(r.get("loginName"), r.get("password"), "0"));
		});
		server.on("/apps/user!doLogin.action", r -> {
			JsonObject user = store.users.get(r.get("loginName"));
			return user != null && user.get("password").getAsString().equals(r.get("password")) ? store.loginJson(user) : "0";
		});
		server.on("/apps/user!resetPwd.action", r -> {
			JsonObject user = store.users.get(r.get("userName"));
			if (user == null || !user.get("password").getAsString().equals(r.get("oldPwd"))) {
				return "0";
			}
			user.addProperty("password", r.get("newPwd"));
			return "1";
		});
		server.on("/apps/user!updateUserInfo.action", r -> {
			JsonObject user = store.userById(r.get("customerId"));
			if (user == null) {
				return "0";
			}
			user.addProperty("name", r.get("name"));
			user.addProperty("email", r.get("email"));
			user.addProperty("gender", "1".equals(r.get("general")));
			user.addProperty("birthday", birthday(r.get("birthday")));
			user.addProperty("sg", r.get("sg"));
			user.addProperty("tz", r.get("tz"));
			user.addProperty("mobilePhone", r.get("telphone"));
			user.addProperty("homeAddress", r.get("show_addr"));
			user.addProperty("nationality", number(r.get("national")));
			JsonObject customer = store.customers.get(user.get("userid").getAsInt());
			customer.addProperty("province", number(r.get("province")));
			customer.addProperty("city", number(r.get("city")));
			customer.addProperty("area", number(r.get("area")));
			return store.loginJson(user);
		});
		server.on("/apps/user!updateCustomer.action", r -> {
			JsonObject user = store.userById(r.get("customerId"));
			if (user == null) {
				return "0";
			}
			JsonObject customer = store.customers.get(user.get("userid").getAsInt());
			for (int slot = 1; slot <= 3; slot++) {
				relative(customer, slot, r, String.valueOf(slot));
			}
			return store.loginJson(user);
		});
		server.on("/apps/user!addCustomer.action", r -> {
			JsonObject user = store.userById(r.get("customerId"));
			if (user == null) {
				return "0";
			}
			JsonObject customer = store.customers.get(user.get("userid").getAsInt());
			String sent = r.params.keySet().stream().filter(k -> k.startsWith("cname")).findFirst().orElse("cname1").substring(5);
			for (int slot = 1; slot <= 3; slot++) {
				if (!customer.has("cname" + slot) || customer.get("cname" + slot).getAsString().isEmpty()) {
					relative(customer, slot, r, sent);
					return store.loginJson(user);
				}
			}
			return "0";
		});
		server.on("/webs/mail/findpass.jsp", r -> "<html><head><meta charset=\"utf-8\"><title>找回密码</title></head>"
				+ "<body><h3>找回密码</h3><p>请输入注册时的用户名，我们将把重置密码的方法发送到您的邮箱。</p></body></html>");
	}

	/** Writes the relative sent under the given suffix into a slot; nothing sent clears the slot. */
	private static void relative(JsonObject customer, int slot, BdkServer.Request r, String sent) {
		customer.addProperty("cname" + slot, r.get("cname" + sent));
		customer.addProperty("ccontact" + slot, r.get("ccontact" + sent));
		customer.addProperty("cgender" + slot, "true".equals(r.get("cgender" + sent)));
		customer.addProperty("cnumber" + slot, r.get("cnumber" + sent));
		customer.addProperty("coccupation" + slot, r.get("coccupation" + sent));
		customer.addProperty("cold" + slot, number(r.get("cold" + sent)));
	}

	private static int number(String text) {
		return text.matches("-?\\d+") ? Integer.parseInt(text) : 0;
	}

	/** "1980-5-1" becomes "1980-05-01 00:00:00"; empty stays empty. */
	private static String birthday(String date) {
		String[] ymd = date.split("-");
		return ymd.length == 3 ? String.format("%04d-%02d-%02d 00:00:00", number(ymd[0]), number(ymd[1]), number(ymd[2])) : "";
	}
}
