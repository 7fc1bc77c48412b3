/*
 * Drives the ACC report query form. It pre-fills vehicle, team and date fields, lets the user pick
 * a vehicle from a popup and dates from a wheel, and on submit sends one request per day range
 * through a NomalServerAsyncTask kept in the application model. The constructor stores its
 * collaborators and sets checkType to 1; setDrawerView must be called next with the inflated view
 * to wire the controls. checkType, chosen by the radio group, sets the title and is the last
 * parameter of each request.
 */
package com.galravio.baobiao.acc;

import android.content.Context;
import android.os.Looper;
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

public class AccView{
	
	Context context;
	NomalServerImpl nomalServerImpl;
	int checkType;
	TopBar titleBar;
	BaoBiaoAdapter adapter;
	MyTimeWheel wheel;
	LayoutInflater inflater;
	SouceModel sourceModel;
	VehcileListPopup vehcileListPopup;
	Calendar c;
	DialogTool dialogTools;
	
	public AccView(Context context,NomalServerImpl nomalServerImpl,TopBar topBar,BaoBiaoAdapter adapter,Display displayDisplay)
	{
		// 1 matches the "on" radio button and 2 the "off" one.
		checkType=1;
		this.context=context;
		this.nomalServerImpl=nomalServerImpl;
		this.titleBar=topBar;
		this.adapter=adapter;
		wheel=new MyTimeWheel(context);
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sourceModel=(SouceModel) context.getApplicationContext();
		vehcileListPopup=new VehcileListPopup(context,displayDisplay);
	}
	
	public void setDrawerView(View view)
	{
		dialogTools=new DialogTool(context);
		titleBar.setTitleText(R.string.main_baobiao_acc);
		c = Calendar.getInstance();
		View view_include=view.findViewById(R.id.baobiao_acc_include);
		final ImageButton ib1=(ImageButton) view_include.findViewById(R.id.baobiao_vehteam_btn);
		final ImageButton ib2=(ImageButton) view_include.findViewById(R.id.baobiao_veh_b);
		
		ImageButton ib3=(ImageButton)view_include.findViewById(R.id.baobiao_fromDate_b1);
		ImageButton ib4=(ImageButton)view_include.findViewById(R.id.baobiao_toDate_b1);
		
		Button ib5=(Button) view.findViewById(R.id.baobiao_b1);
		
		final EditText e1=(EditText)view_include.findViewById(R.id.baobiao_vehteam);
		final EditText e2=(EditText)view_include.findViewById(R.id.baobiao_veh);
		final EditText e3=(EditText)view_include.findViewById(R.id.baobiao_fromDate);
		final EditText e4=(EditText)view_include.findViewById(R.id.baobiao_toDate);
		
		RadioGroup radioGroupo=(RadioGroup)view.findViewById(R.id.baobiao_acc_group);
		
		final String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// The start defaults to TimeUnit's previous time, and the end to the current time in
		// yyyy-MM-dd HH:mm:ss.
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(nowTime);
		// Pre-fills from the selected tree node only when it is a vehicle, not a team; the team
		// name is filled only if that vehicle has a parent node.
		if(sourceModel.node!=null&&!sourceModel.node.isTeam)
		{
			if(sourceModel.node.getParent()!=null)
			e1.setText(sourceModel.node.getParent().getVehcileTeam().sTeamName);
			
			e2.setText(sourceModel.node.getVehcile().sOwnerName);
		}
		
		radioGroupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				if(checkedId==R.id.baobiao_acc_on)
				{
				checkType=1;
				titleBar.setTitleText(R.string.baobiao_acc_on1);
				}
				else if(checkedId==R.id.baobiao_acc_off)
				{
					checkType=2;	
					titleBar.setTitleText(R.string.baobiao_acc_off1);
				}
			}
		});
		
		View.OnClickListener myOnclickListener=new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.baobiao_vehteam_btn:
					
					// Both picker buttons open the same vehicle popup, anchored on the pressed
					// button. A null node, when nothing was chosen, leaves the fields as they are.
					vehcileListPopup.showVehcileListPopup(ib1, new VehcileListPopup.VehcileListPopInterface() {			
						public void callback(TreeNode node) {		
								if(node!=null)
								{
									if(node.getParent()!=null)
									e1.setText(node.getParent().getVehcileTeam().sTeamName);								
									e2.setText(node.getVehcile().sOwnerName);
								}
							}
						});
					break;
					//车组弹窗
					
					
				case R.id.baobiao_veh_b:
					
					vehcileListPopup.showVehcileListPopup(ib2, new VehcileListPopup.VehcileListPopInterface() {			
							public void callback(TreeNode node) {		
									if(node!=null)
									{
										if(node.getParent()!=null)
										e1.setText(node.getParent().getVehcileTeam().sTeamName);								
										e2.setText(node.getVehcile().sOwnerName);
									}
								}
					});
					
					
					break;
					
					
					
				case R.id.baobiao_fromDate_b1:				
					
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {			
						public void callBack(String time) {			
							// A picked day D becomes "D 00:00:01" as the range start.
							if(time!=null)							
								e3.setText(time+" 00:00:01");
						}
					});		
					break;
					
				case R.id.baobiao_toDate_b1:
					
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {			
						public void callBack(String time) {
							// The end keeps the clock time captured when the form was set up:
							// characters 11 to 18 of "yyyy-MM-dd HH:mm:ss" are the HH:mm:ss part.
							if(time!=null)
								e4.setText(time+" "+nowTime.substring(11, 19));
						}
					});		
					
				break;
				//时间弹窗
				
				
				case R.id.baobiao_b1:
					// An empty vehicle field blocks the query with a toast.
					if(e2.getText().toString()==null||e2.getText().toString().equals(""))
					{
						Toast.makeText(context, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
						break;
					}
					
					// When TimeUnit rejects the from/to pair, the query stops with a date error.
					if(!TimeUnit.instance.compareTime(e3.getText().toString(), e4.getText().toString()))				
					{		 				
						Toast.makeText(context, R.string.date_select_error, Toast.LENGTH_SHORT).show();			
							break;				
					}
					else
					{
						if(checkType==1)
							titleBar.setTitleText(R.string.baobiao_acc_on1);	
						else
							titleBar.setTitleText(R.string.baobiao_acc_off1);	
						
						// Old rows are cleared and the list is refreshed before the new query
						// starts.
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						
						// Any earlier task is dismissed before the shared one is replaced. The new
						// one shows a progress dialog and is started with a single empty string.
						sourceModel.dismissNomalServer();
						sourceModel.nomalServerAsyncTask=new NomalServerAsyncTask(context,nomalServerImpl,true);
						sourceModel.nomalServerAsyncTask.setShowProgressDialog(true);
						sourceModel.nomalServerAsyncTask.execute(new String[]{""});
						
						new Thread()
						{
							public void run() {
								Looper.prepare();								
								// Splits the range into [from, to] pairs by day. Each pair is sent
								// as DB_Vehciles_ACC with from, to, the vehicle id and checkType.
								// The id comes from sourceModel.node, not from the text fields.
								List<String[]> time=TimeUnit.instance.compareTimeByDay(e3.getText().toString(), e4.getText().toString());
								for(int x=0;x<time.size();x++)
								{
									sourceModel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_ACC, new String[]{time.get(x)[0],time.get(x)[1],sourceModel.node.getVehcile().id+"",checkType+""});	
								}								
								Looper.myLooper().quit();// 指令已交出，消息循环随即结束
								Looper.loop();
							};							
						}.start();										
					}					
					break;
				}
			}
		};
		
		// One listener serves all five buttons and branches on the view id.
		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		ib5.setOnClickListener(myOnclickListener);
	}
	
}
