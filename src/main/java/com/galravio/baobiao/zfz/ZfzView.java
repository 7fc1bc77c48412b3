/*
 * Builds the query panel for one report, with a team and vehicle pair, a start and end time and a
 * state choice, and sends the query to the server. The constructor must run before setDrawerView,
 * because the listener uses the popup, time wheel and dialog tools those two create. One shared
 * click listener handles every button. The picker callbacks write their results back into the
 * EditTexts and into checkType. The query button reads them again, checks them, replaces the
 * shared async task in SouceModel and sends one request per time pair.
 */
package com.galravio.baobiao.zfz;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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

/**
 * 
 * @类描述：报表查询视图，按车辆、时间段和状态查询
 */
public class ZfzView {
	Context context;
	NomalServerImpl nomalServerImpl;
	TopBar titleBar;
	BaoBiaoAdapter adapter;
	MyTimeWheel wheel;
	String[] veh_ids;
	LayoutInflater inflater;
	SouceModel sourceModel;
	VehcileListPopup vehcileListPopup;
	String[] team_ids;
	DialogTool dialogTools;
	Calendar c;
	/**
	 * Index into the states array picked in the state dialog; 0, the first option, is the default
	 * shown, and the value is sent as a decimal string with each request.
	 */
	int checkType = 0;
	/**
	 * The application context must be a SouceModel, or the cast below throws ClassCastException;
	 * the Display is only handed on to VehcileListPopup.
	 */
	public ZfzView(Context context,NomalServerImpl nomalServerImpl,TopBar titleBar,BaoBiaoAdapter adapter,Display dis){
		this.context = context;
		this.nomalServerImpl = nomalServerImpl;
		this.titleBar = titleBar;
		this.adapter = adapter;
		wheel = new MyTimeWheel(context);
		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sourceModel = (SouceModel) context.getApplicationContext();
		vehcileListPopup =new VehcileListPopup(context, dis);
	}

	/**
	 * 抽屉
	 * @param v
	 */
	public void setDrawerView(View v){
		// Expects v to hold the baobiao_acc_include block plus the state, text and query views;
		// every findViewById result is used without a null check, so a layout lacking one of these
		// ids throws NullPointerException here.
		titleBar.setTitleText(R.string.main_baobiao_zfz);
		c  =Calendar.getInstance();
		dialogTools = new DialogTool(context);
		//初始化控件
		View view_include = v.findViewById(R.id.baobiao_acc_include);
		final ImageButton ib1=(ImageButton) view_include.findViewById(R.id.baobiao_vehteam_btn);
		final ImageButton ib2= (ImageButton) view_include.findViewById(R.id.baobiao_veh_b);
		final ImageButton ib3= (ImageButton) view_include.findViewById(R.id.baobiao_fromDate_b1);
		final ImageButton ib4= (ImageButton) view_include.findViewById(R.id.baobiao_toDate_b1);
		ImageButton ib5= (ImageButton) v.findViewById(R.id.baobiao_imagebutton);
		Button ib6=(Button) v.findViewById(R.id.baobiao_b1);
		final EditText e1 =( EditText) view_include.findViewById(R.id.baobiao_vehteam);
		final EditText e2 =(EditText) view_include.findViewById(R.id.baobiao_veh);
		final EditText e3 =(EditText) view_include.findViewById(R.id.baobiao_fromDate);
		final EditText e4=(EditText) view_include.findViewById(R.id.baobiao_toDate);
		final EditText e5=(EditText) v.findViewById(R.id.baobiao_text);
		TextView tt1 = (TextView) v.findViewById(R.id.baobiao_text_title);
		tt1.setSelected(true);//跑马灯开始
		SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
		// nowTime is captured once; the end-date callback reuses its clock part, so that time
		// stays fixed for as long as this panel lives.
		final String nowTime   =    sDateFormat.format(new    Date());  
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(nowTime);
		//车牌
		if(sourceModel.node!=null&&!sourceModel.node.isTeam){
			if(sourceModel.node.getParent()!=null) e1.setText(sourceModel.node.getParent().getVehcileTeam().sTeamName);
			e2.setText(sourceModel.node.getVehcile().sOwnerName);
		}
		// The order of these strings fixes which index checkType takes, and that same index is
		// what each request carries.
		final String []states =new String[]{context.getResources().getString(R.string.baobiao_park_all)
				   ,context.getResources().getString(R.string.baobiao_zfz_1) 
				   ,context.getResources().getString(R.string.baobiao_zfz_2) 
				   ,context.getResources().getString(R.string.baobiao_zfz_3) 
				   };
		e5.setText(states[0]);
		//监听器
		View.OnClickListener myOnclickListener =new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.baobiao_vehteam_btn:
					// Both vehicle buttons open the same popup, each anchored at its own button; a
					// null node leaves both fields as they were.
					vehcileListPopup.showVehcileListPopup(ib1,new VehcileListPopup.VehcileListPopInterface() {
						@Override
						public void callback(TreeNode node) {
							if(node!=null){
								if(node.getParent()!=null) e1.setText(node.getParent().getVehcileTeam().sTeamName);
								e2.setText(node.getVehcile().sOwnerName); 
							}
						}
					});
					break;
				case R.id.baobiao_veh_b:
					vehcileListPopup.showVehcileListPopup(ib2,new VehcileListPopup.VehcileListPopInterface() {
						@Override
						public void callback(TreeNode node) {
							if(node!=null){
								if(node.getParent()!=null) e1.setText(node.getParent().getVehcileTeam().sTeamName);
								e2.setText(node.getVehcile().sOwnerName); 
							}
						}
					});
					break;
				case R.id.baobiao_fromDate_b1:
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override
						public void callBack(String time) {
							if(time!=null){
								// The picker yields only a date, so the start is pinned to
								// 00:00:01 of that day, e.g. a picked day D becomes "D 00:00:01".
								e3.setText(time+" 00:00:01");
							}
						}
					});
					break;
				case R.id.baobiao_toDate_b1:
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override
						public void callBack(String time) {
							if(time!=null){
								// Characters 11 to 18 of a "yyyy-MM-dd HH:mm:ss" string are its
								// HH:mm:ss part, so the chosen end date keeps the clock time from
								// when the panel was built.
								e4.setText(time+" "+nowTime.substring(11, 19));
							}
						}
					});
					break;
				case R.id.baobiao_imagebutton:
					dialogTools.showSingleDialog(context.getString(R.string.baobiao_state), 0, states,new DialogTool.MySingleDialog() {
						@Override
						public void callBack(int which, String message) {
							// which is the tapped index into states; it is kept for the next query
							// and also shown after "--" in the title.
							checkType = which;
							titleBar.setTitleText(context.getResources().getString(R.string.main_baobiao_zfz)+"--"+states[which]);
							e5.setText(states[which]);
						}
					});
					break;
				case R.id.baobiao_b1:
					// A query needs a non-empty vehicle name and a start and end that
					// TimeUnit.compareTime accepts; each failed check shows its own toast and
					// sends nothing.
					if(e2.getText().toString()!=null&&!e2.getText().toString().equals("")){
						if(TimeUnit.instance.compareTime(e3.getText().toString(),e4.getText().toString())){
							//请求数据
							sourceModel.dismissNomalServer();
							sourceModel.nomalServerAsyncTask = new NomalServerAsyncTask(context, nomalServerImpl, true);
							sourceModel.nomalServerAsyncTask.setShowProgressDialog(true);
							sourceModel.nomalServerAsyncTask.execute("");
							// compareTimeByDay turns the range into a list of [start, end] pairs,
							// and one DB_Vehciles_ZFZ request goes out per pair with the id of
							// sourceModel.node's vehicle, that pair and checkType.
							List<String []> time = TimeUnit.instance.compareTimeByDay(e3.getText().toString(), e4.getText().toString());
							for(int i=0;i<time.size();i++){
								sourceModel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_ZFZ, new String[]{sourceModel.node.getVehcile().id+""
										,time.get(i)[0],time.get(i)[1],checkType+""});
							}
							// The adapter is emptied right after the requests are queued, so rows
							// from the previous query stop showing at once.
							adapter.list.clear();
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(context, R.string.date_select_error, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		
		//监听器
		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		ib5.setOnClickListener(myOnclickListener);
		ib6.setOnClickListener(myOnclickListener);
	}
}
