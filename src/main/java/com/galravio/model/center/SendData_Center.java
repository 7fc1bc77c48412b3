/*
 * Keeps a session with the central server open: start() reads the stored server address, opens a
 * center-mode SocketHelper, registers the caller's SocketHandler and logs in. Login packets are
 * written straight to the socket. Roll-call, heartbeat and engine-query packets go into the
 * helper's send queue instead. A heartbeat sent from any other thread starts MyHertDataThread,
 * which re-sends it every minute while isThreadAlive holds. closeCenter() clears that flag and
 * drops the connection.
 */
package com.galravio.model.center;

import android.content.Context;
import android.os.Handler;

import com.galravio.adapter.TreeNode;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.DEBug;
import com.galravio.tool.LoginSaveTools;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 登录服务器发送gps数据
 */
public class SendData_Center {

	private DBProtocol_Center dBProtocol;
	Handler handler, myHandler;
	SocketHelper socket;
	String ip;
	int port, type;
	/**
	 * Set by login() and cleared by closeCenter(); it is the loop condition of every
	 * MyHertDataThread.
	 */
	boolean isThreadAlive = false;// 验证线程是否在运行
	Context context;
	SocketHandler socketHandler;
	private SouceModel soucemodel;

	public SendData_Center(Context c, SocketHandler sockethandler) {
		context = c;
		socketHandler = sockethandler;
		soucemodel = (SouceModel) context.getApplicationContext();
		dBProtocol = new DBProtocol_Center(c);
		// Must run after soucemodel is assigned, because its fallback reads the server address
		// from the application object.
		getIpPort();// 获取ip和端口号
	}

	/**
	 * 启动服务
	 * 
	 * @param type
	 */
	public void start(int type) {
		this.type = type;
		handler = Handlerhelp.instance.getHandler(type);
		// The last argument 1 puts SocketHelper in center mode, so its start() creates the send
		// thread that drains packets given to addSendData.
		socket = new SocketHelper(context, ip, port, 1);
		// Registered before start() so that a failed connect can report ConnectTimeOut to the
		// handler.
		socket.RegistSocketHandler(socketHandler);
		socket.start();
		login();
	}

	/**
	 * 登录数据
	 */
	public void login() {
		// Set before anything is sent, so a heartbeat thread started after login keeps looping.
		isThreadAlive = true;
		if (!soucemodel.isLoginByVeh)
			sendData(DBCmdKey.DB_Center_Login); // 登录数据
		else {
			sendData(DBCmdKey.DB_Center_Login_By_veh); // 车辆登录
		}
	}

	/**
	 * 组包，发送数据
	 * 
	 * @param key
	 */
	public void sendData(long key) {
		if (soucemodel == null)
			soucemodel = (SouceModel) context.getApplicationContext();
		if (socket != null) {
			if (key == DBCmdKey.DB_Center_Login) {
				try {
					// Written at once on the calling thread rather than queued. The length fields
					// are GB2312 byte counts, e.g. a four-character Chinese user name gives 8.
					socket.sendData(dBProtocol.GetCMDBytes(
							DBCmdKey.DB_Center_Login, "000.000.000.000",
							new String[] { soucemodel.sUserName,
									soucemodel.sUserPassWord },
							new int[] { 1, 1 },
							new int[] { soucemodel.sUserName.getBytes("GB2312").length,
									soucemodel.sUserPassWord.getBytes("GB2312").length }));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (key == DBCmdKey.DB_Center_Login_By_veh) {
				try {
					socket.sendData(dBProtocol.GetCMDBytesForVehLogin(
							DBCmdKey.DB_Center_Login_By_veh,
							"000.000.000.000", new String[] {},
							new String[] { soucemodel.sUserName,
									soucemodel.sUserPassWord },
							new int[] { 1, 1 }, new int[] {
									soucemodel.sUserName.getBytes("GB2312").length,
									soucemodel.sUserPassWord.getBytes("GB2312").length }));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (key == DBCmdKey.DB_Center_Black) { // 点名
				socket.addSendData(dBProtocol.GetCMDBytes(key,
						"000.000.000.000", new String[] {}, new int[] { 1 },
						new int[] { 0 }));

			} else if (key == DBCmdKey.DB_Center_Hert) {
				socket.addSendData(dBProtocol.GetCMDBytes(key,
						"000.000.000.000", new String[] {}, new int[] { 1 },
						new int[] { 0 }));
				// MyHertDataThread calls back into this method every minute; this check stops that
				// thread from starting another copy of itself.
				if (!(Thread.currentThread() instanceof MyHertDataThread)) {// 登录后的心跳包：启动发送心跳包线程
					new MyHertDataThread().start();
				}
			} else if (key == DBCmdKey.DB_Center_OnOff) {//查询发动机
				socket.addSendData(dBProtocol.GetCMDBytesForVehLogin(key,
						"00.00.00.00", new String[] {}, new String[] {},
						new int[] { 1 }, new int[] { 0 }));
			} else if(key == DBCmdKey.DB_Dianming_Nomal) {//点名包发送
				// Only a non-team node is rolled; a null node or a team node sends nothing.
				TreeNode node = soucemodel.node;
				if (node != null) {
					if (!node.isTeam) {
						socket.addSendData(dBProtocol.GetDianMing(node));
					}
				}
			}else if (key == DBCmdKey.DB_Center_Hert) {// 发送心跳包线程
				new MyHertDataThread().start();
			}
		}
	}

	public void sendLastData() {
		sendData(DBCmdKey.DB_Center_Black);
	}

	void getIpPort() {
		// Index 0 of the stored pair is the address and index 1 the port. A missing list or port 0
		// falls back to the application's center settings; a non-numeric port makes parseInt throw
		// NumberFormatException.
		List<String> list = new LoginSaveTools(context)
				.getIpPort(2);
		if (list != null) {
			ip = list.get(0).trim();
			port = Integer.parseInt(list.get(1).trim());
			if (ip == null || port == 0) {// 防止存储的IP提端口错乱
				ip = soucemodel.sCenterIP;
				port = Integer.parseInt(soucemodel.sCenterPort);
			}
		} else {
			ip = soucemodel.sCenterIP;
			port = Integer.parseInt(soucemodel.sCenterPort);
		}
	}

	/**
	 * 关闭发送心跳线程及 关闭CENTER所有连接
	 */
	public void closeCenter() {
		// The heartbeat loop checks this only after its current 60 s sleep and send, so it can
		// still send once after closing.
		isThreadAlive = false;
		if (socket != null){
			socket.dismissConn();
		}
	}

	/*
	 * 发送心跳包的线程
	 */
	class MyHertDataThread extends Thread {
		public void run() {
			// The thread sleeps first, so its first heartbeat goes out 60 s after the one that
			// started it.
			while (isThreadAlive) {
				try {
					DEBug.e("MyHertDataThread....", "发送心跳报...............");
					Thread.sleep(60*1000);
					sendData(DBCmdKey.DB_Center_Hert);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

}
