/*
 * An unbound Android service that owns at most one CenterServerAsyncTask. Each start command
 * cancels any running task and starts a new one. It routes login results to the Handler picked by
 * the "HandlerType" extra and shows a toast when a roll-call reply is confirmed by the shared
 * model.
 */
package com.galravio.model.center;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;

public class CenterServices extends Service implements NomalServerImpl {
	int type;
	Handler handler;

	CenterServerAsyncTask centerServerAsyncTask;
	SouceModel souceModel;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		souceModel = (SouceModel) getApplication();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {// 进程被杀后系统重启服务：登录信息已不在，不连接中心
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// A missing or zero HandlerType keeps the previous type, so later starts reuse the last
		// handler.
		if (intent.getIntExtra("HandlerType", 0) != 0) {
			type = intent.getIntExtra("HandlerType", 0);
		}
		handler = Handlerhelp.instance.getHandler(type);
		openCenter(intent.getBooleanExtra("reconn", false));
		// The default return asks the system to restart the service after a kill. That restart
		// arrives with a null intent, which is handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {		
		if (centerServerAsyncTask != null) {
			centerServerAsyncTask.CancelAsync();
		}
		centerServerAsyncTask = null;
		super.onDestroy();
	}

	void openCenter(boolean isReconn) {
		if (centerServerAsyncTask != null) {// 先关掉正在运行的连接
			centerServerAsyncTask.CancelAsync();
		}
		// The service is both the Context and the callback that receives progress codes in
		// NomalServerCallback.
		centerServerAsyncTask = new CenterServerAsyncTask(this, this, isReconn);
		centerServerAsyncTask.execute("");
	}

	@Override
	public void NomalServerCallback(int type, Object obj) {
		String ip;
		switch (type) {
		case HandlerData.CenterLoginSuc:
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(HandlerData.CenterLoginSuc));
			break;
		case HandlerData.CenterLoginFaile:
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(HandlerData.CenterLoginFaile));
			break;
		case HandlerData.DianMingSuc:
			ip = obj.toString();
			// The toast appears only when the shared model confirms this ip. The owner name is
			// taken from the model's current node.
			if (souceModel != null && ip != null && souceModel.isDianMingSuc(ip)) {
				Toast.makeText(this, souceModel.node.getVehcile().sOwnerName + "  点名数据成功返回", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
