/*
 * Connects to one BLE ECG device and collects a recording from it. The constructor builds a scan
 * callback that stops scanning at the first result and connects to that device on a new thread.
 * The GATT callback then discovers services, finds the read and write characteristics, enables
 * notifications and sends the id command. Each notification is parsed as a 20-byte packet. A 0xAA
 * packet carries the device serial and is XOR-checked. 0xA5 packets are acknowledged and their
 * sample bytes collected until an end packet arrives, and the whole recording then goes to the
 * Handler as one comma-separated string.
 */
package com.aldemex.bdk.ecgMeasurement.bluz;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.ecgMeasurement.utils.Const;
import com.aldemex.bdk.ecgMeasurement.utils.SampleGattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeClass {
    private final static String TAG = BluetoothLeClass.class.getSimpleName();
    /**
     * Together with myBluetoothGatt, this lets connect reuse the existing GATT object when it is
     * called again with the same address.
     */
    private String myBluetoothDeviceAddress;
    private BluetoothGatt myBluetoothGatt;
    private static final UUID UUID_COMMOM = UUID
            .fromString(SampleGattAttributes.UUID_COMMOM);
    private static final UUID UUID_DINF = UUID
            .fromString(SampleGattAttributes.UUID_DINF);
    private static final UUID uuid = UUID.fromString(SampleGattAttributes.MYCJ_BLE);
    private BluetoothGattService myGattService;
    private BluetoothAdapter bluzAdapter;
    private static final UUID UUID_READ = UUID.fromString(SampleGattAttributes.MYCJ_BLE_READ);
    private static final UUID UUID_WRITE = UUID.fromString(SampleGattAttributes.MYCJ_BLE_WRITE);
    /**
     * Both characteristics are assigned only in onServicesDiscovered. writeStringToGatt writes
     * through writeGattCharacteristic, so it must not run before discovery has found it.
     */
    private BluetoothGattCharacteristic writeGattCharacteristic;
    private BluetoothGattCharacteristic readGattCharacteristic;
    /**
     * Builds the recording string, and is emptied after each complete recording has been sent.
     */
    private StringBuffer sb_ble = new StringBuffer();
    private Context myContext;
    /**
     * Overwritten by every notification; it always holds only the latest packet's raw bytes.
     */
    private byte[] data;
    private Handler mHandler;
    /**
     * Written by the scan callback before it starts connectThread, which reads it as the address
     * to connect to.
     */
    private String amin_mac = "";
    public final UUID[] myUUID = {UUID_COMMOM, UUID_DINF, uuid};//设备uuid
    /**
     * Static, so every instance shares it. It turns true on the first scan result, which makes
     * later results return at once, and it is reset to false by each new instance's
     * initScanCallback.
     */
    public static boolean dev_double = false;
    /**
     * 下位机发送数据的校验码（等待上位机响应）
     */
    private final String ackData = "55AA0300" + "FC";
    private final String nAckData = "55AA0301" + "FD";
    private final String firstEcgData = "55AA0400" + "FB";

    /**
     * 发送获取会话号的指令
     */
    private final String getIdData = "55AA0100" + "FE";
    /**
     * 查找设备的LeScanCallback接口
     */
    public static BluetoothAdapter.LeScanCallback myReLeScanCallback = null;

    @SuppressLint("NewApi")
    public BluetoothLeClass(Context context, BluetoothAdapter adapter, Handler mHandler) {
        myContext = context;
        bluzAdapter = adapter;
        this.mHandler = mHandler;
        initScanCallback();//初始化回调
    }

    /**
     * Implements callback methods for GATT events that the app cares about. For
     * example,connection change and services discovered.
     */
    /**
     * gatt回调
     */
    @SuppressLint("NewApi")
    private BluetoothGattCallback myGattCallback = new BluetoothGattCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // First reports STATE_CONNECTED_SUCCESS, then starts discovery; the discovery result
            // comes back in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                System.out.println("连接上GATT！");
                mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE, Const.STATE_CONNECTED_SUCCESS, -1).sendToTarget();
                myBluetoothGatt.getServices();
                myBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                System.out.println("连接断开！");
            }
        }


        @SuppressLint("NewApi")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // If the service is missing, myGattService keeps its earlier value, which is null on
            // the first discovery.
            if (myBluetoothGatt != null) {
                myGattService = myBluetoothGatt.getService(uuid);
            }

            if (myGattService != null) {
                System.out.println("获得BLE GATT Services 成功 : " + myGattService.getUuid());
                //初始化READ和WRITE
                readGattCharacteristic = myGattService.getCharacteristic(UUID_READ);
                writeGattCharacteristic = myGattService
                        .getCharacteristic(UUID_WRITE);
            }
            //找到了read和write特征值
            if (readGattCharacteristic != null && writeGattCharacteristic != null) {
                System.out.println("找到了READ和WRITE");
                // The read must start before notifications are enabled and before the id command
                // is written, because the command has to wait for the read to finish.
                boolean readStarted = readCharacteristic(readGattCharacteristic);//读设备
                setCharacteristicNotification(readGattCharacteristic, true);//设置设备通知
                System.out.println("READ状态 ： " + readStarted);
                MyApplication.bundleMac = myBluetoothGatt.getDevice().getAddress();
                if (!readStarted) {//读不成时直接写读取id命令，否则等读完成
                    writeStringToGatt(getIdData);//读Id写读取id命令
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // This runs whatever the read status is, so the id command is sent even when the read
            // failed.
            writeStringToGatt(getIdData);//GATT一次只能有一个操作，读完成后再写读取id命令
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

        }
        // These fields live in the callback object and persist across notifications: trueData
        // collects the samples of the current recording, while idData and chuanhao hold the last
        // valid serial.
        private List<Integer> trueData = new ArrayList<>();
        private List<Integer> idData = new ArrayList<>();
        private String chuanhao = "";
        private int indexPackage = 0;

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            data = characteristic.getValue();//读到的16进制数
            // Shorter packets leave their tail as 0 and longer ones are cut to 20 bytes; the
            // checksum and offsets below assume 20 bytes.
            int[] ecg_pakage = new int[20];//长度为20的心电包
            for (int i = 0; i < data.length && i < ecg_pakage.length; i++) {       //对数据初始化，把读取到的byte数组转换成int型数组，也就是10进制
                ecg_pakage[i] = (data[i] & (0xff));//按元素进行 AND 运算；10进制
            }
            if (ecg_pakage[0] == 0xaa) {//串号包
                int check = ecg_pakage[0];
                // The XOR of bytes 0 to 18 must equal byte 19. For example, if bytes 0 to 18 XOR
                // to 0x3C, the packet is accepted only when byte 19 is 0x3C.
                for (int i = 1; i < (ecg_pakage.length - 1); i++) {
                    check ^= ecg_pakage[i];
                }
                if (check == ecg_pakage[ecg_pakage.length - 1]) {
                    idData.clear();
                    chuanhao = "";
                    // Bytes 4 to 18 (15 values) form the serial, written in decimal, each followed
                    // by a comma, for example "12,0,255,...," with a trailing comma.
                    for (int i = 4; i < ecg_pakage.length - 1; i++) {
                        idData.add(ecg_pakage[i]);
                        chuanhao = (chuanhao + ecg_pakage[i] + ",");
                    }
                    Message msg = mHandler.obtainMessage(Const.MESSAGE_CH);
                    Bundle bundle = new Bundle();
                    bundle.putString(Const.DEVICE_CH, chuanhao);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    writeStringToGatt(firstEcgData);//回复第一包心电数据
                } else {
                    writeStringToGatt(nAckData);
                }
            } else if (ecg_pakage[0] == 0xa5) {
                // Every 0xA5 packet is acknowledged before it is examined, including the end
                // packet.
                writeStringToGatt(ackData);
                // Bytes 1 and 2 both equal to 0xFF mark the end; the end packet's own bytes are
                // not added as samples.
                if ((ecg_pakage[1] == 0xff) & (ecg_pakage[2] == 0xff)) {//最后一包
                    // If no samples were collected, the end packet is acknowledged but no message
                    // is sent.
                    if (!trueData.isEmpty()) {
                        for (int i = 0; i < trueData.size(); i++) {
                            sb_ble.append(trueData.get(i) + ",");
                        }
                        Message msg = mHandler.obtainMessage(Const.MESSAGE_ECG_DATA);
                        Bundle bundle = new Bundle();
                        bundle.putString(Const.ECG_DATA, sb_ble.toString());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        // The data message is sent before the STATE_ACCEPTE_SUCCESS message, so
                        // the handler receives them in that order.
                        mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE, Const.STATE_ACCEPTE_SUCCESS, -1).sendToTarget();
                        trueData.clear();//下一次测量重新开始
                        sb_ble.setLength(0);
                    }
                } else {
                    // Bytes 3 to 18 (16 values) of each data packet are appended, and byte 19 is
                    // not checked here; ten data packets give 160 samples.
                    for (int i = 3; i < ecg_pakage.length - 1; i++) {
                        trueData.add(ecg_pakage[i]);
                    }
                }

            } else {
                // Any other first byte gets the negative reply.
                writeStringToGatt(nAckData);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };
    /**
     * 连接扫描到的设备的线程
     */
    class connectThread implements Runnable {

        @Override
        public void run() {
            connect(amin_mac);
        }
    }


    @SuppressLint("NewApi")
    private void initScanCallback() {
        // Reset so that the new callback accepts its first result.
        dev_double = false;
        myReLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                if (BluetoothLeClass.dev_double) {//只连接第一个扫描到的设备
                    return;
                }
                // The callback stops the scan it belongs to before connecting, so later results
                // stop arriving.
                bluzAdapter.stopLeScan(this);
                BluetoothLeClass.dev_double = true;
                amin_mac = device.getAddress();
                new Thread(new connectThread()).start();
            }
        };
    }

    @SuppressLint("NewApi")
    public boolean connect(final String address) {
        if (bluzAdapter == null || address == null) {
            return false;
        }
        if (myBluetoothDeviceAddress != null
                && address.equals(myBluetoothDeviceAddress) && myBluetoothGatt != null) {
            if (myBluetoothGatt.connect()) {
                System.out.println("mBluetoothGatt不为空");
                return true;
            } else {
                return false;
            }

        }
        final BluetoothDevice device = bluzAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // autoConnect is false, so the platform tries once. The address is stored only after the
        // attempt starts.
        myBluetoothGatt = device.connectGatt(myContext, false, myGattCallback);
        myBluetoothDeviceAddress = address;
        return true;
    }

    @SuppressLint("NewApi")
    private void writeStringToGatt(String s) {
        // Without a GATT the command is dropped and a toast is shown; a null string is ignored.
        if (myBluetoothGatt == null) {
            Toast.makeText(myContext, "请先连接ble设备", Toast.LENGTH_LONG).show();
            return;
        }
        if (s != null) {
            // For example, "55AA0100FE" becomes the five bytes 0x55 0xAA 0x01 0x00 0xFE.
            byte[] value = hexStringToBytes(s);
            writeGattCharacteristic.setValue(value);
            myBluetoothGatt.writeCharacteristic(writeGattCharacteristic);
        }
    }


    /**
     * 实现特征读取
     */
    public boolean readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        // Returns false if either the adapter or the GATT is missing, otherwise whether the
        // platform accepted the read; the completion arrives in onCharacteristicRead.
        if (bluzAdapter == null || myBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return myBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    @SuppressLint("NewApi")
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluzAdapter == null || myBluetoothGatt == null) {
            return;
        }
        myBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Turns each pair of hex characters into one byte, high nibble first, and upper-cases the text
     * first so lower case is also accepted. Null or empty input returns null, and an odd final
     * character is dropped. For example, "A5" gives (10 << 4) | 5 = 165, which is stored as the
     * byte -91.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Returns the character's index in the hex digit string, or -1 for a character that is not a
     * hex digit.
     */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
