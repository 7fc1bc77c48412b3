/*
 * Builds the mileage report query panel, with the same vehicle and date handling as the fuel panel
 * plus two numeric fields copied into adapter.oilUse and adapter.oilPrice and an optional
 * correction. The correction mode lives in corrType and is changed by a checkbox and a radio
 * group. Saved entries from LoginSaveTools are restored into the widgets before any listener is
 * attached. On submit the current entries are saved, the parsed numbers are copied into the report
 * adapter, one DB_Vehciles_Mile command is sent per day slice on the calling thread, and the
 * adapter list is then cleared.
 */
package com.galravio.baobiao.mileage;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 里程统计
 */
public class MileageView{
	Context context;
	BaoBiaoAdapter adapter;
	DialogTool dialogTools;
	TopBar titleBar;
	SouceModel sourceModel;
	LayoutInflater inflater;
	MyTimeWheel wheel;
    Calendar c;
    LoginSaveTools saveTool;
    VehcileListPopup vehcileListPopup;
    NomalServerImpl nomalServerImpl;
    /**
     * Shared by the listeners and the submit handler: 0 means no correction, 1 follows r1 and 2
     * follows r2.
     */
    int corrType=1;//默认增加
	public MileageView(Context context,NomalServerImpl nomalServerImpl,TopBar titleBar,BaoBiaoAdapter adapter,Display dis) {
		this.context=context;
		this.nomalServerImpl = nomalServerImpl;
		this.titleBar=titleBar;
		this.adapter=adapter;
		wheel = new MyTimeWheel(context);
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sourceModel=(SouceModel)context.getApplicationContext();
		saveTool=new LoginSaveTools(context);
		vehcileListPopup=new VehcileListPopup(context, dis);
	}
	
	public void setDrawerView(View view){
		titleBar.setTitleText(R.string.main_baobiao_mile);
	    c = Calendar.getInstance();
	    dialogTools =new DialogTool(context);
		View view_include=view.findViewById(R.id.baobiao_mileage_include);
		final ImageButton ib1=(ImageButton) view_include.findViewById(R.id.baobiao_vehteam_btn);
		final ImageButton ib2=(ImageButton) view_include.findViewById(R.id.baobiao_veh_b);
		final ImageButton ib3=(ImageButton) view_include.findViewById(R.id.baobiao_fromDate_b1);
		final ImageButton ib4=(ImageButton) view_include.findViewById(R.id.baobiao_toDate_b1);
		Button ib5=(Button) view.findViewById(R.id.baobiao_b1);
		final EditText e1=(EditText) view_include.findViewById(R.id.baobiao_vehteam);
		final EditText e2=(EditText) view_include.findViewById(R.id.baobiao_veh);
		final EditText e3=(EditText) view_include.findViewById(R.id.baobiao_fromDate);
		final EditText e4=(EditText) view_include.findViewById(R.id.baobiao_toDate);
		// The three numeric fields and the correction widgets are looked up in the outer view, not
		// in the include block.
		final EditText e5=(EditText) view.findViewById(R.id.baobiao_mileage_youhao);
		final EditText e6=(EditText) view.findViewById(R.id.baobiao_mileage_price);
		final EditText e7=(EditText) view.findViewById(R.id.baobiao_corr_text);
		final CheckBox rb1=(CheckBox) view.findViewById(R.id.mileage_corr_group_b1);
		final RadioGroup corrGroup=(RadioGroup) view.findViewById(R.id.mileage_corr_group);
		final RadioButton r1=(RadioButton) view.findViewById(R.id.mileage_corr_radio_b1);
		final RadioButton r2=(RadioButton) view.findViewById(R.id.mileage_corr_radio_b2);
		TextView tt1=(TextView) view.findViewById(R.id.baobiao_mileage_youhao_title);
		tt1.setSelected(true);
		final RelativeLayout corr_text_parrent =(RelativeLayout) view.findViewById(R.id.baobiao_corr_text_parrent);
		String nowTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(nowTime);
		if(sourceModel.node!=null&&!sourceModel.node.isTeam){
			if(sourceModel.node.getParent()!=null)
			    e1.setText(sourceModel.node.getParent().getVehcileTeam().sTeamName);
			    e2.setText(sourceModel.node.getVehcile().sOwnerName);
		}
		// The saved list is read as: index 0 for e5, 1 for e6, 2 the correction type as text, 3
		// the correction value. With no saved list, corrType stays 1 and the widgets keep their
		// layout state.
		List<String> oil_list=saveTool.getMileage();
		if(oil_list!=null){
			e5.setText(oil_list.get(0));
		    e6.setText(oil_list.get(1));
		    // An empty saved type means no correction: e7 shows 0 and its row is hidden. A saved
		    // type other than 0, 1 or 2 leaves the widgets as they are, though corrType takes that
		    // value.
		    if(oil_list.get(2).toString()!=null&&!oil_list.get(2).toString().equals("")){
		    	corrType=Integer.parseInt(oil_list.get(2));
			    if(corrType==0){
			    	// These setChecked calls run before the listeners below are attached, so they
			    	// do not rewrite corrType.
			    	rb1.setChecked(false);
			    	// Disabled radio buttons keep the direction from changing while correction is
			    	// off.
			    	for (int x = 0, len = corrGroup.getChildCount(); x < len; x++){ 
			            corrGroup.getChildAt(x).setEnabled(false); 
			        }
			    	e7.setText("0");
			    	corr_text_parrent.setVisibility(View.GONE);
				}else if(corrType==1){
					rb1.setChecked(true);
				    r1.setChecked(true);
				    e7.setText(oil_list.get(3));
				    corr_text_parrent.setVisibility(View.VISIBLE);
				}else if(corrType==2){
					rb1.setChecked(true);
					r2.setChecked(true);
					e7.setText(oil_list.get(3));
					corr_text_parrent.setVisibility(View.VISIBLE);
				}
		    }else{
		    	e7.setText("0");
		    	corr_text_parrent.setVisibility(View.GONE);
		    }  
		}
		// Unchecking forces mode 0 and hides the value row; either way the radio buttons are
		// enabled only while the box is checked.
		rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(!isChecked){
					corrType=0;
					corr_text_parrent.setVisibility(View.GONE);
				}else{
					corrType=r2.isChecked()?2:1;// 重新勾上：按所选的增加/减小
					corr_text_parrent.setVisibility(View.VISIBLE);
				}
				for (int i = 0, len = corrGroup.getChildCount(); i < len; i++){ 
		            corrGroup.getChildAt(i).setEnabled(isChecked); 
		        } 
			}
		});
		// Only the ids of r1 and r2 change the mode; any other id, such as -1 when the group is
		// cleared, leaves corrType as it was.
		corrGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==r1.getId()){//增加
					corrType=1;
				}else if(checkedId==r2.getId()){//减小
					corrType=2;
				}
			}
		});
		
		final View.OnClickListener myOnclickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.baobiao_vehteam_btn:
					vehcileListPopup.showVehcileListPopup(ib1, new VehcileListPopup.VehcileListPopInterface() {
						@Override
						public void callback(TreeNode node) {
							if(node!=null){
								if(node.getParent()!=null)
								    e1.setText(node.getParent().getVehcileTeam().sTeamName);
								    e2.setText(node.getVehcile().sOwnerName);
							}
						}
					});
					break;
				case R.id.baobiao_veh_b:
					vehcileListPopup.showVehcileListPopup(ib2, new VehcileListPopup.VehcileListPopInterface() {
						@Override
						public void callback(TreeNode node) {
							if(node!=null){
								if(node.getParent()!=null)
								    e1.setText(node.getParent().getVehcileTeam().sTeamName);
								    e2.setText(node.getVehcile().sOwnerName);
							}
						}
					});
					break;
				case R.id.baobiao_fromDate_b1:
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override
						public void callBack(String time) {
							if(time!=null)
								e3.setText(time+" 00:00:01");
						}
					});
					break;
				case R.id.baobiao_toDate_b1:
					wheel.showDatePiker(new MyTimeWheel.OnTimePikerCallBack() {
						@Override
						public void callBack(String time) {
							if(time!=null)
								e4.setText(time+" "+nowTime.substring(11,19));
						}
					});
					break;
				case R.id.baobiao_b1:
					boolean isOk=true;
					// Same checks as the fuel panel: an empty vehicle field or a range rejected by
					// compareTime shows a toast and stops.
					if(e2.getText().toString()==null||e2.getText().toString().equals("")){
						Toast.makeText(context, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
						isOk=false;
						break;
					}else{
						if(!TimeUnit.instance.compareTime(e3.getText().toString(), e4.getText().toString())){
							Toast.makeText(context, R.string.date_select_error, Toast.LENGTH_SHORT).show();
							isOk=false;
							break;
						}
					}
					if(isOk){
						// Any previous server task is dismissed before a new one is stored in the
						// model and started with a progress dialog.
						sourceModel.dismissNomalServer();
						sourceModel.nomalServerAsyncTask=new NomalServerAsyncTask(context, nomalServerImpl,true);
						sourceModel.nomalServerAsyncTask.setShowProgressDialog(true);
						sourceModel.nomalServerAsyncTask.execute("");
						List<String[]> time=TimeUnit.instance.compareTimeByDay(e3.getText().toString(),e4.getText().toString());
						String youhao=e5.getText().toString();
						String price=e6.getText().toString();
						String corr=e7.getText().toString();
						// Raw text is saved before any number check, so invalid entries are stored
						// and restored next time as typed.
						saveTool.saveMileage(youhao, price,corrType,corr);
						// Examples: "12", "12." and ".5" match; "-3" and "1e3" do not.
						String number="\\d+\\.?\\d*|\\.\\d+";//只取数字（单独的小数点等不算）
						// A value that fails the pattern leaves the adapter's previous oilUse or
						// oilPrice unchanged.
						if(youhao!=null&&youhao.matches(number))
							adapter.oilUse=Double.parseDouble(youhao);
						if(price!=null&&price.matches(number))
							adapter.oilPrice=Double.parseDouble(price);
						// The entered value is divided by 100, so "5" becomes 0.05 and "12.5"
						// becomes 0.125; with corrType 0 or a non-matching value, corr becomes 0
						// and corrtype keeps its previous value.
						if(corr!=null&&corr.matches(number)&&corrType!=0){
							adapter.corrtype=corrType;
							adapter.corr=Double.parseDouble(corr)/100;
						}else{
							adapter.corr=0;//不校正
						}
						// Each day slice sends the vehicle id, start, end, "0" and the decimal
						// command id from getGprsType; the vehicle comes from sourceModel.node,
						// not from the text fields.
						for(int i=0;i<time.size();i++){
							sourceModel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_Mile,new String[] {sourceModel.node.getVehcile().id+"", 
					 									  time.get(i)[0], 
					 									  time.get(i)[1], 
					 									  "0",
					 									  getGprsType(sourceModel.node.getVehcile().TaxiNo) +"" });
						}
						// Old rows are cleared only after the commands are handed to the task.
						adapter.list.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				default:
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
	/**
	 * Maps the vehicle's TaxiNo text to a command id by exact string match, with or without the 型
	 * suffix, and also plain "DB44"; null or any other text gives 0x80. The caller appends it as
	 * decimal, so 0x80 is sent as "128", 0xAA as "170", 0xA500 as "42240" and 0xAA2A as "43562".
	 */
	int getGprsType(String TaxiNo) {
		int iCmdID = 0x80;
		if (TaxiNo != null) {
			if (TaxiNo.equals("GPRS_DB44型") || TaxiNo.equals("GPRS_DB44") || TaxiNo.equals("DB44")) {
				iCmdID = 0xA500;
			} else if (TaxiNo.equals("GPRS_TQ型") || TaxiNo.equals("GPRS_CX型")
					|| TaxiNo.equals("GPRS_TQ") || TaxiNo.equals("GPRS_CX")) {
				iCmdID = 0xAA2A;
			} else if (TaxiNo.equals("GPRS_GB型") || TaxiNo.equals("GPRS_GB")) {
				iCmdID = 0xAA;
			}
		}
		return iCmdID;
	}
}
