/*
 * Shows the details of one vehicle or vehicle team as a single sectioned list. onCreate takes the
 * TreeNode from the launching Intent, or from the application object when the Intent has none,
 * then sets up the top bar and the list. The four set...DataSouce methods then append rows to one
 * shared list. Each section first puts its title into sectionTitleSouce, keyed by the index of a
 * placeholder row, and then adds that placeholder and its data rows. The list and the title map
 * are handed to VehcileInfoAdapter, which uses the map to tell title rows from data rows.
 */
package com.galravio.vehcile.info;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.history.HistoryBean;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.VehMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆信息界面
 */
public class VehcileInfoActivity extends Activity{
	RelativeLayout mainRl;
	TopBar topbar;
	/**
	 * Application object that is shared across screens; it supplies the fallback node, the
	 * center_data map and the current history bean.
	 */
	SouceModel souceModel;
	TreeNode node;
	List<VehMenu> list;
	LoginSaveTools tool;
	/**
	 * Maps a list index to a section title; only placeholder title rows have keys here.
	 */
	HashMap<Integer, String> sectionTitleSouce;
	ListView parrentList; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.menu_list_info);
		souceModel = (SouceModel) getApplication();
		node = (TreeNode) getIntent().getSerializableExtra("TreeNode");
		if (node == null) {
			node = souceModel.node;
		}
		tool = new LoginSaveTools(this);
		mainRl = (RelativeLayout) findViewById(R.id.menu_bg);
		// A saved resource id of 0 means no custom background, so the layout's own background is
		// kept.
		if(tool.getBgResId() != 0){
			mainRl.setBackgroundResource(tool.getBgResId());
		}
		initTopBarView();
		initListView();
		// The list and the map must exist before the setters run, and the order of these four
		// calls fixes the order of the sections on screen.
		list = new ArrayList<VehMenu>();
		sectionTitleSouce = new HashMap<Integer, String>();
		setVehTeamDataSouce();
		setVehcileDataSouce();
		setVehCenterDataSouce();
		setVehHistoryDataSouce();
		parrentList.setAdapter(new VehcileInfoAdapter(this ,sectionTitleSouce, list)); 
	}
	
	void initTopBarView() {
		View view = findViewById(R.id.menu_list_topbar_include);
		topbar = (TopBar) view.findViewById(R.id.topBar);
		// A team has no number to call, so the right button is hidden; for a vehicle it becomes a
		// call button and the title is the owner name.
		if (node.isTeam) {
			topbar.setRightVisibility(View.INVISIBLE);
			topbar.setTitleText(node.getVehcileTeam().sTeamName);
		} else {
			topbar.setRightBackgroundResource(R.drawable.topbar_button_call);
			topbar.setTitleText(node.getVehcile().sOwnerName);
		}
		topbar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				// Calls are offered only for vehicle nodes that have a SIM number, so a press with
				// no number does nothing.
				if (node != null && !node.isTeam) {
					if(node.getVehcile().sSim != null){
						showCallSelectDialog(node.getVehcile().sSim);
					}
				}
			}

			@Override
			public void leftBtnClick() {
				VehcileInfoActivity.this.finish();
			}
		});
	}
	
	void initListView() {
		parrentList = (ListView) findViewById(R.id.menu_list_list);
		// A fully transparent selector means pressed rows show no highlight.
		parrentList.setSelector(new ColorDrawable(0));
	}
	
	/**
	 * 设置车队信息数据
	 */
	void setVehTeamDataSouce(){
		//设置车队信息
		if(node != null){
			if(node.isTeam){
				// Reading list.size() before the placeholder is added makes the key equal the
				// placeholder's index, for example 0 for this first section.
				sectionTitleSouce.put(list.size(), getString(R.string.vehteam_info));
				list.add(new VehMenu(R.string.app_name, ""));//title
				list.add(new VehMenu(R.string.vt0_iTeamID, node.getVehcileTeam().iTeamID+""));
				list.add(new VehMenu(R.string.vt1_sTeamName, node.getVehcileTeam().sTeamName));
				list.add(new VehMenu(R.string.vt3_contact, node.getVehcileTeam().contact));
				list.add(new VehMenu(R.string.vt7_updateTime, node.getVehcileTeam().updateTime));
			}else {
				// For a vehicle, the team section shows its parent team; a vehicle with no parent
				// gets no team section.
				if(node.getParent() != null){
					sectionTitleSouce.put(list.size(), getString(R.string.vehteam_info));
					list.add(new VehMenu(R.string.app_name, ""));
					list.add(new VehMenu(R.string.vt0_iTeamID, node.getParent().getVehcileTeam().iTeamID+""));
					list.add(new VehMenu(R.string.vt1_sTeamName, node.getParent().getVehcileTeam().sTeamName));
					list.add(new VehMenu(R.string.vt3_contact, node.getParent().getVehcileTeam().contact));
					list.add(new VehMenu(R.string.vt7_updateTime, node.getParent().getVehcileTeam().updateTime));
				}
			}
		}
	}
	
	/**
	 * 设置车辆信息数据
	 */
	void setVehcileDataSouce(){
		//设置车辆信息
		if(node != null){
			// With a parent team already taking indices 0 to 4, this title lands at key 5 and its
			// nine data rows fill indices 6 to 14.
			if(!node.isTeam){
				sectionTitleSouce.put(list.size(), getString(R.string.vehcile_info));
				list.add(new VehMenu(R.string.app_name, ""));//title
				list.add(new VehMenu(R.string.veh0_id, node.getVehcile().id+""));
				list.add(new VehMenu(R.string.veh2_Deviceid, node.getVehcile().Deviceid+""));
				list.add(new VehMenu(R.string.veh3_sOwnerName, node.getVehcile().sOwnerName));
				list.add(new VehMenu(R.string.veh5_sDeCph, node.getVehcile().sDeCph));
				list.add(new VehMenu(R.string.veh6_name, node.getVehcile().name));
				list.add(new VehMenu(R.string.veh4_sTerminalNo, node.getVehcile().sTerminalNo));
				list.add(new VehMenu(R.string.veh7_TaxiNo, node.getVehcile().TaxiNo));
				list.add(new VehMenu(R.string.veh8_sSim, node.getVehcile().sSim));
				list.add(new VehMenu(R.string.veh9_sIpAddress, node.getVehcile().sIpAddress));
			}
		}
	}
	
	/**
	 * 设置车辆中心数据信息数据
	 */
	void setVehCenterDataSouce(){
			if(node != null){
				if(!node.isTeam){
					// The node's own position is preferred; otherwise the application-wide
					// center_data is searched by the vehicle's sIpAddress, and the section is
					// skipped when neither source gives a position.
					Position_Center pc = node.getPc();
					if(pc == null){
						FieldSet_Center fc = souceModel.center_data.get(node.getVehcile().sIpAddress);
						if(fc != null){
							pc = (Position_Center) fc.FieldContext;
						}
					}
					if(pc != null){
						sectionTitleSouce.put(list.size(), getString(R.string.centerdata_info));
						list.add(new VehMenu(0, ""));//title
						list.add(new VehMenu(R.string.bean_lat, pc.lat+""));
						list.add(new VehMenu(R.string.bean_lon, pc.lon + ""));
						list.add(new VehMenu(R.string.bean_speed, pc.getSpeed(this)));
						list.add(new VehMenu(R.string.bean_direction, pc.getDir(this)));
						list.add(new VehMenu(R.string.bean_mileage, pc.getMile(this)));
						list.add(new VehMenu(R.string.bean_state_online, pc.isOnline() ? getString(R.string.bean_state_online_true) : getString(R.string.bean_state_online_false)));
						list.add(new VehMenu(R.string.bean_state_position, pc.getState()));
						list.add(new VehMenu(R.string.bean_state_veh, pc.getVeh_State()));
						list.add(new VehMenu(R.string.bean_state_warn, pc.getWarn_State()));
						list.add(new VehMenu(R.string.bean_state_state, pc.getPosition_what(this)));
						list.add(new VehMenu(R.string.bean_time, pc.getTime()));
					}
				}
			}
	}
	
	/**
	 * 历史信息数据
	 */
	void setVehHistoryDataSouce(){
		if(node != null){
			if(!node.isTeam){
				// The history bean comes from the application object, not from this node, and the
				// section appears only when one is set.
				HistoryBean historyBean = souceModel.history_Bean;
				if(historyBean != null){
					sectionTitleSouce.put(list.size(), getString(R.string.main_history));
					list.add(new VehMenu(0, ""));//title
					list.add(new VehMenu(R.string.bean_lat, historyBean.his_latitude+""));
					list.add(new VehMenu(R.string.bean_lon, historyBean.his_longitude+""));
					list.add(new VehMenu(R.string.bean_speed, historyBean.getSpeed(this)));
					list.add(new VehMenu(R.string.bean_direction, historyBean.getHis_dir(this)));
					list.add(new VehMenu(R.string.bean_mileage, historyBean.getMile(this)));
					list.add(new VehMenu(R.string.bean_state_position, historyBean.getHis_Posi(this)));
					list.add(new VehMenu(R.string.bean_state_veh, historyBean.his_state));
					list.add(new VehMenu(R.string.bean_state_warn, historyBean.getWarn(this)));
					list.add(new VehMenu(R.string.bean_time, historyBean.his_date));
				}
			}
		}
	}
	
	
	void showCallSelectDialog(final String tellNum){
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		dialogBuilder.setTitle(R.string.tishi)
				.setMessage("拨打电话 " + tellNum)
				.setPositiveButton(R.drawable.dialog_button_bg, R.string.queding, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL starts the call at once instead of opening the dialer, which
						// on Android needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + tellNum));
						startActivity(intent);
					}
				})
				.setNeutralButton(R.drawable.dialog_button_bg, R.string.exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.create().show();
	}
	
	
}
