/*
 * Application subclass used as a process-wide store. Activities reach it through
 * getApplicationContext to read and write login fields, vehicle and team collections, centre and
 * warning data keyed by ip, and the current server task and centre connection state. onCreate
 * installs the crash handler, dismissNomalServer and dismissCenterServer tear down the two
 * connections, and onTerminate finishes registered activities and resets most stored state. The
 * collections are Hashtables or synchronized wrappers, so single calls are synchronized, but
 * sequences of calls take no common lock.
 */
package com.galravio.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galravio.adapter.TreeNode;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.SendData_Center;
import com.galravio.model.exception.CrashHandler;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全局数据：登录信息、车组车辆、中心数据、当前的服务连接
 */
public class SouceModel extends Application {

	public enum CenterType {
		/**
		 * Centre connection state: NotConnected initially and after onTerminate, ConneFail after
		 * dismissCenterServer.
		 */
		NotConnected, Connection, ConneSuc, ConneFail
	}

	// 启动、停止中心服务(CenterServices)的action
	public static String CenterServerTag = "com.galravio.baidu.fht.CenterServices";
	// 百度地图key
	public static String apikey = "";

	public String company;
	public boolean isLoginByVeh = false;// 是否车牌登录
	public boolean isLoginByVehGetUserSuc = false;
	public boolean isLoad = false;
	public String sUserName, sUserPassWord;
	public String sCenterIP, sCenterPort;// 登录返回的中心地址
	public String userByLoginVeh, passByLoginVeh;
	public int iUserID;
	/**
	 * onTerminate restores -1.
	 */
	public int vehGroupId = -1;
	public NomalServerAsyncTask nomalServerAsyncTask;
	public SendData_Center sendData_Center;
	public TreeNode node;// 当前选中的车辆或车组
	public CenterType centerType = CenterType.NotConnected;

	/**
	 * Keyed by the vehicle's ip address, as addSelectedVeh shows.
	 */
	public Map<String, TreeNode> selectedVeh = new Hashtable<String, TreeNode>();
	public Hashtable<String, Vehcile> vehSet = new Hashtable<String, Vehcile>();
	public List<VehcileTeam> TeamSet = Collections.synchronizedList(new ArrayList<VehcileTeam>());
	public List<TreeNode> vehcileRootList;
	public Hashtable<String, FieldSet_Center> center_data = new Hashtable<String, FieldSet_Center>();
	Hashtable<String, FieldSet_Center> warn_data = new Hashtable<String, FieldSet_Center>();
	/**
	 * Vehicles with a pending roll call, by ip; isDianMingSuc consumes each entry.
	 */
	Set<String> dianMingVeh = Collections.synchronizedSet(new java.util.HashSet<String>());
	public List<HistoryBean> history_list;
	public HistoryBean history_Bean;
	List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
	}

	public Hashtable<String, Vehcile> GetVehSet() {
		return vehSet;
	}

	public List<VehcileTeam> GetTeamSet() {
		return TeamSet;
	}

	public void AddNewTeam(VehcileTeam team) {
		TeamSet.add(team);
	}

	public void AddNewVeh(String ip, Vehcile veh) {
		vehSet.put(ip, veh);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void addCenter_data(FieldSet_Center fs) {
		// Keyed by ip, so a newer record replaces the older one for the same vehicle.
		center_data.put(fs.ip, fs);
	}

	public Hashtable<String, FieldSet_Center> getCenter_data() {
		return center_data;
	}

	/**
	 * 报警数据，每辆车保留最新一条，VehWarnAdapter只取报警的
	 */
	public void addWarn_data(FieldSet_Center fs) {
		warn_data.put(fs.ip, fs);
	}

	public Hashtable<String, FieldSet_Center> getWarn_Data() {
		return warn_data;
	}

	public void RemoveWarn_Data() {
		warn_data.clear();
	}

	public void addSelectedVeh(TreeNode node) {
		selectedVeh.put(node.getVehcile().sIpAddress, node);
	}

	public void removeSelectedVeh(String ip) {
		selectedVeh.remove(ip);
	}

	public void addDianMingVeh(String ip) {
		dianMingVeh.add(ip);
	}

	/**
	 * 点名的车辆返回数据
	 */
	public boolean isDianMingSuc(String ip) {
		// remove returns true only the first time after addDianMingVeh, so each roll call is
		// reported once.
		return dianMingVeh.remove(ip);
	}

	public void setHistoryList(List<HistoryBean> list) {
		history_list = list;
	}

	public void removedAllHistoryList() {
		if (history_list != null) {
			history_list.clear();
		}
	}

	/**
	 * 停止当前的数据库服务器任务
	 */
	public void dismissNomalServer() {
		// The field is cleared before the task is stopped, so a second call finds null and does
		// nothing.
		NomalServerAsyncTask task = nomalServerAsyncTask;
		nomalServerAsyncTask = null;
		if (task != null) {
			task.isThreadAlive = false;
			task.CancelAsync();
		}
	}

	/**
	 * 断开中心服务器
	 */
	public void dismissCenterServer() {
		Intent in = new Intent();
		// The service is stopped by its action string.
		in.setAction(CenterServerTag);
		stopService(in);
		centerType = CenterType.ConneFail;
	}

	/**
	 * 关闭所有页面和连接，清空登录数据（不结束进程）
	 */
	@Override
	public void onTerminate() {
		// Activities finish in the order they registered; the list is then cleared so it no longer
		// holds them.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		dismissNomalServer();
		dismissCenterServer();
		// Overwrites the ConneFail set by dismissCenterServer.
		centerType = CenterType.NotConnected;
		vehGroupId = -1;
		isLoginByVehGetUserSuc = false;
		isLoad = false;
		node = null;
		selectedVeh.clear();
		vehSet.clear();
		TeamSet.clear();
		vehcileRootList = null;
		center_data.clear();
		warn_data.clear();
		dianMingVeh.clear();
		// The history list is dropped rather than cleared, unlike removedAllHistoryList.
		history_list = null;
		history_Bean = null;
	}
}
