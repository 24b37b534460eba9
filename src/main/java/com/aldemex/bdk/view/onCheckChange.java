/*
 * The callback SlipButton calls with its new state on every change.
 */
package com.aldemex.bdk.view;

/**
 * SlipButton开关状态变化
 */
public interface onCheckChange {
	public void pressBoolean(boolean isChecked);
}
