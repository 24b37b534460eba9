/*
 * Holds at most one connecting thread and one reading thread at a time, and keeps its own
 * connection state, which it mirrors to the Handler. connect() starts a fresh ConBluzThread.
 * connected() swaps both threads for a reader on an already open socket, and stop() cancels both
 * and returns to STATE_NONE. The public methods are synchronized on this object, so they don't
 * interleave.
 */
package com.aldemex.bdk.ecgMeasurement.bluz;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldemex.bdk.ecgMeasurement.utils.Const;

/**
 * 管理连接蓝牙的所有线程
 */
public class ConnectOprea
{
    private static final String TAG = "ConnectOprea";
    private static final boolean D = true;
    private ConBluzThread conBluzThread;
    private ProcessReadThread processReadThread;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * Changes only through this class's setState. States the threads post go straight to the
     * Handler and never update it, so after a successful ConBluzThread this still reads
     * STATE_CONNECTING.
     */
    private int mState;
    
    public ConnectOprea(Context context, Handler handler,
                        BluetoothAdapter adapter)
    {
        //将state设置为空闲状态    
        mAdapter = adapter;
        mState = Const.STATE_NONE;
        mHandler = handler;
    }
    //设置当前状态  
    private synchronized void setState(int state)
    {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        
        //将当前的状态加入Message中，然后发送给通知主页面Activity进行处理    
        mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE, state, -1)
                .sendToTarget();
    }
    
    // 得到当前的状态  
    public synchronized int getState()
    {
        return mState;
    }
    
    //开始ConnectThread 尝试连接一个已配对的蓝牙设备  
    public synchronized void connect(BluetoothDevice device)
    {
        // device must not be null, because its name is read before anything else.
        Log.d(TAG, "准备连接蓝牙设备: " + device.getName());
        
        // 取消任何正在进行的连接 
        if (mState == Const.STATE_CONNECTING)
        {
            if (conBluzThread != null)
            {
                conBluzThread.cancel();
                conBluzThread = null;
            }
        }
        
        // 取消任何正在运行的线程连接 建立连接  
        if (processReadThread != null)
        {
            // processReadThread only ever holds the reader made in connected(), not the one
            // ConBluzThread starts for itself.
            processReadThread.cancel();
            processReadThread = null;
        }
        
        //创建新的线程，然后开始运行    
        conBluzThread = new ConBluzThread(device, mAdapter, mHandler);
        // Posted before start(), so the thread's own state-2 message always comes after it.
        setState(Const.STATE_CONNECTING);
        conBluzThread.start();
    }
    
    //连上蓝牙设备后，启动接收蓝牙信息  
    public synchronized void connected(BluetoothSocket socket,
                                       BluetoothDevice device, final String socketType)
    {
        // 连接上后，停止任何正在进行的线程  
        if (D) Log.d(TAG, "connected, Socket Type:" + socketType);
        if (conBluzThread != null)
        {
            conBluzThread.cancel();
            conBluzThread = null;
        }
        if (processReadThread != null)
        {
            processReadThread.cancel();
            processReadThread = null;
        }
        
        //开始接收蓝牙信息    
        processReadThread = new ProcessReadThread(socket, mHandler);
        // Both old threads are cancelled before this reader starts, so only one reader is held at
        // a time.
        processReadThread.start();
        
        //将配对成功显示到主页面上    
        Message msg = mHandler.obtainMessage(Const.MESSAGE_DEVICE_NAME);
        // The device name reaches the Handler before the success state is posted.
        Bundle bundle = new Bundle();
        bundle.putString(Const.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(Const.STATE_CONNECTED_SUCCESS);
    }
    
    //停止所有相关线程  
    public synchronized void stop()
    {
        if (conBluzThread != null)
        {
            conBluzThread.cancel();
            conBluzThread = null;
        }
        
        if (processReadThread != null)
        {
            processReadThread.cancel();
            processReadThread = null;
        }
        // STATE_NONE is posted even when no thread was running.
        setState(Const.STATE_NONE);
    }

}
