/*
 * Builds team and vehicle owner name arrays on a worker thread and hands them back through a
 * Handler. getVehData rebuilds team_list from the model's team and vehicle sets, then collects
 * owner names, filling hm with owner name to vehicle id along the way. getvehIdsByTeam reads the
 * team_list that getVehData built, so it needs a finished getVehData first. Results pass in a
 * Bundle under the keys "team" and "veh".
 */
package com.galravio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galravio.model.SouceModel;
import com.galravio.vehcile.data.VehcileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VehDataDeal {
	/**
	 * Shared across calls and written from the worker threads; entries build up over calls and a
	 * repeated owner name keeps the last id.
	 */
	HashMap<String, Integer> hm = new HashMap<String, Integer>();
	Context context;
	List<TreeNode> list_node;
	List<TreeNode> team_list;
	SouceModel sourceModel;
	public VehDataDeal(Context context,List<TreeNode> list_node) {
		super();
		this.context = context;
		this.list_node=list_node;
		sourceModel=(SouceModel) context.getApplicationContext();
	}
	public void getVehData(final VehDataInterface callBack){
		// Handler() binds to the calling thread's Looper, so getVehData must be called on a thread
		// that has one, and the callback runs there.
		final Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				Bundle bd=msg.getData();
				callBack.vehcallback(bd.getStringArray("team"),bd.getStringArray("veh"),hm);
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run() {
				setVehData();
				String[] team_ids=new String[team_list.size()];
				for(int i=0;i<team_list.size();i++){
					team_ids[i]=team_list.get(i).getVehcileTeam().sTeamName;
				}
				String[] veh_ids=null;
				// For each node in list_node the names of its team are collected (the parent, for
				// a vehicle node), and veh_ids keeps only the last node's result; example: nodes
				// in teams T1 then T2 give the names of T2.
				if(list_node!=null&& list_node.size()>0){
					for (TreeNode node : list_node) {
						if(!node.isTeam){
							veh_ids=setVehId(getVehNamesByParrent(node.getParent()));
						}else{
							veh_ids=setVehId(getVehNamesByParrent(node));
						}
					}
				}else{
					// With no nodes the first team's vehicles are used, or an empty array when
					// there are no teams.
					veh_ids=team_list.isEmpty()?new String[0]:setVehId(getVehNamesByParrent(team_list.get(0)));
				}
				Message msg=new Message();
				Bundle bd=new Bundle();
				bd.putStringArray("team", team_ids);
				bd.putStringArray("veh", veh_ids);
				msg.setData(bd);
				handler.sendMessage(msg);
			};
		}.start();		
		
	}
	public void getvehIdsByTeam(final int which,final VehDataGetVehNames callBack){
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				Bundle bd=msg.getData();
				callBack.callback(bd.getStringArray("veh"));
				super.handleMessage(msg);
			};
		};
		new Thread(){
			public void run() {
				// which indexes team_list; a value out of range throws on the worker thread and no
				// callback is made.
				String[] veh_ids=setVehId(getVehNamesByParrent(team_list.get(which)));
				Message msg=new Message();
				Bundle bd=new Bundle();
				bd.putStringArray("veh", veh_ids);
				msg.setData(bd);
				handler.sendMessage(msg);
			};
		}.start();
		
	};
	void setVehData(){
		VehcileData data=new VehcileData(context, sourceModel.GetTeamSet(), sourceModel.GetVehSet());
		team_list = data.getTeamNode();
	};
	String[] setVehId(List<String> list){
		String[] vehId=new String[list.size()];
		for(int i=0;i<list.size();i++){
			vehId[i]=list.get(i);
		}
		return vehId;
	}
	List<String> getVehNamesByParrent(TreeNode node) {
		List<String> list = new ArrayList<String>();
		// For a team, each teamList entry's owner name is listed and the recursive call only adds
		// to hm; a vehicle node lists itself. Adding "" turns a null owner name into "null".
		if (node.isTeam == true) {
			for (TreeNode vBi : node.getTeamList()) {
				list.add(vBi.getVehcile().sOwnerName + "");
				hm.put(vBi.getVehcile().sOwnerName, vBi.getVehcile().id);
				getVehNamesByParrent(vBi);
			}
		} else {
			list.add(node.getVehcile().sOwnerName + "");
			hm.put(node.getVehcile().sOwnerName, node.getVehcile().id);
		}
		return list;
	}
}
