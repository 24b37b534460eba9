/*
 * Holds three public strings shown by a picture list row, a name, a cover file path and a number
 * text, with matching getters and setters.
 */
package com.aldemex.bbs.beans;

public class PictureBean {
	public String mName;
	public String mCoverUrl;
	public String mNum;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmCoverUrl() {
		return mCoverUrl;
	}

	public void setmCoverUrl(String mCoverUrl) {
		this.mCoverUrl = mCoverUrl;
	}

	public String getmNum() {
		return mNum;
	}

	public void setmNum(String mNum) {
		this.mNum = mNum;
	}
}
