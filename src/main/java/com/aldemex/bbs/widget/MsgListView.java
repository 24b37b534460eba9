package com.aldemex.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header that a pull down from the top turns into a refresh, and a footer
 * that loads more when tapped. Both are reported to the IXListViewListener.
 */
public class MsgListView extends ListView {
	/** How far, in pixels, the list must be pulled down to refresh. */
	private static final int PULL_DISTANCE = 80;
	protected final TextView header;
	protected final TextView footer;
	protected IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	protected boolean refreshing = false;
	private float downY = -1;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setText("下拉刷新");
		header.setVisibility(View.GONE);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setText("点击加载更多");
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					footer.setText("正在加载…");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows the header and asks the listener for fresh data. */
	protected void startRefresh() {
		refreshing = true;
		header.setText("正在刷新…");
		header.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (pullRefreshEnable && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getY() - downY > PULL_DISTANCE) {
				startRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
