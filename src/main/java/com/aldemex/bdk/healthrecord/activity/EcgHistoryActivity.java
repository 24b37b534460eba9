/*
 * Lists a user's ECG records, which arrive as a JSON array string in the "data" extra. initData
 * filters and parses them into grams, and initView either binds them to EcgHistoryAdapter or shows
 * the empty-state layout. Tapping a row opens the picture screen for type 0 and the detail screen
 * otherwise. The right title button builds a popup whose only entry broadcasts a request for the
 * health record screen.
 */
package com.aldemex.bdk.healthrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.healthrecord.adapter.EcgHistoryAdapter;
import com.aldemex.bdk.healthrecord.bean.GramBean;
import com.aldemex.bdk.kinship.activity.KinshipActivity;
import com.aldemex.bdk.view.TitleView;
import com.aldemex.bdk.view.bean.CustomChooser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgHistoryActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private ListView listview;
	private EcgHistoryAdapter adapter;
	private List<GramBean> grams;
	private LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecghistory);

		// initData must run first, because initView chooses between the list and the empty layout
		// from the size of grams.
		initData();
		initView();
	}

	private void initData() {
		grams = new ArrayList<GramBean>();
		Gson gson = new Gson();
		try {
			JSONArray jsonobj = new JSONArray(getIntent()
					.getStringExtra("data"));
			for (int i = 0; i < jsonobj.length(); i++) {
				// Keeps a record when AccessoriesType is 0, or when AccessoriesType is 1 and
				// gramState is 5. For example, type 1 with state 3 is dropped, as are all other
				// types. A record without gramState reads it as 0, so it is kept only if it is type
				// 0.
				if((((JSONObject) jsonobj.get(i)).optInt("gramState") == 5
						&& ((JSONObject) jsonobj.get(i)).getInt(
								"AccessoriesType") == 1)
						|| ((JSONObject) jsonobj.get(i)).getInt(
						"AccessoriesType") == 0){
					// Gson maps the object's fields into a GramBean by name. The element is
					// serialized back to text and parsed a second time for this.
					GramBean bean = gson.fromJson(jsonobj.get(i).toString(),
							GramBean.class);
					grams.add(bean);
				}
			}
		} catch (JSONException e) {
			// getInt throws when AccessoriesType is missing or not numeric, and a malformed array
			// string throws at construction. In either case the loop stops, and only the records
			// added so far are shown.
			e.printStackTrace();
		}
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setRightImageButton(R.drawable.actionbar_menu, this);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.ecghistory_title));

		listview = (ListView) findViewById(R.id.listview);
		layout = (LinearLayout)findViewById(R.id.layout);
		// When nothing survives the filter, the ListView is hidden and the empty-state layout is
		// shown in its place.
		if (grams != null && grams.size() > 0) {
			
			adapter = new EcgHistoryAdapter(grams,this);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					/*
					 * 根据附件类型决定跳转到照片还是心电数据
					 */
					GramBean bean = (GramBean)adapter.getItem(position);
					Intent intent = new Intent();
					if(bean.getAccessoriesType() == 0){//跳转到图片
						intent.setClass(EcgHistoryActivity.this, EcgPictureActivity.class);
						intent.putExtra("data", bean.getGramAccessories()+"");
					}else{
						intent.setClass(EcgHistoryActivity.this, EcgDetailActivity.class);
						Bundle bundle = new Bundle();
						// The whole bean goes in as a Serializable under "data", which
						// EcgDetailActivity reads back with getSerializable.
						bundle.putSerializable("data", bean);
						intent.putExtras(bundle);
					}
					startActivity(intent);
				}
			});
		}else {
			listview.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

	}

	private Handler handler = new Handler();
	
	/**
	 * Handles taps on popup rows. Position 0 is the health-record entry, the only row
	 * initPopupWindow adds. It reads the popupwindow field assigned in initPopupWindow, so it
	 * relies on that method having run.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			popupwindow.dismiss();
			switch (position) {
			case 0:// 跳转到健康档案

				// The loading dialog opens before the broadcast. sendBroadcast with a permission
				// delivers the intent only to receivers that hold
				// MyApplication.BROADCAST_PERMISSION.
				showDialog(EcgHistoryActivity.this, null);
				intent.setAction(MyApplication.HealthRecordActivity);
				sendBroadcast(intent, MyApplication.BROADCAST_PERMISSION);
				break;

			case 1:
				intent.setClass(EcgHistoryActivity.this, KinshipActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;

		case R.id.right_imgbtn:
			// Each tap builds a new PopupWindow, replacing the one stored in popupwindow.
			initPopupWindow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates the popup at half the screen width (MyApplication.widthPixels / 2) with wrap-content
	 * height. It then passes the popup, the title view as anchor context, the single-entry row
	 * list and listener to CommonUtil.initPopupWindow, which does the wiring.
	 */
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popupwindow_view, null);
		popupwindow = new PopupWindow(contentView,
				MyApplication.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		List<CustomChooser> customchooser_list = new ArrayList<CustomChooser>();
		CustomChooser customChooser = new CustomChooser();
		customChooser.setIc_resource(R.drawable.actionbar_health);
		customChooser.setTitle(getResources().getString(R.string.health_record));
		customchooser_list.add(customChooser);
		CommonUtil.initPopupWindow(popupwindow, EcgHistoryActivity.this,
				contentView, titleView, customchooser_list, listener, 1);
	}
}
