/*
 * Holds the UUID strings of the ECG recorder's BLE services and characteristics, each written in
 * full 128-bit form on the Bluetooth base UUID.
 */
package com.aldemex.bdk.ecgMeasurement.utils;

/**
 * 心电宝BLE服务与特征的UUID
 */
public class SampleGattAttributes {
	// Generic Access
	public static final String UUID_COMMOM = "00001800-0000-1000-8000-00805f9b34fb";
	// Device Information
	public static final String UUID_DINF = "0000180a-0000-1000-8000-00805f9b34fb";
	// 心电测量数据服务
	public static final String MYCJ_BLE = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * The two characteristic UUIDs share the base with the fff0 service and differ from it only in
	 * the 16-bit part.
	 */
	public static final String MYCJ_BLE_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static final String MYCJ_BLE_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
}
