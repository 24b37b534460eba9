/*
 * Runs a one-to-one chat screen for the peer passed in the "chat" extra, in one of two modes
 * picked by the static PushUntils.chat_int: 0 uses the chat tables and SEND_CHATMSG, 1 uses the
 * consult tables and SEND_CONSULT_CHAT and adds an end-consult button. Stored messages load once
 * into localmsg, and limitedCount hands them to the adapter 20 at a time, newest at the bottom.
 * Pull-to-refresh prepends older pages. A sent message appears at once, is posted to the server
 * and is saved through DBAsyncTask only on an accepted reply. Incoming messages arrive through
 * onNewIntent via PushUntils.newMsg, and onDestroy clears the shared PushUntils peer fields and
 * notifies chatFinishEvent listeners.
 */
package com.aldemex.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.adapter.ChatMsgAdapter;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.ChatBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.widget.MsgListView;
import com.aldemex.bbs.widget.MsgListView.IXListViewListener;
import com.aldemex.bbs.widget.SmileyPicker;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("SimpleDateFormat")
public class ChatActivity extends BaseActivity implements OnClickListener,
		OnTouchListener, IXListViewListener,
		MsgReceiver.DiagnoseEvent {
	private TitleView titleView;// 用户标题
	private SmileyPicker smiley_picker_chat;
	private ImageButton emot_chat;// 表情
	private Button msg_send;// 发送
	private EditText msg_edit;// 编辑
	/**
	 * True while the smiley panel is open; removeSmileyPicker acts only when it is true, so it can
	 * be called at any time.
	 */
	private boolean emot_click_state = false;
	private InputMethodManager imm;
	private MsgListView mMsgListView;
	private ChatMsgAdapter adapter;
	private String chatAccount, chatname;
	/**
	 * All stored messages for this peer; paging reads it from the end, so its last element is
	 * shown lowest in the list.
	 */
	private List<ChatBean> localmsg;
	/**
	 * The page built by the latest limitedCount call, ordered with the oldest message first.
	 */
	private List<ChatBean> everyshowmsg;
	/**
	 * Number of localmsg entries already handed to the adapter; limitedCount reads backwards from
	 * the end using this offset.
	 */
	private int count = 0;
	private ChatBean msgBean;
	private AttentionBean attentionBean;
	private DataService dataService;
	private ChatBean bean;
	/**
	 * Static, so listeners outlive any one chat screen; onDestroy calls each of them, and nothing
	 * in this class removes entries.
	 */
	public static ArrayList<ChatFinishEvent> chatFinishEvent = new ArrayList<ChatFinishEvent>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Paired with the removal in onDestroy; while listed, the receiver can call
		// onEndDiagnoseEvent and delEvent on this instance.
		MsgReceiver.diagnoseEvents.add(this);
		dataService = new DataService(getApplicationContext());
		// initDate must run first because it creates the adapter that initView attaches to the
		// list.
		initDate();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		attentionBean = new AttentionBean();
		attentionBean = (AttentionBean) getIntent()
				.getSerializableExtra("chat");
		chatAccount = attentionBean.getUserId();
		chatname = attentionBean.getUserName();
		localmsg = new ArrayList<ChatBean>();
		// Any chat_int other than 0 or 1 leaves localmsg empty and records the peer in neither
		// pair of PushUntils fields.
		if (PushUntils.chat_int == 0) {
			PushUntils.chatAccount = chatAccount;
			PushUntils.chatName = chatname;
			localmsg = dataService.getChatBean(chatAccount);
		} else if (PushUntils.chat_int == 1) {
			PushUntils.consultAccount = chatAccount;
			PushUntils.consultName = chatname;
			localmsg = dataService.getConsultChatBean(chatAccount);
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs while mMsgListView is still null, so the first page never disables pull-to-refresh
		// here even if it exhausts localmsg.
		limitedCount();
		adapter = new ChatMsgAdapter(getApplicationContext(), everyshowmsg);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mMsgListView = (MsgListView) findViewById(R.id.msg_list);
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setPullRefreshEnable(true);
		mMsgListView.setXListViewListener(this);
		mMsgListView.setAdapter(adapter);
		// Scrolls to the newest message; with no stored messages this is position -1.
		mMsgListView.setSelection(adapter.getCount() - 1);
		mMsgListView.setSelected(false);
		mMsgListView.setCacheColorHint(0);
		// 自定义标题栏按键
		titleView = (TitleView) findViewById(R.id.title_chat);
		titleView.setTitle(chatname, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("userid_onclick", "更多信息");
			}
		});
		titleView.setLeftButton(R.string.back, R.drawable.bottle_tip_button_nor, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (PushUntils.chat_int == 1) {
			titleView.setRightButton(getResources().getString(
					R.string.end_consult), R.drawable.bottle_tip_button_nor,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										msg_edit.getWindowToken(), 0);
							}
							removeSmileyPicker();
							// chat_int is static and read again at click time, so the request is
							// skipped if the mode changed after the button was built.
							if (PushUntils.chat_int == 1) {
								FinalHttp fh = new FinalHttp();
								AjaxParams ajaxParams = new AjaxParams();
								ajaxParams.put("targetId",
										attentionBean.getUserId());
								ajaxParams
										.put("localUserId",
												MyApplication.userbean
														.getUserid() + "");
								// Sends "1" for a doctor here, while a sent message uses the
								// opposite "position" value ("0" for a doctor).
								ajaxParams
										.put("role_flag",
												PushUntils.isDoctor ? "1" : "0");
								fh.post(URLUntil.END_QUEUE, ajaxParams,
										new AjaxCallBack<Object>() {
											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												super.onFailure(t, errorNo,
														strMsg);
												// On failure the screen stays open and the local
												// consult record is kept; only success deletes it
												// and finishes.
												Toast.makeText(
														getApplicationContext(),
														"结束诊断失败", Constants.MIDDLE_SHOW_TIME).show();
											}

											@Override
											public void onSuccess(Object t) {
												super.onSuccess(t);
												dataService
														.deleteConsultBean(attentionBean
																.getUserId());
												finish();
											}
										});
							}
						}
					});
		} else {
			titleView.setRgihtUbttonVisable(false);
		}
		// 自定义后边添加的按键
		smiley_picker_chat = (SmileyPicker) findViewById(R.id.smiley_picker_chat);
		emot_chat = (ImageButton) findViewById(R.id.chat_emot);
		msg_send = (Button) findViewById(R.id.msg_send);
		msg_edit = (EditText) findViewById(R.id.msg_edit);
		msg_edit.requestFocus();
		msg_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the box holds at least one character.
				if (s.length() > 0) {
					msg_send.setEnabled(true);
				} else {
					msg_send.setEnabled(false);
				}
			}
		});
		msg_send.setOnClickListener(this);
		emot_chat.setOnClickListener(this);
		msg_edit.setOnClickListener(this);
		smiley_picker_chat.setEditText(this, msg_edit);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_emot:
			// Toggles between smiley panel and keyboard; each branch blocks the UI thread for 50
			// ms between hiding one input and showing the other.
			if (!emot_click_state) {
				emot_click_state = true;
				emot_chat
						.setImageResource(R.drawable.toolbar_btn_keyboard_click);
				hideInPut();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				smiley_picker_chat.setVisibility(View.VISIBLE);
			} else {
				removeSmileyPicker();
				msg_edit.requestFocus();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				imm.showSoftInput(msg_edit, InputMethodManager.SHOW_FORCED);
			}
			break;
		case R.id.msg_edit:
			removeSmileyPicker();
			emot_chat.setImageResource(R.drawable.toolbar_btn_face_click);
			smiley_picker_chat.setVisibility(View.GONE);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!msg_edit.isFocused()) {
				msg_edit.requestFocus();
			}
			// The keyboard is forced open only when the input method manager reports no active
			// view.
			if (!imm.isActive()) {
				imm.showSoftInput(msg_edit, InputMethodManager.SHOW_FORCED);
			}
			break;
		case R.id.msg_send:
			removeSmileyPicker();
			// The text is read before clearing the box, because setText(null) also disables the
			// send button through the watcher.
			String msg = String.valueOf(msg_edit.getText());
			msg_edit.setText(null);
			hideInPut();
			msgBean = new ChatBean();
			msgBean.setContent(msg);
			msgBean.setUserName(chatname);
			// Send flag "0" marks a message as sent from this device; onNewIntent marks received
			// ones with "1".
			msgBean.setSend_flag("0");
			msgBean.setUserId(chatAccount);
			msgBean.setRead_flag("1");
			if (attentionBean.getUrl() != null) {
				msgBean.setUrl(attentionBean.getUrl());
			} else {
				msgBean.setUrl("");
			}
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			msgBean.setTime(sd.format(new Date()));
			// Shown before the server answers and not removed if the post fails or is refused.
			adapter.addMsg(msgBean);
			mMsgListView.setSelection(adapter.getCount() - 1);
			// 回复到达前可能又发了一条，回调保存的是这一条
			final ChatBean sentBean = msgBean;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// Uses the same timestamp string stored on the bean as "mydate".
			params.put("position", PushUntils.isDoctor ? "0" : "1");
			params.put("id_to", chatAccount);
			params.put("content", msg);
			params.put("mydate", msgBean.getTime());
			params.put("id_from", MyApplication.userbean.getUserid()+"");
			String urlString = "";
			if (PushUntils.chat_int == 0) {
				urlString = URLUntil.SEND_CHATMSG;
			} else {
				urlString = URLUntil.SEND_CONSULT_CHAT;
			}
			finalHttp.post(urlString, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Toast.makeText(getApplicationContext(), "网络异常",
									Constants.MIDDLE_SHOW_TIME).show();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// Replies "0" and "-1" both save the message, with a null type so the
							// conversation summary is not updated; "2" and any other reply only
							// show a toast, leaving the message visible but unsaved.
							if (t.toString().equals("0")) {
								sentBean.setSend_flag("0");
								new DBAsyncTask(sentBean, null)
										.execute(new String[] { "1" });
							} else if (t.toString().equals("-1")) {
								sentBean.setSend_flag("0");
								new DBAsyncTask(sentBean, null)
										.execute(new String[] { "1" });
								Toast.makeText(
										getApplicationContext(),
										"对方已解除了关系,请退出后重新加入!",
										Constants.MIDDLE_SHOW_TIME).show();
							} else if (t.toString().equals("2")) {
								Toast.makeText(getApplicationContext(),
										"对方拒绝接收你的消息", Constants.MIDDLE_SHOW_TIME).show();
							} else {
								Toast.makeText(getApplicationContext(), "请求失败",
										Constants.MIDDLE_SHOW_TIME).show();
							}
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Takes the message left in the static PushUntils.newMsg and clears that field after
		// showing it, so each pushed message is added once.
		bean = PushUntils.newMsg;
		bean.setSend_flag("1");// 消息来源
		bean.setRead_flag("0");// 默认消息已读位未读
		adapter.addMsg(bean);
		mMsgListView.setSelection(adapter.getCount() - 1);
		PushUntils.newMsg = null;
		// 数据库操作
		new DBAsyncTask(bean, "0").execute(new String[] { "1" });
	}

	@Override
	protected void onDestroy() {
		PushUntils.chatAccount = "";
		PushUntils.chatName = "";
		// Only the chat peer fields are cleared; consultAccount and consultName keep their values,
		// and resetting chat_int makes the next screen start in mode 0 unless a caller sets 1.
		PushUntils.chat_int = 0;
		hideInPut();
		removeSmileyPicker();
		// count is an instance field, so this reset does not carry to any other instance.
		count = 0;
		if(chatFinishEvent.size()>0){
			for (int i = 0; i < chatFinishEvent.size(); i++) {
				chatFinishEvent.get(i).onChatFinish();
			}
		}
		MsgReceiver.diagnoseEvents.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 去掉表情选择面板
	 */
	private void removeSmileyPicker() {
		if (emot_click_state) {
			smiley_picker_chat.setVisibility(View.GONE);
			emot_chat.setImageResource(R.drawable.toolbar_btn_face_click);
			emot_click_state = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the message list closes keyboard and smiley panel; returning false lets the
		// list still scroll.
		hideInPut();
		removeSmileyPicker();
		return false;
	}

	@Override
	public void onRefresh() {
		Log.v("chat--onrefresh", "-----");
		// Only mode 0 loads older pages; in mode 1 the refresh just stops.
		if (PushUntils.chat_int == 0) {
			limitedCount();
			adapter.addHistoryMsg(everyshowmsg);
		}
		mMsgListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 获取存在本地数据库的消息
	 */
	private void limitedCount() {
		// Example with 45 stored messages: the first call takes indices 44 down to 25 (count 20),
		// the second 24 down to 5 (count 40), the third takes 4 to 0, then hits count 45, shows
		// the toast and returns before pull-to-refresh is disabled. That branch is reached only
		// when the last item lands exactly on a 20-message boundary. An empty localmsg shows the
		// toast as soon as the screen opens.
		everyshowmsg = new ArrayList<ChatBean>();
		for (int i = 0; i < 20; i++) {
			if (count >= localmsg.size()) {
				Toast.makeText(getApplicationContext(), "没有更多消息了", Constants.MIDDLE_SHOW_TIME).show();
				return;
			}
			ChatBean bean = localmsg.get(localmsg.size() - 1 - count);
			everyshowmsg.add(0, bean);
			count++;
		}
		if (count >= localmsg.size() && mMsgListView != null) {
			mMsgListView.setPullRefreshEnable(false);
			mMsgListView.stopRefresh();
		}
	}

	/**
	 * Uses the message box's window token, so it is safe to call only after initView has assigned
	 * msg_edit.
	 */
	private void hideInPut() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0);
		}
	}

	/**
	 * Implemented outside this class and registered in chatFinishEvent to hear when a chat screen
	 * is destroyed.
	 */
	public interface ChatFinishEvent {
		void onChatFinish();
	}

	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void pushEvent() {
		
	}

	/**
	 * 诊断结束回调函数
	 */
	@Override
	public void onEndDiagnoseEvent() {
		// Called by MsgReceiver while this screen is registered in diagnoseEvents.
		finish();
	}

	@Override
	public void onNewDiagnoseEvent() {

	}

	@Override
	public void delEvent() {
		// Only informs the user; the screen stays open.
		Toast.makeText(getApplicationContext(), "对方已经结束了对话", Constants.MIDDLE_SHOW_TIME).show();
	}

	/**
	 * Writes one message to the database off the UI thread; the string parameters and the null
	 * result are not used.
	 */
	private class DBAsyncTask extends
			AsyncTask<String, Integer, List<ChatBean>> {
		ChatBean chatBean = null;
		String type = null;

		public DBAsyncTask(ChatBean chatBean, String type) {
			this.chatBean = chatBean;
			this.type = type;
		}

		@Override
		protected List<ChatBean> doInBackground(String... params) {
			if (chatBean != null) {
				// The mode is read when the task runs, not when it was created, so a mode change
				// in between sends the write to the other table.
				if (PushUntils.chat_int == 0) {
					dataService.saveChatBean(chatBean);
				} else if (PushUntils.chat_int == 1) {
					dataService.saveConsultChatBean(chatBean);
				}
				if (type != null) {
					if (PushUntils.chat_int == 0) {
						dataService.updateAttentionBean("0", chatBean.getTime(),
								chatBean.getContent(), chatBean.getUserId());
					} else if (PushUntils.chat_int == 1) {
						dataService.updateConsultBean("0", chatBean.getTime(),
								chatBean.getContent(), chatBean.getUserId());
					}
				}
			}
			return null;
		}
	}

}
