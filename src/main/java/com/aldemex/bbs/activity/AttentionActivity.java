/*
 * Shows the signed-in user's contact list: followers when PushUntils.isDoctor is set, followed
 * users otherwise. initData posts to GET_FRIENDS, merges the reply into the local DataService
 * store, then always rebuilds the list from that store. A tap opens ChatActivity, and a long press
 * opens a popup whose buttons come back through onClick to delete or shield the selected entry.
 * The activity joins two static listener lists in onCreate and leaves them in onDestroy, and every
 * listener callback refreshes the list through updateView.
 */
package com.aldemex.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.adapter.FriendsAdapter;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The two event interfaces let other screens and the message receiver ask this screen to reload
 * its list from the local store.
 */
public class AttentionActivity extends BaseActivity implements View.OnClickListener,
		DoctorIntroductionActivity.AddAttentionEvent, MsgReceiver.UpdateFriendEvent {
	private ListView attentionList;
	private List<AttentionBean> list;
	private DataService dataService;
	/**
	 * Entry last tapped or long-pressed; onClick sends its user id as targetId, so the popup
	 * buttons act on the entry that opened the popup.
	 */
	private AttentionBean bean;
	private FriendsAdapter adapter;
	/**
	 * Popup from the most recent long press; onClick dismisses it, and onClick is only wired to
	 * that popup's buttons.
	 */
	private PopupWindow mp;
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		attentionList = (ListView) findViewById(R.id.attention_list);
		dataService = new DataService(AttentionActivity.this);
		// 添加关注事件监听
		DoctorIntroductionActivity.addAttentionEvent.add(this);
		// These static lists keep a reference to this activity until onDestroy removes it.
		MsgReceiver.updateFriendEvent.add(this);
		// The request is asynchronous, so initView normally runs before any reply, and the adapter
		// stays null until the reply or updateView creates one.
		initData();
		initView();
	}

	private void initData() {
		list = null;
		try {
			FinalHttp fh = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("localUserId", MyApplication.userbean.getUserid()
					+ "");
			ajaxParams.put("role_flag", PushUntils.isDoctor ? "1" : "0"); // 1医生，0患者
			fh.post(URLUntil.GET_FRIENDS,
					ajaxParams, new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Toast.makeText(AttentionActivity.this, "网络异常",
									Constants.MIDDLE_SHOW_TIME).show();
							// On failure the list still shows the entries already stored locally.
							updateView();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = String.valueOf(t);
							Log.v("---on success", "ask  friend");
							// An empty reply is not parsed, so list stays null and the store is
							// left untouched.
							if (!result.equals("")) {
								Gson gson = new Gson();
								list = gson
										.fromJson(
												result,
												new TypeToken<ArrayList<AttentionBean>>() {
												}.getType());
							}
							if (list != null)
								updateAttentionDB(list, dataService);
							// The displayed list is read back from the store, not taken from the
							// server reply, so fields kept only in the store also appear.
							list = null;

							list = dataService.getAttentionBean();
							// Each successful reply installs a new adapter, replacing any adapter
							// updateView may already have created.
							adapter = new FriendsAdapter(list,
									AttentionActivity.this);
							attentionList.setAdapter(adapter);
						}
					});

		} catch (Exception e) {
			Log.v("---", e + "");
		}

	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.title_attention);
		if (PushUntils.isDoctor) {
			titleView.setTitle("我的粉丝", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.v("userid_onclick", "更多信息");
				}
			});
		} else {
			titleView.setTitle("我的关注", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.v("userid_onclick", "更多信息");
				}
			});
		}
		titleView.setLeftButton(R.string.back,
				R.drawable.bottle_tip_button_nor, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AttentionActivity.this.finish();
					}
				});
		attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Writes "0" to the entry's first stored field and keeps its last time and
				// content, then refreshes the list before the chat opens.
				bean = (AttentionBean) adapter.getItem(position);
				dataService.updateAttentionBean("0", bean.getLastTime(), bean
						.getLastContent(), bean.getUserId());
				updateView();
				Intent intent = new Intent(AttentionActivity.this,
						ChatActivity.class);
				// The whole bean travels as the "chat" extra, so AttentionBean must be
				// Serializable or Parcelable.
				intent.putExtra("chat", bean);
				startActivity(intent);
			}
		});

		attentionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				bean = (AttentionBean) adapter.getItem(position);
				View mv = LayoutInflater.from(AttentionActivity.this).inflate(
						R.layout.friends_popup, null);
				mp = new PopupWindow(mv, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				mp.showAsDropDown(view, 0, 0);
				mp.setOutsideTouchable(true);

				Button friend_delete = (Button) mv
						.findViewById(R.id.delete_friend);
				Button friend_shield = (Button) mv
						.findViewById(R.id.shield_friend);
				Button cancel = (Button) mv.findViewById(R.id.cancel);
				friend_delete.setOnClickListener(AttentionActivity.this);
				friend_shield.setOnClickListener(AttentionActivity.this);
				cancel.setOnClickListener(AttentionActivity.this);

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.attention, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		String position;
		// position uses the opposite mapping to role_flag in initData: a doctor sends "0" here but
		// "1" there.
		if(PushUntils.isDoctor)
			position="0";
		else {
			position="1";
		}
		ajaxParams.put("localUserId", MyApplication.userbean.getUserid() + "");
		ajaxParams.put("targetId", bean.getUserId());
		ajaxParams.put("position", position);
		switch (v.getId()) {
		case R.id.delete_friend:
			fh.post(URLUntil.DELETE_ATTENTION, ajaxParams,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Toast.makeText(AttentionActivity.this, "网络异常",
									Constants.SHORT_SHOW_TIME).show();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// A reply of "0" counts as success; only then is the entry removed
							// from the store and the list refreshed.
							if (String.valueOf(t).equals("0")) {
								Toast.makeText(AttentionActivity.this, "请求成功",
										Constants.SHORT_SHOW_TIME).show();
								dataService.deleteAttentionBean(bean
										.getUserId());
								updateView();
							} else {
								Toast.makeText(AttentionActivity.this, "请求失败",
										Constants.SHORT_SHOW_TIME).show();
							}
						}

					});
			// The popup closes as soon as the request is sent, before any reply arrives.
			mp.dismiss();
			break;
		case R.id.shield_friend:
			fh.post(URLUntil.SHIELD_ATTENTION, ajaxParams, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(AttentionActivity.this, "网络异常", Constants.SHORT_SHOW_TIME).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Shielding only reports the result and leaves the local store and the list
					// unchanged.
					if (String.valueOf(t).equals("0")) {
						Toast.makeText(AttentionActivity.this, "请求成功", Constants.SHORT_SHOW_TIME)
								.show();
					} else {
						Toast.makeText(AttentionActivity.this, "请求失败", Constants.SHORT_SHOW_TIME)
								.show();
					}
				}

			});
			mp.dismiss();
			break;
		case R.id.cancel:
			mp.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Reloads the list from the store, creating the adapter only if initData's reply has not yet
	 * arrived.
	 */
	public void updateView() {
		Log.v("--updateview--", "--friendlist---");
		list = dataService.getAttentionBean();
		if (adapter == null) {// 列表请求还没有返回时先显示本地的关注
			adapter = new FriendsAdapter(list, AttentionActivity.this);
			attentionList.setAdapter(adapter);
		} else {
			adapter.dataChange(list);
		}
	}

	/**
	 * Adds server entries that are missing from the store and never updates or removes stored
	 * ones. If the store is empty, every entry is saved as received. Otherwise only ids that
	 * searchAttention cannot find are saved, with a null url, last content or last time set to "".
	 * For example, with A stored and the server returning A and B, only B is saved.
	 */
	private void updateAttentionDB(List<AttentionBean> list,
			DataService dataService) {
		List<AttentionBean> localList = dataService.getAttentionBean();
		for (int i = 0; i < list.size(); i++) {
			// localList is read once before the loop, so the branch taken is the same for every
			// server entry.
			if (localList.size() > 0) {
				if (!dataService.searchAttention(list.get(i).getUserId())) {
					AttentionBean aBean = list.get(i);
					if (aBean.getUrl() == null) {
						aBean.setUrl("");
					}
					if (aBean.getLastContent() == null) {
						aBean.setLastContent("");
					}
					if (aBean.getLastTime() == null) {
						aBean.setLastTime("");
					}
					dataService.saveAttentionBean(aBean);
				}
			} else {
				dataService.saveAttentionBean(list.get(i));
			}
		}
	}

	/**
	 * Called through the DoctorIntroductionActivity listener list; like the other callbacks here,
	 * it only reloads from the store.
	 */
	@Override
	public void addAttention() {
		updateView();

	}

	@Override
	public void onMsg() {
		// 界面更新
		updateView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the static lists from holding a destroyed activity and calling
		// updateView on it.
		DoctorIntroductionActivity.addAttentionEvent.remove(this);
		MsgReceiver.updateFriendEvent.remove(this);
	}

	@Override
	public void onDelAtttention() {
		updateView();
	}

	@Override
	public void onPushAttention() {
		updateView();
	}

}
