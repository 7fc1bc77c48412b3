/*
 * Reacts to connectivity-change broadcasts by stopping or restarting the service addressed by
 * SouceModel.CenterServerTag. It only acts while the application's sendData_Center is non-null.
 * When the broadcast reports no connectivity, it shows a toast, posts NetWorkError to four
 * registered handlers and stops that service. Otherwise it starts the service again with a reconn
 * flag.
 */
package com.galravio.main.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;

/**
 * 网络状态变化BroadcastReceiver 如果是断网 1.发送中心handler消息 2.关闭中心数据发送服务
 * 如果是连网 1.重新连接服务器
 * 
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
	SouceModel souceModel;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application object is cast to SouceModel, so the app must declare that class as its
		// Application or this line throws ClassCastException.
		souceModel = (SouceModel) context.getApplicationContext();
		if (intent.getAction().equals(
				android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			// EXTRA_NO_CONNECTIVITY defaults to false here, so a connectivity broadcast without
			// that extra is handled as a reconnect.
			boolean isBreak = intent.getBooleanExtra(
					android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY,
					false);
			if (isBreak) {
				if (souceModel.sendData_Center != null) {
					Toast.makeText(context, "网络连接异常，中心连接中断", 1500).show();
					sendHandler();
					Intent in = new Intent();
					in.setAction(SouceModel.CenterServerTag);
					// 关掉服务
					context.stopService(in);
				}
			} else {
				if (souceModel.sendData_Center != null) {
					// 重新连接中心服务器
					Toast.makeText(context, "网络已连接，中心重新连接中...", 1500).show();
					Intent in = new Intent();
					in.setAction(SouceModel.CenterServerTag);
					// The started service gets reconn=true. Calling startService on a service that
					// is already running delivers this intent to it again rather than creating a
					// second instance.
					in.putExtra("reconn", true);
					context.startService(in);
				}
			}
		}
	}

	// 通知各个已注册的handler连接中断
	void sendHandler() {
		// A lookup returns null for a screen that has no registered handler. Those screens are
		// skipped, so only registered handlers receive NetWorkError.
		Handler handler = Handlerhelp.instance.getHandler(HandlerData.LoginHandler);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(HandlerData.NetWorkError));
		handler = Handlerhelp.instance.getHandler(HandlerData.MainHandler);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(HandlerData.NetWorkError));
		handler = Handlerhelp.instance.getHandler(HandlerData.MenuHandler);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(HandlerData.NetWorkError));
		handler = Handlerhelp.instance.getHandler(HandlerData.BaoBiaoHandler);
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(HandlerData.NetWorkError));
	}
}
