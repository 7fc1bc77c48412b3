/*
 * Runs a socket conversation in the background and turns the server's replies into app data.
 * SendData opens the connection, then doInBackground polls its socket every 30 ms and parses each
 * packet with DBProtocol into a FieldSet. The fields become teams, vehicles, history points,
 * alarms and report rows, stored in the shared SouceModel application object. Each outcome goes
 * out through publishProgress as a {code, payload} pair, which onProgressUpdate hands to the
 * NomalServerImpl callback on the UI thread. Report replies pile up in sendData.baobiaoDataList
 * until BaoBiaoDataHandler returns false; then the list is published and the task ends.
 */
package com.galravio.model;

import android.content.Context;

import com.galravio.adapter.TreeNode;
import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.handler.HandlerData;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.DEBug;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.List;

public class NomalServerAsyncTask extends CommonAsyncTask implements
		SocketHandler {
	/**
	 * The Application object cast to SouceModel, so every activity reads the logins, vehicles and
	 * history this task writes into it.
	 */
	SouceModel soucemodel;
	/**
	 * Receives every progress pair. It can be replaced through setNomalServerImpl; while null,
	 * progress updates are dropped, though a -1 code still tears down sendData.
	 */
	NomalServerImpl nomalServerImpl;
	/**
	 * Owns the socket that doInBackground polls and the shared report list. It is destroyed on
	 * post-execute, on cancel and on a -1 progress code.
	 */
	SendData sendData;// 发送指令服务类
	public SocketHelper socket;
	/**
	 * When true, a successful user login goes straight into report handling before the send thread
	 * is started.
	 */
	boolean isSelectBaoBiao = false;// 标记是否进入报表页面
	/**
	 * Turns one raw packet into a FieldSet. Its cmdKey chooses the branch below, Count is the
	 * number of records, and FieldContext holds the records flattened in a fixed stride.
	 */
	DBProtocol dBProtocol;

	public NomalServerAsyncTask(Context context, NomalServerImpl nomalServerImpl, boolean isSelectBaoBiao) {
		super(context);
		this.nomalServerImpl = nomalServerImpl;
		this.isSelectBaoBiao = isSelectBaoBiao;

		// The cast throws ClassCastException unless the app's Application class is SouceModel.
		soucemodel = (SouceModel) context.getApplicationContext();
		// This task is passed in as the SocketHandler, so connection, read and write events from
		// the socket come back to the handler methods at the end of this class.
		sendData = new SendData(context, this, isSelectBaoBiao);
		dBProtocol = new DBProtocol();

	}

	/**
	 * Synchronized on this task, like setNomalServerImpl, so a send never runs at the same time as
	 * a callback swap. The type and strings go unchanged to SendData.
	 */
	public synchronized void onSendData(long type, String[] str) {
		// 发送各种操作数据
		DEBug.i("sendData", "发送数据....");
		if (sendData != null) {
			sendData.onSendData(type, str);
		}
	}

	public synchronized void setNomalServerImpl(
			NomalServerImpl nomalServerImpl) {
		this.nomalServerImpl = nomalServerImpl;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (sendData != null) {
			sendData.onDestroy();
		}
		DEBug.e("onPostExecute", "onPostExecute...............");
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Object[]... values) {
		// Every publishProgress call here passes a single two-element row, so values[0] is {code,
		// payload}. The code is parsed through toString, so both HandlerData constants and the
		// bare literals 1 and 3 are accepted.
		Object[] objs = values[0];
		if (nomalServerImpl != null) {
			this.nomalServerImpl.NomalServerCallback(
					Integer.parseInt(objs[0].toString()), objs[1]);
		}
		// Code -1 closes sendData after the callback has already seen it.
		if(Integer.parseInt(objs[0].toString())==-1){
			sendData.onDestroy();
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {

		// If the connection cannot be started, the loop is skipped and a single LoginFaile is
		// published instead.
		boolean isSuc = sendData.onStart();
		if (isSuc) {

			// isThreadAlive comes from CommonAsyncTask. The loop keeps reading replies until it
			// turns false or a report branch returns early.
			while (isThreadAlive) {
				byte[] list = null;
				if (sendData != null) {
					list = sendData.socket.getData();
				}

				// A null read means no packet this round; the loop only sleeps and tries again.
				if (list != null) {
					FieldSet fieldSet = dBProtocol.Analyze(list);
					// Login reply layout: [0] status, where 1 is success, [1] user ID, [2] center
					// IP, [3] center port. Status and ID are parsed as long, then cast to int.
					if (fieldSet.cmdKey == DBCmdKey.U_DB_Login) {
						// 车辆用户登录
						if ((int) (Long
								.parseLong(String
										.valueOf(fieldSet.FieldContext[0]))) == 1) {
							soucemodel.iUserID = (int) Long.parseLong(String
									.valueOf(fieldSet.FieldContext[1]));
							soucemodel.sCenterIP = String
									.valueOf(fieldSet.FieldContext[2]);
							soucemodel.sCenterPort = String
									.valueOf(fieldSet.FieldContext[3]);

							// In report mode BaoBiaoDataHandler is tried once right after login. A
							// false result publishes whatever is in baobiaoDataList as
							// BaoBiaoFindSuc and ends the task, without starting the send thread
							// or reporting LoginSuc.
							if (isSelectBaoBiao) {// 是否进入报表
								if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
									publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
											sendData.baobiaoDataList } });
									return super.doInBackground(params);
								}
							}

							// The send thread starts only after a successful login, so no queued
							// commands go out before the server accepts the user.
							sendData.socket.startSendThread();
							// 用户登录成功
							publishProgress(new Object[][] { { HandlerData.LoginSuc, null } });
							DEBug.i("用户.", "登录成功！");
						} else {
							// 用户登录失败
							publishProgress(new Object[][] { { HandlerData.LoginFaile, null } });
							DEBug.i("用户", "登录失败！");
						}
						// 车辆组
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Team) {
						// Team records take 9 slots each, starting at i*9. Slots 3, 4, 5 and 8 are
						// skipped. With Count 2, the second team's ID is at 9 and its parent team
						// ID at 15.
						for (int i = 0; i < fieldSet.Count; i++) {
							VehcileTeam vt = new VehcileTeam();
							vt.iTeamID = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[i * 9]));
							vt.sTeamName = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 1]);
							vt.contact = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 2]);
							vt.iFTeamID = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 9) + 6]));
							vt.updateTime = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 7]);
							soucemodel.AddNewTeam(vt);// 添加车辆组
						}
						// 车辆组处理完毕
						publishProgress(new Object[][] { { HandlerData.VehTeamDataSuc, null } });
						// 车辆处理
					} else if (fieldSet.cmdKey == DBCmdKey.DB_Vehciles) {
						// Vehicle records also take 9 slots, and all nine are read. Each vehicle
						// is stored in SouceModel under its sIpAddress, so two records with the
						// same address go under one key.
						for (int i = 0; i < fieldSet.Count; i++) {
							Vehcile vehcile = new Vehcile();
							vehcile.id = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[i * 9]));
							vehcile.sSim = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 1]);
							vehcile.sIpAddress = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 2]);
							vehcile.sOwnerName = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 3]);
							vehcile.sDeCph = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 4]);
							vehcile.name = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 5]);
							vehcile.sTerminalNo = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 6]);
							vehcile.TaxiNo = String
									.valueOf(fieldSet.FieldContext[(i * 9) + 7]);
							vehcile.iTeamID = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 9) + 8]));
							soucemodel.AddNewVeh(vehcile.sIpAddress, vehcile);
						}
						// 车辆处理完毕
						publishProgress(new Object[][] { { HandlerData.VehcileDataSuc, null } });
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_By_veh) {
						// Plate login records take 6 slots each. Every record is also wrapped in a
						// TreeNode and added to the selection, so a plate login starts with its
						// own vehicle already selected.
						for (int i = 0; i < fieldSet.Count; i++) {
							soucemodel.vehSet.clear();
							Vehcile vehcile = new Vehcile();
							vehcile.id = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[i * 6]));
							vehcile.iTeamID = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 1]));
							// Storing the team ID here is what the U_DB_Login_By_veh_Error branch
							// later reads to tell a plate-login failure from a user-lookup
							// failure.
							soucemodel.vehGroupId = vehcile.iTeamID;
							System.out.println("VehGroupID:" + vehcile.iTeamID);
							vehcile.sOwnerName = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 2]);
							vehcile.sSim = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 3]);
							vehcile.TaxiNo = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 4]);
							vehcile.sIpAddress = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 5]);
							soucemodel.AddNewVeh(vehcile.sIpAddress, vehcile);
							TreeNode node = new TreeNode(vehcile);
							node.isTeam = false;
							// After the loop, soucemodel.node is the node of the last record.
							soucemodel.node = node;
							soucemodel.addSelectedVeh(node);
						}
						DEBug.e("车牌号", "登录成功.....");
						// As with user login, sending starts only once the plate login has been
						// accepted.
						sendData.socket.startSendThread();
						// 车牌号登录
						publishProgress(new Object[][] { { HandlerData.LoginSucByVeh, null } });
						// 车牌号
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_By_veh_Error) {
						// -1 is read as "no plate login has set a group yet", so the error is a
						// failed plate login. Any other value, such as a team ID stored by a
						// plate-login reply, means the user/password lookup for that vehicle
						// failed.
						if (soucemodel.vehGroupId == -1) {
							// 车牌号登录失败
							publishProgress(new Object[][] { { HandlerData.LoginFaileByVeh, null } });
							DEBug.i("车牌号用户", "车牌号登录失败！");
						} else {
							// 根据车辆ID获取用户名密码失败
							publishProgress(new Object[][] { { HandlerData.userLoginbyVehFaile, null } });
							DEBug.i("车牌号用户", "获取用户名密码失败！");
						}
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_By_veh_GetUser) {
						// 根据车辆ID获取用户名密码成功
						DEBug.e("车牌号", "获取用户名密码成功");
						// [0] is the user name and [1] the password tied to the vehicle; both are
						// kept in SouceModel for a later user login.
						soucemodel.userByLoginVeh = String
								.valueOf(fieldSet.FieldContext[0]);
						soucemodel.passByLoginVeh = String
								.valueOf(fieldSet.FieldContext[1]);

						publishProgress(new Object[][] { { HandlerData.userLoginbyVehSuc, null } });
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_ByID) {
						// 实时轨迹
						publishProgress(new Object[][] { { 1,
								fieldSet.FieldContext } });
						// 历史轨迹数据
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_Track) {

						// History records take 10 slots. Boolean.valueOf gives true only for the
						// text "true" in any letter case, so a field "1" yields false.
						List<HistoryBean> his_list = new ArrayList<HistoryBean>();

						for (int i = 0; i < fieldSet.Count; i++) {
							HistoryBean hb = new HistoryBean();
							hb.his_vehId = Integer
									.parseInt(fieldSet.FieldContext[i
											* 10].toString());
							hb.his_longitude = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 1]));
							hb.his_latitude = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 2]));
							hb.his_dir = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 3]));
							hb.his_speed = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 4]));
							hb.his_warn = Boolean.valueOf(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 5]));
							hb.his_mile = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 6]));
							hb.his_state = String
									.valueOf(fieldSet.FieldContext[(i * 10) + 7]);
							hb.his_posi = Boolean.valueOf(String
									.valueOf(fieldSet.FieldContext[(i * 10) + 8]));
							hb.his_date = String
									.valueOf(fieldSet.FieldContext[(i * 10) + 9]);
							his_list.add(hb);
						}
						// The full list is stored in SouceModel and only its size is published;
						// the callback reads the points back from the model.
						soucemodel.setHistoryList(his_list);
						publishProgress(new Object[][] { { HandlerData.HistoryFindSuc,
								his_list.size() } });
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_Warn) {

						// Alarm records take 8 slots, and slot 7 is not read. Unlike the other
						// lists, each alarm is published on its own under the literal code 3 as it
						// is parsed.
						for (int i = 0; i < fieldSet.Count; i++) {
							Position_Center vb = new Position_Center();

							vb.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 8].toString());
							vb.time = String
									.valueOf(fieldSet.FieldContext[(i * 8) + 1]);
							vb.warn_State = String
									.valueOf(fieldSet.FieldContext[(i * 8)
											+ 2]);
							vb.lon = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 8)
											+ 3]));
							vb.lat = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 8)
											+ 4]));
							vb.speed = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 8)
											+ 5]));
							vb.dir = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 8)
											+ 6]));
							publishProgress(new Object[][] { { 3,
									vb } });
						}
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_ACC) {
						// ACC records take 6 slots. The rows are added to the shared report list,
						// which grows across replies. If BaoBiaoDataHandler returns true, the loop
						// simply waits for the next reply.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 6].toString());
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 1]);
							ab.end_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 2]);
							ab.all_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 3]);
							ab.lon = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 4]));
							ab.lat = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 5]));

							vehWarn_list.add(ab);
							DEBug.e("vehWarn_list", ab.all_time + "..");
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);

						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 里程
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_Mile) {
						// Mileage records take 6 slots. The start reading, end reading and mileage
						// are divided by 1000, so a field of 12345 is stored as 12.345.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 6].toString());
							ab.start_read = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 1]))
									/ (double) 1000;
							ab.end_read = Double
									.parseDouble(String
											.valueOf(fieldSet.FieldContext[(i * 6) + 2]))
									/ (double) 1000;

							ab.mileage = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 3]))
									/ (double) 1000;
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 4]);
							ab.end_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 5]);
							vehWarn_list.add(ab);
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 停车
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_STOP) {
						// Stop records take only 5 slots: ID, start, end, longitude, latitude.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 5].toString());
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 5) + 1]);
							ab.end_time = String
									.valueOf(fieldSet.FieldContext[(i * 5) + 2]);
							ab.lon = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 5) + 3]));
							ab.lat = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 5) + 4]));
							vehWarn_list.add(ab);
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 疲劳
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_ZFZ) {
						// Fatigue records take 6 slots. The state and duration are kept as text.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 6].toString());
							ab.zfz_state = String
									.valueOf(fieldSet.FieldContext[(i * 6)
											+ 1]);
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 6)
											+ 2]);
							ab.all_time = String
									.valueOf(fieldSet.FieldContext[(i * 6)
											+ 3]);
							ab.lon = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6)
											+ 4]));
							ab.lat = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6)
											+ 5]));
							vehWarn_list.add(ab);
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 非正常温度
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_TEMP) {
						// Temperature records take 6 slots. The four readings are kept as strings,
						// unparsed.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 6].toString());
							ab.Temp1 = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 1]);
							ab.Temp2 = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 2]);
							ab.Temp3 = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 3]);
							ab.Temp4 = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 4]);
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 5]);
							vehWarn_list.add(ab);
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 非法启动
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_SPEEDING) {
						// Speeding records take 6 slots. The speed is parsed as an int, so a
						// decimal value such as 57.9 throws NumberFormatException here.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId = Integer.parseInt(fieldSet.FieldContext[i
									* 6].toString());
							ab.speeding = Integer
									.parseInt(fieldSet.FieldContext[(i * 6) + 1]
											.toString());
							ab.lon = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 2]));
							ab.lat = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 3]));
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 4]);
							ab.end_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 5]);
							vehWarn_list.add(ab);
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 里程、载重、油量
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_FUEL) {
						// Fuel records take 6 slots, but slot 0 is never read, so vehId keeps its
						// default. The speed is parsed as double and truncated, so 57.9 becomes
						// 57.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();

						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 6) + 1]);
							ab.vol = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 2]));
							ab.oil = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 3]));
							ab.speeding = (int) Double
									.parseDouble(fieldSet.FieldContext[(i * 6) + 4]
											.toString());
							ab.mileage = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 6) + 5]));
							vehWarn_list.add(ab);
						}
						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
						// 急加速
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_SKID) {
						// Skid records take 7 slots. Slot 0 is not read and the speed in slot 6 is
						// truncated the same way as in the fuel branch.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {

							BaoBiaoBean ab = new BaoBiaoBean();
							ab.skidType = Integer.parseInt(String
									.valueOf(fieldSet.FieldContext[(i * 7) + 1]));
							ab.start_time = String
									.valueOf(fieldSet.FieldContext[(i * 7) + 2]);
							ab.end_time = String
									.valueOf(fieldSet.FieldContext[(i * 7) + 3]);
							ab.lon = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 7) + 4]));
							ab.lat = Double.parseDouble(String
									.valueOf(fieldSet.FieldContext[(i * 7) + 5]));

							ab.speeding = (int) Double
									.parseDouble(fieldSet.FieldContext[(i * 7) + 6]
											.toString());
							vehWarn_list.add(ab);
						}

						sendData. baobiaoDataList.addAll(vehWarn_list);
						if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
									sendData.baobiaoDataList } });
							return super.doInBackground(params);
						}
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_Update) {

						// [0] equal to 1 means the account update succeeded.
						if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == 1) {
							publishProgress(new Object[][] { { HandlerData.UpdateUserSuc, null } });
						} else {
							publishProgress(new Object[][] { { HandlerData.UpdateUserError, null } });
						}

						// 修改密码
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_Update_By_veh) {

						// Handled the same way as a user account update, so the callback cannot
						// tell which login type was updated.
						if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == 1) {
							publishProgress(new Object[][] { { HandlerData.UpdateUserSuc, null } });
						} else {
							publishProgress(new Object[][] { { HandlerData.UpdateUserError, null } });
						}

						// 返回的错误包
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Error) {
						// FieldContext[0] holds the command number of the request that failed; it
						// is compared against the DBCmdKey request constants below.
						DEBug.i("返回失败包", fieldSet.FieldContext[0] + "<Error------------");

						// Both login types map to the plain LoginFaile code here.
						if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_By_veh) {// 用户登录失败
							publishProgress(new Object[][] { { HandlerData.LoginFaile, null } });
							DEBug.i("用户", "登录失败！");
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Team) {
							publishProgress(new Object[][] { { HandlerData.VehTeamDataFaile, null } });
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles) {
							publishProgress(new Object[][] { { HandlerData.VehcileDataFaile, null } });
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_Track) {
							// Both history and alarm query errors are reported as empty data
							// rather than as failures.
							publishProgress(new Object[][] { { HandlerData.EmptyDataError, null } });
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_Warn) {
							publishProgress(new Object[][] { { HandlerData.EmptyDataError, null } });
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_ACC
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_Mile
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_STOP
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_ZFZ
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_TEMP
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_SPEEDING
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_FUEL
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_SKID) {
							// A failed report query still advances report handling, so the
							// remaining queries go on. If the handler returns false, the rows
							// gathered so far are published as success and the task ends.
							if (!sendData.BaoBiaoDataHandler()) {// 报表数据处理
								publishProgress(new Object[][] { { HandlerData.BaoBiaoFindSuc,
										sendData.baobiaoDataList } });
								return super.doInBackground(params);
							}
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_Update
								|| Integer
										.parseInt(String
												.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_Update_By_veh) {

							// Password update errors are published as BaoBiaoFindError, not
							// UpdateUserError.
							publishProgress(new Object[][] { { HandlerData.BaoBiaoFindError, null } });
						} else if (Integer.parseInt(String
								.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_By_veh_GetUser) {

							publishProgress(new Object[][] { { HandlerData.userLoginbyVehFaile, null } });
						}
					}

				}

				try {
					// The 30 ms pause keeps the polling loop from spinning. An interrupt is only
					// printed, and the loop keeps going while isThreadAlive holds.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			publishProgress(new Object[][] { { HandlerData.LoginFaile, null } });
		}

		return super.doInBackground(params);
	}

	@Override
	protected void onCancelled() {
		// Cancelling, whether through CancelAsync or a connection timeout, ends here, which
		// releases the socket held by sendData.
		if (sendData != null) {
			sendData.onDestroy();
		}

		super.onCancelled();
	}

	@Override
	public void setShowProgressDialog(boolean isShowProgressDialog) {

		super.setShowProgressDialog(isShowProgressDialog);

	}

	@Override
	public void ConnectionHnadler(ConnectEnum enumType) {
		// Only ConnectTimeOut is handled; any other ConnectEnum value is ignored.
		switch (enumType) {
		case ConnectTimeOut:// 连接超时
			publishProgress(new Object[][] { { HandlerData.ConnServerFaile, null } });
			closeRoundProcessDialog();
			// cancel(true) interrupts the worker thread while it may be sleeping in the poll loop.
			cancel(true);
			break;
		}
	}

	@Override
	public void ReadTimeOut(boolean isByLogin) {
		// Read timeouts count only during login. Later timeouts are ignored and the poll loop
		// keeps running.
		if (isByLogin) {
			publishProgress(new Object[][] { { HandlerData.ConnServerFaile, null } });
			CancelAsync();
			
		}
		
	}

	@Override
	public void WriteDataError(byte[] bytes) {

	}
	
	/**
	 * Closes sendData, dismisses the progress dialog and cancels the task. sendData is also closed
	 * again in onCancelled.
	 */
	public void CancelAsync(){
		DEBug.e("CancelAsync", "取消线程.........");
		if (sendData != null) {
			sendData.onDestroy();
		}
		closeRoundProcessDialog();
		cancel(true);
	}
}
