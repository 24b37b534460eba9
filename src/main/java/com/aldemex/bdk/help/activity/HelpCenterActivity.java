package com.aldemex.bdk.help.activity;

/**
 * 帮助中心: the help page that ships in the app's assets.
 */
public class HelpCenterActivity extends WebPageActivity {

	@Override
	protected String getPageUrl() {
		return "file:///android_asset/help.html";
	}

	@Override
	protected String getPageTitle() {
		return "帮助中心";
	}
}
