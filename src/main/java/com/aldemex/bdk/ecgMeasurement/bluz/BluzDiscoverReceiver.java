/*
 * Drives classic discovery and pairing. On ACTION_FOUND it picks one device: either the MAC saved
 * under "macstr" in the "bundleMacAndCh" preferences or, when none is saved, a device with one of
 * three accepted names. It then stops discovery and calls opreateFound. opreateFound starts
 * pairing with the preset PIN for an unbonded device, or posts STATE_CONNECTING_START with the
 * address for one that is already bonded. Later broadcasts report a completed bond and confirm
 * pairing requests for the device this receiver chose to pair. found_flag blocks further
 * ACTION_FOUND handling while a choice is being handled.
 */
package com.aldemex.bdk.ecgMeasurement.bluz;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldemex.bdk.ecgMeasurement.utils.ClsUtils;
import com.aldemex.bdk.ecgMeasurement.utils.Const;

import java.lang.reflect.Method;

/**
 * 发现设备并且配对的广播接收器
 */
public class BluzDiscoverReceiver extends BroadcastReceiver {
    /**
     * Set in opreateFound and cleared after pairing for an unbonded device starts, or when any
     * BOND_BONDED broadcast arrives. For an already bonded device it stays true until such a
     * broadcast comes.
     */
    private boolean found_flag = false;//发现设备的标记
    private Handler mHandler;//handler
    private Context context;//上下文
    /**
     * Overwritten by every found and bond-state broadcast; opreateFound reads it, so it must be
     * called right after this field is set.
     */
    private BluetoothDevice bluzDevice;//发现的设备Object
    private String bluzMac;//发现设备的mac
    private BluetoothAdapter bluzAdapter;//蓝牙适配器
    private SharedPreferences sharedPreferences;//sp句柄，保存配置的ble设备mac
    private BluetoothDevice btDevice;//请求配对的设备Object
    /**
     * Assigned only when opreateFound starts pairing an unbonded device; pairing requests for any
     * other device are ignored.
     */
    private BluetoothDevice bondDevice;//本应用发起配对的设备

    public BluzDiscoverReceiver(Handler mHandler, Context context, BluetoothAdapter bluzAdapter) {
        super();
        this.mHandler = mHandler;
        this.context = context;
        this.bluzAdapter = bluzAdapter;
        sharedPreferences = context.getSharedPreferences("bundleMacAndCh", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String blzname;
        String blzaddress;
        // Discovery start is reported whatever found_flag is.
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            Log.v(Const.PAIRING_TAG, "蓝牙扫描开始...");
            mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE, Const.STATE_DISCOVER_START, -1).sendToTarget();
        }
        if (!found_flag) {
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                bluzDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                blzname = bluzDevice.getName();//获取设备名
                blzaddress = bluzDevice.getAddress();//获取设备mac
                bluzMac = blzaddress;
                Log.v(Const.PAIRING_TAG, "发现蓝牙设备..." + "name=" + blzname
                        + ";blzaddress=" + blzaddress + ";");
                /**
                 * 配置了Bundle的mac后且不为空
                 */
                if (!(sharedPreferences.getString("macstr", "") == null || "".equals(sharedPreferences.getString("macstr", "")))) {
                    if (sharedPreferences.getString("macstr", "").equals(bluzMac)) {//配置的mac与扫描到的mac相等
                        if (!"XD-BK101".equalsIgnoreCase(blzname)) {//ble名称不是"XD-BK101"
                            Log.v(Const.PAIRING_TAG, "找到设备执行opreateFound....");
                            opreateFound();
                        }
                    }
                } else {//未配置Bundle的mac,直接扫描BLE名为BDKECG、BDKECG3、TSExd101的设备
                    // Names are compared ignoring case, and devices without a name are skipped.
                    if (blzname != null && (blzname.equalsIgnoreCase("BDKECG") || blzname.equalsIgnoreCase("BDKECG3") || blzname.equalsIgnoreCase("TSExd101"))) {
                        Log.v(Const.PAIRING_TAG, "找到设备执行opreateFound....");
                        opreateFound();
                    }
                }
            }

        }

        // Handled for any device, not only bondDevice.
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

            bluzDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            blzname = bluzDevice.getName();
            blzaddress = bluzDevice.getAddress();
            int connectSate = bluzDevice.getBondState();
            Log.v(Const.PAIRING_TAG, "blzname=" + blzname
                    + "\tblzaddress=" + blzaddress + "--@状态改变广播中。。。" + "state:" + connectSate);
            // Only the bonded state is reported and clears found_flag; other bond states are only
            // logged.
            if (BluetoothDevice.BOND_BONDED == connectSate) {
                try {
                    Log.v(Const.PAIRING_TAG, "配对成功..." + "name=" + blzname
                            + ";blzaddress=" + blzaddress + ";");
                    mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE, Const.STATE_BOUND_SUCCESS, -1).sendToTarget();
                    found_flag = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // BluetoothDevice equality compares addresses, so this matches only the device chosen
            // in opreateFound.
            if (btDevice.equals(bondDevice)) {//只确认本应用发起配对的设备
                try {
                    // Sets the PIN, calls createBond and confirms pairing through reflection; any
                    // exception is only printed.
                    ClsUtils.setPin(btDevice.getClass(), btDevice, Const.PAIRING_STRPSW);
                    ClsUtils.createBond(btDevice.getClass(), btDevice);
                    @SuppressWarnings({"rawtypes", "unchecked"})
                    Method m = btDevice.getClass().getMethod(
                            "setPairingConfirmation", boolean.class);
                    m.invoke(btDevice, true);
                    Log.v(Const.PAIRING_TAG, "blzname=" + btDevice.getName() + "\t"
                            + "blzaddress=" + btDevice.getAddress()
                            + "--@请求配对广播中匹配完成&手动发送广播。。。");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Discovery is cancelled first, and found_flag is set before the bond state is checked.
     */
    public void opreateFound() {
        bluzAdapter.cancelDiscovery();//找到设备之后停止扫描
        found_flag = true;
        int connectSate = bluzDevice.getBondState();
        // found_flag is cleared again after pairing is set up, so new found results are handled
        // while the bond completes.
        if (connectSate == BluetoothDevice.BOND_NONE) {
            bondDevice = bluzDevice;
            try {
                ClsUtils.setPin(bluzDevice.getClass(), bluzDevice, Const.PAIRING_STRPSW);
                ClsUtils.createBond(bluzDevice.getClass(), bluzDevice);
                @SuppressWarnings({"rawtypes", "unchecked"})
                Method m = bluzDevice.getClass().getMethod(
                        "setPairingConfirmation", boolean.class);
                m.invoke(bluzDevice, true);
                Log.v(Const.PAIRING_TAG, "blzname=" + bluzDevice.getName() + "\t"
                        + "blzaddress=" + bluzDevice.getAddress()
                        + "--@请求配对广播中匹配完成&手动发送广播。。。");
            } catch (Exception e) {
                e.printStackTrace();
            }
            found_flag = false;
        }

        // The address is sent under the key "address" in the message data. A device still in the
        // bonding state falls through both branches and leaves found_flag true.
        if (connectSate == BluetoothDevice.BOND_BONDED) {
            try {
                Log.v(Const.PAIRING_TAG, "连接线程开始....");
                Message message = mHandler
                        .obtainMessage(Const.MESSAGE_STATE_CHANGE, Const.STATE_CONNECTING_START, -1);
                Bundle bundle = new Bundle();
                bundle.putString("address", bluzDevice.getAddress());
                message.setData(bundle);
                message.sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
