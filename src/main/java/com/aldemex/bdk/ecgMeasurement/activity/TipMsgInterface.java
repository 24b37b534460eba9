/*
 * Declares one callback, showTip, for code that displays a prompt message.
 */
package com.aldemex.bdk.ecgMeasurement.activity;

/**
 * 提示消息
 *
 */
public interface TipMsgInterface {
    void showTip();
}
