/*
 * Shows local image files from the "pictures" extra in a swipeable pager, lets the user delete
 * them one at a time, and returns the remaining list. num holds the current page index. The page
 * listener and setPrimaryItem both update it, and the delete handler uses it. The OK button, a tap
 * on a photo and the back key all end through setresult, with result code 101 and the current
 * paths. Deleting the last remaining image instead returns 101 with no data.
 */
package com.aldemex.bbs.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.bbs.until.Util;
import com.aldemex.bdk.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends FinalActivity {
	@ViewInject(id=R.id.pager)
	private ViewPager pager;
	@ViewInject(id=R.id.position)
	private TextView position;
	@ViewInject(id=R.id.sum)
	private TextView sum;
	@ViewInject(id=R.id.delete_button)
	private Button delete_button;
	@ViewInject(id=R.id.ok_button)
	private Button ok_button;

	private static final String CURRENT_VISIBLE_PAGE = "currentPage";
	private ArrayList<String> paths = new ArrayList<String>();
	private ImageLoadingListener animateFirstListener = new Util.AnimateFirstDisplayListener();
	private ImagePagerAdapter imagepageradapter;
	/**
	 * Holds page views that instantiateItem has added and destroyItem has not yet removed.
	 */
	private HashSet<ViewGroup> unRecycledViews = new HashSet<ViewGroup>();

	/**
	 * -1 until onCreate sets it from the "position" extra.
	 */
	private int num = -1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity_layout);
		paths = getIntent().getStringArrayListExtra("pictures");
		// The list must be non-empty, since the last element is read unchecked; a trailing
		// WriteTopicActivity.DEFAULT entry is dropped so it is neither shown nor counted.
		if(paths.get(paths.size()-1).equals(WriteTopicActivity.DEFAULT)){
			paths.remove(paths.size()-1);
		}
		sum.setText(String.valueOf(paths.size()));
		imagepageradapter = new ImagePagerAdapter();
		pager.setAdapter(imagepageradapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				GalleryActivity.this.position.setText(String.valueOf(position+1));
				num = position;
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		// num is set directly from the extra, so it holds the starting index without relying on
		// the page listener having fired.
		num = getIntent().getIntExtra("position", 0);
		pager.setOffscreenPageLimit(1);
		delete_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With one image left, deleting it returns 101 with a null intent, unlike
				// setresult, which always attaches the list.
				if(paths.size() == 1){
					setResult(101, null);
					finish();
				}
				else{
					// PagerAdapter's default getItemPosition keeps existing pages, so the adapter
					// is reattached to rebuild them. Example with 3 images: deleting index 2
					// leaves size 2, number equals size, and the pager moves to 1. Deleting index
					// 0 goes to 0. Deleting index 1 stays at 1, which now shows the former third
					// image.
					int number = num;
					GalleryActivity.this.paths.remove(num);
					imagepageradapter.notifyDataSetChanged();
					pager.removeAllViews();
					pager.setAdapter(imagepageradapter);
					sum.setText(String.valueOf(paths.size()));
					if(number == 0)
						pager.setCurrentItem(0);
					else if(number == paths.size()){
						pager.setCurrentItem(number-1);
						// After setAdapter the pager is already on item 0, so setCurrentItem(0)
						// triggers no page-selected event and the position label has to be set by
						// hand.
						if(number == 1)
							position.setText("1");
					}
					else{
						pager.setCurrentItem(number);
					}
				}
			}
			
		});
		ok_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setresult();
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only asks the JVM to collect garbage; it may ignore the request.
		System.gc();
	}

	// Instance state is intentionally not saved.
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem always returns the inflated page cast as a ViewGroup, so this branch
			// covers every page it made.
			if (object instanceof ViewGroup) {
				((ViewPager) container).removeView((View) object);
				unRecycledViews.remove(object);
				ViewGroup viewGroup = ((ViewGroup) object);
			}
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View contentView = inflater.inflate(R.layout.imagefragment, view, false);
			handlePage(position, contentView, true);
			((ViewPager) view).addView(contentView, 0);
			unRecycledViews.add((ViewGroup) contentView);
			return contentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			View view = (View) object;
			if (view != null) {
				// This keeps num on the page the pager treats as primary, which can differ from
				// the last onPageSelected value right after the adapter is reset.
				num = position;
				view.setTag(CURRENT_VISIBLE_PAGE);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
				Drawable drawable = imageView.getDrawable();
				// The image is reloaded only when the view still has no drawable, for example when
				// the first load produced none.
				if (drawable == null) {
					handlePage(position, view, false);
				}
			}
		}
	}

	private void handlePage(final int position, final View contentView, boolean first) {
		PhotoView imageView = (PhotoView) contentView.findViewById(R.id.iv_photo);
		imageView.setVisibility(View.VISIBLE);
		Util.imageLoader.displayImage("file://" + paths.get(position), imageView, Util.image_display_options, animateFirstListener);
		// Tapping the photo closes the gallery exactly as the OK button does.
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				setresult();
			}
		});
	}

	private void setresult() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("pictures", paths);
		setResult(101, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// setresult has already stored the result and called finish, so the super call does not
		// change the returned list.
		setresult();
		super.onBackPressed();
	}

	
}
