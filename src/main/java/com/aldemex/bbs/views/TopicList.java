/*
 * Shows the user's topics in a pull-to-refresh CustomListView. Local topics from DataService are
 * merged with newer ones the server returns, reversed, and shown in pages of 20. A pull-refresh
 * runs takeTopics, whose network callback sends message 0 to mHandler; the handler rebuilds the
 * adapter and saves the fetched topics. Load-more appends the next page from allTopics, using the
 * shared start index. The fragment joins MsgReceiver's and WriteTopicActivity's static listener
 * lists in onCreateView and leaves them in onDestroy, so new comments flag a topic and a written
 * topic triggers a refresh.
 */
package com.aldemex.bbs.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.activity.CommentatorListActivity;
import com.aldemex.bbs.activity.CommentsActivity;
import com.aldemex.bbs.activity.WriteTopicActivity;
import com.aldemex.bbs.adapter.TopicAdapter;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.widget.CustomListView;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("SimpleDateFormat")
public class TopicList extends Fragment implements CustomListView.IXListViewListener,
		MsgReceiver.CommentEvent, WriteTopicActivity.WriteTopicEvent {
	private Context context;
	private View view;
	private String userid;
	private CustomListView mListView;// 自定义ListView
	private LinearLayout prograssbar;// 进度条

	/**
	 * Batch parsed from the latest server reply; replaced with an empty list on each fetch and
	 * when parsing fails.
	 */
	private List<TopicBean> topic;// 保存解析数据
	/**
	 * Merged list that pages are cut from; takeTopics, orderTopics and onNewComment replace it
	 * rather than edit it.
	 */
	private List<TopicBean> allTopics;// 保存所有数据
	/**
	 * Visible subset. This same list object is given to TopicAdapter, so geneItems appending to it
	 * and then notifyDataSetChanged grows the list on screen.
	 */
	private List<TopicBean> onShowTpoics;// 当前显示数据
	private TopicAdapter topicAdapter;// 适配器
	private DataService dataService;// 数据库查询

	/**
	 * Index in allTopics of the next topic geneItems will show; reset to 0 by takeTopics and by
	 * each message-0 rebuild.
	 */
	private int start = 0;// 开始查询条目
	private SimpleDateFormat sdf;
	/**
	 * Time when the last load finished; onLoad shows it as the refresh time and then stamps the
	 * current time.
	 */
	private String date;

	/**
	 * 刷新回调
	 */
	public interface TopicRefreshEvent {
		public void onRefresh();
	}

	/**
	 * Static, so other components can register here; onRefresh calls each listener in list order
	 * after starting a fetch.
	 */
	public static ArrayList<TopicRefreshEvent> refreshEvents = new ArrayList<TopicRefreshEvent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("--", "in topic-start");
		view = inflater.inflate(R.layout.topic_main, container, false);
		context = container.getContext();
		dataService = new DataService(context);
		// Both lists are static; onDestroy removes this fragment from each so it stops getting
		// events.
		MsgReceiver.commentEvents.add(this);
		WriteTopicActivity.writeTopicEvents.add(this);
		initDate();
		initView();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// Appending "" turns the user id into the string sent to DataService and to the server.
		userid = MyApplication.userbean.getUserid() + "";
		onShowTpoics = new ArrayList<TopicBean>();// 初始化ls
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = sdf.format(new Date());

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 进度条
		prograssbar = (LinearLayout) view.findViewById(R.id.prograssbar);
		ImageView img = ((ImageView) view.findViewById(R.id.img));
		TextView tipTextView = ((TextView) view.findViewById(R.id.tipTextView));
		img.setImageResource(R.drawable.dialog_animationlist);
		AnimationDrawable animationDrawable = (AnimationDrawable) img
				.getDrawable();
		animationDrawable.start();
		// 自定义Listview
		mListView = (CustomListView) view.findViewById(R.id.xListView);
		mListView.setRefreshTime(date);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicBean topic = (TopicBean) topicAdapter.getItem(position);
				PushUntils.chatAccount = topic.getId();
				// Doctors also record the topic id and open the commentator list. Others open the
				// comments screen, and chatAccount, set just above to the topic id, is overwritten
				// with the author.
				if (PushUntils.isDoctor) {
					PushUntils.topicId = topic.getId();
					Intent it = new Intent(context,
							CommentatorListActivity.class);
					it.putExtra("topic", topic);
					updateView(topic);
					context.startActivity(it);
				} else {
					Intent it = new Intent(context, CommentsActivity.class);
					it.putExtra("topic", topic);
					PushUntils.chatAccount = topic.getAuthor();
					PushUntils.chatName = topic.getAuthorName();
					updateView(topic);
					context.startActivity(it);
				}
			}
		});

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.test();
			}
		}, 500);
	}

	/**
	 * 模拟分页加载数据
	 */
	private void geneItems() {
		// Moves at most 20 topics per call. With 45 topics, calls show 0–19, then 20–39, then
		// 40–44, and the third call shows the end-of-list toast and leaves start at 45.
		for (int i = 0; i != 20; ++i) {
			if (start >= allTopics.size()) {
				Toast.makeText(context, "已经到底啦^_^", Constants.MIDDLE_SHOW_TIME).show();
				break;
			}
			onShowTpoics.add(allTopics.get(start++));
		}
	}

	/**
	 * 消息队列
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Rebuilds the page from scratch: fetched topics are appended unflagged, the whole
				// list is reversed, and the first page is taken.
				start = 0;
				onShowTpoics.clear();// 清空对象
				// 加载数据
				if (topic.size() > 0) {
					for (TopicBean bean : topic) {
						bean.setNmsg_flag("0");
						allTopics.add(bean);
					}
				}
				// 逆序排列
				orderTopics();
				geneItems();
				topicAdapter = new TopicAdapter(onShowTpoics, context);
				mListView.setAdapter(topicAdapter);
				prograssbar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				onLoad();
				// 保存数据库
				if (topic.size() > 0) {
					for (int i = 0; i < topic.size(); i++) {
						TopicBean bean = topic.get(i);
						dataService.saveTopicBean(bean);
					}
				}
				break;
			}
			return false;
		}
	});

	/**
	 * 刷新监听
	 */
	@Override
	public void onRefresh() {
		takeTopics();
		if (refreshEvents.size() > 0) {
			for (int i = 0; i < refreshEvents.size(); i++) {
				refreshEvents.get(i).onRefresh();
			}
		}
	}

	/**
	 * 加载监听
	 */
	@Override
	public void onLoadMore() {
		// Waits 2 s. Before the first message-0 rebuild there is no adapter, so only the loading
		// indicators are stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (topicAdapter != null) {// 第一次刷新完成前没有可加载的
					geneItems();
					topicAdapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 停止刷新，设置刷新时间
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Shows the previous load's time before stamping the current time for the next load.
		mListView.setRefreshTime(date);
		date = sdf.format(new Date());
	}

	/*************************************** 向服务器发送请求,取话题数据 ************************************/
	public void takeTopics() {
		allTopics = new ArrayList<TopicBean>();
		topic = new ArrayList<TopicBean>();
		// 加载本地数据
		topic = dataService.getTopicBean(userid);
		// Until topic is reassigned below, allTopics refers to the same list that was read from
		// the database.
		allTopics = topic;
		// 初始化参数
		start = 0;
		topic = new ArrayList<TopicBean>();
		// 联网取最新数据
		FinalHttp fh = new FinalHttp();
		AjaxParams aParams = new AjaxParams();
		aParams.put("localUserId", userid);
		aParams.put("role_flag", PushUntils.isDoctor ? "1" : "0");
		// Sends the time of the last local topic, or "" when none are stored, with the role flag
		// "1" for doctors and "0" otherwise.
		aParams.put("topicTime",
				allTopics.size() < 1 ? "" : allTopics.get(allTopics.size() - 1)
						.getTime());
		fh.post(URLUntil.GET_TOPICS, aParams, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On network failure the list is revealed without a rebuild; before any successful
				// load there is no adapter yet.
				Toast.makeText(context, "网络异常", Constants.MIDDLE_SHOW_TIME).show();
				prograssbar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				onLoad();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String jsonData = String.valueOf(t);
				Log.v("--------", jsonData);
				try {
					if (jsonData != null && !jsonData.equals("")) {
						Gson gson = new Gson();
						// 解析json数据
						topic = gson.fromJson(
								jsonData,
								new TypeToken<ArrayList<TopicBean>>() {
								}.getType());
					}

					// Drops any fetched topic whose id matches the last local topic, whose time
					// was sent as topicTime.
					if (topic.size() > 0 && allTopics.size() > 0) {

						for (int i = 0; i < topic.size(); i++) {
							if (topic.get(i).getId()
									.equals(allTopics.get(allTopics.size() - 1).getId())) {
								topic.remove(i);
							}
						}
					}
					// 把新数据放到Handler里
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// 数据不对时只显示本地的话题
					topic = new ArrayList<TopicBean>();
					mHandler.sendEmptyMessage(0);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// Clears the chat account that item clicks set.
		PushUntils.chatAccount = "";
		MsgReceiver.commentEvents.remove(this);
		WriteTopicActivity.writeTopicEvents.remove(this);
		super.onDestroy();
		Log.v("--", "topic destory");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("--", "topic pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("--", "topic resume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("--", "topic start");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("--", "topic stop");
	}

	@Override
	public void onNewComment(CommentBean commentBean) {
		TopicBean topicBean = dataService.serachTopicBean(commentBean
				.getTopicid());// 查询话题出来
		// Marks the commented topic with flag "1". When the adapter's dataChange returns 1,
		// allTopics is reloaded from the database and reversed; start is not reset.
		if (topicBean != null && topicAdapter != null) {// 话题加载时会读到新的标记
			topicBean.setNmsg_flag("1");
			if (topicAdapter.dataChange(topicBean) == 1) {
				allTopics = dataService.getTopicBean(userid);
				orderTopics();
			}
		}

	}

	/**
	 * 逆序排列
	 */
	private void orderTopics() {
		// Reverses by inserting each item at the front: [A, B, C] becomes [C, B, A].
		List<TopicBean> locaList = new ArrayList<TopicBean>();
		if (allTopics.size() > 0) {
			for (TopicBean bean : allTopics) {
				locaList.add(0, bean);
			}
		}
		allTopics = locaList;
	}

	/**
	 * 更新视图
	 */
	private void updateView(TopicBean topic) {
		// Clears the new-message flag in the database, on the bean and in the adapter before the
		// detail screen opens.
		dataService.updateTopicBean("0", topic.getId());
		topic.setNmsg_flag("0");
		topicAdapter.dataChange(topic);
	}

	@Override
	public void onWriteEvent() {
		// A newly written topic runs the same path as a pull-refresh, including notifying
		// refreshEvents.
		this.onRefresh();
	}

}
