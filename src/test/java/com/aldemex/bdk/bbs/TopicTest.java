/*
 * These tests cover topic paging and refresh, picture grids, comments and commenter lists, and
 * writing a topic with pictures. topic() appends JSON topics straight into store.topics, and
 * topics() opens the topic tab and waits for rows. Pictures acts as the media content provider,
 * listing files that picture() writes to external storage. Two tests deliver a comment or a load
 * request while holding the store's monitor, then check that loading still completes.
 */
package com.aldemex.bdk.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldemex.bbs.activity.CommentatorListActivity;
import com.aldemex.bbs.activity.CommentsActivity;
import com.aldemex.bbs.activity.GalleryActivity;
import com.aldemex.bbs.activity.PictureSelectActivity;
import com.aldemex.bbs.activity.ViewpagerActivity;
import com.aldemex.bbs.activity.WriteTopicActivity;
import com.aldemex.bbs.adapter.TopicAdapter;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.views.TopicList;
import com.aldemex.bbs.widget.CustomListView;
import com.aldemex.bbs.widget.MyGridView;
import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(BdkTestRunner.class)
public class TopicTest {

	/** The phone's media store: the pictures the test has put on the phone. */
	public static class Pictures extends ContentProvider {
		public static final ArrayList<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/**
		 * Only query returns data; the other provider methods do nothing and return null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Creates the album folder under external storage and writes the UTF-8 text "picture " plus
	 * the name, then returns the path. The final check of an upload compares bytes against this
	 * text. If the folder already exists, mkdirs returns false, and that result is ignored.
	 */
	public static String picture(String album, String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), album);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(("picture " + name).getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}

	private static JsonObject topic(String title, String imgpath) {
		JsonObject topic = new JsonObject();
		// The cast requires store.topics to be an ArrayList. Ids are size + 1, so they stay unique
		// only while topics are appended and never removed.
		ArrayList<JsonObject> topics = (ArrayList<JsonObject>) App.server().store.topics;
		topic.addProperty("id", String.valueOf(topics.size() + 1));
		topic.addProperty("title", title);
		topic.addProperty("content", "内容[微笑]");
		// The varying digit is 1 + size % 9, which keeps it in the range 1 to 9. For example, a
		// size of 10 gives 2.
		topic.addProperty("time", "2026-12-0" + (1 + topics.size() % 9) + " 10:00:00");
		topic.addProperty("author", Members.doctor().get("userid").getAsString());
		topic.addProperty("authorName", "王医生");
		topic.addProperty("imgpath", imgpath);
		topic.addProperty("url", "");
		topics.add(topic);
		return topic;
	}

	/** The topic at a position of the list, as the list's own click reads it. */
	private static TopicBean topicAt(CustomListView list, int position) {
		return (TopicBean) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
	}

	/** The topic list in the community, loaded. */
	private static CustomListView topics(ActivityController<?> community) {
		community.get().findViewById(R.id.topic).performClick();
		App.waitFor(() -> community.get().findViewById(R.id.xListView) != null);
		CustomListView list = (CustomListView) community.get().findViewById(R.id.xListView);
		App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Builds the community directly rather than through the home screen that CommunityTest clicks
	 * through.
	 */
	private static ActivityController<com.aldemex.bbs.activity.CommunityActivity> community() {
		return Robolectric.buildActivity(com.aldemex.bbs.activity.CommunityActivity.class).setup();
	}

	@Test
	public void topicsLoadTwentyAtATimeRefreshAndShowTheirPictures() throws Exception {
		App.login(Members.patient("李四"));
		for (int i = 0; i < 25; i++) {
			topic("话题" + i, i == 0 ? "upload/x_0.jpg,upload/x_1.jpg" : "");
		}
		int all = App.server().store.topics.size();
		CustomListView list = topics(community());
		// The store may already hold topics, so the expected page size is min(20, all). For
		// example, with 25 added topics and none earlier, the first page shows 20 and the
		// load-more step shows 25.
		assertEquals(Math.min(20, all), list.getAdapter().getCount() - 2);
		// Clicking the last laid-out child asks for the next page, capped at min(40, all).
		list.getChildAt(list.getChildCount() - 1).performClick();
		App.waitFor(() -> list.getAdapter().getCount() - 2 == Math.min(40, all));

		topic("刚发的话题", "");
		long now = SystemClock.uptimeMillis();
		// A touch that goes down at y 5 and up at y 300, 100 ms later, pulls the list down. The
		// refresh then reloads the first page with the one new topic included.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		App.waitFor(() -> list.getAdapter().getCount() - 2 == Math.min(20, all + 1));
		shadowOf(list).populateItems();
		TopicBean newest = topicAt(list, 1);
		assertEquals("刚发的话题", newest.getTitle());

		// Both an empty imgpath and the text "null" must give no image URLs.
		assertEquals(0, newest.getImageUrls(newest.getImgpath()).length);
		assertEquals(0, newest.getImageUrls("null").length);
	}

	@Test
	public void aCommentOrALoadMoreBeforeTheFirstLoadWaitsForIt() throws Exception {
		App.login(Members.doctor());
		TopicBean kept = new TopicBean();
		kept.setId("kept" + System.nanoTime());
		kept.setNmsg_flag("0");
		// A topic saved in the local database before the community opens, so the first load has
		// stored data to merge.
		new DataService(RuntimeEnvironment.getApplication()).saveTopicBean(kept);
		CommentBean comment = new CommentBean();
		comment.setTopicid(kept.getId());
		ActivityController<com.aldemex.bbs.activity.CommunityActivity> community;
		synchronized (App.server().store) {
			community = community();
			// Takes the last TopicList registered in MsgReceiver.commentEvents. get() throws if
			// none has registered.
			TopicList topics = (TopicList) MsgReceiver.commentEvents.stream().filter(e -> e instanceof TopicList).reduce((a, b) -> b).get();
			topics.onNewComment(comment);
			topics.onLoadMore();
			// Idling the main looper for three seconds while still holding the lock lets the early
			// comment and load-more run before the server can answer.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		}
		topics(community);
		community.destroy();
	}

	@Test
	public void aRowReusedForATopicWithoutPicturesShowsNone() throws Exception {
		TopicBean[] topics = new TopicBean[2];
		for (int i = 0; i < 2; i++) {
			topics[i] = new TopicBean();
			topics[i].setNmsg_flag("0");
			topics[i].setTime("2026-12-16 10:00:00");
			topics[i].setContent("");
		}
		topics[0].setImgpath("upload/z_0.jpg");
		TopicAdapter adapter = new TopicAdapter(java.util.Arrays.asList(topics), RuntimeEnvironment.getApplication());
		// Builds a row for the topic that has a picture, then reuses that same view for the topic
		// without one. The grid must end with no adapter.
		android.view.View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		assertNull(((MyGridView) row.findViewById(R.id.topic_image)).getAdapter());
	}

	@Test
	public void aTopicsPicturesOpenFullScreen() throws Exception {
		App.login(Members.patient("李四"));
		topic("有图的话题", "upload/y_0.jpg,upload/y_1.jpg");
		CustomListView list = topics(community());
		MyGridView grid = (MyGridView) list.getChildAt(1).findViewById(R.id.topic_image);
		shadowOf(grid).populateItems();
		assertEquals(2, grid.getAdapter().getCount());
		// Each grid item is the bdk.server system property, then "/apps/", then one
		// comma-separated entry of imgpath.
		assertEquals(System.getProperty("bdk.server") + "/apps/upload/y_1.jpg", grid.getAdapter().getItem(1));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent full = shadowOf(list.getContext() instanceof android.app.Activity ? (android.app.Activity) list.getContext() : null)
				.getNextStartedActivity();
		assertEquals(ViewpagerActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen intent carries the clicked index under "position", and the pager shows
		// both pictures.
		assertEquals(1, full.getIntExtra("position", -1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ViewpagerActivity pager = Robolectric.buildActivity(ViewpagerActivity.class, full).setup().get();
		assertEquals(2, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aPatientCommentsOnATopicAndTheDoctorSeesWhoCommented() throws Exception {
		JsonObject patient = Members.patient("李四");
		App.login(patient);
		JsonObject topic = topic("请教医生" + System.nanoTime(), "");
		ActivityController<com.aldemex.bbs.activity.CommunityActivity> community = community();
		CustomListView list = topics(community);
		int row = 1;
		// Walks from row 1 until the topic's id matches the new topic's id. Because the title
		// includes nanoTime, earlier topics do not get in the way.
		while (!(topicAt(list, row)).getId().equals(topic.get("id").getAsString())) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
		CommentsActivity comments = App.next(community.get(), CommentsActivity.class);
		// With no comments yet, opening the thread shows a no-more-messages toast. It is reset so
		// the send reply is read next.
		App.waitFor(() -> App.toast() != null);
		assertEquals("没有更多消息了", App.toast());
		org.robolectric.shadows.ShadowToast.reset();
		// The send button stays disabled until the comment box has text.
		assertFalse(comments.findViewById(R.id.comments_send).isEnabled());
		((EditText) comments.findViewById(R.id.comments_edit)).setText("最近心慌怎么办？");
		assertTrue(comments.findViewById(R.id.comments_send).isEnabled());
		comments.findViewById(R.id.comments_send).performClick();
		assertEquals("请求成功", App.awaitToast());
		JsonObject reply = App.server().store.replies.get(App.server().store.replies.size() - 1);
		// The newest stored reply must be addressed to the doctor, who is the topic's author.
		assertEquals(Members.doctor().get("userid").getAsString(), reply.get("toId").getAsString());

		App.login(Members.doctor());
		// Gson fills TopicBean from the JSON fields by name, so the commenter screen gets the same
		// topic the patient commented on.
		TopicBean bean = new com.google.gson.Gson().fromJson(topic, TopicBean.class);
		CommentatorListActivity commenters = Robolectric.buildActivity(CommentatorListActivity.class,
				new Intent().putExtra("topic", bean)).setup().get();
		ListView people = (ListView) commenters.findViewById(R.id.commentatros_list);
		App.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
		shadowOf(people).populateItems();
		assertEquals("李四", ((TextView) people.getChildAt(0).findViewById(R.id.name)).getText().toString());
		people.performItemClick(people.getChildAt(0), 0, 0);
		CommentsActivity doctorView = App.next(commenters, CommentsActivity.class);
		ListView thread = (ListView) doctorView.findViewById(R.id.comments_list);
		App.waitFor(() -> thread.getAdapter().getCount() > 0);
		shadowOf(thread).populateItems();
		assertTrue(((TextView) thread.getChildAt(0).findViewById(R.id.textView2)).getText().toString().contains("心慌"));
	}

	@Test
	public void aCommentPushedBeforeTheCommentersArriveIsListed() throws Exception {
		App.login(Members.doctor());
		TopicBean topic = new TopicBean();
		topic.setId("early");
		CommentBean comment = new CommentBean();
		comment.setUserId("91");
		comment.setUserName("赵六");
		comment.setContent("谢谢医生");
		ActivityController<CommentatorListActivity> commenters;
		synchronized (App.server().store) {
			// Setup and the pushed comment happen inside the store's lock. The single commenter
			// must still be listed.
			commenters = Robolectric.buildActivity(CommentatorListActivity.class, new Intent().putExtra("topic", topic)).setup();
			commenters.get().onNewComment(comment);
		}
		assertEquals(1, ((ListView) commenters.get().findViewById(R.id.commentatros_list)).getAdapter().getCount());
		commenters.destroy();
	}

	@Test
	public void aDoctorWritesATopicWithPicturesPickedPreviewedAndSent() throws Exception {
		App.login(Members.doctor());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// paths is static, so it is cleared before this test's three files are added. Two files go
		// in one folder and one in another, which gives two albums.
		Pictures.paths.clear();
		Pictures.paths.add(picture("Camera", "a.jpg"));
		Pictures.paths.add(picture("Camera", "b.jpg"));
		Pictures.paths.add(picture("Download", "c.jpg"));
		// Registers Pictures under the authority "media", which MediaStore image queries resolve
		// to.
		Robolectric.buildContentProvider(Pictures.class).create("media");

		ActivityController<WriteTopicActivity> controller = Robolectric.buildActivity(WriteTopicActivity.class).setup();
		WriteTopicActivity write = controller.get();
		write.findViewById(R.id.right_imgbtn).performClick();
		// Sending with an empty title does not send. Instead it sets an error on the title field.
		assertEquals("说点什么吧", ((EditText) write.findViewById(R.id.status_new_title)).getError().toString());

		write.findViewById(R.id.menu_add_picture).performClick();
		Intent pick = shadowOf(write).peekNextStartedActivityForResult().intent;
		ActivityController<PictureSelectActivity> picker = Robolectric.buildActivity(PictureSelectActivity.class, App.parceled(pick)).setup();
		PictureSelectActivity select = picker.get();
		ListView albums = (ListView) select.findViewById(R.id.list_view);
		assertEquals(2, albums.getAdapter().getCount());
		shadowOf(albums).populateItems();
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		GridView grid = (GridView) select.findViewById(R.id.grid_view);
		shadowOf(grid).populateItems();
		assertEquals(2, grid.getAdapter().getCount());
		// Each grid cell's second child is its ToggleButton. Checking two cells gives the 2 of 9
		// count on the button.
		for (int i = 0; i < 2; i++) {
			((ToggleButton) ((android.view.ViewGroup) grid.getChildAt(i)).getChildAt(1)).setChecked(true);
		}
		assertEquals("完成(2/9)", ((TextView) select.findViewById(R.id.ok_button)).getText().toString());
		select.findViewById(R.id.ok_button).performClick();
		// The picker's result is handed back to the write screen by hand, because Robolectric does
		// not deliver results between activities built separately.
		shadowOf(write).receiveResult(pick, shadowOf(select).getResultCode(), App.parceled(shadowOf(select).getResultIntent()));
		picker.destroy();
		// Destroying the picker must unregister it from the default EventBus.
		assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(select));

		GridView chosen = (GridView) write.findViewById(R.id.edit_gridview);
		// The chosen grid has three cells for two pictures.
		App.waitFor(() -> chosen.getAdapter().getCount() == 3);
		shadowOf(chosen).populateItems();
		chosen.performItemClick(chosen.getChildAt(0), 0, 0);
		Intent preview = shadowOf(write).peekNextStartedActivityForResult().intent;
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, App.parceled(preview)).setup().get();
		gallery.findViewById(R.id.delete_button).performClick();
		gallery.findViewById(R.id.ok_button).performClick();
		shadowOf(write).receiveResult(preview, shadowOf(gallery).getResultCode(), App.parceled(shadowOf(gallery).getResultIntent()));
		App.waitFor(() -> chosen.getAdapter().getCount() == 2);

		((EditText) write.findViewById(R.id.status_new_title)).setText("冬季护心小贴士");
		((EditText) write.findViewById(R.id.status_new_content)).setText("注意保暖");
		write.findViewById(R.id.right_imgbtn).performClick();
		App.waitFor(write::isFinishing);
		JsonObject sent = App.server().store.topics.get(App.server().store.topics.size() - 1);
		assertEquals("冬季护心小贴士", sent.get("title").getAsString());
		assertEquals(1, sent.get("imgpath").getAsString().split(",").length);
		assertEquals("picture b.jpg", new String(App.server().store.uploads.get(sent.get("imgpath").getAsString()), "UTF-8"));
	}
}
