/*
 * Builds a TreeNode tree from the team list and vehicle table given at construction. getTeamNode
 * wraps each team in a new node and links parents and children by matching iFTeamID to iTeamID. It
 * then attaches each vehicle to the team with its iTeamID and stores the count. getRoot reruns
 * this whole build and keeps the nodes reporting isRoot.
 */
package com.galravio.vehcile.data;

import android.content.Context;

import com.galravio.adapter.TreeNode;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VehcileData {
	Context context;
	List<VehcileTeam> teamList;
	Hashtable<String, Vehcile> vehSet;
	
	
	public VehcileData(Context context, List<VehcileTeam> teamList, Hashtable<String, Vehcile> vehSet) {
		super();
		this.context = context;
		this.teamList = teamList;
		this.vehSet = vehSet;
	}


	/**
	 * Each call rebuilds every node, so nodes returned by two calls are distinct objects.
	 */
	public List<TreeNode> getRoot(){
		List<TreeNode> listRoot = new ArrayList<TreeNode>();
		for (TreeNode node : getTeamNode()) {
			if(node.isRoot())
				listRoot.add(node);
		}
		return listRoot;
	}


	public List<TreeNode> getTeamNode(){
		List<TreeNode> listNode=new ArrayList<TreeNode>();
		List<TreeNode> nodesWithVehicles = new ArrayList<TreeNode>();
		for(VehcileTeam vt:teamList){
			TreeNode node=new TreeNode(vt);
			listNode.add(node);
		}
		for(TreeNode tn : listNode){
			//从团组织匹配父类节点
			tn=setParrentNode(listNode, tn);
			//从团组织匹配子类节点
			tn=setChildNode(listNode, tn);

			nodesWithVehicles.add(tn);
		}
		return setVehcileData(nodesWithVehicles);
	}
	
	/**
	 * 从团组织匹配父类节点
	 * @param teamList
	 * @param childNode
	 * @return
	 */
	TreeNode setParrentNode(List<TreeNode> teamList,TreeNode childNode){
		// The first team in list order whose iTeamID equals this team's iFTeamID becomes its
		// parent; without a match, setParent is never called.
		for(TreeNode node : teamList ){
			/**
			 * 当查询团队id=当前团队父类id时，
			 * 为当前团队的父类节点
			 */
			if(node.getVehcileTeam().iTeamID==childNode.getVehcileTeam().iFTeamID){
				childNode.setParent(node);
				break;
			}
		}
		return childNode;
	}
	/**
	 * 从团组织匹配子类节点
	 * @param teamList
	 * @param parrentNode
	 * @return
	 */
	TreeNode setChildNode(List<TreeNode> teamList,TreeNode parrentNode){
		List<TreeNode> childNode = new ArrayList<TreeNode>();
		for(TreeNode node : teamList ){
			/**
			 * 当查询团队父类id=当前团队id时，
			 * 为当前团队的子类节点
			 */
			if(node.getVehcileTeam().iFTeamID==parrentNode.getVehcileTeam().iTeamID){
				childNode.add(node);
			}
		}
		parrentNode.setChildren(childNode);
		return parrentNode;
	}

	/**
	 * 设置车辆包含关系
	 * @param listNode 节点
	 * @return
	 */
	List<TreeNode> setVehcileData(List<TreeNode> listNode){
		List<TreeNode> newListNode = new ArrayList<TreeNode>();
		for(TreeNode node:listNode){
			//当前点包含的车辆
			for (String sIpAddress:vehSet.keySet()) {
				Vehcile value = vehSet.get(sIpAddress);
				TreeNode tn = new TreeNode(value);
				tn.isTeam = false;
				if(value.iTeamID==node.getVehcileTeam().iTeamID){
					tn.setParent(node);
					node.addTeamList(tn);
				}
			}
			// The count is the team list size after the vehicles are added.
			node.setNums(node.getTeamList().size());
			newListNode.add(node); 
		}
		return newListNode;
	}

	/**
	 * Same first-match rule as setParrentNode, but compares against the vehicle's iTeamID; returns
	 * the node unchanged when no team matches.
	 */
	public TreeNode setVehTeam(List<TreeNode> teamList,TreeNode childNode){
		for(TreeNode node : teamList ){
			/**
			 * 当查询团队id=当前车辆团队id时，
			 * 为当前车辆所属团队节点
			 */
			if(node.getVehcileTeam().iTeamID==childNode.getVehcile().iTeamID){
				childNode.setParent(node);
				break;
			}
		}
		return childNode;
	}
}
