/*
 * Checks connectivity through the ConnectivityManager taken in the constructor and, when needed,
 * shows a dialog that opens the system network settings. setNetWork checks mobile data and then
 * Wi-Fi and picks which settings screen the dialog offers; showDialog wires the buttons. check
 * gives a simpler yes or no from the active network.
 */
package com.galravio.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.provider.Settings;
import android.widget.Toast;

import com.galravio.baidu.fht.R;
import com.galravio.main.panel.MyDialog;

/**
 * 检查网络状态
 */
public class CheckNetWorkInfo {

	private Context context;

	public CheckNetWorkInfo(Context context) {
		this.context = context;
		conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前网络状态
	 */
	public Boolean check() {

		// Returns false when there is no active network, otherwise whether that network is
		// available.
		NetworkInfo mNetworkInfo = conMan.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 无网络时的弹框
	 */
	public void setNetWork() {
		// With neither mobile nor Wi-Fi connected, the dialog offers the wireless settings (type
		// 0). With mobile only, it offers the Wi-Fi settings (type 1). With Wi-Fi up, no dialog
		// appears.
		if (!checkNetworkInfo()) {
			showDialog(0);
		} else {
			if (!checkWifeInfo()) {
				showDialog(1);
			}
		}
	}

	ConnectivityManager conMan;

	/**
	 * 判断移动网络是否连接（未连接时看wifi）
	 */
	boolean checkNetworkInfo() {
		boolean re = false;
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device with no mobile network info gets null here and falls back to the Wi-Fi check.
		State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (mobile == null) {
			re = checkWifeInfo();
		} else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			// A connected or connecting mobile network shows a short toast every time this runs.
			Toast.makeText(context, R.string.net1, Toast.LENGTH_SHORT).show();
			re = true;
		} else {// 移动网络未连接时看wifi
			re = checkWifeInfo();
		}
		return re;
	}

	/**
	 * 判断wife状态
	 */
	boolean checkWifeInfo() {
		NetworkInfo wifeInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wife = wifeInfo == null ? null : wifeInfo.getState();
		if (wife != null) {
			// CONNECTING counts as connected, so a network that is still coming up passes.
			if (wife == State.CONNECTED || wife == State.CONNECTING)
				return true;
		}
		return false;
	}

	/**
	 * 设置3G
	 */
	public void set3G() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}

	/**
	 * 设置wife
	 */
	public void setWife() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(intent);
	}

	/**
	 * 提示框
	 */
	void showDialog(final int type) {
		MyDialog.Builder b = new MyDialog.Builder(context).setTitle(R.string.tishi).setMessage(R.string.net)
				.setPositiveButton(R.drawable.dialog_button_bg, R.string.system_net, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == 0)
							set3G();
						else
							setWife();
						dialog.dismiss();
					}
				}).setNegativeButton(R.drawable.dialog_button_bg, R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final Dialog d = b.create();
		d.show();
	}
}
