/*
 * Connects to one Bluetooth device over RFCOMM on its own thread and reports each outcome to the
 * given Handler as a MESSAGE_STATE_CHANGE message. The constructor only creates the socket. run()
 * cancels discovery and tries to connect; after each failure it builds a replacement socket
 * through reflection and tries again. On success it starts a ProcessReadThread on the same socket
 * before writing the first request, so the reader is already running when the reply comes back.
 */
package com.aldemex.bdk.ecgMeasurement.bluz;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.ecgMeasurement.utils.Const;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

/**
 * 这个类做的是尝试与选中的蓝牙设备建立连接
 * 
 */
public class ConBluzThread extends Thread { 
	private int mState;
	private static final String TAG = "ConBluzThread";
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private final BluetoothAdapter mAdapter;
	private Handler mHandler;
	/**
	 * Counts connect attempts; the plain attempt and the reflection fallback each add one.
	 */
	private int connect_time = 0;
	private boolean connect_fail = false;
	private boolean connect_flag = true;
	private OutputStream os = null;
	private DataOutputStream dos = null;
	private final String getIdData = "55AA0100FE";

	public ConBluzThread(BluetoothDevice device, BluetoothAdapter mAdapter, Handler mHandler) {
		this.device = device;
		this.mAdapter = mAdapter;
		this.mHandler = mHandler;
		// createInsecureRfcommSocketToServiceRecord exists from API level 10, so older systems get
		// the secure variant; both branches use the standard Serial Port Profile UUID.
		int version = Integer.parseInt(Build.VERSION.SDK);
		try {
			if(device != null){
				if(version>=10){
					//用设备的UUID号建立不加密的socket
					socket = device.createInsecureRfcommSocketToServiceRecord(UUID
							.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				}else{
					socket = device.createRfcommSocketToServiceRecord(UUID
							.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				}
			}
		} catch (IOException e) {
			// The assignment never happened, so socket stays null and run() posts
			// STATE_CONNECTED_FAIL at once, the same as when device is null.
			e.printStackTrace();
			Log.i(TAG, "创建socket(by UUID) 通道有异常");
		}
	}

	public void run() {
		mAdapter.cancelDiscovery();
		if (socket == null) {// socket没有建立，直接报连接失败
			setState(Const.STATE_CONNECTED_FAIL);
			return;
		}
		// Each failing pass uses two attempts: from 0 the first pass ends at 2 and the second at
		// 4, so there are at most two passes and four connect() calls before the failure state is
		// posted.
		while (connect_flag&&connect_time <=2) {
			try {
				connect_time++;
				Log.d(TAG, new Date()+ " 第" + connect_time+"次连接蓝牙设备");
				socket.connect();
				Log.d(TAG, new Date()+ "已连接上蓝牙设备");
				// Success is posted as soon as connect() returns, before the streams are opened.
				setState(Const.STATE_CONNECTED_SUCCESS);
				os = socket.getOutputStream();
				if (os != null) {
					dos = new DataOutputStream(os);
					// The reader is started before the ID request is written, so it is already
					// reading when the device answers.
					Thread read_thread = new ProcessReadThread(socket, mHandler);
					read_thread.start();
					dos.write(BluetoothLeClass.hexStringToBytes(getIdData));
					os.flush();
					// Stores the connected device's address in a static field of the application
					// class.
					MyApplication.bundleMac=device.getAddress();
					 // Only a non-null output stream ends the loop; clearing connect_fail undoes a
					 // failure recorded in an earlier pass.
					 connect_flag=false;
					 connect_fail=false;
				
				}
			} catch (IOException e) {
				e.printStackTrace();
				/*通过反射调用createRfcommSocket(1)重新建立socket并重连*/
				Class<?> clazz = socket.getRemoteDevice().getClass();

				Class<?>[] paramTypes = new Class<?>[] { int.class };

				try {
					Method m = clazz.getMethod("createRfcommSocket", paramTypes);

					Object[] params = new Object[] { Integer.valueOf(1) };

					// The field is replaced, so the next pass and cancel() work on this fallback
					// socket, which is created on channel 1.
					socket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), params);
					connect_time++;
					socket.connect();
					setState(Const.STATE_CONNECTED_SUCCESS);

					os = socket.getOutputStream();
					if (os != null) {
						dos = new DataOutputStream(os);
						Thread read_thread = new ProcessReadThread(socket, mHandler);
						read_thread.start();
						dos.write(BluetoothLeClass.hexStringToBytes(getIdData));
						os.flush();
						MyApplication.bundleMac=device.getAddress();
						 connect_flag=false;
						 connect_fail=false;
					}

				} catch (Exception e2) {
					e2.printStackTrace();
					
					// This stays true only if no later pass succeeds, and it decides whether
					// failure is posted after the loop.
					connect_fail=true;
					
				}
			}
			
			
		}
		if(connect_fail){
			Log.d(TAG, new Date()+ "尝试多次连接失败，跳回接收界面");
			setState(Const.STATE_CONNECTED_FAIL);//设置为异常
			
		}

		
	}
	
	

	/**
	 * Stops further attempts, then closes the streams only if the socket reports connected, and the
	 * socket in any case, which also aborts a pending connect. An
	 * IOException whose message is exactly "socket closed" is only printed; any other one posts
	 * state 3.
	 */
	public void cancel() {
		try {	
			connect_flag=false;
			if (socket.isConnected()) {
				dos.close();
				os.close();
			}
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close() of connect socket failed", e);
			if (e.getMessage().equals("socket closed")) {
				e.printStackTrace();
			} else {
				setState(Const.STATE_CONNECTED_FAIL);
			}
		}
	}
	
	   /** 
     * 设置当前状态 
     * @param state  当前连接状态 
     */  
    private synchronized void setState(int state){  
        Log.d(TAG, "setState() " + mState + " -> " + state);  
        mState = state;  
        //将当前的状态加入Message中，然后发送给通知主页面Activity进行处理  
        mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE,state,-1).sendToTarget();  
    }  
	
	
	
	
	
}
