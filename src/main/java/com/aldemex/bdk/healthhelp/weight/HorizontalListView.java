/*
 * An AdapterView that lays out every adapter item side by side, with no scrolling and no view
 * recycling. fill rebuilds all children whenever an adapter is set and whenever that adapter
 * reports a data change. onMeasure then lets each child take its natural width and at most this
 * view's height, and onLayout places the children one after another from x = 0. A tap on a child
 * goes through performItemClick, so the usual OnItemClickListener receives it.
 */
package com.aldemex.bdk.healthhelp.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: every item of the adapter in one row, left to right; a tap on one is an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Registered with the current adapter, so notifyDataSetChanged rebuilds the row.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregister from the old adapter so its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null; it is used at once here and in fill.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView makes every fill create fresh views.
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			// addViewInLayout skips a layout pass per child; the single requestLayout below covers
			// them all.
			addViewInLayout(child, i, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// The raw UNSPECIFIED constant is itself a valid spec meaning any width. The height is
			// capped at this view's measured height.
			getChildAt(i).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit edge to edge: widths 100 and 80 give spans 0–100 and 100–180. Anything
			// past the right edge is clipped.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
