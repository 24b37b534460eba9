/*
 * Custom view that draws a round search button in one of two modes chosen by showType. Mode 1
 * shows a scan background with a pointer that rotates while searching, or a start image otherwise;
 * mode 2 shows a background with a line bitmap moving sideways while translating. setSearching and
 * setTranslate recycle the current bitmaps and switch mode, and setShowType reloads whichever
 * bitmap fields are null for that mode. Animation runs because onDraw calls invalidate while
 * searching or translating, and a touch inside the background's circle calls the listener only in
 * idle mode 1.
 */
package com.aldemex.bdk.ecgMeasurement.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldemex.bdk.R;

/**
 * 描述：搜索按钮
 */
public class SearchDevicesView extends View {

	public static final String TAG = "SearchDevicesView";

	/**
	 * Rotation angle in degrees in mode 1 and horizontal offset in pixels in mode 2; both
	 * setSearching and setTranslate reset it to 0.
	 */
	private float offsetArgs = 0;
	private Context mContext;
	/**
	 * Value 1 is the search mode and any other value the translate mode; sdv_background and
	 * sdv_pointer hold the images for the current mode.
	 */
	private int showType = 1;
	private boolean isConnecting = false;
	private boolean isSearching = false;
	private boolean isTranslate = false;
	private OnClickListener onClickListener;
	private Bitmap sdv_background;
	private Bitmap sdv_pointer;

	public interface OnClickListener {
		void onClickListener();
	}

	/**
	 * setShowType(1) loads the mode-1 bitmaps before any draw or touch, which both read them
	 * without a null check; setWillNotDraw(false) makes the system call onDraw.
	 */
	public SearchDevicesView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setShowType(1);
		this.setWillNotDraw(false);
	}

	public SearchDevicesView(final Context context) {
		this(context, null);
	}

	public SearchDevicesView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (showType == 1) {
			if (isSearching) {
				canvas.drawBitmap(sdv_background, this.getWidth() / 2 - sdv_background.getWidth() / 2, this.getHeight() / 2 - sdv_background.getHeight() / 2, null);
				// The pointer is drawn into a box whose top-right corner is the view center, and
				// the canvas then rotates around that center, so the pointer sweeps around it; at
				// 3 degrees a frame, 120 frames make one full turn.
				Rect rMoon = new Rect(this.getWidth() / 2 - sdv_pointer.getWidth(), this.getHeight() / 2, this.getWidth() / 2, this.getHeight() / 2 + sdv_pointer.getHeight());
				canvas.rotate(offsetArgs, this.getWidth() / 2, this.getHeight() / 2);
				canvas.drawBitmap(sdv_pointer, null, rMoon,null);
				offsetArgs += 3;//每次旋转3度
			} else {
				Bitmap bmp;
				if (isConnecting) {
					// While connecting, a different start image is decoded with default options
					// instead of through readBitMap; both start images are placed using the
					// background bitmap's size, not their own.
					bmp = Bitmap.createBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.startm1));
				} else {
					bmp = readBitMap(mContext, R.drawable.startm);
				}
				canvas.drawBitmap(bmp, this.getWidth() / 2 - sdv_background.getWidth() / 2, this.getHeight() / 2 - sdv_background.getHeight() / 2, null);
			}
			// Runs every frame but only decodes again if a bitmap field was recycled and set to
			// null.
			setShowType(1);
			if (isSearching) {
				invalidate();
			}
		} else {
			if (isTranslate) {
				canvas.drawBitmap(sdv_background, this.getWidth() / 2 - sdv_background.getWidth() / 2, this.getHeight() / 2 - sdv_background.getHeight() / 2, null);
				canvas.translate(offsetArgs, 0);
				canvas.drawBitmap(sdv_pointer, 0, this.getHeight() / 2 - sdv_pointer.getHeight() / 2, null);
				// The old value is compared before the decrement. When the threshold is 0 or more,
				// an offset of 0 already passes the test and is reset at once. The line moves left
				// one pixel per frame only while the threshold is negative, until the offset
				// reaches it.
				if (offsetArgs-- <= this.getWidth() / 2 + sdv_background.getWidth() / 2 - sdv_pointer.getWidth() + 130) {
					offsetArgs = 0;
				}
			} else {
				canvas.drawBitmap(sdv_background, this.getWidth() / 2 - sdv_background.getWidth() / 2, this.getHeight() / 2 - sdv_background.getHeight() / 2, null);
			}
			setShowType(2);
			if (isTranslate) {
				invalidate();
			}
		}
	}

	public boolean isSearching() {
		return isSearching;
	}

	/**
	 * Recycling and nulling both bitmaps forces setShowType(1) to decode the mode-1 images again;
	 * this also leaves translate mode and restarts the angle at 0.
	 */
	public void setSearching(final boolean isSearching) {
		this.isSearching = isSearching;
		isTranslate = false;
		offsetArgs = 0;
		if (sdv_background != null && !sdv_background.isRecycled()) {
			sdv_background.recycle();
			sdv_background = null;
		}
		if (sdv_pointer != null && !sdv_pointer.isRecycled()) {
			sdv_pointer.recycle();
			sdv_pointer = null;
		}
		setShowType(1);
		invalidate();
	}

	public boolean isTranslate() {
		return isTranslate;
	}

	/**
	 * Passing false falls back to setSearching(false), which is idle mode 1 showing the start
	 * image.
	 */
	public void setTranslate(final boolean isTranslate) {
		offsetArgs = 0;
		this.isTranslate = isTranslate;
		if (isTranslate) {
			if (sdv_background != null && !sdv_background.isRecycled()) {
				sdv_background.recycle();
				sdv_background = null;
			}
			if (sdv_pointer != null && !sdv_pointer.isRecycled()) {
				sdv_pointer.recycle();
				sdv_pointer = null;
			}
			setShowType(2);
			invalidate();
		} else {
			setSearching(false);
		}
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}

	public int getShowType() {
		return showType;
	}

	/**
	 * Only null fields are reloaded, so switching mode without first recycling and nulling the
	 * bitmaps would keep the old mode's images; both setters clear them before calling here.
	 */
	public void setShowType(final int showType) {
		if (showType == 1) {
			if (sdv_background == null) {
				sdv_background = readBitMap(mContext, R.drawable.scanm);
			}
			if (sdv_pointer == null) {
				sdv_pointer = readBitMap(mContext, R.drawable.gplus_search_args);
			}
		} else {
			if (sdv_background == null) {
				sdv_background = readBitMap(mContext, R.drawable.translatebg);
			}
			if (sdv_pointer == null) {
				sdv_pointer = readBitMap(mContext, R.drawable.ecgline);
			}
		}
		this.showType = showType;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(final OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * 为了避免多点触摸，继承搜索按钮只处理第一个触摸点的事件。
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Down, move and up return true so the view keeps getting the gesture; any other action,
		// such as a second finger going down, goes to View's default handling.
		boolean canTouch = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:			//第一个手指按下
				handleActionDownEvenet(event);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP: // 第一个手指移开
				break;
			default:
				canTouch = super.onTouchEvent(event);
				break;
		}
		return canTouch;
	}

	/**
	 * The radius is half of the smaller background side and the center is the view center. For
	 * example, a 200x180 background gives r = 90, so a touch 80 px from the center calls the
	 * listener and one 95 px away does not.
	 */
	private void handleActionDownEvenet(final MotionEvent event) {
		// R获取半径
		float r = Math.min(sdv_background.getWidth() / 2,
				sdv_background.getHeight() / 2);
		// 获取圆心
		PointF point = new PointF(this.getWidth() / 2, this.getHeight() / 2);

		// 手指按下的那一点
		float x = event.getX();
		float y = event.getY();

		// 判断用户点击的坐标到圆心的距离
		//Math.pow()是幂函数例如：Math.pow(x，a)为x的a次方（x^a）
		float distance = (float) Math.sqrt(Math.pow(point.x - x, 2)
				+ Math.pow(point.y - y, 2));

		if (distance - r < 0 && showType == 1 && !isSearching) {
			if (onClickListener != null) {
				onClickListener.onClickListener();
			}
		}
	}

	/**
	 * 读取Bitmap
	 */
	public static Bitmap readBitMap(final Context context, final int resId) {
		// RGB_565 stores 2 bytes per pixel and has no alpha; the purgeable and input-shareable
		// flags are deprecated in BitmapFactory.Options.
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}
}
