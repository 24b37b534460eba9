/*
 * Lets the user pick up to nine images from the device's external image store, grouped by folder,
 * and returns the chosen file paths to the caller. onCreate reads any earlier picks from the
 * "pictures" extra. initView then shows those picks in a horizontal strip and lists one row per
 * folder, built by getAlbums. Tapping a folder row posts a DataEvent through the default EventBus,
 * and onEvent answers it by swapping the list for a grid of that folder's images and wiring toggle
 * taps to add or remove strip thumbnails. mSelectedPhotos, hashMap and toggleHashMap are shared by
 * all these paths and must change together. The OK button sends mSelectedPhotos back as the
 * result.
 */
package com.aldemex.bbs.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aldemex.bbs.adapter.GridViewAdapter;
import com.aldemex.bbs.adapter.PictureListAdapter;
import com.aldemex.bbs.beans.DataEvent;
import com.aldemex.bbs.beans.PictureBean;
import com.aldemex.bbs.until.Util;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PictureSelectActivity extends FinalActivity{
	@ViewInject(id=R.id.title_topic)
	private TitleView title_topic; //标题栏
	@ViewInject(id=R.id.grid_view)
	private GridView gridView;
	@ViewInject(id=R.id.list_view)
	private ListView listView;  
	@ViewInject(id=R.id.selected_image_layout)
	private LinearLayout selectedImageLayout; //水平滚动条
	@ViewInject(id=R.id.ok_button)
	private Button okButton; //确定按钮
	@ViewInject(id=R.id.scrollview)
	private HorizontalScrollView scroll_view;
	private GridViewAdapter gridViewAdapter;
	private PictureListAdapter listViewAdapter;
	private EventBus eventBus;
	/**
	 * Paths of the images in the folder now shown in the grid; replaced on each folder tap and
	 * indexed by grid position when a strip thumbnail is loaded.
	 */
	private ArrayList<String> mPhotos = new ArrayList<String>();
	/**
	 * Chosen paths in the order picked; the grid tap handler stops adding at nine, and the list is
	 * returned under the "pictures" extra.
	 */
	private ArrayList<String> mSelectedPhotos = new ArrayList<String>();
	private ArrayList<PictureBean> albums;
	/**
	 * Maps each chosen path to its strip thumbnail, so a path gets only one thumbnail and its view
	 * can be found again for removal.
	 */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
    /**
     * Maps a path to the grid toggle the adapter reported for it, so a tap on a strip thumbnail
     * can uncheck the matching toggle; the first toggle reported for a path is kept.
     */
    private HashMap<String, ToggleButton> toggleHashMap = new HashMap<String, ToggleButton>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select_main);
		// The caller's list replaces the empty default; without the extra, the empty list stays.
		if( getIntent()!=null && getIntent().hasExtra("pictures")){
			mSelectedPhotos = getIntent().getStringArrayListExtra("pictures");
		}
		// Example: an incoming list of four paths keeps the first three, and only those are shown
		// in the strip and returned by a later OK.
		if(mSelectedPhotos!= null && mSelectedPhotos.size()<10){ //少于10项时去掉最后一项
			mSelectedPhotos.remove(mSelectedPhotos.size()-1);
		}
		eventBus = EventBus.getDefault();
		// Registration lets onEvent receive the folder-tap events posted below; onDestroy undoes
		// it so the bus stops delivering to a finished activity.
		eventBus.register(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}
	
	private void initView(){
		//把之前选择的图片显示在水平滚动条上
	    if(mSelectedPhotos!= null && mSelectedPhotos.size()>0){
	    	for(String path: mSelectedPhotos ){
	    		setHorScrollView(path); //显示在水平滚动条上
	    	}
	    }
		
		title_topic.setTitle(getResources().getString(R.string.carmera));
		title_topic.setRightButton(getResources().getString(R.string.cancle),R.drawable.bottle_tip_button_nor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViewAdapter = new PictureListAdapter(getApplicationContext());
		// The folder list is built only when external storage is mounted; otherwise the activity
		// finishes and shows a toast.
		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){ //判断sd卡是否存在
			albums = getAlbums();
			listViewAdapter.setPictureBeansList(albums);
			listView.setAdapter(listViewAdapter);
		}else{
			listView.setAdapter(null);
			finish();
			Toast.makeText(getApplicationContext(), "\u672a\u80fd\u76d1\u6d4b\u5230sd\u5361\u7684\u5b58\u5728", Constants.MIDDLE_SHOW_TIME).show();
		}
		
		// The tap is not handled here: it is posted as a "list_view_item_click" DataEvent carrying
		// the row position, and onEvent uses that position to pick the folder from albums.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DataEvent DataEvent = new DataEvent("list_view_item_click");
				Bundle bundle = new Bundle();
				bundle.putInt("position",position);
			    DataEvent.set_bundle(bundle);
			    eventBus.post(DataEvent);
			}
		});
		// OK is clickable only while at least one path is chosen; the grid tap handler repeats
		// this check after every change.
		if(mSelectedPhotos!= null && mSelectedPhotos.size()>0){
			okButton.setClickable(true);//激活
		}else{
			okButton.setClickable(false);//不激活
		}
		
		okButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v){
			  // The result code is WriteTopicActivity.REQUEST_CODE, and the whole chosen list
			  // travels under "pictures".
			  if(mSelectedPhotos!= null &&  mSelectedPhotos.size()>0){
				  Intent i =new Intent();
				  i.putStringArrayListExtra("pictures", mSelectedPhotos);
				  setResult(WriteTopicActivity.REQUEST_CODE,  i);
				  PictureSelectActivity.this.finish();
			  }
		  }
		 });		
	}
	
	/**
	 * 获得相册列录
	 * @return 相册列录列表
	 */
	public ArrayList<PictureBean> getAlbums() {
		// Builds one PictureBean per distinct folder, in the order the query returns rows sorted
		// by bucket display name; a folder's cover is the first image seen in it.
		ArrayList<PictureBean> albums=new ArrayList<PictureBean>();
		ContentResolver cr = getContentResolver();
		String[] projection = new String[]{MediaStore.Images.Media.DATA};

		Cursor cursor =  cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,
				null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		// A null cursor finishes the activity with a toast and returns an empty list, so the
		// folder list stays empty.
		if(cursor!= null ){
			cursor.moveToFirst();
		}else{
			finish();
			Toast.makeText(this, "\u6b64\u529f\u80fd\u6682\u65f6\u4e0d\u652f\u6301\u6b64\u673a\u578b", Toast.LENGTH_SHORT).show();
			return albums;
		}

		int file_num= cursor.getCount();
		for(int counter = 0 ; counter < file_num; counter++) {
			Log.w("tag", "---file is:" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

			String file_dir = Util.getDir(path);
			boolean in_albums = false;
			// Linear search over the folders found so far, so N images in F folders take about N×F
			// name comparisons.
			for(PictureBean temp_album:albums){
				if(temp_album.mName.equals(file_dir)){
					in_albums = true;
					break ;
				}
			}
			if(!in_albums){ //排除重复目录
				PictureBean PictureBean = new PictureBean();
				PictureBean.mName = Util.getDir(path);
				// The count comes from getPicNum, which runs a second full query for each new
				// folder; 12 images give the label "(12)".
				PictureBean.mNum = "(" + getPicNum(PictureBean.mName) + ")";
				PictureBean.mCoverUrl = path;
				albums.add(PictureBean);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return albums;
	}
	
	/**
	 * Counts the image rows whose Util.getDir value equals album_file_dir, scanning every row of a
	 * fresh query; returns 0 when none match.
	 */
	public int getPicNum(String album_file_dir) {
		int  photo_num=0;
		ContentResolver cr = getContentResolver();
		String[] projection = new String[]{MediaStore.Images.Media.DATA};
		Cursor cursor =  cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,
				null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		cursor.moveToFirst();
		int file_num= cursor.getCount();
		for(int counter = 0 ; counter < file_num; counter++){
			Log.w("tag", "---file is:" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String file_dir = Util.getDir(path);
			if(album_file_dir.equals(file_dir) ){
				photo_num++;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return photo_num;
	}

	/**
	 * 获得相册中的图片
	 */
	public ArrayList<String> getPhotos(String album_dir) {
		// Collects, in query order, the paths of all rows whose folder equals album_dir; the
		// result becomes mPhotos and the grid's items.
		ArrayList<String> photos=new ArrayList<String>();
		ContentResolver cr = getContentResolver();
		String[] projection = new String[]{MediaStore.Images.Media.DATA};
		Cursor cursor =  cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,
				null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		cursor.moveToFirst();
		int file_num= cursor.getCount();
		for(int counter = 0 ; counter < file_num; counter++){
			Log.w("tag", "---file is:" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String file_dir = Util.getDir(path);
			if(file_dir.equals(album_dir) ){
				photos.add(path);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return photos;
	}
	
	/**
	 * 移除水平滑动选择的图片
	 * @param path 路径
	 * @return 是否移除了图片
	 */
	private boolean removePath(String path) {
		// Acts only on a path that has a strip thumbnail: it removes the view, the map entry and
		// the first equal list entry, then refreshes the count label, e.g. "(4/9)" after removing
		// one of five. A false result tells the grid handler the path was not chosen.
		boolean is_remove_photo = false;
		if (hashMap.containsKey(path)) {
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(mSelectedPhotos, path);
			okButton.setText("\u5b8c\u6210(" + mSelectedPhotos.size() + "/9)");
			is_remove_photo = true;
		}
		return is_remove_photo;
	}
	
	/**
	 * 删除特定的数据
	 */
	private void removeOneData(ArrayList<String> photos, String path) {
		// Only the first equal entry is removed, then the loop stops.
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).equals(path)) {
				photos.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Called for every DataEvent on the default bus but acts only on "list_view_item_click". It
	 * shows the grid for the tapped folder, adds a left button that brings the list back, and
	 * builds a fresh adapter with its callbacks.
	 */
	public void onEvent(DataEvent event){
		if(event.get_string().equals("list_view_item_click")){
			Bundle bundle =event.get_bundle();
			listView.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			// The posted position indexes albums, so albums must match what the list adapter
			// shows.
			final String album_dir = albums.get(bundle.getInt("position")).mName;
			title_topic.setTitle(album_dir);
			title_topic.setLeftButton(getResources().getString(R.string.carmera),R.drawable.bottle_tip_button_nor, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setVisibility(View.VISIBLE);
			        gridView.setVisibility(View.INVISIBLE);
			        title_topic.setTitle(getResources().getString(R.string.carmera));
			        title_topic.hideLeftButton();
				}
			});
			mPhotos = getPhotos(album_dir);
			// The adapter gets mSelectedPhotos itself, the same list this activity changes.
			gridViewAdapter = new GridViewAdapter( getApplicationContext(), mPhotos, mSelectedPhotos);
			gridView.setAdapter(gridViewAdapter);
			
			gridViewAdapter.setToggleButtonInterfaces(new GridViewAdapter.ToggleButtonInterfaces() {
				@Override
				public void setToggleButton(ToggleButton view, String path) {
					if (!toggleHashMap.containsKey(path)){
						toggleHashMap.put(path,  view);
					}
				}
			});
			
			gridViewAdapter.setOnItemClickListener( new GridViewAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(final ToggleButton toggleButton, final int position,
						final String path, boolean isChecked) {
					// At nine chosen paths every tap unchecks the toggle. An already chosen path
					// is removed, bringing the count to eight; an unchosen one shows the limit
					// toast and leaves nine.
					if (mSelectedPhotos.size() >= 9){
						toggleButton.setChecked(false);
						if (!removePath(path)){
							Toast.makeText(PictureSelectActivity.this, 
								getResources().getString(R.string.restricted_condition),200).show();
						}
					}else{
						if (isChecked){
							// Guards against a second strip thumbnail for a path that is already
							// chosen.
							if (!hashMap.containsKey(path)) {
								ImageView imageView = (ImageView) LayoutInflater
									.from(PictureSelectActivity.this).inflate(
									R.layout.choose_imageview, selectedImageLayout, false);
							
								selectedImageLayout.addView(imageView);
								//runnable可以 100ms延迟时间进行执行此方法
								imageView.postDelayed(new Runnable() {
									@Override
									public void run() {
										// off is how far the strip extends past the visible area:
										// a 900-pixel strip in a 600-pixel view scrolls to 300,
										// bringing the newest thumbnail into view.
										int off = selectedImageLayout.getMeasuredWidth() - scroll_view.getWidth();
										if (off > 0) { //控制水平滚动条跟随选择的个数进行滚动
											scroll_view.smoothScrollTo(off, 0);
										}
									}
								}, 100);
								hashMap.put(path, imageView);
								mSelectedPhotos.add(path);
								Util.imageLoader.displayImage("file://"+mPhotos.get(position), imageView,
										Util.image_display_options,
										new Util.AnimateFirstDisplayListener());
								// Tapping this strip thumbnail unchecks the grid toggle captured
								// here and removes the path.
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										toggleButton.setChecked(false);
										removePath(path);
									}
								});
								okButton.setText("\u5b8c\u6210(" + mSelectedPhotos.size() + "/9)");
							}
						}else{
							removePath(path);
						}
						
						if(mSelectedPhotos!= null && mSelectedPhotos.size()>0){
							okButton.setClickable(true);//激活
						}else{
							okButton.setClickable(false);//不激活
						}
						
					}
				}
			});
		}
	}
	
	/**
	 * Adds a strip thumbnail for an earlier pick, records it in hashMap and scrolls the strip to
	 * its end. It does not add to mSelectedPhotos, which already holds the path.
	 */
	public void setHorScrollView(final String path) {
		ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.choose_imageview, selectedImageLayout, false);
		selectedImageLayout.addView(imageView);
		//runnable可以 100ms延迟时间进行执行此方法
		imageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int off = selectedImageLayout.getMeasuredWidth() - scroll_view.getWidth();
				if (off > 0){ //控制水平滚动条跟随选择的个数进行滚动
					scroll_view.smoothScrollTo(off, 0);
				}
			}
		}, 100);
		hashMap.put(path, imageView);

		Util.imageLoader.displayImage("file://"+path, imageView, Util.image_display_options ,new Util.AnimateFirstDisplayListener());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A grid toggle is known only after the adapter has reported it, so before the
				// grid is shown only the thumbnail, map entry and list entry are removed.
				if (toggleHashMap.containsKey(path)){
					toggleHashMap.get(path).setChecked(false);
				}
			  removePath(path);
			}
		});
	    okButton.setText("\u5b8c\u6210(" + mSelectedPhotos.size() + "/9)");
	}
}
