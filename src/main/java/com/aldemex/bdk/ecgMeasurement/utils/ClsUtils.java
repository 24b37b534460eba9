package com.aldemex.bdk.ecgMeasurement.utils;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对: calls the pairing methods of a BluetoothDevice by reflection.
 */
public class ClsUtils {

	/** 设置配对密码 */
	public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String pin)
			throws Exception {
		return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(btDevice, pin.getBytes("UTF-8"));
	}

	/** 开始配对 */
	public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice)
			throws Exception {
		return (Boolean) btClass.getMethod("createBond").invoke(btDevice);
	}
}
