/*
 * Shows one topic's content and its reply thread, loads the existing replies from the server, and
 * lets the user post a new reply by typing or by picking emoji. onCreate builds the empty list and
 * adapter first, then initDate reads the "topic" extra and starts the reply query, and only then
 * does initView wire the views, because initView reads topicbean. A sent reply is added to the
 * adapter before it is posted, and onNewIntent appends the reply held in PushUntils.commentBean
 * and acknowledges it to the server. The emoji button, the edit field and list touches share
 * emot_click_state to switch between picker and keyboard.
 */
package com.aldemex.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.adapter.CommentsAdapter;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.widget.SmileyPicker;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.BaseActivity;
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

/**
 * Suppresses the lint warning for the SimpleDateFormat built without a locale in onCreate.
 */
@SuppressLint("SimpleDateFormat")
public class CommentsActivity extends BaseActivity implements OnClickListener,
		OnTouchListener {

	private TitleView comments_title;
	private TextView topicContent_textView;
	private SmileyPicker smiley_picker_chat;
	private ImageButton emot_comment;
	private EditText comment_edit;
	private Button comment_send;
	private ListView comments_list;
	private CommentsAdapter adapter;
	private CommentBean bean;
	private InputMethodManager im;
	/**
	 * True while the smiley picker is shown; set by the emoji button and cleared only through
	 * removeSmileyPicker.
	 */
	private boolean emot_click_state = false;
	private TopicBean topicbean;
	private SimpleDateFormat sdf;
	/**
	 * Handed to the adapter in onCreate; initDate later reassigns this field to the parsed server
	 * result, and rows are added through adapter.addComment.
	 */
	private List<CommentBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		comments_list = (ListView) findViewById(R.id.comments_list);
		// Any touch on the list closes the keyboard and the picker through onTouch.
		comments_list.setOnTouchListener(this);
		// A transparent cache color hint keeps the list from drawing a solid background while it
		// scrolls.
		comments_list.setCacheColorHint(0x00000000);

		list = new ArrayList<CommentBean>();
		adapter = new CommentsAdapter(getApplicationContext(), list);
		comments_list.setAdapter(adapter);
		comments_list.setSelected(false);

		// initDate must run before initView, since initView sets the title and content from
		// topicbean.
		initDate();
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comments, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comments_emot:
			// Picker closed: switch the icon to the keyboard, hide the keyboard, pause briefly on
			// the UI thread, then show the picker.
			if (!emot_click_state) {
				emot_click_state = true;
				emot_comment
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
				comment_edit.requestFocus();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				im.showSoftInput(comment_edit, InputMethodManager.SHOW_FORCED);
			}
			break;
		case R.id.comments_send:
			removeSmileyPicker();
			hideInPut();
			// Clearing the field afterwards fires afterTextChanged, which disables the send button
			// until new text is typed.
			String comment = String.valueOf(comment_edit.getText());
			comment_edit.setText(null);
			bean = new CommentBean();
			bean.setContent(comment);
			bean.setTopicid(topicbean.getId());
			bean.setUserName(MyApplication.userbean.getLoginName());
			bean.setUserId(MyApplication.userbean.getUserid() + "");
			bean.setTime(String.valueOf(sdf.format(new Date())));
			// send_flag is "1" for a doctor and "0" otherwise; initDate sends the same flag with
			// its query.
			if (PushUntils.isDoctor) {
				bean.setSend_flag("1");
			} else {
				bean.setSend_flag("0");
			}
			bean.setRead_flag("1");
			bean.setUrl(PushUntils.myUrl);
			// The reply appears at once, before the server answers; on failure only a toast is
			// shown and the row stays.
			adapter.addComment(bean);
			// With 4 rows after the add, getCount() - 1 = 3 scrolls to the new reply.
			comments_list.setSelection(adapter.getCount() - 1);
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("toid", PushUntils.chatAccount);
			params.put("fromid", bean.getUserId());
			params.put("topicid", topicbean.getId());
			params.put("fromname", bean.getUserName());
			params.put("content", bean.getContent());
			params.put("sendflag", bean.getSend_flag());
			finalHttp.post(URLUntil.POST_COMMENT, params,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// A body of exactly "0" counts as success; any other body shows the
							// failure toast.
							if (t.toString().equals("0")) {
								Toast.makeText(getApplicationContext(), "请求成功",
										Constants.MIDDLE_SHOW_TIME).show();
							} else {
								Toast.makeText(getApplicationContext(), "请求失败",
										Constants.MIDDLE_SHOW_TIME).show();
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Toast.makeText(getApplicationContext(), "网络异常",
									Constants.MIDDLE_SHOW_TIME).show();
						}
					});
			break;
		case R.id.comments_edit:
			removeSmileyPicker();
			// Done here unconditionally, because removeSmileyPicker acts only when
			// emot_click_state is true.
			emot_comment.setImageResource(R.drawable.toolbar_btn_face_click);
			smiley_picker_chat.setVisibility(View.GONE);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!comment_edit.isFocused()) {
				comment_edit.requestFocus();
			}
			// The keyboard is forced up only when the input method manager is not already active
			// for this window.
			if (!im.isActive()) {
				im.showSoftInput(comment_edit, InputMethodManager.SHOW_FORCED);
			}
			break;
		default:
			break;
		}

	}

	private void initDate() {
		new DataService(getApplicationContext());
		// im must be set here before any hideInPut call, including those made from onTouch and
		// onDestroy.
		im = (InputMethodManager) getSystemService(CommentsActivity.INPUT_METHOD_SERVICE);
		topicbean = (TopicBean) getIntent().getSerializableExtra("topic");
		Log.v("userid", PushUntils.chatAccount);
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("userid", MyApplication.userbean.getUserid() + "");
		ajaxParams.put("topicid", topicbean.getId());
		if (PushUntils.isDoctor) {
			ajaxParams.put("send_flag", "1");
		} else {

			ajaxParams.put("send_flag", "0");
		}
		finalHttp.post(URLUntil.GET_COMMENTS,
				ajaxParams, new AjaxCallBack<Object>() {

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.v("--", "on fail");
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(CommentsActivity.this, "网络异常", Constants.MIDDLE_SHOW_TIME)
								.show();
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.v("result-----", String.valueOf(t));
						// The server answers "1" when there are no replies
						if (!String.valueOf(t).equals("1")) {
							Gson gson = new Gson();
							// An empty JSON array also passes the "1" check; it adds no rows.
							list = gson.fromJson(String.valueOf(t),
									new TypeToken<ArrayList<CommentBean>>() {
									}.getType());
							// Parsed replies are appended in server order and the list then
							// scrolls to the last one.
							for (CommentBean bean : list) {
								adapter.addComment(bean);
							}
							comments_list.setSelection(adapter.getCount() - 1);
						} else {
							Toast.makeText(CommentsActivity.this, "没有更多消息了",
									Constants.MIDDLE_SHOW_TIME).show();
						}

					}
				});
	}

	private void initView() {
		comments_title = (TitleView) findViewById(R.id.comments_title);
		topicContent_textView = (TextView) findViewById(R.id.topic_content);
		smiley_picker_chat = (SmileyPicker) findViewById(R.id.smiley_picker_chat);
		emot_comment = (ImageButton) findViewById(R.id.comments_emot);
		comment_send = (Button) findViewById(R.id.comments_send);
		comment_edit = (EditText) findViewById(R.id.comments_edit);

		comment_edit.requestFocus();

		comments_title.setTitle(topicbean.getTitle());
		comments_title.setLeftButton(R.string.back,
				R.drawable.bottle_tip_button_nor, new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		comment_send.setOnClickListener(this);
		comment_edit.setOnClickListener(this);
		emot_comment.setOnClickListener(this);

		// afterTextChanged fires only on edits, so before the first edit the send button keeps its
		// layout state.
		comment_edit.addTextChangedListener(new TextWatcher() {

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
				if (s.length() > 0) {
					comment_send.setEnabled(true);
				} else {
					comment_send.setEnabled(false);
				}
			}
		});
		// Binds the picker to the edit field so chosen emoji are inserted into the reply text.
		smiley_picker_chat.setEditText(this, comment_edit);
		topicContent_textView.setText(topicbean.getContent());
	}

	/**
	 * Returning false leaves the touch to the list, so it still scrolls and handles clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideInPut();
		removeSmileyPicker();
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// updateComment runs before responsePush; both read PushUntils.commentBean, which must
		// already hold the pushed reply.
		updateComment();
		responsePush(PushUntils.commentBean);

	}

	/**
	 * Acknowledges a pushed record by posting type "6" and PushUntils.recordId; both callbacks
	 * only call super, so the result is not shown.
	 */
	private void responsePush(CommentBean bean) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("type", "6");
		ajaxParams.put("id", PushUntils.recordId);
		finalHttp.post(URLUntil.CLIENT_RESPONSE, ajaxParams,
				new AjaxCallBack<Object>() {

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Appends the pushed reply as the last row and scrolls to it.
	 */
	private void updateComment() {
		bean = PushUntils.commentBean;
		adapter.addComment(bean);
		comments_list.setSelection(adapter.getCount() - 1);

	}

	@Override
	protected void onDestroy() {
		hideInPut();
		removeSmileyPicker();
		super.onDestroy();
	}

	/**
	 * Hides the keyboard through the edit field's window token, and only while the input method
	 * manager reports active.
	 */
	private void hideInPut() {
		if (im.isActive()) {
			im.hideSoftInputFromWindow(comment_edit.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/**
	 * Does nothing unless the picker is open according to emot_click_state; otherwise hides it and
	 * restores the face icon.
	 */
	private void removeSmileyPicker() {
		if (emot_click_state) {
			smiley_picker_chat.setVisibility(View.GONE);
			emot_comment
					.setImageResource(R.drawable.toolbar_btn_face_click);
			emot_click_state = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
