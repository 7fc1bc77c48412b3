/*
 * Thread version of the center receive loop. While isConn is true it reads frames from ss every 30
 * ms and parses them with DBProtocol_Center. Login replies go to the handler picked by type; data
 * replies are stored in the shared model and forwarded to the four page handlers. Unlike
 * CenterServerAsyncTask it sends nothing after a login, and close() stops the loop by clearing
 * isConn.
 */
package com.galravio.model.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.CDBSplit;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHelper;

public class ReceivedThread_Center extends Thread {
	boolean isConn;
	DBProtocol_Center dBProtocol;
	SouceModel soucemodel;
	SocketHelper ss;
	Handler handler;
	Context context;
	String username = "";
	String password = "";
	CDBSplit cbdSplit;
	int type;

	boolean isSendLastdata = false;

	public ReceivedThread_Center(Context context, SocketHelper ss, int type) {
		this.context = context;
		this.type = type;
		this.ss = ss;
		dBProtocol = new DBProtocol_Center(context);
		soucemodel = (SouceModel) context.getApplicationContext();
		// The handler is looked up once here; setHandler looks it up again for a new type.
		handler = Handlerhelp.instance.getHandler(type);
	}

	public void setHandler(int type) {
		this.type = type;
		handler = Handlerhelp.instance.getHandler(type);
	}

	@Override
	public void run() {
		// runing returns only after isConn is cleared. Looper.loop then keeps the thread serving
		// its own message queue.
		Looper.prepare();
		runing();
		Looper.loop();
	}

	public void close() {
		// Only clears the flag. The loop checks it at the start of each pass, after the current
		// read and pause finish.
		isConn = false;
	}

	void runing() {
		FieldSet_Center fieldSet;
		byte[] list;
		while (isConn) {
			list = ss.getData();
			if (list != null) {
				fieldSet = dBProtocol.Analyze(list);
				if (fieldSet != null) {
					// These are the same three login-reply keys the async task checks.
					if (fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login_By_veh
							|| fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login
							|| fieldSet.cmdKey == 224L) {
						if (fieldSet.isLoginSuc) {
							soucemodel.centerType = SouceModel.CenterType.ConneSuc;
							if (handler != null)
								handler.sendMessage(handler
										.obtainMessage(HandlerData.CenterLoginSuc));
						} else {
							soucemodel.centerType = SouceModel.CenterType.ConneFail;
							if (handler != null)
								handler.sendMessage(handler.obtainMessage(HandlerData.CenterLoginFaile));
						}
					} else if (fieldSet.cmdKey == 128L
							|| fieldSet.cmdKey == 133L
							|| fieldSet.cmdKey == 129L
							|| fieldSet.cmdKey == 163L
							|| fieldSet.cmdKey == 130L
							|| fieldSet.cmdKey == 170L
							|| fieldSet.cmdKey == 165L
							) {
						Handler handler;// 各页面的handler，不改登录回复用的handler
						soucemodel.addCenter_data(fieldSet);
						soucemodel.addWarn_data(fieldSet);

						handler = Handlerhelp.instance
								.getHandler(HandlerData.MainHandler);
						if (handler != null) {
							Message msg = new Message();
							msg.obj = fieldSet;
							msg.what = HandlerData.CenterHandlerData;
							handler.sendMessage(msg);
						}

						handler = Handlerhelp.instance
								.getHandler(HandlerData.MapHandler);
						if (handler != null) {
							Message msg = new Message();
							msg.obj = fieldSet;
							msg.what = HandlerData.CenterHandlerData;
							handler.sendMessage(msg);
						}
						handler = Handlerhelp.instance
								.getHandler(HandlerData.VehHandler);
						if (handler != null) {
							Message msg = new Message();
							msg.obj = fieldSet;
							msg.what = HandlerData.CenterHandlerData;
							handler.sendMessage(msg);
						}
						handler = Handlerhelp.instance
								.getHandler(HandlerData.WarnHandler);
						if (handler != null) {
							Message msg = new Message();
							msg.obj = fieldSet;
							msg.what = HandlerData.CenterHandlerData;
							handler.sendMessage(msg);
						}
					}
				}
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Re-interrupting restores the interrupt status that the catch cleared. The loop
				// still runs while isConn is true.
				this.interrupt();
			}
		}
	}
}
