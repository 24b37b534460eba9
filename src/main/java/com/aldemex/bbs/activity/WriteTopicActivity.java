/*
 * Composes a new forum topic with a title, body text, smileys and pictures, and sends it as an
 * HTTP POST. The title bar's send button checks the title and builds the request from both text
 * fields, the logged-in user's id and the picture files. On success it saves the returned topic
 * locally, runs every registered WriteTopicEvent and closes the screen. pictureLists is shared by
 * the grid adapter, the picker and gallery screens and the upload. A trailing DEFAULT entry in it
 * stands for the grid's add cell and is dropped before upload. emotFlag mirrors whether the smiley
 * panel is open, and every handler that shows or hides the panel updates it.
 */
package com.aldemex.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.adapter.WriteTitleGrideViewAdapter;
import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.widget.SmileyPicker;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WriteTopicActivity extends BaseActivity implements View.OnClickListener
{
	private WriteTitleGrideViewAdapter writetitlegrideviewadapter;
	private GridView edit_gridview;
	private TitleView title_topic;
	private Button menu_send;
	private ImageButton menu_add_camera, menu_add_picture;
	private ImageButton menu_emoticon, emot_button;
	private EditText status_new_content, status_new_title;

	private InputMethodManager imm;
	private DataService dataService;

	/**
	 * File paths of the chosen pictures, passed to the picker and gallery screens and replaced by
	 * their results. When fewer than nine are chosen, a DEFAULT entry is appended last so the grid
	 * shows an add cell; for example, three pictures give a list of four.
	 */
	private ArrayList<String> pictureLists = new ArrayList<String>();
	/**
	 * Request code for the picture picker; onActivityResult matches the literal 100, so both must
	 * change together.
	 */
	public static int REQUEST_CODE = 100;
	/**
	 * Marker entry in pictureLists for the grid's add cell, matched with equals.
	 */
	public static String DEFAULT = "default";
	private String topicFailed = "发帖失败,请稍后重试!";
	private String topicSuccess = "发帖成功!";

	private SmileyPicker smiley_picker;
	/**
	 * True while the smiley panel is open; grid clicks and Back close the panel first when it is
	 * set.
	 */
	private boolean emotFlag = false;

	/**
	 * Listeners run in list order after a topic is posted successfully; the list is static, so it
	 * is shared by every instance of this screen and outlives them.
	 */
	public static ArrayList<WriteTopicEvent> writeTopicEvents = new ArrayList<WriteTopicEvent>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_title);
		initView();
	}

	/**
	 * 初始化控件及监听事件
	 */
	private void initView()
	{
		title_topic = (TitleView) findViewById(R.id.title_topic);
		status_new_content = (EditText) findViewById(R.id.status_new_content);
		status_new_title = (EditText) findViewById(R.id.status_new_title);
		menu_add_camera = (ImageButton) findViewById(R.id.menu_add_camera);
		menu_add_picture = (ImageButton) findViewById(R.id.menu_add_picture);
		emot_button = (ImageButton) findViewById(R.id.emot_button);
		menu_emoticon = (ImageButton) findViewById(R.id.menu_emoticon);
		menu_send = (Button) findViewById(R.id.menu_send);
		smiley_picker = (SmileyPicker) findViewById(R.id.smiley_picker);
		edit_gridview = (GridView) findViewById(R.id.edit_gridview);

		dataService = new DataService(this);

		menu_add_camera.setOnClickListener(this);
		menu_add_picture.setOnClickListener(this);
		menu_emoticon.setOnClickListener(this);
		menu_send.setOnClickListener(this);
		emot_button.setOnClickListener(this);
		status_new_content.setOnClickListener(this);
		title_topic.setTitle(getResources().getString(R.string.write_title));
		title_topic.setRightButton(getResources().getString(R.string.send),
				R.drawable.bottle_tip_button_nor, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// A blank or whitespace-only title stops the post and puts an error on the
						// title field; the body may be empty.
						if (status_new_title.getText().toString().trim()
								.equals(""))
							status_new_title
									.setError(getResources().getString(
											R.string.say_something));
						else
						{
							// The progress dialog stays up until onFailure or onSuccess dismisses
							// it.
							showDialog(WriteTopicActivity.this, null);
							FinalHttp finalhttp = new FinalHttp();
							AjaxParams params = new AjaxParams();
							params.put("title", status_new_title.getText()
									.toString());
							params.put("content", status_new_content.getText()
									.toString());
							// The author id is the logged-in user's id as decimal text, so
							// MyApplication.userbean must be set before sending.
							params.put("authorId", new StringBuilder(
									String.valueOf(MyApplication.userbean
											.getUserid())).toString());
							if (pictureLists != null && pictureLists.size() > 0)
							{
								// The add-cell marker is only ever last, so removing it here
								// leaves just file paths; for example, [a, b, DEFAULT] uploads a
								// and b.
								if (pictureLists.get(pictureLists.size() - 1)
										.equals(DEFAULT))
									pictureLists.remove(pictureLists.size() - 1);
								try
								{
									// Pictures are sent as profile_picture0, profile_picture1 and
									// so on, in list order. A missing file ends the loop, so that
									// picture and every later one are left out while the post
									// still goes ahead.
									for (int i = 0; i < pictureLists.size(); i++)
										params.put("profile_picture" + i,
												new File(pictureLists.get(i)));
								} catch (FileNotFoundException e)
								{
									e.printStackTrace();
								}
							}
							finalhttp
									.post(URLUntil.WRITE_TOPIC,
											params,
											new AjaxCallBack<Object>()
											{
												public void onFailure(
														Throwable t,
														int errorNo,
														String strMsg)
												{
													super.onFailure(
															t,
															errorNo,
															strMsg);
													Toast.makeText(
															WriteTopicActivity.this,
															topicFailed, Constants.MIDDLE_SHOW_TIME)
															.show();
													dimissDialog();
												};

												public void onLoading(
														long count, long current)
												{
													super.onLoading(count,
															current);
												};

												@Override
												public void onSuccess(Object t)
												{
													// The response body is parsed as a TopicBean and
													// stored through DataService before the listeners
													// are told.
													Gson gson = new Gson();
													TopicBean bean = gson
															.fromJson(
																	t.toString(),
																	TopicBean.class);
													dataService
															.saveTopicBean(bean);
													Toast.makeText(
															WriteTopicActivity.this,
															R.string.add_topic_success,
															Constants.MIDDLE_SHOW_TIME).show();
													if (writeTopicEvents.size() > 0)
													{
														for (int i = 0; i < writeTopicEvents
																.size(); i++)
															writeTopicEvents
																	.get(i)
																	.onWriteEvent();
													}
													Toast.makeText(
															WriteTopicActivity.this,
															topicSuccess, Constants.SHORT_SHOW_TIME)
															.show();
													// finish only schedules the close, so the dialog is
													// still dismissed on the next line.
													finish();
													dimissDialog();
												}
											});
							// The marker is put back as soon as the request is queued, without
							// waiting for the reply, so the grid still has its add cell if the
							// post fails; at nine pictures there was none.
							if (pictureLists.size() < 9)
								pictureLists.add(DEFAULT);
						}
					}
				});
		// Cancel closes the screen without posting anything.
		title_topic.setLeftButton(getResources().getString(R.string.cancle),
				R.drawable.bottle_tip_button_nor, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});

		// Smileys picked in the panel are inserted into the body field.
		smiley_picker.setEditText(this, status_new_content);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The list starts with only the marker, so the grid opens with a single add cell.
		pictureLists.add(DEFAULT);
		writetitlegrideviewadapter = new WriteTitleGrideViewAdapter(this,
				pictureLists);
		edit_gridview.setAdapter(writetitlegrideviewadapter);
		// A transparent selector removes the default press highlight on grid cells.
		edit_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		edit_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				// An open smiley panel is closed and its toggle icon reset before moving to
				// another screen.
				if (emotFlag)
				{
					emotFlag = false;
					emot_button
							.setImageResource(R.drawable.toolbar_btn_face_click);
					smiley_picker.setVisibility(View.GONE);
				}
				// Tapping the add cell opens the picker with request 100; tapping a picture opens
				// the gallery at that position with request 101. Both screens receive the whole
				// list, marker included.
				if (pictureLists.get(position).equals(DEFAULT))
				{
					Intent intent = new Intent(WriteTopicActivity.this,
							PictureSelectActivity.class);
					intent.putStringArrayListExtra("pictures", pictureLists);
					startActivityForResult(intent, REQUEST_CODE);
				} else
				{
					Intent intent = new Intent(WriteTopicActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("pictures", pictureLists);
					startActivityForResult(intent, 101);
				}
			}
		});
	}

	/**
	 * Handles the toolbar buttons and the body field; the title bar buttons have their own
	 * listeners.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The toolbar picture button opens the picker just like the grid's add cell, with the same
		// request code.
		case R.id.menu_add_picture:
			Intent intent = new Intent(WriteTopicActivity.this,
					PictureSelectActivity.class);
			intent.putStringArrayListExtra("pictures", pictureLists);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		// This button toggles the panel without changing any icon, and the keyboard stays hidden
		// in both directions.
		case R.id.menu_emoticon:
			hideKeyBoard();
			if (!emotFlag)
			{
				emotFlag = true;
				smiley_picker.setVisibility(View.VISIBLE);
			} else
			{
				emotFlag = false;
				smiley_picker.setVisibility(View.GONE);
			}
			break;
		// This button swaps its icon between keyboard and face. When it closes the panel, it
		// focuses the body and toggles the soft keyboard, which was just hidden.
		case R.id.emot_button:
			hideKeyBoard();
			if (!emotFlag)
			{
				emotFlag = true;
				emot_button
						.setImageResource(R.drawable.toolbar_btn_keyboard_click);
				smiley_picker.setVisibility(View.VISIBLE);
			} else
			{
				emotFlag = false;
				status_new_content.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				emot_button.setImageResource(R.drawable.toolbar_btn_face_click);
				smiley_picker.setVisibility(View.GONE);
			}
			break;
		// Tapping the body field closes the panel and resets the face icon.
		case R.id.status_new_content:
			emotFlag = false;
			smiley_picker.setVisibility(View.GONE);
			emot_button.setImageResource(R.drawable.toolbar_btn_face_click);
			break;
		}
	}

	/**
	 * Hides the soft keyboard through the body field's window token.
	 */
	private void hideKeyBoard()
	{
		imm.hideSoftInputFromWindow(status_new_content.getWindowToken(), 0);
	}

	/**
	 * resultCode is not checked; only whether data is null picks the branch. A returned list
	 * replaces pictureLists and gets the marker back when it is under nine: nine paths leave no
	 * add cell, eight give nine entries.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 100:
			// With no data from the picker, the current list is kept and handed back to the
			// adapter.
			if (data != null)
			{
				pictureLists.clear();
				pictureLists = data.getStringArrayListExtra("pictures");
				if (pictureLists.size() < 9)
					pictureLists.add(DEFAULT);
				writetitlegrideviewadapter.setDatas(pictureLists);
			} else
				writetitlegrideviewadapter.setDatas(pictureLists);
			break;
		case 101:
			if (data != null)
			{
				pictureLists.clear();
				pictureLists = data.getStringArrayListExtra("pictures");
				if (pictureLists.size() < 9)
					pictureLists.add(DEFAULT);
				writetitlegrideviewadapter.setDatas(pictureLists);
			} else
			{
				// With no data from the gallery, every picture is dropped and the grid shows only
				// the add cell.
				pictureLists.clear();
				pictureLists.add(DEFAULT);
				writetitlegrideviewadapter.setDatas(pictureLists);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open smiley panel; only a second press leaves the screen.
		if (emotFlag)
		{
			emotFlag = false;
			emot_button.setImageResource(R.drawable.toolbar_btn_face_click);
			smiley_picker.setVisibility(View.GONE);
		} else
		{
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Callback for code that must react once a topic has been posted; implementations are
	 * registered by adding them to writeTopicEvents.
	 */
	public interface WriteTopicEvent
	{
		public void onWriteEvent();
	}

}
