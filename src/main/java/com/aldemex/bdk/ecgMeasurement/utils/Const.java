/*
 * Holds the constants shared by the ECG Bluetooth code. There are integer codes for handler
 * messages, string keys for message data, a server endpoint built from a base URL, and pairing
 * strings. There are also GATT UUIDs parsed from SampleGattAttributes strings and integer
 * connection state codes. Everything is static except the myUUID array, which belongs to each
 * instance and so needs a Const object to be read.
 */
package com.aldemex.bdk.ecgMeasurement.utils;

import java.util.UUID;

public class Const {
	
	/**
	 * Message codes: each value in this group differs from the others, but they overlap the STATE_
	 * codes below, so a receiver must know from context which group a number belongs to.
	 */
	public final static int MESSAGE_STATE_CHANGE = 1;
	public final static int MESSAGE_DEVICE_NAME = 2;
	public final static int MESSAGE_TOAST = 3;
	public final static int MESSAGE_CH = 4;
	public final static int PARI_FINISH = 7;
	public final static int MESSAGE_ECG_DATA = 6;
	public final static int FOUND_TIMEOUT  =	5;

	// 传递消息msg
	public final static String DEVICE_NAME = "device_name";
	public final static String TOAST = "toast";
	public final static String DEVICE_CH = "device_chuanhao";
	public final static String ECG_DATA = "device_ecg";

	public final static String BLUZ_URL = "http://203.0.113.1:8090";
	/**
	 * The endpoint is the base URL plus a fixed path, so changing BLUZ_URL moves it too.
	 */
	public final static String BLUZ_REFMAC = BLUZ_URL
			+ "/gramService/user!regMac.action";

	public static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	public static final String PAIRING_TAG = "com.aldemex.bdk.ecgMeasurement";
	public static final String PAIRING_STRPSW = "1234";

	public Const() {

	}

	/**
	 * UUID.fromString throws IllegalArgumentException during class initialization if a
	 * SampleGattAttributes string is malformed, and that failure would break every later use of
	 * Const.
	 */
	public static final UUID UUID_COMMOM = UUID
			.fromString(SampleGattAttributes.UUID_COMMOM);
	public static final UUID UUID_DINF = UUID
			.fromString(SampleGattAttributes.UUID_DINF);
	// 心电测量数据
	public static final UUID uuid = UUID
			.fromString(SampleGattAttributes.MYCJ_BLE);
	// 心电测量读UUID
	public static final UUID UUID_READ = UUID
			.fromString(SampleGattAttributes.MYCJ_BLE_READ);// 读
	// 心电测量写UUID
	public static final UUID UUID_WRITE = UUID
			.fromString(SampleGattAttributes.MYCJ_BLE_WRITE);

	/**
	 * Instance field built from three of the static UUIDs; the read and write UUIDs are not in it.
	 */
	public final UUID[] myUUID = { UUID_COMMOM, UUID_DINF, uuid };

	/**
	 * State codes run 0 to 8 and then 11 to 13; these constants leave 9 and 10 unused.
	 */
	public final static int STATE_NONE = 0; // we're doing nothing
	public final static int STATE_CONNECTING = 1; // now initiating an outgoing
													// connection
	public final static int STATE_CONNECTED_SUCCESS = 2; // now connected to a
															// remote device
	public final static int STATE_CONNECTED_FAIL = 3; // connecting to the
														// remote device failed
	public final static int STATE_SEND_SUCCESS = 4; // data sent
	public final static int STATE_SEND_FAIL = 5; // sending data failed
	public final static int STATE_ACCEPTE_SUCCESS = 6;
	public final static int STATE_ACCEPTE_FAIL = 7;
	public final static int STATE_CONNECTED_LOST = 8;
	public final static int STATE_DISCOVER_START = 11;
	public final static int STATE_BOUND_SUCCESS = 12;
	public final static int STATE_CONNECTING_START = 13;

}
