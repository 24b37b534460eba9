/*
 * Runs the community screen: a title bar, three tab buttons and a container R.id.fl that switches
 * among a doctor list, a topic list and a friends list fragment. The start tab depends on
 * PushUntils.isDoctor, read when the activity is constructed: doctors start on topics, get a
 * write-topic button and have the find tab hidden, others start on the doctor list. Each tab click
 * resets all button backgrounds, hides all three fragments, then shows the chosen one, adding it
 * on first use, and highlights its button. The activity joins TopicList.refreshEvents and
 * MsgReceiver.newTopicEvent in initview and leaves both in onDestroy.
 */
package com.aldemex.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.views.DoctorList;
import com.aldemex.bbs.views.FriendsList;
import com.aldemex.bbs.views.TopicList;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

public class CommunityActivity extends BaseActivity implements OnClickListener,
		TopicList.TopicRefreshEvent, MsgReceiver.NewTopicEvent {

	private Button find, topic, chat;
	private TitleView titleView;
	private DoctorList doctorList;
	private FriendsList friendsList;
	private TopicList topicList;
	/**
	 * Copied once at construction, so a later change to PushUntils.isDoctor does not reach this
	 * screen.
	 */
	private boolean isdoctor = PushUntils.isDoctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 三个碎片由initview重新添加，不恢复系统保存的旧碎片
		super.onCreate(null);
		setContentView(R.layout.community_main);
		initDate();
		initview();
	}

	/**
	 * The three fragments must exist before initview, which adds one of them and registers the tab
	 * listeners.
	 */
	private void initDate() {

		friendsList = new FriendsList();
		doctorList = new DoctorList();
		topicList = new TopicList();
	}

	private void initview() {
		find = (Button) findViewById(R.id.find);
		topic = (Button) findViewById(R.id.topic);
		chat = (Button) findViewById(R.id.chat);
		// Static listener lists hold this activity until onDestroy removes it.
		TopicList.refreshEvents.add(this);
		MsgReceiver.newTopicEvent.add(this);
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("健康社区");
		// Doctors get a write-topic button and start on the topic list; the find tab is hidden for
		// them.
		if (isdoctor) {
			titleView.setRightImageButton(R.drawable.write_title,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CommunityActivity.this,
									WriteTopicActivity.class);
							startActivity(intent);
						}
					});
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fl, topicList)
					.commit();
			topic.setBackgroundColor(getResources().getColor(
					R.color.button_login_f));
			find.setVisibility(View.GONE);
		} else {
			find.setBackgroundColor(getResources().getColor(
					R.color.button_login_f));
			getSupportFragmentManager().beginTransaction().add(R.id.fl, doctorList)
					.commit();
		}

		titleView.setLeftImageButton(R.drawable.actionbar_home,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		new DataService(getApplicationContext());

		// find gets a listener only for non-doctors, matching its visibility.
		if (!isdoctor) {
			find.setOnClickListener(this);
		}
		topic.setOnClickListener(this);
		chat.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.community, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.attention) {
			// The attention item opens AttentionActivity and consumes the event; other items fall
			// through to the default handling.
			startActivity(new Intent(this, AttentionActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// doctorList is added in onCreate only for non-doctors, the only users who can click find,
		// so it is shown without an add.
		case R.id.find:
			setButtonBg();
			hideFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.show(doctorList)
					.commit();
			find.setBackgroundColor(getResources().getColor(
					R.color.button_login_f));
			break;
		case R.id.topic:
			setButtonBg();
			hideFragment();
			// topicList is already added for doctors; for others it is added on the first click of
			// this tab.
			if (topicList.isAdded())
				getSupportFragmentManager()
						.beginTransaction()
						.show(topicList)
						.commit();
			else
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fl, topicList)
						.show(topicList)
						.commit();
			topic.setBackgroundColor(getResources().getColor(
					R.color.button_login_f));
			break;
		case R.id.chat:
			setButtonBg();
			hideFragment();
			// friendsList is never added in onCreate, so the first click on this tab adds it.
			if (friendsList.isAdded())
				getSupportFragmentManager()
						.beginTransaction()
						.show(friendsList)
						.commit();
			else
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fl, friendsList)
						.show(friendsList)
						.commit();
			chat.setBackgroundColor(getResources().getColor(
					R.color.button_login_f));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		TopicList.refreshEvents.remove(this);
		MsgReceiver.newTopicEvent.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onNewTopic() {
	}

	/**
	 * Each hide is committed in its own transaction, before the caller's show transaction.
	 */
	private void hideFragment() {
		getSupportFragmentManager().beginTransaction().hide(doctorList).commit();
		getSupportFragmentManager().beginTransaction().hide(topicList).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsList).commit();
	}

	/**
	 * Resets all three buttons to the selector so that only the tab chosen next keeps the solid
	 * highlight color.
	 */
	private void setButtonBg() {
		find.setBackgroundResource(R.drawable.login_selector);
		topic.setBackgroundResource(R.drawable.login_selector);
		chat.setBackgroundResource(R.drawable.login_selector);
	}

}
