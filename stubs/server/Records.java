/*
 * The stub server's record actions: a user's ECG history, the ECG picture drawn from the stored
 * samples, health exam records with their evaluation forms (the server's own data,
 * records.json: exams by login name), and the expert analyses of the ECGs sent to the doctor.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Loads records.json into the store's exams by login name, then registers the record handlers on
 * the server. ECG lists copy each matching gram without its samples. The ccxdt handler draws a
 * gram's samples as a PNG and keeps it in the store's pictures by gram id, so the xdt picture path
 * finds it only after that call. Expert analyses come from a customer's grams with AccessoriesType
 * 1, numbered from 1 on each request.
 */
class Records {

	static void register(BdkServer server) {
		Store store = server.store;
		JsonObject records = JsonParser.parseReader(new InputStreamReader(Records.class.getResourceAsStream("records.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> user : records.entrySet()) {
			for (JsonElement exam : user.getValue().getAsJsonArray()) {
				store.exams.computeIfAbsent(user.getKey(), k -> new JsonArray()).add(exam);
			}
		}
		server.on("/apps/user!viewGramList.action", r -> {
			JsonArray grams = new JsonArray();
			for (JsonObject gram : store.grams) {
				if (gram.get("userid").getAsString().equals(r.get("customerId"))) {
					JsonObject item = gram.deepCopy();
					item.remove("gramdata");
					grams.add(item);
				}
			}
			return grams.toString();
		});
		server.on("/webs/app_jk/ccxdt.jsp", r -> {
			JsonObject gram = store.gram(r.get("xdtid"));
			if (gram == null) {
				return "false";
			}
			store.pictures.put(gram.get("gramid").getAsString(), draw(gram.get("gramdata").getAsString()));
			return "true";
		});
		server.onPrefix("/webs/gramxdt/xdt", (path, r) -> {
			byte[] png = store.pictures.get(path.replace("/webs/gramxdt/xdt", "").replace(".png", ""));
			return png == null ? null : new BdkServer.Bytes(png, "image/png");
		});
		server.on("/apps/pme/find.action", r -> {
			JsonObject user = store.userById(r.get("customerId"));
			JsonArray exams = user == null ? null : store.exams.get(user.get("loginName").getAsString());
			return exams == null ? "[]" : exams.toString();
		});
		server.on("/apps/pme/findPC.action", r -> {
			for (JsonArray exams : store.exams.values()) {
				for (JsonElement exam : exams) {
					if (exam.getAsJsonObject().get("physicalexamid").getAsString().equals(r.get("physicalexamId"))) {
						return exam.toString();
					}
				}
			}
			return "{}";
		});
		server.on("/apps/expert!zhuanjiafenxi.action", r -> {
			JsonArray analyses = new JsonArray();
			int n = 0;
			for (JsonObject gram : store.grams) {
				if (gram.get("userid").getAsString().equals(r.get("customerId")) && gram.get("AccessoriesType").getAsInt() == 1) {
					JsonObject analysis = new JsonObject();
					analysis.addProperty("expertdiagnoseid", ++n);
					analysis.addProperty("customerId", gram.get("userid").getAsInt());
					analysis.addProperty("insertTime", gram.get("receiveTime").getAsString());
					analysis.addProperty("gramState", gram.get("gramState").getAsInt());
					analysis.addProperty("expertDiagnoseState", gram.get("gramState").getAsInt());
					analysis.addProperty("expertId", store.doctor().get("userid").getAsInt());
					analysis.addProperty("expertName", store.doctor().get("name").getAsString());
					analysis.addProperty("diagnoseTime", gram.get("onWatchDoctorProcessTime").getAsString());
					analysis.addProperty("result", gram.get("onWatchDoctorResult").getAsString());
					analyses.add(analysis);
				}
			}
			return analyses.toString();
		});
	}

	/** The samples as an ECG strip on grid paper, 2 px a sample across, 1 px a level up. */
	static byte[] draw(String gramdata) throws java.io.IOException {
		String[] samples = gramdata.split(",");
		BufferedImage image = new BufferedImage(Math.max(1, samples.length * 2), 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(255, 200, 200));
		for (int x = 0; x < image.getWidth(); x += 20) {
			g.drawLine(x, 0, x, 255);
		}
		for (int y = 0; y < 256; y += 20) {
			g.drawLine(0, y, image.getWidth(), y);
		}
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2));
		for (int i = 1; i < samples.length; i++) {
			g.drawLine((i - 1) * 2, 255 - Integer.parseInt(samples[i - 1].trim()), i * 2, 255 - Integer.parseInt(samples[i].trim()));
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
