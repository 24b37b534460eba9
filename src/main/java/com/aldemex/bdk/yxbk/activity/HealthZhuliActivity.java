/*
 * Fills WebPageActivity's two hooks with the page address UrlUtil.YXBK and the title 移欣宝盒.
 */
package com.aldemex.bdk.yxbk.activity;

import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.help.activity.WebPageActivity;

/**
 * 移欣宝盒: its online page.
 */
public class HealthZhuliActivity extends WebPageActivity {

	@Override
	protected String getPageUrl() {
		return UrlUtil.YXBK;
	}

	@Override
	protected String getPageTitle() {
		return "移欣宝盒";
	}
}
