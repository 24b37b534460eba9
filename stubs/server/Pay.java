/*
 * The stub server's payment actions: the service packages a recorder can be topped up with
 * (settings: package.<id>=name,price,count), the YiJi pay page, and the notice by which the
 * payment service reports a paid order, which tops the recorder up.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Pay {

	static void register(BdkServer server) {
		Store store = server.store;
		JsonArray packages = new JsonArray();
		for (String key : store.keys("package.")) {
			String[] value = store.settings.getProperty(key).split(",");
			JsonObject item = new JsonObject();
			item.addProperty("id", key.substring(8));
			item.addProperty("name", value[0]);
			item.addProperty("price", value[1]);
			item.addProperty("count", Integer.parseInt(value[2]));
			packages.add(item);
		}
		server.on("/apps/pay!getXmList.action", r -> store.serviceCounts.containsKey(r.get("sbch")) ? packages.toString() : "[]");
		server.on("/webs/a_zf/gmxm.jsp", r -> {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>易极付</title></head><body>");
			page.append("<h3>心电宝 ").append(r.get("scxh")).append(" 服务充值（").append("1".equals(r.get("zffs")) ? "快捷支付" : "一般支付")
					.append("）</h3><ul>");
			for (int i = 0; i < packages.size(); i++) {
				JsonObject item = packages.get(i).getAsJsonObject();
				page.append("<li>").append(item.get("name").getAsString()).append(" ").append(item.get("price").getAsString()).append("元</li>");
			}
			// Unlike a real YiJi pay page, this one takes no payment: it only lists the packages
			// and a button back home, so only a notice to notify_url.jsp tops a recorder up.
			return page.append("</ul><p>易极付暂不能付款，本次未支付。</p>")
					.append("<button onclick=\"interface_test.backToHome()\">返回</button></body></html>").toString();
		});
		server.on("/apps/notify_url.jsp", r -> {
			if (!"TRADE_SUCCESS".equals(r.get("trade_status")) || !store.serviceCounts.containsKey(r.get("sbch"))) {
				return "fail";
			}
			for (int i = 0; i < packages.size(); i++) {
				JsonObject item = packages.get(i).getAsJsonObject();
				if (item.get("id").getAsString().equals(r.get("xm"))) {
					store.serviceCounts.merge(r.get("sbch"), item.get("count").getAsInt(), Integer::sum);
					store.topUps.merge(r.get("sbch"), 1, Integer::sum);
					return "success";
				}
			}
			return "fail";
		});
	}
}
