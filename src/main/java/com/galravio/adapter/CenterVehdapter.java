/*
 * Shows a list of vehicle tree nodes, one row each with the owner name, a car icon chosen by the
 * online state found in the application's center data table, a details button and a checkbox that
 * starts checked. Clicking the details button stores the row's node on the shared application
 * model and opens the vehicle info screen. Unchecking a row either re-checks it, when the model
 * says login is by vehicle, or removes the node from the backing list, sends the vehicle's IP
 * address to the map handler and refreshes.
 */
package com.galravio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.util.Hashtable;
import java.util.List;

public class CenterVehdapter extends BaseAdapter {
	int num;
	public List<TreeNode> listNode;
	LayoutInflater inflater;
	Context context;
	ViewHolder holder = null;
	PopupWindow pw;
	SouceModel sourceModel ;
	TreeNode treeNode;
	/**
	 * Taken once at construction from the helper's handler registry; it may be null, which the
	 * uncheck listener checks before sending.
	 */
	Handler handler=Handlerhelp.instance.getHandler(HandlerData.MapHandler);
	Hashtable<String, FieldSet_Center> hm_center ;
	Display dis;
	public CenterVehdapter(Context context, Display dis,
			List<TreeNode> listNode) {
		super();
		this.context = context;
		this.listNode = listNode;
		this.dis= dis;
		// The application context must be the SouceModel; the center table reference taken here is
		// what isOnLine reads for every row.
		sourceModel=(SouceModel) (context.getApplicationContext());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hm_center=sourceModel.getCenter_data();
	}

	@Override
	public int getCount() {
		return listNode.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return listNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their child views cached in a ViewHolder set as the view tag;
		// recycled rows reuse that tag instead of searching the views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vehcile_list_teamview, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.vehcile_list_text1);
			holder.tv1 = (TextView) convertView
					.findViewById(R.id.vehcile_list_text2);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.vehcile_list_checkbox);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.vehcile_list_image);
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.vehcile_list_image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TreeNode node = listNode.get(position);
		
		if (isOnLine(getItem(position))) {
			holder.iv1.setBackgroundResource(R.drawable.th_car);
		} else {
			holder.iv1.setBackgroundResource(R.drawable.th_car_1);
		}
		// The second text line is hidden and the box set to checked on every bind, so a recycled
		// row never shows an earlier unchecked state.
		holder.tv1.setVisibility(View.GONE);
		holder.cb.setChecked(true);
		String name = node.getVehcile().sOwnerName;
		holder.tv.setText(name);
		holder.iv.setOnClickListener(new View.OnClickListener() {// 更多
					public void onClick(View v) {
						// The node is fetched again by position when the click happens, and that
						// node is what the info screen finds on the model.
						TreeNode node = getItem(position);
						sourceModel.node =node;
						context.startActivity(new Intent(context, VehcileInfoActivity.class));
					}
				});

		// 复选框
		holder.cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only unchecking acts; checking a box does nothing.
						if(isChecked==false){
							// With login by vehicle a row cannot be dropped: the box is forced
							// back to checked and the list redrawn.
							if(sourceModel.isLoginByVeh){
								holder.cb.setChecked(true);
								notifyDataSetChanged();
							}else {
								// Removing by index shifts later rows up one place;
								// notifyDataSetChanged then rebinds them with their new positions.
								listNode.remove(position); 
								if(handler!=null){
									Message msg=new Message();
									// Message code 3 with the IP address string as obj is what the
									// map handler receives for a removed vehicle.
									msg.what=3;
									msg.obj=node.getVehcile().sIpAddress;
									handler.sendMessage(msg);
								}
								notifyDataSetChanged();
							}
							
						}
					}
				});
		return convertView;
	}

	/**
	 * Returns false when the vehicle's IP address has no entry in the center table or the entry's
	 * FieldContext is null; otherwise the answer comes from Position_Center.isOnline, and
	 * FieldContext must hold a Position_Center for the cast to succeed.
	 */
	Boolean isOnLine(TreeNode tn1) {
		Boolean isOnline = false;
		FieldSet_Center fc ;
		Position_Center pc ;
		fc=hm_center.get(tn1.getVehcile().sIpAddress);
			if(fc==null){
				isOnline=false;
			}else{
				pc=(Position_Center)fc.FieldContext;
				if (pc != null) {
					isOnline = pc.isOnline();
				} else
					isOnline = false;
			}
		return isOnline;
	}


	class ViewHolder {
		RelativeLayout ll;
		TextView tv;
		TextView tv1;
		ImageView iv;
		ImageView iv1;
		CheckBox cb;

	}
}
