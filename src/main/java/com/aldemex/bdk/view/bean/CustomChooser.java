package com.aldemex.bdk.view.bean;

/**
 * One row of a title-bar popup menu: its icon and title.
 */
public class CustomChooser {
	private int ic_resource;
	private String title;

	public int getIc_resource() {
		return ic_resource;
	}

	public void setIc_resource(int ic_resource) {
		this.ic_resource = ic_resource;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
