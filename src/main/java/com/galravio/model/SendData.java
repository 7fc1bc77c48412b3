/*
 * Client for the database server: the constructor reads the saved type-1 address and builds a
 * SocketHelper, and onStart connects and sends a login command chosen by SouceModel.isLoginByVeh.
 * Each later command comes from getCMDBytes, which takes a field type list from getTypes, works
 * out the field lengths and hands both to DBProtocol. In report mode commands are queued and
 * released one per BaoBiaoDataHandler call; otherwise they go straight to the socket's send queue.
 * Connection, timeout and write-error events pass on to the handler given at construction.
 */
package com.galravio.model;

import android.content.Context;

import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.LoginSaveTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库服务器：连接、登录，组包发送各种查询指令
 */
public class SendData implements SocketHandler {
	public SocketHelper socket;
	public List<BaoBiaoBean> baobiaoDataList = new ArrayList<BaoBiaoBean>();
	/**
	 * Guarded by synchronizing on the list itself, because onSendData, BaoBiaoDataHandler and
	 * onDestroy all reach it.
	 */
	List<byte[]> baobiaoSendList = new ArrayList<byte[]>();// 待发送的报表指令
	SouceModel soucemodel;
	SocketHandler socketHandler;
	DBProtocol dBProtocol = new DBProtocol();
	boolean isSelectBaoBiao;
	/**
	 * Set by the socket callback on a connect timeout; onStart reads it after start returns.
	 */
	boolean isConnFail = false;

	public SendData(Context context, SocketHandler socketHandler,
			boolean isSelectBaoBiao) {
		this.socketHandler = socketHandler;
		this.isSelectBaoBiao = isSelectBaoBiao;
		// The application object has to be a SouceModel, or this cast throws.
		soucemodel = (SouceModel) context.getApplicationContext();
		String ip = null;
		int port = 0;
		List<String> list = new LoginSaveTools(context).getIpPort(1);
		// Without a saved address, the socket gets a null ip and port 0.
		if (list != null) {
			ip = list.get(0).trim();
			port = Integer.parseInt(list.get(1).trim());
		}
		socket = new SocketHelper(context, ip, port, 0);
	}

	/**
	 * 连接服务器并发送登录指令，连接失败返回false
	 */
	public boolean onStart() {
		socket.RegistSocketHandler(this);
		socket.start();
		// This catches only a failure reported before start returns.
		if (isConnFail) {
			return false;
		}
		if (!soucemodel.isLoginByVeh) {
			socket.sendData(getCMDBytes(DBCmdKey.DB_Login, new String[] {
					soucemodel.sUserName, soucemodel.sUserPassWord }));
		} else {
			socket.sendData(getCMDBytes(DBCmdKey.DB_Login_By_veh, new String[] {
					soucemodel.sUserName, soucemodel.sUserPassWord }));
		}
		return true;
	}

	public void onSendData(long type, String[] params) {
		byte[] bytes = getCMDBytes(type, params);
		// Report mode defers sending: each command waits in the list until BaoBiaoDataHandler
		// releases it.
		if (isSelectBaoBiao) {
			synchronized (baobiaoSendList) {
				baobiaoSendList.add(bytes);
			}
		} else {
			socket.addSendData(bytes);
		}
	}

	/**
	 * 发送下一条报表指令，没有待发送的返回false
	 */
	public boolean BaoBiaoDataHandler() {
		byte[] bytes;
		synchronized (baobiaoSendList) {
			if (baobiaoSendList.isEmpty()) {
				return false;
			}
			// First in, first out: the oldest queued command is sent first.
			bytes = baobiaoSendList.remove(0);
		}
		// Sent outside the lock, so a slow write does not block callers that are queueing
		// commands.
		socket.sendData(bytes);
		return true;
	}

	public void onDestroy() {
		synchronized (baobiaoSendList) {
			// Pending report commands are dropped before the connection closes.
			baobiaoSendList.clear();
		}
		socket.dismissConn();
	}

	byte[] getCMDBytes(long type, String[] params) {
		int[] pType = getTypes(type);
		int[] pLength = new int[pType.length];
		for (int i = 0; i < pType.length; i++) {
			// Non-string fields are 4 bytes; string fields take their GB2312 byte length, so a
			// 2-character Chinese name is 4 bytes and "abc" is 3.
			pLength[i] = 4;
			if (pType[i] == 1) {
				try {
					pLength[i] = params[i].getBytes("GB2312").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return dBProtocol.GetCMDBytes(type, params, pType, pLength);
	}

	/**
	 * 各指令的字段类型：1字符串 2整数 5布尔
	 */
	int[] getTypes(long type) {
		if (type == DBCmdKey.DB_Login || type == DBCmdKey.DB_Login_By_veh
				|| type == DBCmdKey.DB_Login_Update_By_veh) {
			return new int[] { 1, 1 };
		} else if (type == DBCmdKey.DB_Login_Update) {
			return new int[] { 1 };
		} else if (type == DBCmdKey.DB_Vehciles_Track
				|| type == DBCmdKey.DB_Vehciles_TEMP
				|| type == DBCmdKey.DB_Vehciles_SKID) {
			return new int[] { 2, 1, 1 };
		} else if (type == DBCmdKey.DB_Vehciles_ACC) {
			return new int[] { 1, 1, 2, 2 };
		} else if (type == DBCmdKey.DB_Vehciles_Mile) {
			return new int[] { 2, 1, 1, 2, 2 };
		} else if (type == DBCmdKey.DB_Vehciles_STOP
				|| type == DBCmdKey.DB_Vehciles_SPEEDING) {
			return new int[] { 2, 2, 1, 1 };
		} else if (type == DBCmdKey.DB_Vehciles_ZFZ) {
			return new int[] { 2, 1, 1, 2 };
		} else if (type == DBCmdKey.DB_Vehciles_FUEL) {
			return new int[] { 2, 1, 2, 1, 1, 5, 2 };
		} else if (type == DBCmdKey.DB_Vehciles_Warn) {
			return new int[] { 2, 1, 1, 1 };
		}
		// Any other command type takes a single integer field.
		return new int[] { 2 };// 车组、车辆、车组用户：用户ID或车组ID
	}

	@Override
	public void ConnectionHnadler(ConnectEnum cnn) {
		if (cnn == ConnectEnum.ConnectTimeOut) {
			// Only a connect timeout marks the failure; every state, including the timeout, is
			// still forwarded.
			isConnFail = true;
		}
		socketHandler.ConnectionHnadler(cnn);
	}

	@Override
	public void ReadTimeOut(boolean currentTime) {
		socketHandler.ReadTimeOut(currentTime);
	}

	@Override
	public void WriteDataError(byte[] bBuffer) {
		socketHandler.WriteDataError(bBuffer);
	}
}
