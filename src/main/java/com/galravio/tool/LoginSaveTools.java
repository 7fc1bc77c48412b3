/*
 * Thin wrapper over the "login" SharedPreferences: each getter reads a key, and each saver writes
 * and commits synchronously. Keys for per-server data end in the type number, such as "ip1" and
 * "port1", so type 1 and type 2 settings never overwrite each other. Pair getters return a
 * two-element list [first, second], or null when nothing was saved.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存登录设置：服务器地址、账号密码、自动登录、版本、异常信息、背景等
 * type 1：数据库服务器/公司用户，type 2：中心服务器/车牌用户
 */
public class LoginSaveTools {
	SharedPreferences sp;

	public LoginSaveTools(Context context) {
		// The application context is used, so holding this object does not keep an activity alive.
		sp = context.getApplicationContext().getSharedPreferences("login",
				Context.MODE_PRIVATE);
	}

	public List<String> getIpPort(int type) {
		// Only the ip key decides; a missing port falls back to 0 and comes back as a string, as
		// in [host, "8080"].
		if (!sp.contains("ip" + type)) {
			return null;
		}
		return list(sp.getString("ip" + type, ""),
				String.valueOf(sp.getInt("port" + type, 0)));
	}

	public void saveIpPort(int type, String ip, int port) {
		// commit() blocks until the values are written.
		sp.edit().putString("ip" + type, ip).putInt("port" + type, port)
				.commit();
	}

	public void saveFirst(int first) {
		sp.edit().putInt("first", first).commit();
	}

	public int getFirst() {
		return sp.getInt("first", 0);
	}

	public List<String> getPwd(int type) {
		// Both name and password have to exist; otherwise the result is null.
		if (!checkSavePwd(type)) {
			return null;
		}
		return list(sp.getString("name" + type, ""),
				sp.getString("pwd" + type, ""));
	}

	public void savePwd(int type, String name, String pwd) {
		sp.edit().putString("name" + type, name).putString("pwd" + type, pwd)
				.commit();
	}

	public void removepwd(int type) {
		sp.edit().remove("name" + type).remove("pwd" + type).commit();
	}

	public boolean checkSavePwd(int type) {
		return sp.contains("name" + type) && sp.contains("pwd" + type);
	}

	public void saveAutoLogin(boolean isAuto, int type) {
		// One auto-login flag and type is shared by both types; getAutoLoginType defaults to 1.
		sp.edit().putBoolean("auto", isAuto).putInt("autoType", type).commit();
	}

	public boolean checkAutoLogin() {
		return sp.getBoolean("auto", false);
	}

	public int getAutoLoginType() {
		return sp.getInt("autoType", 1);
	}

	public String getAppVersion() {
		return sp.getString("version", "");
	}

	public void addAppVersion(String version) {
		sp.edit().putString("version", version).commit();
	}

	public String getException() {
		return sp.getString("exception", null);
	}

	public void saveException(String exception) {
		sp.edit().putString("exception", exception).commit();
	}

	public int getBgResId() {
		return sp.getInt("bg", 0);
	}

	public void setBgResId(int resId) {
		sp.edit().putInt("bg", resId).commit();
	}

	/**
	 * 里程报表的油耗、油价、校正类型、校正比例
	 */
	public List<String> getMileage() {
		if (!sp.contains("youhao")) {
			return null;
		}
		// Returns four strings: fuel use, price, correction type as text, and correction ratio;
		// only the presence of youhao is checked.
		List<String> list = list(sp.getString("youhao", ""),
				sp.getString("price", ""));
		list.add(String.valueOf(sp.getInt("corrType", 0)));
		list.add(sp.getString("corr", ""));
		return list;
	}

	public void saveMileage(String youhao, String price, int corrType,
			String corr) {
		sp.edit().putString("youhao", youhao).putString("price", price)
				.putInt("corrType", corrType).putString("corr", corr).commit();
	}

	List<String> list(String first, String second) {
		List<String> list = new ArrayList<String>();
		list.add(first);
		list.add(second);
		return list;
	}
}
