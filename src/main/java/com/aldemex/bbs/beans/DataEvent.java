package com.aldemex.bbs.beans;

import android.os.Bundle;

/**
 * An event posted on the EventBus: its name and the data it carries.
 */
public class DataEvent {
	private String _string;
	private Bundle _bundle;

	public DataEvent(String string) {
		this._string = string;
	}

	public String get_string() {
		return _string;
	}

	public Bundle get_bundle() {
		return _bundle;
	}

	public void set_bundle(Bundle bundle) {
		this._bundle = bundle;
	}
}
