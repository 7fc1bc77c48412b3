/*
 * Builds the parking report query form inside a drawer view and sends the query through the
 * application's shared async task. The constructor stores the collaborators and must run before
 * setDrawerView. setDrawerView fills the defaults from the currently selected tree node and wires
 * one click listener to all five buttons. Picking a vehicle or a date only rewrites the text
 * fields. The query button validates those fields, sets the title from the all/on/off filter,
 * replaces sourceModel.nomalServerAsyncTask, sends one DB_Vehciles_STOP command per time pair,
 * then empties the adapter.
 */
package com.galravio.baobiao.park;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.baobiao.BaoBiaoAdapter;
import com.galravio.main.panel.TopBar;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DialogTool;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ParkView {
	/**
	 * 车辆选择弹框
	 */
	VehcileListPopup vehcileListPopup;
	/**
	 * 系统与用户信息传递类
	 */
	SouceModel sourceModel;
	DialogTool dialogTools;
	/**
	 * 上下文
	 */
	Context context;
	LayoutInflater inflater;
	/**
	 * 顶部栏
	 */
	TopBar titleBar;
	/**
	 * 获取数据
	 */
	NomalServerImpl nomalServerImpl;
	/**
	 * 时间日期选择轮子
	 */
	MyTimeWheel wheel;
	/**
	 * Backs the report list; its list is emptied and the view refreshed each time a query is sent.
	 */
	BaoBiaoAdapter adapter;
	Calendar c;
	/**
	 * 查询类型：0 全部，1 on，2 off
	 */
	int checkType = 0;

	/**
	 * 
	 * @param titleBar
	 *            标题栏
	 * @param dis
	 *            用户的设备的分辨率，用于适配弹框的
	 */
	public ParkView(Context context, NomalServerImpl nomalServerImpl,
			TopBar titleBar, BaoBiaoAdapter adapter, Display dis) {
		this.context = context;
		this.nomalServerImpl = nomalServerImpl;
		this.titleBar = titleBar;
		this.adapter = adapter;
		wheel = new MyTimeWheel(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast only succeeds when the application object is a SouceModel, which holds the
		// shared selected node and the current async task.
		sourceModel = (SouceModel) context.getApplicationContext();// 系统与用户信息传递类实例化
		// The popup takes the display so it can size itself to the device.
		vehcileListPopup = new VehcileListPopup(context, dis);// 初始化车辆选择弹框
	}

	public void setDrawerView(View view) {
		titleBar.setTitleText(R.string.main_baobiao_park);
		c = Calendar.getInstance();
		dialogTools = new DialogTool(context);
		View view_include = view.findViewById(R.id.baobiao_park_include);
		final ImageButton ib1 = (ImageButton) view_include
				.findViewById(R.id.baobiao_vehteam_btn);
		final ImageButton ib2 = (ImageButton) view_include
				.findViewById(R.id.baobiao_veh_b);
		ImageButton ib3 = (ImageButton) view_include
				.findViewById(R.id.baobiao_fromDate_b1);
		ImageButton ib4 = (ImageButton) view_include
				.findViewById(R.id.baobiao_toDate_b1);
		Button ib5 = (Button) view.findViewById(R.id.baobiao_b1);
		final EditText e1 = (EditText) view_include
				.findViewById(R.id.baobiao_vehteam);
		final EditText e2 = (EditText) view_include
				.findViewById(R.id.baobiao_veh);
		final EditText e3 = (EditText) view_include
				.findViewById(R.id.baobiao_fromDate);
		final EditText e4 = (EditText) view_include
				.findViewById(R.id.baobiao_toDate);
		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.baobiao_park_group);
		// Captured once when the form is set up; the end-date callback reuses its clock part, so
		// that time does not advance while the form stays open.
		final String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// The default range runs from TimeUnit's preset earlier time up to the moment the form was
		// built.
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(nowTime);
		
		// Fields are prefilled only when a single vehicle node is selected, not a team; the team
		// name is filled only when that node has a parent.
		if (sourceModel.node != null && !sourceModel.node.isTeam) {
			if (sourceModel.node.getParent() != null
					&& !sourceModel.node.isTeam) {
				e1.setText(sourceModel.node.getParent().getVehcileTeam().sTeamName);
			}
			e2.setText(sourceModel.node.getVehcile().sOwnerName);
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A checked id matching none of the three buttons leaves checkType at its
						// previous value.
						if (checkedId == R.id.baobiao_park_on) {
							checkType = 1;
						} else if (checkedId == R.id.baobiao_park_off) {
							checkType = 2;
						} else if (checkedId == R.id.baobiao_park_all) {
							checkType = 0;
						}

					}
				});
		// A single listener serves every button and dispatches on the clicked view's id.
		View.OnClickListener myOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.baobiao_vehteam_btn:
					// Both picker buttons open the same popup and differ only in the anchor view.
					vehcileListPopup.showVehcileListPopup(
							ib1,
							new VehcileListPopup.VehcileListPopInterface() {

								@Override
								public void callback(TreeNode node) {
									// A null node leaves both fields as they were.
									if (node != null) {
										if(node.getParent()!=null){
										e1.setText(node.getParent().getVehcileTeam().sTeamName);
										}
										e2.setText(node.getVehcile().sOwnerName);
									}

								}
							});

					break;

				case R.id.baobiao_veh_b:
					vehcileListPopup.showVehcileListPopup(
							ib2,
							new VehcileListPopup.VehcileListPopInterface() {

								@Override
								public void callback(TreeNode node) {
									if (node != null) {
										if(node.getParent()!=null){
											e1.setText(node.getParent().getVehcileTeam().sTeamName);
										}
										e2.setText(node.getVehcile().sOwnerName);
									}

								}
							});

					break;
				case R.id.baobiao_fromDate_b1:
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {

						@Override
						public void callBack(String time) {
							if (time != null) {
								// The start of the range is the picked day text followed by "
								// 00:00:01".
								e3.setText(time + " 00:00:01");
							}

						}

					});

					break;
				case R.id.baobiao_toDate_b1:
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {

						@Override
						public void callBack(String time) {
							if (time != null) {
								// substring(11, 19) of a "yyyy-MM-dd HH:mm:ss" string is the
								// "HH:mm:ss" part, so if nowTime ends in 14:05:30, the picked day
								// gets " 14:05:30" appended.
								e4.setText(time + " "
										+ nowTime.substring(11, 19));
							}

						}

					});

					break;
				case R.id.baobiao_b1:
					// The query is refused with a toast while the vehicle field is empty.
					if (e2.getText().toString() == null || e2.getText().toString().equals("")) {
						Toast.makeText(context, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
					} else {
						// When compareTime rejects the range, break leaves the switch before any
						// request is made or the title changes.
						if (!TimeUnit.instance.compareTime(e3.getText()
								.toString(), e4.getText().toString())) {
							Toast.makeText(context, R.string.date_select_error,
									Toast.LENGTH_SHORT).show();
							break;
						}
						// Any checkType other than 0 or 1 falls to the third title.
						if (checkType == 0) {
							titleBar.setTitleText(R.string.baobiao_park_1);
						} else if (checkType == 1) {
							titleBar.setTitleText(R.string.baobiao_park_2);
						} else {
							titleBar.setTitleText(R.string.baobiao_park_3);
						}
						// Only one task reference is kept on sourceModel, so the earlier task is
						// dismissed before it is replaced.
						sourceModel.dismissNomalServer();
						sourceModel.nomalServerAsyncTask = new NomalServerAsyncTask(
								context, nomalServerImpl, true);
						sourceModel.nomalServerAsyncTask
								.setShowProgressDialog(true);
						// The task is started before any data is handed to it; an empty pair list
						// still starts it but sends nothing.
						sourceModel.nomalServerAsyncTask.execute("");
						 List<String[]> time=TimeUnit.instance.compareTimeByDay(e3.getText()
									.toString(), e4.getText().toString());
						 for(int i=0;i<time.size();i++){
							// The argument order is vehicle id, filter type, pair start, pair end.
							// The id comes from sourceModel.node, while the popup callbacks only
							// fill e1 and e2.
							sourceModel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_STOP,
									new String[] { 
						            "" + sourceModel.node.getVehcile().id, checkType + "",time.get(i)[0],time.get(i)[1],});
				
						 }
						// The list is cleared after the requests are issued.
						adapter.list.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				}

			}
		};

		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		ib5.setOnClickListener(myOnclickListener);
		
	}

}
