package com.aldemex.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The topic list: a MsgListView that shows when it was last refreshed and can start a refresh
 * from code.
 */
public class CustomListView extends MsgListView {
	private String refreshTime = "";

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	@Override
	protected void startRefresh() {
		super.startRefresh();
		header.setText("正在刷新… 上次更新：" + refreshTime);
	}

	public void stopLoadMore() {
		footer.setText("点击加载更多");
	}

	/** Starts a refresh as a pull down would. */
	public void test() {
		startRefresh();
	}
}
