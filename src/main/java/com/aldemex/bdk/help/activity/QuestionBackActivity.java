/*
 * Shows the feedback page at UrlUtil.KHFK in the shared web page screen, titled 意见反馈.
 */
package com.aldemex.bdk.help.activity;

import com.aldemex.bdk.common.UrlUtil;

/**
 * 意见反馈
 */
public class QuestionBackActivity extends WebPageActivity {

	@Override
	protected String getPageUrl() {
		return UrlUtil.KHFK;
	}

	@Override
	protected String getPageTitle() {
		return "意见反馈";
	}
}
