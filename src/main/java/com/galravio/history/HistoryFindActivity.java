/*
 * Lets the user choose a vehicle and a time range, then asks the server for that vehicle's track
 * and offers to open the history map. onCreate builds the title bar and the form; the form is
 * prefilled from the node selected in the shared SouceModel, from TimeUnit's stored start time and
 * from the current time. Pressing send checks the vehicle and the time range, replaces any request
 * task held in SouceModel, and sends a track command. The result comes back through
 * NomalServerCallback, which either reports a failure or shows a dialog with the point count that
 * leads to HistoryMapView.
 */
package com.galravio.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.history.map.HistoryMapView;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DialogTool;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 历史轨迹查找
 */
@SuppressLint("SimpleDateFormat") public class HistoryFindActivity extends Activity implements NomalServerImpl{

	/**
	 * Shared application object holding the selected tree node and the current request task; it is
	 * cast from getApplication(), so the app's Application class must be SouceModel.
	 */
	SouceModel soucemodel;
	RelativeLayout mainRl;
	LoginSaveTools tool;
	Handler handler;
	List<TreeNode> list_node;
	TopBar titleBar;
	VehcileListPopup vehcileListPopup;
	/**
	 * e1 shows the team name, e2 the vehicle owner name, e3 the start time and e4 the end time,
	 * all kept as plain text.
	 */
	EditText e1,e2,e3,e4;
	DialogTool dialogTools;
	Calendar c;
	Display dis;
	MyTimeWheel wheel;
	NomalServerAsyncTask nomalServerAsyncTask;
	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dis=getWindowManager().getDefaultDisplay();
		setContentView(R.layout.history);
		soucemodel=(SouceModel) getApplication();
		mainRl=(RelativeLayout) findViewById(R.id.history_bg);
		soucemodel.addActivity(this);
		initView();
		initCenterView();
	}
	
	/**初始化头部*/
	void initView(){
		titleBar=(TopBar) findViewById(R.id.history_topbar_include).findViewById(R.id.topBar);
		titleBar.setTitleText(R.string.main_history);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setTopBarClickListener(new TopBarClickListener() {
			@Override public void rightBtnClick() {}
			@Override public void leftBtnClick() {
				HistoryFindActivity.this.finish();
			}
		});
	}
	/**初始中央区域*/
	void initCenterView(){
		vehcileListPopup=new VehcileListPopup(this,dis);
		dialogTools=new DialogTool(this);
		c=Calendar.getInstance();
		list_node=new ArrayList<TreeNode>();
		if(soucemodel.node!=null)
		list_node.add(soucemodel.node);
		wheel=new MyTimeWheel(this);
		final ImageButton ib1 =(ImageButton)findViewById(R.id.history_vehteam_btn);
		final ImageButton ib2 =(ImageButton)findViewById(R.id.history_veh_b);
		final ImageButton ib3 =(ImageButton)findViewById(R.id.history_fromDate_b1);
		final ImageButton ib4 =(ImageButton)findViewById(R.id.history_toDate_b1);
		Button sendButton=(Button) findViewById(R.id.history_b1);
		e1=(EditText)findViewById(R.id.history_vehteam);
		e2=(EditText)findViewById(R.id.history_veh);
		e3=(EditText)findViewById(R.id.history_fromDate);
		e4=(EditText)findViewById(R.id.history_toDate);
		
		//取出当前系统(格式化)日期
		String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The start time comes from TimeUnit's stored previous time and the end time is now,
		// formatted as year-month-day hour:minute:second.
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(time);
		// Prefills only for a single vehicle; a team node or no selection leaves both name fields
		// empty, and the team name is set only when the node has a parent.
		if(soucemodel.node!=null&&!soucemodel.node.isTeam){
			if(soucemodel.node.getParent()!=null)
				e1.setText(soucemodel.node.getParent().getVehcileTeam().sTeamName);
			e2.setText(soucemodel.node.getVehcile().sOwnerName);
		}
		View.OnClickListener myOnclickListener=new View.OnClickListener() {
			@Override public void onClick(View v){
				switch(v.getId()){
				case R.id.history_vehteam_btn:
					// Both picker buttons open the same vehicle list, anchored at the pressed
					// button, and fill the team and owner fields from the chosen node; a null node
					// leaves the fields as they were.
					vehcileListPopup.showVehcileListPopup(ib1, new VehcileListPopup.VehcileListPopInterface() {
						@Override public void callback(TreeNode node) {
							if(node!=null){
								if(node.getParent()!=null)
									e1.setText(node.getParent().getVehcileTeam().sTeamName);
								e2.setText(node.getVehcile().sOwnerName);
							}
						}
					});
				break;
				case R.id.history_veh_b:
					vehcileListPopup.showVehcileListPopup(ib2, new VehcileListPopup.VehcileListPopInterface() {
						@Override public void callback(TreeNode node) {
							if(node!=null){
								if(node.getParent()!=null)
									e1.setText(node.getParent().getVehcileTeam().sTeamName);
								e2.setText(node.getVehcile().sOwnerName);
							}
						}
					});
				break;
				case R.id.history_fromDate_b1:
					// A null time from the wheel leaves the start field unchanged; the end picker
					// below follows the same rule.
					wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override public void callBack(String time) {
							if(time!=null)
								e3.setText(time);
						}
					});
				break; 
				case R.id.history_toDate_b1:
					wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override public void callBack(String time) {
							if(time!=null)
								e4.setText(time);
						}
					});
				break;
				case R.id.history_b1:
					sendDataAction();
				default:
					break;
				}
			}
		};
		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		sendButton.setOnClickListener(myOnclickListener);
	}
	
	/**向服务器发包*/
	void sendDataAction(){
		// The owner name field serves as the check that a vehicle was chosen; an empty field stops
		// here with a toast.
		if(e2.getText().toString()==null||e2.getText().toString().equals("")){
			Toast.makeText(this,R.string.veh_select_error,Toast.LENGTH_SHORT).show();
			return;
		}
		// compareTime must return true for the start and end texts before any request goes out;
		// otherwise a date error toast is shown.
		if(TimeUnit.instance.compareTime(e3.getText().toString(),e4.getText().toString())){
			// Dismisses the previous request task before the new one takes its place in
			// soucemodel, so only one task is registered there at a time.
			soucemodel.dismissNomalServer();
			nomalServerAsyncTask=new NomalServerAsyncTask(this, this, false);
			nomalServerAsyncTask.setShowProgressDialog(true);
			soucemodel.nomalServerAsyncTask=nomalServerAsyncTask;
			// The task is started before onSendData is called on it. The command carries the id of
			// the node held in soucemodel plus the start and end texts exactly as entered.
			nomalServerAsyncTask.execute(new String[]{""});
			soucemodel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_Track,new String[]{soucemodel.node.getVehcile().id+"",e3.getText().toString(),e4.getText().toString()});
		}
		else 
			Toast.makeText(this,R.string.date_select_error,Toast.LENGTH_SHORT).show();
	}
	/**跳转到历史轨迹地图*/
	void jumpToHisMap(int size){
		MyDialog.Builder dialogBuilder=new MyDialog.Builder(this);
		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage(getResources().getString(R.string.history_date).replace("*",size+""))
				.setPositiveButton(R.drawable.dialog_button_bg,R.string.history_play, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog,int which){
						// The intent sets only the target class and carries no extras.
						Intent in=new Intent();
						in.setClass(HistoryFindActivity.this,HistoryMapView.class);
						startActivity(in);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.drawable.dialog_button_bg,R.string.exit, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
					}
				});
		dialogBuilder.create().show();
		
	}

	
	/**
	 * Shows a notice dialog with a single confirm button and the given text; the server callback
	 * uses it for the userLoginbyVehFaile result.
	 */
	void showMessageDialog(String message){
		MyDialog.Builder dialogBuilder=new MyDialog.Builder(this);
		dialogBuilder.setTitle(R.string.tishi)
				.setMessage(message)
				.setPositiveButton(R.drawable.dialog_button_bg,R.string.queding, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
					}
				});
		dialogBuilder.create().show();
		
	}
	
	
	@Override protected void onResume(){
		if(tool==null)tool=new LoginSaveTools(this);
		// A saved background resource id of 0 means none was chosen, so the layout's own
		// background stays.
		if(tool.getBgResId()!=0)mainRl.setBackgroundResource(tool.getBgResId());
		super.onResume();
	}
	
	@Override protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Results arrive here from the request task as a HandlerData code plus an optional payload.
	 */
	@Override public void NomalServerCallback(int cmd, Object obj) {
		switch (cmd) {
		// Login failure, empty data and a failed search all dismiss the task and show the same
		// no-track toast.
		case HandlerData.LoginFaile:
		case HandlerData.EmptyDataError:
		case HandlerData.HistoryFindError://无历史轨迹信息
			soucemodel.dismissNomalServer();
			Toast.makeText(this, R.string.history_nodate, Toast.LENGTH_SHORT).show();
			break;
		// Connection and network errors show a long toast and nothing else.
		case HandlerData.ConnServerFaile:
		case HandlerData.NetWorkError:
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
			break;
		case HandlerData.HistoryFindSuc://有历史轨迹
			soucemodel.dismissNomalServer();
			// The payload is turned into text and parsed as the number of track points; a
			// non-numeric payload throws NumberFormatException.
			jumpToHisMap(Integer.parseInt(obj+""));
			break;
		case HandlerData.userLoginbyVehFaile:
			// Shows the no-track text in a dialog that must be confirmed, instead of a toast.
			showMessageDialog(getResources().getString(R.string.history_nodate));
			soucemodel.dismissNomalServer();
			break;
		default:
			break;
		}
	}
}
