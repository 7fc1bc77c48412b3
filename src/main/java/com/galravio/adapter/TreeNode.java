/*
 * Tree node that wraps either one vehicle or one vehicle team, with a parent link, a child list
 * and a separate team list; the constructor used decides isTeam. Level, root and ancestor checks
 * walk up the parent chain. add and addTeamList skip a node already present by equals, and since
 * TreeNode does not override equals that means the same object. Online state comes from the
 * attached Position_Center and is false when none is set.
 */
package com.galravio.adapter;

import android.util.Log;

import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//数据结构： 节点 （对于车辆信息的归类，数据结构，Vehcile相当,VehcileTeam）
//特征 ：1：对Vehcile和Teamdata进行树形封装。 
//		2：可以判断是否为根节点
//实现： 树 的节点（参考TreeNode），节点的连接信息，类型一致（即通过一个节点，找到树的节点信息）

public class TreeNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String text;
	private String fValue;
	private String value;
	/**
	 * Children and teamList are separate lists; isLeaf and the remove methods look only at
	 * children.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private List<TreeNode> teamList = new ArrayList<TreeNode>();//团队集合
	private boolean isChecked = false;
	Vehcile vehcile;
	VehcileTeam vehcileTeam;
	int nums;
	/**
	 * Defaults to true, so only the vehicle constructor yields a vehicle node.
	 */
	public boolean isTeam=true;//是否为车队节点
	private TreeNode parent;
	public Position_Center pc;//车辆信息实时封装（实时数值等信息）
	public TreeNode(Vehcile vehcile) {
		super();
		this.vehcile = vehcile;
		this.isTeam=false;
	}
	public TreeNode(VehcileTeam vehcileTeam) {
		super();
		this.vehcileTeam = vehcileTeam;
	}
	
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public VehcileTeam getVehcileTeam() {
		return vehcileTeam;
	}
	public void setVehcileTeam(VehcileTeam vehcileTeam) {
		this.vehcileTeam = vehcileTeam;
	}
	public List<TreeNode> getTeamList() {
		return teamList;
	}
	public void setTeamList(List<TreeNode> teamList) {
		// Keeps the given list itself, so later addTeamList calls also change the caller's list.
		this.teamList = teamList;
	}

	public Vehcile getVehcile() {
		return vehcile;
	}

	public void setVehcile(Vehcile vehcile) {
		this.vehcile = vehcile;
	}

	/**
	 * Two distinct nodes wrapping the same vehicle are both added, because the check is by object
	 * identity.
	 */
	public void addTeamList(TreeNode tn) {
		if (!this.teamList.contains(tn)) {
			this.teamList.add(tn);
		}
	}
	public void setChildren(List<TreeNode> trees) {
		children = trees;
	}
	/**
	 * 设置父节点
	 */
	public void setParent(TreeNode newParent) {
		this.parent = newParent;
	}
	//获得其父节点
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * 设置Text
	 */
	public void setText(String text) {
		this.text = text;
	}

	//获得名字标签
	public String getText() {
		return text;
	}


	/**
	 * 父节点Value
	 */
	public String getfValue() {
		return fValue;
	}

	public void setfValue(String fValue) {
		this.fValue = fValue;
	}

	/**
	 * 设置Value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * 是否为根节点
	 */
	public boolean isRoot() {
		return (parent == null);
	}

	/**
	 * 是否在线
	 */
	public Boolean isOnline() {
		// False when no Position_Center has been attached to pc.
		Boolean isOnline = false;
		if (pc != null) {
			isOnline = pc.isOnline();
		}
		return isOnline;
	}
	
	public List<TreeNode> getChildren() {
		return this.children;
	}
	public void add(TreeNode tn) {
		if (!this.children.contains(tn)) {
			// The log reads the team name for team nodes and the owner name for vehicle nodes, so
			// the wrapped object must be non-null or add throws before the node is stored.
			Log.i("AddChildNode", (tn.isTeam ? tn.getVehcileTeam().sTeamName : tn.getVehcile().sOwnerName) + "");
			this.children.add(tn);
		}
	}
	public void clear(){
		this.children.clear();
	}
	public void remove(TreeNode tn) {
		if (this.children.contains(tn)) {
			this.children.remove(tn);
		}
	}
	public void remove(int location) {
	
			// An index outside the child list throws IndexOutOfBoundsException.
			this.children.remove(location);
		
	}
	

	//获得等级
	//通过父节点，每一个下级的等级必比父节点高一级
	public int getLevel() {
		// Example: a root is level 0, its child 1, a grandchild 2; the recursion goes as deep as
		// the level.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	//判断是否为叶结点(子节点小于一判断为叶结点)
	public boolean isLeaf() {
		return children.size() < 1;
	}

	//没有父节点时返回false，否则沿父节点递归查找
	public boolean isParent(TreeNode childNode) {
		// Returns true when the argument is this node's parent or any ancestor above it, and false
		// for a root.
		boolean flag = false;
		if (parent == null) {
			return false;
		} else if (childNode.equals(parent)) {
			flag = true;
		} else {
			flag = parent.isParent(childNode);
		}
		return flag;
	}
	public Position_Center getPc() {
		return pc;
	}
}
