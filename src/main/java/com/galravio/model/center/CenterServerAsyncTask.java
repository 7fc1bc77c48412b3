/*
 * Runs the center connection as a background task. It starts the sender, then reads raw frames
 * from the sender's socket until cancelled, and parses each frame into a FieldSet_Center. Login
 * replies set the shared application model's centerType and report the result to the owning
 * NomalServerImpl through publishProgress; a successful login also queues follow-up sends. Data
 * replies are stored in the shared model and forwarded to whichever of the four page handlers are
 * registered. Connect timeouts and login read timeouts report failure and stop the loop through
 * CancelAsync.
 */
package com.galravio.model.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.CommonAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;
import com.galravio.tool.DEBug;

public class CenterServerAsyncTask extends CommonAsyncTask implements SocketHandler {
	Context context;
	NomalServerImpl nomalServerImpl;
	DBProtocol_Center dBProtocol;
	Handler handler;
	SendData_Center sendData_Center;
	/**
	 * True when started as a reconnect; the login-success path then skips the DB_Center_Black
	 * send.
	 */
	boolean isReconn = false;
	SouceModel soucemodel;
	public CenterServerAsyncTask(Context context, NomalServerImpl nomalServerImpl, boolean isReconn) {
		super(context);
		this.context = context;
		this.nomalServerImpl = nomalServerImpl;
		this.isReconn = isReconn;
		dBProtocol = new DBProtocol_Center(context);
		sendData_Center = new SendData_Center(context, this);
		// The application object must be a SouceModel, or this cast throws during construction.
		soucemodel = (SouceModel) context.getApplicationContext();
	}
	
	/**
	 * Synchronized on this task, as is setNomalServerImpl, so sends from the read loop and from
	 * other threads run one at a time.
	 */
	public synchronized void onSendData( long type) {
		if (sendData_Center != null) {
			sendData_Center.sendData( type);
		}
	}
	
	public synchronized void setNomalServerImpl(NomalServerImpl nomalServerImpl) {
		this.nomalServerImpl = nomalServerImpl;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// The sender is started and published to the shared model before reading begins, so other
		// code can send through soucemodel.sendData_Center while the loop runs.
		sendData_Center.start(0);
		soucemodel.sendData_Center = sendData_Center;
		// isThreadAlive comes from CommonAsyncTask. CancelAsync clears it, which ends this loop.
		while (isThreadAlive) {
			byte []list = sendData_Center.socket.getData();
			// A null read skips parsing and goes straight to the 30 ms pause.
			if (list != null) {
				FieldSet_Center fieldSet = dBProtocol.Analyze(list);
				if (fieldSet != null) {
					// Any of these three keys marks a login reply.
					if (fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login_By_veh	|| fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login
							|| fieldSet.cmdKey == 224L) {
						if (fieldSet.isLoginSuc) {
							soucemodel.centerType = SouceModel.CenterType.ConneSuc;
							// publishProgress hands the code to onProgressUpdate on the UI thread,
							// which passes it on to nomalServerImpl.
							publishProgress(new Object[][] { { HandlerData.CenterLoginSuc, null } });
						
							// Send order after login: on/off first, then black only on a first
							// connection, then Hert.
							onSendData(DBCmdKey.DB_Center_OnOff);
							if (!isReconn) {
								onSendData(DBCmdKey.DB_Center_Black); // 在线									
							}
							onSendData(DBCmdKey.DB_Center_Hert); // 超速报警发送
						} else {
							soucemodel.centerType = SouceModel.CenterType.ConneFail;
							publishProgress(new Object[][] { { HandlerData.CenterLoginFaile, null } });
						}
					} else if (fieldSet.cmdKey == 128L
							 	|| fieldSet.cmdKey == 133L 
								|| fieldSet.cmdKey == 129L 
								|| fieldSet.cmdKey == 163L
								|| fieldSet.cmdKey == 130L
								|| fieldSet.cmdKey == 170L
								|| fieldSet.cmdKey == 165L
								) {

						// Roll-call success is reported for key 129, or whenever the parser
						// flagged the reply, and carries the vehicle ip.
						if (fieldSet.cmdKey == 129L || fieldSet.isDianMing) {
							publishProgress(new Object[][] { { HandlerData.DianMingSuc,
									fieldSet.ip } });
						}
						// The reply is stored in the shared model before any page is notified.
						soucemodel.addCenter_data(fieldSet);
						soucemodel.addWarn_data(fieldSet);

						// Each page gets its own Message because one Message instance cannot be
						// queued twice.
						handler = Handlerhelp.instance.getHandler(HandlerData.MainHandler); 
						if (handler != null) {
							Message msg = new Message();
			    			msg.obj = fieldSet;
			    			msg.what = HandlerData.CenterHandlerData;
							handler.sendMessage(msg);
						}
						handler = Handlerhelp.instance.getHandler(HandlerData.MapHandler); 
						if (handler != null) {
							Message msg = new Message();
			    			msg.obj = fieldSet;
			    			msg.what = HandlerData.CenterHandlerData;
			    			handler.sendMessage(msg);
						}
						handler = Handlerhelp.instance.getHandler(HandlerData.VehHandler); 
						if (handler != null) {
							Message msg = new Message();
			    			msg.obj = fieldSet;
			    			msg.what = HandlerData.CenterHandlerData;
			    			handler.sendMessage(msg);
						}
						handler = Handlerhelp.instance.getHandler(HandlerData.WarnHandler); 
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
				// The 30 ms pause limits the polling rate; an interrupt is only printed, and the
				// loop goes on.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		if (sendData_Center != null) {
			// Closes the connection when the loop ends normally. After cancel(true), AsyncTask
			// calls onCancelled instead, so CancelAsync closes the connection itself.
			sendData_Center.closeCenter();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Object[]... values) {		
		// Only the first pair is used: objs[0] is a HandlerData code, parsed back to an int, and
		// objs[1] is its payload.
		Object[] objs = values[0];		
		if (nomalServerImpl != null) {
			nomalServerImpl.NomalServerCallback(Integer.parseInt(objs[0].toString()) , objs[1]);
		}
		super.onProgressUpdate(values);
	}

	/**
	 * Closes the connection, clears the shared sender reference, ends the read loop, dismisses the
	 * dialog and cancels the task with an interrupt. The socket callbacks below also call it.
	 */
	public void CancelAsync() {
		DEBug.e("CancelAsync", "取消线程.........");
		if (sendData_Center != null) {
			sendData_Center.closeCenter();
		}
		soucemodel.sendData_Center = null;
		isThreadAlive = false;
		this.closeRoundProcessDialog();
        this.cancel(true);
	}


	@Override
	public void WriteDataError(byte[] bytes) {

		
	}


	@Override
	public void ConnectionHnadler(ConnectEnum enumType) {
		DEBug.e("ConnectionHnadler.........", "........"+enumType);
		switch (enumType) {
		case ConnectSuc:
			// A successful connect is reported with the same CenterLoginSuc code as a successful
			// login reply.
			publishProgress(new Object[][] { { HandlerData.CenterLoginSuc, null } });
			break;
		case ConnectTimeOut:
			publishProgress(new Object[][] { { HandlerData.CenterLoginFaile, null } });
			CancelAsync();
			break;
		default:
			break;
		}
	}

	@Override
	public void ReadTimeOut(boolean isByLogin) {
		// Only a timeout during login counts as a failure and cancels the task; other read
		// timeouts are ignored.
		if (isByLogin) {
			DEBug.e("ReadTimeOut", "中心读取数据超时.................");
			publishProgress(new Object[][] { { HandlerData.CenterLoginFaile, null } });
			CancelAsync();
		}		
	}
}
