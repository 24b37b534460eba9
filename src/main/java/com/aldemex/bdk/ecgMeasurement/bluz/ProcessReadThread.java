/*
 * Runs the device's request and reply protocol over an already connected Bluetooth socket. run()
 * reads one byte at a time into receiveDatas, checks each complete frame's XOR byte and answers
 * with an ACK or NACK frame. A type 1 frame is acknowledged, shown and followed by a version
 * request; a type 2 frame is acknowledged and followed by a data request; each type 4 frame adds
 * its samples to trueData. A type 4 frame whose byte 4 is 255 ends the loop, first posting the
 * samples as a comma-separated string and STATE_ACCEPTE_SUCCESS if any were collected. Any
 * exception ends the loop and reports the connection lost.
 */
package com.aldemex.bdk.ecgMeasurement.bluz;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldemex.bdk.ecgMeasurement.utils.Const;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个类用于自维护已经建立好连接的蓝牙设备的读写功能
 * 
 */
public class ProcessReadThread extends Thread {
	private static final String TAG = "ProcessReadThread";
	private boolean read_flag = true;
	private BluetoothSocket socket;
	private OutputStream mOutputStream;
	private DataOutputStream dos;
	private DataInputStream dis;
	private Handler mHandler;
	private String chuanhao="";//接收的序号包编号
	/**
	 * Counts type 4 frames that passed the check, the end frame included; it is read only when a
	 * version frame arrives, to choose which data request to send.
	 */
	private int indexPackage = 0;//记录当前时第几包数据的标号
	private int ecgChk = 0;
	//接收版本号的全局变量
	private String banbenhao = "";
	/**
	 * Filled once from trueData, just before the loop ends.
	 */
	private StringBuffer sb = new StringBuffer();
	private List<Integer > idData = new ArrayList<Integer>();
	private List<Integer > versionData = new ArrayList<Integer>();
	private List<Integer > trueData = new ArrayList<Integer>();
	private List<Integer> receiveDatas=new ArrayList<Integer>();
	private final String getVerIdData="55AA0200FD";
	private final String ackData = "55AA0300FC";
	private final String nAckData = "55AA0301FD";
	private final String firstEcgData = "55AA0400FB";
	/**
	 * Both are built once at construction, while indexPackage and ecgChk are 0; a later request
	 * fills in the package index and its check byte and writes the bytes again as hex.
	 */
	private final int[] nEcgData_op={0x55,0xAA,0x04,indexPackage,ecgChk};
	private String nEcgData = "55AA04"+indexPackage+ecgChk;
	/*这包数据格式就是55aa+04+期号+CHK*/
	
	public ProcessReadThread(BluetoothSocket socket, Handler mHandler) {
		this.socket = socket;
		this.mHandler=mHandler;
		try {
			mOutputStream = socket.getOutputStream();
			dos = new DataOutputStream(mOutputStream);
			if (socket != null) {
				try {
					dis = new DataInputStream(socket.getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
					// If the input stream can't be obtained, the lost-connection messages are
					// posted at once, from the thread that builds this object.
					connectionLost();
					Log.i(TAG, "通过socket 拿输入流异常");
				}
			}
			
		} catch (IOException e) {
			// A failure to get the output stream is only printed, and dos and mOutputStream stay
			// null.
			e.printStackTrace();
		}

	}

	public void run() {
		while (read_flag) {
			try {
				// Bytes are buffered one at a time. A frame is complete when its size equals byte
				// 2 plus 4; byte 3 is its type, and the last byte is the XOR of all earlier bytes.
				// For example, 55 AA 02 01 07 needs the check byte FB. The buffer is cleared after
				// a complete frame of type 1, 2 or 4 is handled; a frame of another type, or bytes
				// past the length a frame gives, are dropped too.
				int ch=this.dis.readUnsignedByte();
				 receiveDatas.add(ch);
				 // Bytes 0 and 1 are never compared with the 55 AA header; framing relies only on
				 // the length in byte 2, so a frame can be judged once bytes 2 and 3 exist.
				 if(receiveDatas.size()>3){
					/*获取数据包ID*/
						if(
							receiveDatas.size()==receiveDatas.get(2)+4&&
							receiveDatas.get(3) == 1){
						int xorOr = receiveDatas.get(0);//chk值是除最后一个字节外所有字节相异或而得
						for(int i = 1; i < receiveDatas.size()-1; i++){
							xorOr ^= receiveDatas.get(i);
						}
						if(xorOr == receiveDatas.get(receiveDatas.size()-1)){//说明接收到的数据正确
							idData.clear();
							chuanhao="";
							for(int i = 4; i < receiveDatas.size()-1; i++){
								idData.add(receiveDatas.get(i));
								chuanhao=chuanhao+receiveDatas.get(i)+",";
							}
							dos.write(BluetoothLeClass.hexStringToBytes(ackData));
							mOutputStream.flush();
							receiveDatas.clear();
							// Thread.sleep can throw InterruptedException here, which the catch
							// below treats like a lost connection.
							Thread.sleep(100);
							//在界面上显示验证是否有数据发过来
							Message msg = mHandler.obtainMessage(Const.MESSAGE_CH);
			                Bundle bundle = new Bundle();
			                bundle.putString(Const.DEVICE_CH,chuanhao);
			                msg.setData(bundle);
			                mHandler.sendMessage(msg);
							dos.write(BluetoothLeClass.hexStringToBytes(getVerIdData));//获取版本号包数据
							mOutputStream.flush();
							Thread.sleep(100);
							continue;
						}else{
							// A failed check only sends NACK and drops the bytes; the request that
							// produced the frame is not sent again.
							dos.write(BluetoothLeClass.hexStringToBytes(nAckData));
							mOutputStream.flush();
							receiveDatas.clear();
							continue;
						}

						}
					/*版本解析：收到02包后回复03包，再发送04包请求心电数据*/
						if(
								receiveDatas.size()==receiveDatas.get(2)+4&&receiveDatas.get(3) == 2){
							int xorOr = receiveDatas.get(0);
							for(int i = 1; i < receiveDatas.size()-1; i++){
								xorOr ^= receiveDatas.get(i);
							}
							if(xorOr == receiveDatas.get(receiveDatas.size()-1)){//说明接收到的数据正确
								for(int i = 4; i < receiveDatas.size()-1; i++){
									versionData.add(receiveDatas.get(i));
									banbenhao=banbenhao+receiveDatas.get(i);
								}
								dos.write(BluetoothLeClass.hexStringToBytes(ackData));
								mOutputStream.flush();
								receiveDatas.clear();
								
								Thread.sleep(100);
								// indexPackage is 0 until a data frame passes the check, so the
								// first version frame asks for package 0 with the fixed request.
								if(indexPackage == 0){
									dos.write(BluetoothLeClass.hexStringToBytes(firstEcgData));//向蓝牙终端发送第一包数据指令55 AA 04 00 FB
									mOutputStream.flush();
									Log.d(TAG, "第一包数据请求完毕");
									continue;
								}else{//返回心电分析包 
									
									// For a later version frame, the request carries the package
									// count in one byte, wrapping after 255. After three data
									// frames, it is 55 AA 04 03 with check 55^AA^04^03 = F8,
									// giving "55AA0403F8".
									nEcgData_op[3]=indexPackage & 0xff;
									int requestChk = nEcgData_op[0];
									for(int i = 1; i < nEcgData_op.length-1; i++){
										requestChk ^= nEcgData_op[i];
									}
									nEcgData_op[4]=requestChk;
									nEcgData = "";
									for(int i = 0; i < nEcgData_op.length; i++){
		                                // %02X writes each byte as two upper-case hex digits, so
		                                // values under 16 keep their leading zero.
		                                nEcgData = nEcgData+String.format("%02X", nEcgData_op[i]);
									}
									dos.write(BluetoothLeClass.hexStringToBytes(nEcgData));
									mOutputStream.flush();
									continue;
								}
							}else{
								dos.write(BluetoothLeClass.hexStringToBytes(nAckData));
								mOutputStream.flush();
								 receiveDatas.clear();
								 continue;
							}

							}
						if(
								receiveDatas.size()==receiveDatas.get(2)+4&&receiveDatas.get(3) == 4){
							  int xorOr = receiveDatas.get(0);
							  for(int i = 1; i < receiveDatas.size()-1; i++){
								  xorOr ^= receiveDatas.get(i);
							  }
							  if(xorOr == receiveDatas.get(receiveDatas.size()-1)){//说明接收到的数据正确
								  // The counter grows before the end marker is checked, so the end
								  // frame is counted too.
								  indexPackage++;
								  Log.d(TAG, "接收第"+indexPackage+"包数据");
								  // On the end frame, nothing is stored and the buffer isn't
								  // cleared. The loop ends even when trueData is empty, and then
								  // no ACK or data is sent.
								  if( receiveDatas.get(4) == 255 ){//当接收的数据帧所表示的心电数据为FF时，发送结束确认帧55 AA 03 00 FC
								      if ( !trueData.isEmpty() ){
										dos.write(BluetoothLeClass.hexStringToBytes(ackData));
										mOutputStream.flush();
								  for(int i = 0; i < trueData.size(); i++){
									  sb.append(trueData.get(i)+",");
								  }
								  //传数据出去显示
								  Message msg = mHandler.obtainMessage(Const.MESSAGE_ECG_DATA);
								  Bundle bundle = new Bundle();
								  bundle.putString(Const.ECG_DATA,sb.toString());
								  msg.setData(bundle);
								  mHandler.sendMessage(msg);
								  //通过Handler将状态6发送给主页面
								  Message message = mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE,Const.STATE_ACCEPTE_SUCCESS,-1);
				                  mHandler.sendMessage(message);
								 }
								  break;
								  }
								  // Byte 4 is skipped along with the header, so it isn't part of
								  // the samples; the ACK is sent only after they are stored.
								  for(int i = 5; i < receiveDatas.size()-1; i++){//从下标5开始到校验位之前为心电数据
									   trueData.add(receiveDatas.get(i));
									}
								  receiveDatas.clear();
								  dos.write(BluetoothLeClass.hexStringToBytes(ackData));
								  mOutputStream.flush();
							   }else{
								      dos.write(BluetoothLeClass.hexStringToBytes(nAckData));
								      mOutputStream.flush();
								      receiveDatas.clear();
							   }
							}
						if(receiveDatas.size()>3&&receiveDatas.size()>=receiveDatas.get(2)+4){//其他类型的包或长度不符，丢弃
							receiveDatas.clear();
						}

				}
				}				
			 catch (Exception e) {
				// Closing the stream in cancel() also makes the blocked read throw and land here,
				// so a cancelled reader still posts STATE_CONNECTED_LOST and the toast.
				e.printStackTrace();
				connectionLost();
				break;
			}
		}
		try {
			if (socket != null) {
				// The streams and socket are closed only if the socket still reports connected,
				// which is the case after leaving the loop on the end frame.
				if (socket.isConnected()) {
					dos.close();
					mOutputStream.close();
					dis.close();
					socket.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears read_flag, then closes the input stream and socket only if connected, which releases
	 * a read blocked in run(); a failed close posts STATE_CONNECTED_FAIL.
	 */
	public void cancel() {
		try {
			read_flag = false;
			if (socket.isConnected()) {
				dis.close();
				
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close() of connect socket failed", e);

			setState(Const.STATE_CONNECTED_FAIL);
		}
	}

	/**
	 * 将连接丢失的情况告诉主线程
	 */
	private void connectionLost() {
		// Posts the lost state first, then a MESSAGE_TOAST carrying the text under Const.TOAST.
		setState(Const.STATE_CONNECTED_LOST);

		// Send a failure message back to the Activity  
        Message msg = mHandler.obtainMessage(Const.MESSAGE_TOAST);  
        Bundle bundle = new Bundle();  
        bundle.putString(Const.TOAST, "蓝牙设备连接已丢失");
        msg.setData(bundle);  
        mHandler.sendMessage(msg);  
        
	}

	  /** 
     * 设置当前状态 
     * @param state  当前连接状态 
     */  
    private synchronized void setState(int state){  
        // No earlier state is kept here, so both sides of the logged arrow show the new value.
        Log.d(TAG, "setState() " + state + " -> " + state);  
       
       //通过Handler将状态发送给主页面  
        mHandler.obtainMessage(Const.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        
    } 
	
	
	

}
