/*
 * Lists the users who commented on the topic passed as the "topic" extra, fetched from
 * GET_COMMENTORS as a JSON array of AttentionBean. Entries are kept in a map keyed by user id, so
 * each commentator has one row and a newer entry replaces an older one. For doctors the screen
 * also registers with MsgReceiver.commentEvents, so new comments add or refresh rows live. Tapping
 * a row marks it read, notifies the static clickEvents listeners, stores the peer in
 * PushUntils.chatAccount and chatName, and opens CommentsActivity.
 */
package com.aldemex.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.adapter.CommentatorAdapter;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MsgReceiver.CommentEvent;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommentatorListActivity extends BaseActivity implements CommentEvent {
	private ListView commentator_list;
	private TopicBean bean;
	private CommentatorAdapter adapter;
	/**
	 * Source for every adapter built here; the click and comment handlers both update it before
	 * refreshing the list.
	 */
	private HashMap<String, AttentionBean> commentros;
	/**
	 * Static listener list called on every row tap; nothing in this class adds or removes entries.
	 */
	public static ArrayList<CommentorClickEvent> clickEvents = new ArrayList<CommentorClickEvent>();
	private TitleView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentator_list);
		commentator_list = (ListView) findViewById(R.id.commentatros_list);
		bean = (TopicBean) getIntent().getSerializableExtra("topic");
		commentros = new HashMap<String, AttentionBean>();
		// The same isDoctor check guards the removal in onDestroy.
		if(PushUntils.isDoctor){
			MsgReceiver.commentEvents.add(this);
		}
		initDate();
		initView();
	}


	private void initDate() {
		new DataService(this);
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("topicid", bean.getId());
			ajaxParams.put("userid", MyApplication.userbean.getUserid() + "");
			finalHttp.post(URLUntil.GET_COMMENTORS, ajaxParams,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Toast.makeText(CommentatorListActivity.this,
									"网络异常", Constants.MIDDLE_SHOW_TIME).show();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = String.valueOf(t);
							// An empty reply leaves adapter null, so a later onNewComment builds
							// the list instead.
							if (!result.equals("") && result.length() > 0) {
								Log.v("commentors", result);
								Gson gson = new Gson();
								List<AttentionBean> list = gson
										.fromJson(
												result,
												new TypeToken<ArrayList<AttentionBean>>() {
												}.getType());
								// A repeated user id in the reply keeps only its last bean.
								for (AttentionBean bean : list) {
									commentros.put(bean.getUserId(), bean);
								}
								showCommentors(commentros);
							} else {
								Toast.makeText(CommentatorListActivity.this,"没有更多消息了", Constants.MIDDLE_SHOW_TIME).show();
							}
						}
					});

		
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.commentators_title);
		title.setLeftButton(R.string.back, R.drawable.bottle_tip_button_nor,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		commentator_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				AttentionBean attentionbean = (AttentionBean) adapter
						.getItem(position);
				// Read flag "0" marks the row as seen; onNewComment sets "1" for an unread
				// comment.
				attentionbean.setRead_flag("0");
				commentros.put(attentionbean.getUserId(), attentionbean);
				adapter.updateView(commentros);
				if(clickEvents.size()>0){
					for (int i = 0; i < clickEvents.size(); i++) {
						// Listeners get PushUntils.topicId, not the id of this screen's topic
						// bean.
						clickEvents.get(i).onClickEvent(PushUntils.topicId);
					}
				}
				Intent intent = new Intent(getApplicationContext(),CommentsActivity.class);
				// The peer reaches CommentsActivity through static PushUntils fields; only the
				// topic goes in the intent.
				PushUntils.chatAccount = attentionbean.getUserId();
				PushUntils.chatName = attentionbean.getUserName();
				intent.putExtra("topic", bean);
				startActivity(intent);
			}
		});
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.commentator_list, menu);
		return true;
	}

	private void showCommentors(HashMap<String, AttentionBean> commentros) {
		// A new adapter is built on every call, wrapping the map passed in.
		adapter = new CommentatorAdapter(commentros, getApplicationContext());
		commentator_list.setAdapter(adapter);
	}

	@Override
	public void onNewComment(CommentBean commentBean) {
		// Builds a row from the comment and replaces any existing entry for that user, so the row
		// shows the newest content and time.
		AttentionBean attentionBean = new AttentionBean();
		attentionBean.setLastContent(commentBean.getContent());
		attentionBean.setLastTime(commentBean.getTime());
		attentionBean.setRead_flag("1");
		attentionBean.setUrl(commentBean.getUrl());
		attentionBean.setUserId(commentBean.getUserId());
		attentionBean.setUserName(commentBean.getUserName());
		commentros.put(attentionBean.getUserId(), attentionBean);
		if (adapter == null) {// 评论者列表还没有返回
			showCommentors(commentros);
		} else {
			adapter.updateView(commentros);
		}
	}

	public interface CommentorClickEvent {
		void onClickEvent(String  topicId);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(PushUntils.isDoctor){
			MsgReceiver.commentEvents.remove(this);
		}

	}
}
