/*
 * Sets up the temperature-report query panel in the same way as the speeding panel, without a
 * threshold field. setDrawerView fills the team, vehicle and date fields with defaults and
 * attaches one listener to the pickers and the query button. A valid query clears the report
 * adapter, replaces SouceModel's NomalServerAsyncTask and starts it. A worker thread then sends
 * one temperature command for each start/end pair derived from the chosen range.
 */
package com.galravio.baobiao.temp;

import android.content.Context;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class TempView {

	NomalServerImpl nomalServerImpl;// 异步方法

	TopBar titleBar;// 顶部导航栏

	LayoutInflater inflater;// 实例化

	Context context;// activity的上下文

	SouceModel sourceModel;// 程序全局类

	Calendar c;// 日历

	MyTimeWheel wheel;// 日历选择器

	VehcileListPopup vehcileListPopup;// 车辆选择弹出框

	DialogTool dialogTools;// 屏幕消息提示tips

	BaoBiaoAdapter adapter;// 报表列表适配器

	/**
	 * Creates the date wheel and vehicle popup up front; the context's application object must be
	 * a SouceModel or the cast throws ClassCastException.
	 */
	public TempView(Context context, NomalServerImpl nomalServerImpl,
			TopBar titleBar, BaoBiaoAdapter adapter, Display dis) {
		this.context = context;
		this.nomalServerImpl = nomalServerImpl;
		this.titleBar = titleBar;
		this.adapter = adapter;
		wheel = new MyTimeWheel(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sourceModel = (SouceModel) context.getApplicationContext();
		vehcileListPopup = new VehcileListPopup(context, dis);
	}

	/**
	 * Needs the baobiao_acc_include block and the baobiao_b1 button in the given view. Each call
	 * resets the fields and attaches a new listener.
	 */
	public void setDrawerView(View view) {

		dialogTools = new DialogTool(context);

		// { 设置标题
		titleBar.setTitleText(R.string.main_baobiao_temp);// 设置标题
		// }

		// { 界面加载
		c = Calendar.getInstance();
		View view_include = view.findViewById(R.id.baobiao_acc_include);
		final ImageButton ib1 = (ImageButton) view_include
				.findViewById(R.id.baobiao_vehteam_btn);
		final ImageButton ib2 = (ImageButton) view_include
				.findViewById(R.id.baobiao_veh_b);
		final ImageButton ib3 = (ImageButton) view_include
				.findViewById(R.id.baobiao_fromDate_b1);
		final ImageButton ib4 = (ImageButton) view_include
				.findViewById(R.id.baobiao_toDate_b1);
		final Button ib5 = (Button) view.findViewById(R.id.baobiao_b1);
		final EditText e1 = (EditText) view_include
				.findViewById(R.id.baobiao_vehteam);
		final EditText e2 = (EditText) view_include
				.findViewById(R.id.baobiao_veh);
		final EditText e3 = (EditText) view_include
				.findViewById(R.id.baobiao_fromDate);
		final EditText e4 = (EditText) view_include
				.findViewById(R.id.baobiao_toDate);
		// 结束时间是当前时间
		final String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(nowTime);
		// Fields are prefilled only for a vehicle node, and a team name only when that node has a
		// parent.
		if (sourceModel.node != null && !sourceModel.node.isTeam) {
			if (sourceModel.node.getParent() != null)
				e1.setText(sourceModel.node.getParent().getVehcileTeam().sTeamName);
			e2.setText(sourceModel.node.getVehcile().sOwnerName);
		}
		// }

		// { 设置事件监听器
		android.view.View.OnClickListener myOnclickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.baobiao_vehteam_btn:// 车队选择
					// Opens the shared vehicle popup at the pressed button. The callback ignores a
					// null node and otherwise rewrites both name fields.
					vehcileListPopup
							.showVehcileListPopup(
									ib1,
									new VehcileListPopup.VehcileListPopInterface() {

										@Override
										public void callback(TreeNode node) {
											if (node != null) {
												if (node.getParent() != null)
													e1.setText(node.getParent()
															.getVehcileTeam().sTeamName);
												e2.setText(node.getVehcile().sOwnerName);
											}
										}
									});
					break;
				case R.id.baobiao_veh_b:
					// Behaves like the team button, with the popup anchored at the vehicle button.
					vehcileListPopup
							.showVehcileListPopup(
									ib2,
									new VehcileListPopup.VehcileListPopInterface() {

										@Override
										public void callback(TreeNode node) {
											if (node != null) {
												if (node.getParent() != null)
													e1.setText(node.getParent()
															.getVehcileTeam().sTeamName);
												e2.setText(node.getVehcile().sOwnerName);
											}
										}
									});
					break;
				case R.id.baobiao_fromDate_b1:// 开始/结束时间选择
					// The chosen start day is fixed at 00:00:01.
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override
						public void callBack(String time) {
							if (time != null)
								e3.setText(time + " 00:00:01");
						}
					});
					break;
				case R.id.baobiao_toDate_b1:// 开始/结束时间选择
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override
						public void callBack(String time) {
							if (time != null)
								e4.setText(time + " "
										+ nowTime.substring(11, 19));
						}
					});
					break;
				case R.id.baobiao_b1:
					// Validation stops at the first failure, with a toast: either an empty vehicle
					// name or a start after the end by compareTime. The list is left untouched.
					if (e2.getText().toString() == null || e2.getText().toString().equals("")) {
						Toast.makeText(context, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
						return;
					}
					if (!TimeUnit.instance.compareTime(e3.getText().toString(),
							e4.getText().toString())) {
						Toast.makeText(context, R.string.date_select_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Clearing and notifying first keeps the previous report's rows out of the new
					// result.
					adapter.list.clear();
					adapter.notifyDataSetChanged();
					// The old task is dismissed before the new one replaces it on SouceModel.
					sourceModel.dismissNomalServer();
					sourceModel.nomalServerAsyncTask = new NomalServerAsyncTask(context, nomalServerImpl, true);
					sourceModel.nomalServerAsyncTask.setShowProgressDialog(true);
					sourceModel.nomalServerAsyncTask.execute("");	
					// Commands are sent from a separate thread, which first prepares its own
					// looper.
					Thread t=new Thread(){
						@Override
						public void run() {
							Looper.prepare();
							List<String[]> time=TimeUnit.instance.compareTimeByDay(e3.getText().toString(), e4.getText().toString());
							for(int i=0;i<time.size();i++){
								// Sends the id of SouceModel's current vehicle node with each
								// pair's start at [0] and end at [1], one command per pair, all
								// through the task started above.
								sourceModel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_TEMP, new String[] {sourceModel.node.getVehcile().id+"",time.get(i)[0],time.get(i)[1]});
							}
							Looper.myLooper().quit();// 指令已交出，消息循环随即结束
							Looper.loop();
						}
					};
					t.start();
					
					break;
				}
			}
		};
		// One listener serves all five controls and switches on the view id.
		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		ib5.setOnClickListener(myOnclickListener);
		// }
	}
}
