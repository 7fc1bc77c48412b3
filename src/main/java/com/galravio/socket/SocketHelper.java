/*
 * A TCP client for one server that retries its connect, a background task that reassembles
 * received bytes into packets in rBuff, and an outgoing queue listSouce. Type 0 starts only the
 * receive task, and its send thread needs startSendThread(). Any other type also starts the send
 * thread and a thread that restarts the center service every five minutes. isThreadAlive is shared
 * by all these loops, and dismissConn() clears it, interrupts the threads, cancels the tasks and
 * closes the streams.
 */
package com.galravio.socket;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galravio.model.CDBSplit;
import com.galravio.model.SouceModel;
import com.galravio.model.center.GPSSplit;
import com.galravio.tool.DEBug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SocketHelper {

	// 服务器地址
	String HOST;
	int PORT;
	// 超时时长
	int TIMEOUT;
	Socket socket = null;
	InetSocketAddress isa = null;
	InputStream in;
	OutputStream out;
	List<byte[]> rBuff = new ArrayList<byte[]>(), listSouce;
	Context context;
	boolean isThreadAlive;
	/**
	 * reIndex counts failed connect attempts in the current round; reConnCounts caps the retries.
	 */
	int reIndex, reConnCounts;
	SocketHandler sockethandler;
	SouceModel souceModel;
	SendDataThread centerSendThread, nomalSendThread;
	CenterServerRecAnsytask centerServerRecAnsytask, nomalServerRecAnsytask;
	ReCenterConnAsync reCenterConnAsync;
	/**
	 * Stays true until the first received data stops the read timer.
	 */
	Boolean isByLogin = true;
	int type;

	public SocketHelper(Context context, String host, int ttport,
			int type) {
		// Three retries of up to 3000 ms each.
		reConnCounts = 3;
		TIMEOUT = 3000;
		listSouce = new ArrayList<byte[]>();
		this.context = context;
		this.HOST = host;
		this.PORT = ttport;
		this.type = type;
		souceModel = (SouceModel) context.getApplicationContext();
	}

	public void RegistSocketHandler(SocketHandler sockethandler) {
		this.sockethandler = sockethandler;
	}

	public void start() {
		if (socket != null) {
			if (socket.isConnected()) {
				dismissConn();
			}
		}
		connSocket();
		if (socket != null) {
			if (socket.isConnected()) {
				// The cluster type gets no send thread here, so queued data waits until
				// startSendThread() is called.
				if (type == 0) {// 集群
					nomalServerRecAnsytask = new CenterServerRecAnsytask();// 服务器接收消息
					nomalServerRecAnsytask.execute("");// 执行收消息的异步线程
				} else {// 中心
					centerSendThread = new SendDataThread();
					centerSendThread.start();// 发送集合

					centerServerRecAnsytask = new CenterServerRecAnsytask();// 服务器接收消息
					centerServerRecAnsytask.execute("");// 执行收消息的异步线程

					reCenterConnAsync = new ReCenterConnAsync();
					reCenterConnAsync.start();
				}
			}
		}
	}

	public void startSendThread() {
		if (type == 0) {
			nomalSendThread = new SendDataThread();
			nomalSendThread.start();
		}

	}

	/**
	 * Retries by recursion. The first attempt plus three retries means up to four tries and about
	 * 12 s before ConnectTimeOut is reported. A successful connect resets reIndex to 0.
	 */
	public void connSocket() {
		socket = new Socket();
		isa = new InetSocketAddress(HOST, PORT);
		try {
			// connect --- 为连接服务器
			socket.connect(isa, TIMEOUT);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			isThreadAlive = true;
			reIndex = 0;
		} catch (IOException e) {
			isThreadAlive = false;
			System.out.println("超时：" + reIndex + " " + e);
			if (reIndex < reConnCounts) {
				reIndex++;
				connSocket();
			} else {
				if (sockethandler != null) {
					sockethandler
							.ConnectionHnadler(ConnectEnum.ConnectTimeOut);
				}
			}
		}
	}

	/**
	 * Clearing the flag first means interrupted or woken loops see it and exit. Closing the socket
	 * unblocks a pending read with an IOException.
	 */
	public void dismissConn() {
		isThreadAlive = false;
		if (nomalSendThread != null) {
			nomalSendThread.interrupt();
		}
		if (centerSendThread != null) {
			centerSendThread.interrupt();
		}

		if (centerServerRecAnsytask != null) {
			centerServerRecAnsytask.cancel(true);
		}
		if (nomalServerRecAnsytask != null) {
			nomalServerRecAnsytask.cancel(true);
		}
		if (reCenterConnAsync != null) {
			reCenterConnAsync.interrupt();
		}
		reIndex = 0;
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (socket != null) {
				if (!socket.isClosed()) {
					socket.close();
				}
			}
		} catch (IOException e) {
			System.out.println("关闭Socket连接 Error :" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes synchronously on the caller's thread; an IOException is only printed.
	 */
	public void sendData(byte[] by) {
		if (out != null) {
			try {
				out.write(by);
				// 数据包可能含登录密码，只记录长度
				Log.i("by..........", "length " + by.length);
			} catch (IOException e) {
				System.out.println("发送数据Error :" + e);
			}
		}
	}

	/**
	 * Each byte becomes two lowercase hex digits, e.g. 0x0A gives "0a". Null or empty input
	 * returns null.
	 */
	String toHex(byte[] by) {

		StringBuilder stringBuilder = new StringBuilder("");
		if (by == null || by.length <= 0) {
			return null;
		}
		for (int i = 0; i < by.length; i++) {
			int v = by[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	public void mysleep(long sh) {
		try {
			Thread.sleep(sh);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 拆包
	 */
	class CenterServerRecAnsytask extends AsyncTask<String, String, String>
			implements AsyncTaskImpl {
		CDBSplit cbdSplit = new CDBSplit();
		GPSSplit gpsSplit = new GPSSplit();

		public CenterServerRecAnsytask() {

		}

		@Override
		protected String doInBackground(String... params) {
			byte newTemp[];
			int dlen;
			// Reads at most 20 bytes per call; the splitters rebuild whole packets across reads.
			byte[] tmp = new byte[20];
			while (isThreadAlive) {
				try {
					dlen = in.read(tmp);
					// Called directly rather than through publishProgress, so it runs on this
					// thread and stops the timer as soon as any read returns, including end of
					// stream.
					onProgressUpdate("");// 收到数据，停止计时器
					// A read of -1 means the server closed the connection.
					if (dlen == -1) {// 服务器关闭了连接
						isThreadAlive = false;
						if (sockethandler != null)
							sockethandler.ConnectionHnadler(ConnectEnum.ConnectTimeOut);
					} else {
						newTemp = new byte[dlen];
						System.arraycopy(tmp, 0, newTemp, 0, dlen);
						if (type == 0) {
							if (cbdSplit.SplitNewData(newTemp)) {
								if (cbdSplit.pdata != null) {
									DEBug.e("拆包Suc..", "保存数据.....");
									synchronized (rBuff) {
										// Calling notifyAll before the add is harmless, since
										// waiters cannot resume until the lock is released, by
										// which time the packet is in the list.
										rBuff.notifyAll();
										rBuff.add(cbdSplit.pdata);
										cbdSplit.pdata = null;
									}
								}
							}
						}else{
							gpsSplit.SplitNewData(newTemp);
							List<byte[]> listByte = gpsSplit.list;
							if (null != listByte && !listByte.isEmpty()) {
								synchronized (rBuff) {
									rBuff.notifyAll();
									rBuff.addAll(listByte);
									// Cleared so the same packets are not added again after the
									// next read.
									gpsSplit.list.clear();
								}
							}
						}
						
						mysleep(30);
					}
				} catch (IOException e) {
					DEBug.e("Sockethelper " + type, "服务器接收数据Error:" + e);
					e.printStackTrace();
					// The stream is fetched again and ReadTimeOut(false) is reported. The loop
					// keeps going while the flag holds, so a failing read repeats until
					// dismissConn().
					if (socket != null) {
						try {
							in = socket.getInputStream();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (sockethandler != null)
						sockethandler.ReadTimeOut(false);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DEBug.e("onPreExecute启动计时器", "............");
			// If nothing arrives within 5 s, MyTimerTask reports ReadTimeOut(true).
			StartTimer(5 * 1000);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			StopTimer();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DEBug.e("Sockethelper " + type, "接收数据线程关闭......");
		}

		@Override
		public void CancellTask() {
			isThreadAlive = false;
			this.cancel(true);
		}

		Timer timer;

		private void StartTimer(long timeout) {
			DEBug.e("StartTimer", "............" + timeout);
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(new MyTimerTask(), timeout);
		}

		private void StopTimer() {
			if (timer != null) {
				DEBug.e("StopTimer", "...停止计时器.........");
				// Marks that data has come in, so the timeout no longer applies.
				isByLogin = false;
				timer.cancel();
				timer = null;
			}
		}

	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (sockethandler != null)
				sockethandler.ReadTimeOut(true);
		}
	}

	public void addSendData(byte[] by) {
		synchronized (listSouce) {
			listSouce.notifyAll();
			// Appended at the tail; getSendData takes from the head, so packets leave in FIFO
			// order.
			listSouce.add(by);
		}
	}

	public byte[] getSendData() {
		byte[] bt = null;
		synchronized (listSouce) {
			if (listSouce.size() > 0) {
				bt = listSouce.get(0);
				listSouce.remove(0);
			}
		}
		return bt;
	}

	public byte[] getData() {
		byte[] bt = null;
		
		synchronized (rBuff) {
			if (rBuff.size() > 0) {
				bt = rBuff.get(0);
				rBuff.remove(0);
			} else {
				try {
					// After waking, this returns null rather than the new packet, so callers must
					// call again.
					rBuff.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return bt;
	}

	class SendDataThread extends Thread {

		@Override
		public void run() {

			while (isThreadAlive) {
				byte[] by = getSendData();
				if (by == null) {
					synchronized (listSouce) {
						try {
							// Emptiness is checked again under the lock, so a packet added between
							// getSendData and wait is not missed.
							if (listSouce.isEmpty())
								listSouce.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					sendData(by);
					// Leaves at least 100 ms between consecutive writes.
					mysleep(100);
				}
			}
			super.run();
		}
	}

	public interface AsyncTaskImpl {

		void CancellTask();
	}

	class ReCenterConnAsync extends Thread {
		@Override
		public void run() {
			while (isThreadAlive) {
				try {
					Thread.sleep(5 * 60 * 1000);//每隔5分钟重新建立连接
				} catch (InterruptedException e) {
					break;// 连接已关闭（dismissConn）
				}
				// Restarts only while connected and while the application holds a SendData_Center.
				// The service is stopped and started again with HandlerType 0 and reconn set to
				// true.
				if (isThreadAlive && souceModel.sendData_Center != null) {
					Intent in = new Intent();
					in.setAction(SouceModel.CenterServerTag);
					context.stopService(in);
					in.putExtra("HandlerType", 0);
					in.putExtra("reconn", true);
					context.startService(in);
					DEBug.e("Sockethelper " + type, "中心重新连接......");
				}
			}
			super.run();
		}
	}
}
