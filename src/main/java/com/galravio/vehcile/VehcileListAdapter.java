/*
 * Binds a flat list of tree nodes, both teams and vehicles, to list rows and keeps each row's
 * checkbox in step with the application-wide selection held by SouceModel. Team rows show a
 * vehicle count summed over their sub-teams. Vehicle rows show an online or offline icon taken
 * from the center data. Checking a row first marks the node and its descendants through
 * setBoxChecked, then mirrors the change into the shared selection map through setChecked. Tapping
 * a row's image either opens the info screen or toggles an inline menu, and taps on that menu are
 * passed to menuImpl.
 */
package com.galravio.vehcile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.data.VehcileData;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.util.List;

public class VehcileListAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	public List<TreeNode> listNode;
	LayoutInflater inflater;
	ViewHolder holder = null;
	public boolean isCheckBoxVisibility = true;
	VehcileData data;
	SouceModel sourceModel;
	/**
	 * Position of the row whose inline menu is open, or -1 for none; it is only read while
	 * isShowMenu is true.
	 */
	public int showMenuIndex = -1;
	public boolean isShowMenu = false;
	TreeNode treeNode;
	Handler handler;
	PopupWindow pw;
	public float x;
	public float y;
	VehcileListMenuPopup menuPopup;
	
	/**
	 * Receives the view id of a tapped inline menu item; while it is null, menu taps do nothing.
	 */
	public VehicleListMenuInterface menuImpl;
	/**
	 * Running total written by getNums; it must be reset to 0 before each top-level call.
	 */
	int num;
	
	public VehcileListAdapter(Context context, List<TreeNode> data) {

		this.context = context;
		listNode = data;
		sourceModel = ((SouceModel) context.getApplicationContext());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = new VehcileData(context, sourceModel.GetTeamSet(),sourceModel.GetVehSet());
		menuPopup = new VehcileListMenuPopup(context);

	}

	public int getCount() {

		return listNode.size();
	}

	public TreeNode getItem(int position) {

		return listNode.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vehcile_list_teamview, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.vehcile_list_text1);
			holder.tv1 = (TextView) convertView.findViewById(R.id.vehcile_list_text2);
			holder.cb = (CheckBox) convertView.findViewById(R.id.vehcile_list_checkbox);
			holder.iv = (ImageView) convertView.findViewById(R.id.vehcile_list_image);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.vehcile_list_image1);
			holder.includeView = convertView.findViewById(R.id.vehcile_list_menu_include);
			holder.dianming_layout = (LinearLayout) holder.includeView.findViewById(R.id.dianming_layout);
			holder.baobiao_layout = (LinearLayout) holder.includeView.findViewById(R.id.baobiao_layout);
			holder.info_layout = (LinearLayout) holder.includeView.findViewById(R.id.info_layout);
			// The adapter itself listens on all three menu items of every row, so onClick serves
			// the whole list.
			holder.dianming_layout.setOnClickListener(this);
			holder.baobiao_layout.setOnClickListener(this);
			holder.info_layout.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// While isShowMenu is false, the menu view's visibility is left as it is.
		if (isShowMenu) {
			holder.includeView.setVisibility(showMenuIndex == position ? View.VISIBLE : View.GONE);
		}

		String teamName = "";
		final TreeNode node = listNode.get(position);
		if (getItem(position).isTeam) {
			teamName = getItem(position).getVehcileTeam().sTeamName.toString();
			// getNums adds into the shared num field, so it is zeroed for each team row; for
			// example, a team whose getNums is 3 with one leaf sub-team whose getNums is 2 ends
			// with 5.
			num = 0;
			int nums = getNums(getItem(position));
			holder.iv1.setBackgroundResource(R.drawable.th_subway1);
			holder.tv1.setVisibility(View.VISIBLE);
			String str = context.getResources().getString(R.string.vehcile_nums);
			// The count replaces the "*" placeholder in the string resource.
			holder.tv1.setText(str.replace("*", nums + ""));
			holder.dianming_layout.setEnabled(false);
		} else {
			teamName = getItem(position).getVehcile().sOwnerName.toString();
			if(isOnLine(getItem(position))){
				holder.iv1.setBackgroundResource(R.drawable.th_car);
			}else{
				holder.iv1.setBackgroundResource(R.drawable.th_car_1);
			}
			holder.tv1.setVisibility(View.GONE);
			// A vehicle already in the shared selection map, keyed by sIpAddress, is marked
			// checked so that selections made elsewhere show up; a checked node is never cleared
			// here.
			if(!node.isChecked()){
				if(sourceModel.selectedVeh.containsKey(node.getVehcile().sIpAddress)){
					node.setChecked(true);
					listNode.set(position, node);
				} 
			}
			holder.dianming_layout.setEnabled(true);
		}
		holder.tv.setText(teamName);
		// A new listener is set on each binding so that it captures this row's position even when
		// the view is reused.
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOnclickToMenu(position);
			}
		});
		holder.cb.setVisibility(isCheckBoxVisibility ? View.VISIBLE : View.GONE);
		// 复用的行先去掉上一行的监听再显示本行的勾选状态，不触发勾选
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(node.isChecked());
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				TreeNode node = getItem(position);
				// A vehicle node with no parent is first passed through setVehTeam with
				// VehcileData's team node before the check is applied.
				if (!node.isTeam && node.getParent() == null) {
					node = VehcileListAdapter.this.data.setVehTeam(VehcileListAdapter.this.data.getTeamNode(), node);
				}
				node = setBoxChecked(node, isChecked);
				listNode.set(position, node);
				setChecked(node,isChecked);
				// Redraws every row so that changed descendants and cleared parents show their new
				// state.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	// Opens the info screen, or toggles the inline menu for this row when menus are enabled
	public void setOnclickToMenu(int position){
		TreeNode node = getItem(position);
		if (node != null) {
			sourceModel.node = node;
			if (!isShowMenu) {
				context.startActivity(new Intent(context,VehcileInfoActivity.class));
			} else {
				// Tapping the same row again closes its menu; tapping another row moves the single
				// open menu there.
				if (showMenuIndex == position) {
					showMenuIndex = -1;
				} else {
					showMenuIndex = position;
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Mirrors a check into the shared selection map. A team adds or removes every vehicle in its
	 * team list, then recurses into its sub-teams. A vehicle is added, or removed by its
	 * sIpAddress.
	 */
	public void setChecked(TreeNode node,boolean isSelected){
		
		if(node.isTeam){
			for(TreeNode n : node.getTeamList()){
				if(isSelected){
					sourceModel.addSelectedVeh(n);
				}else{
					sourceModel.removeSelectedVeh(n.getVehcile().sIpAddress);
				}
			}
			for(TreeNode n : node.getChildren()){
				setChecked(n, isSelected);
			}
		}else{
			if(isSelected){
				sourceModel.addSelectedVeh(node);
			}else{
				sourceModel.removeSelectedVeh(node.getVehcile().sIpAddress);
			}
		}
	}

	/**
	 * Sets the checked flag on the node, on every vehicle in a team's team list and, recursively,
	 * on every sub-team. Unchecking a vehicle, or any non-root node, also clears the direct
	 * parent's flag, while higher ancestors keep theirs. It returns the same node it was given.
	 */
	TreeNode setBoxChecked(TreeNode node, Boolean isCheched) {

		node.setChecked(isCheched);
		if (node.isTeam) {
			for (TreeNode nd : node.getTeamList()) {
				int index = node.getTeamList().indexOf(nd);
				nd.setChecked(isCheched);
				List<TreeNode> t = node.getTeamList();
				t.set(index, nd);
				node.setTeamList(t);
			}
			for (TreeNode nd : node.getChildren()) {
				List<TreeNode> t = node.getChildren();
				int index = t.indexOf(nd);
				// Each child is written back at its own index, so the lists change only in their
				// flags.
				t.set(index, nd);
				node.setChildren(t);
				setBoxChecked(nd, isCheched);
			}
		} else {
			if(!isCheched){
				TreeNode nd = node.getParent();
				if(nd != null){
					nd.setChecked(false);
					node.setParent(nd);
				}
			}
		}
		if (!node.isRoot()) {
			if (isCheched) {
				return node;
			} else {
				TreeNode nd = node.getParent();
				if (nd != null) {
					nd.setChecked(false);
					node.setParent(nd);
				}
			}
		}
		return node;
	}

	// Accumulates vehicle counts of the node and all its sub-teams into num
	int getNums(TreeNode node) {
		
		num += node.getNums();
		// Leaves stop the recursion. The return value is the whole running total, not just this
		// subtree's, which is why callers reset num first.
		if (!node.isLeaf()) {
			for (TreeNode nd : node.getChildren()) {
				getNums(nd);
			}
		}
		return num;
	}
	
	/**
	 * A vehicle counts as online only when the center data has an entry for its sIpAddress whose
	 * FieldContext is a non-null Position_Center reporting online; any missing piece counts as
	 * offline.
	 */
	Boolean isOnLine(TreeNode node){
		FieldSet_Center fc = ((SouceModel)context.getApplicationContext()).getCenter_data().get(node.getVehcile().sIpAddress);
		Boolean state = false;
		if(fc == null){
			state = false;
		}else{
			Position_Center pc = (Position_Center) fc.FieldContext;
			if(pc != null){
				state = pc.isOnline();
			}else{
				state = false;
			}
		}
		return state;
	}

	class ViewHolder {

		RelativeLayout ll;
		ImageView iv;
		ImageView iv1;
		TextView tv;
		TextView tv1;
		CheckBox cb;
		View includeView;
		LinearLayout dianming_layout;
		LinearLayout baobiao_layout;
		LinearLayout info_layout;
	}

	/**
	 * Handles the inline menu items of every row: it passes on the tapped item's view id, then
	 * closes the open menu.
	 */
	@Override
	public void onClick(View v) {
		if(menuImpl != null){
			menuImpl.CallBack(v.getId());
			showMenuIndex = -1;
			notifyDataSetChanged();
		}
	}
}
