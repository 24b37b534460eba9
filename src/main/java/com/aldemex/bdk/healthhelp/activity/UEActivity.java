/*
 * Lists the health-helper messages passed as a JSON array in the "data" extra, one row per message
 * showing its time and then its text. If the list ends up empty, an empty-state layout is shown
 * instead. Back and the title's home button both go to the health-helper main screen.
 */
package com.aldemex.bdk.healthhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户体验: the health-helper messages handed in "data" (the cx_tsxx JSON), one a row; back
 * returns to the health helper.
 */
public class UEActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthrecord);
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle("用户体验");
		List<String> rows = new ArrayList<String>();
		try {
			// A missing extra or malformed JSON is caught below. Rows parsed before the failure
			// stay, and if none were parsed the empty-state layout appears.
			JSONArray messages = new JSONArray(getIntent().getStringExtra("data"));
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				// replace removes every ".0" in the time, not only a trailing one, so "12:30:00.0"
				// becomes "12:30:00".
				rows.add(message.optString("sprsj").replace(".0", "") + "\n" + message.optString("xxlr"));
			}
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		}
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The layout is shared with other screens: hiding the list and showing R.id.layout
		// switches to its empty-state view.
		if (rows.isEmpty()) {
			listview.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back does not return to whatever screen is below. It starts the health-helper main screen
	 * again and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, HealthHelpMainActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_imgbtn) {
			onBackPressed();
		}
	}
}
