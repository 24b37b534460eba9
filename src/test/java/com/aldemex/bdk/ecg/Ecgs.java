package com.aldemex.bdk.ecg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldemex.bdk.App;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.common.StringUtil;
import com.aldemex.bdk.ecgMeasurement.activity.EcgserverActivity;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A logged-in patient with a named account, a bound recorder and local recordings.
 */
public final class Ecgs {

	/** Logs in a new patient called 张三 whose phone is bound to the recorder with that number. */
	public static JsonObject patient(String deviceNumber) throws Exception {
		JsonObject account = App.account("pat" + System.nanoTime() % 1000000, "123456");
		account.addProperty("name", "张三");
		App.login(account);
		StringBuilder chstr = new StringBuilder();
		for (char c : deviceNumber.toCharArray()) {
			chstr.append((int) c).append(',');
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("bundleMacAndCh", Context.MODE_PRIVATE).edit()
				.putString("chstr", chstr.toString()).putString("macstr", "00:1B:DC:0F:6C:21").commit();
		return account;
	}

	/** A recording kept on the phone, in the given state; its row id. */
	public static int record(int state) {
		EcgData data = new EcgData();
		data.setName(MyApplication.userbean.getLoginName());
		data.setUploadaccount(MyApplication.userbean.getLoginName());
		data.setUploadTime("2026-12-16 10:00:00");
		data.setOnWatchDoctorProcessTime(" ");
		data.setGramData("128,130,200,128,110,128,");
		data.setGramState(state);
		data.setLocalGramId(StringUtil.autoLocalGramId() + System.nanoTime() % 1000);
		data.setMac("00:1B:DC:0F:6C:21");
		DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());
		int id = helper.SaveEcgDataInfo(data);
		helper.Close();
		return id;
	}

	public static EcgData load(int id) {
		return new DataHelper(RuntimeEnvironment.getApplication()).getEntityById(id);
	}

	public static EcgserverActivity open(int id, int operatemsg) {
		Bundle bundle = new Bundle();
		bundle.putInt("gramsid", id);
		bundle.putInt("operatemsg", operatemsg);
		return Robolectric.buildActivity(EcgserverActivity.class, new Intent().putExtra("data", bundle)).setup().get();
	}

	/** Waits out the screen's guard against taps less than a second apart. */
	public static void pause() throws InterruptedException {
		Thread.sleep(1100);
	}
}
