/*
 * Turns a list of Position_Center warnings into rows showing owner, warning state and time, plus
 * an optional detail line. The type field picks the mode: type 1 fills the list at construction
 * from the shared model's warning data, and type 2 starts empty and is filled through
 * addQueryData. VehWarnActivity swaps list and type directly and toggles hmOnclick, which setText
 * reads for each row. Tapping a row's image builds a TreeNode for its vehicle and opens
 * VehcileInfoActivity.
 */
package com.galravio.vehcile.warn;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.data.VehcileData;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class VehWarnAdapter extends BaseAdapter {
	Context context;
	public List<Position_Center> list;
	ViewHolder holder;
	public int type = 0;// 1为首页，2为查询
	SouceModel souceModel;
	Hashtable<String, Vehcile> vehSet;
	/**
	 * Expanded flags keyed by row position; a missing entry counts as collapsed.
	 */
	public HashMap<Integer, Boolean> hmOnclick;
	VehcileData vd;

	public VehWarnAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		list = new ArrayList<Position_Center>();
		souceModel = (SouceModel) context.getApplicationContext();
		vehSet = souceModel.GetVehSet();
		hmOnclick = new HashMap<Integer, Boolean>();
		vd = new VehcileData(context, souceModel.TeamSet, vehSet);
		if (type == 1) {
			setData();
		}
	}

	void setData() {
		Iterator<FieldSet_Center> ito = souceModel.getWarn_Data().values()
				.iterator();
		while (ito.hasNext()) {
			Position_Center pc = (Position_Center) ito
					.next().FieldContext;
			// Skips entries with no position, entries not flagged as warnings, and entries whose
			// trimmed ip is not a key in vehSet.
			if (pc != null && pc.isWarn
					&& vehSet.containsKey(pc.ip.trim())) {
				list.add(pc);
				notifyDataSetChanged();
			}
		}
	}

	public void addData(Position_Center pc) {
		list.add(pc);
		notifyDataSetChanged();
	}

	public void addQueryData(Position_Center pc) {
		list.add(pc);
		notifyDataSetChanged();
	}

	// 比较时间是否一致
	Boolean compareTime(String time1, String time2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			Date d1 = df.parse(time1);
			Date d2 = df.parse(time2);
			long diff = d2.getTime() - d1.getTime();
			if (diff == 0)
				return true;

		} catch (Exception e) {
			System.out.println("时间格式错误`");
		}
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
		// gets its holder back. The shared holder field must be set before setText, which writes
		// through it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.warn_list, null);
			holder.t1 = (TextView) convertView
					.findViewById(R.id.warn_list_t1);
			holder.t2 = (TextView) convertView
					.findViewById(R.id.warn_list_t2);
			holder.t3 = (TextView) convertView
					.findViewById(R.id.warn_list_t3);
			holder.t4 = (TextView) convertView
					.findViewById(R.id.warn_list_t4);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.map_info_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setText(position);
		// The listener is set again on each bind so that it uses this row's position.
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOnclickToMenu(position);

			}
		});
		return convertView;
	}

	void setText(int position) {
		Vehcile vehcile = null;
		// Type 1 rows look up the vehicle by trimmed ip key, and type 2 rows look it up by vehId
		// through getVehcile.
		if (type == 1) {
			vehcile = vehSet.get(list
					.get(position).ip.trim());
		} else if (type == 2) {
			vehcile = getVehcile(list
					.get(position).vehId);
		}
		if (vehcile != null) {

			holder.t1.setText(context.getResources().getString(
					R.string.veh3_sOwnerName)
					+ "："
					+ vehcile.sOwnerName);
			Boolean isOnclick = hmOnclick.get(position);
			// When expanded, t4 shows the vehicle's SIM and the row's lat,lon on a second line.
			if (isOnclick != null && isOnclick) {
				holder.t4.setVisibility(View.VISIBLE);
				holder.t4.setText(context.getResources().getString(
						R.string.veh4_sTerminalNo)
						+ "："
						+ vehcile.sSim
						+ "\n"
						+ context.getResources().getString(
								R.string.bean_state_latlon)
						+ "："
						+ list.get(position).lat
						+ ","
						+ list.get(position).lon);
			} else {
				holder.t4.setVisibility(View.GONE);
			}
			holder.t2.setText(context.getResources().getString(
					R.string.bean_state_warn)
					+ "："
					+ list.get(position).warn_State);
			holder.t3.setText(context.getResources().getString(
					R.string.warn_time)
					+ "："
					+ list.get(position).getTime());

		} else {
			// 找不到车辆：清空复用行上一行的内容
			holder.t1.setText("");
			holder.t2.setText("");
			holder.t3.setText("");
			holder.t4.setVisibility(View.GONE);
		}
	}

	/**
	 * Scans vehSet's values in order and returns the first vehicle whose id matches, or null.
	 */
	Vehcile getVehcile(int vehId) {
		Iterator<Vehcile> ito = vehSet.values().iterator();
		while (ito.hasNext()) {
			Vehcile mvehcile = ito.next();
			if (mvehcile.id == vehId) {
				return mvehcile;
			}
		}
		return null;
	}

	/**
	 * Looks up the vehicle the same way as setText: by trimmed ip for type 1, by vehId for type 2
	 * (query rows carry no ip); a row with no such vehicle opens nothing. The node is attached to its team
	 * through VehcileData, given the row's position and stored as the shared selected node, which
	 * the activity's drawer form also reads. It is then passed to VehcileInfoActivity as the
	 * TreeNode extra.
	 */
	public void setOnclickToMenu(int position) {
		Vehcile vehcile = type == 2 ? getVehcile(list.get(position).vehId) : vehSet.get(list.get(
				position).ip.trim());
		if (vehcile == null) {
			return;
		}
		TreeNode node = new TreeNode(vehcile);
		node.isTeam = false;
		node = vd.setVehTeam(vd.getTeamNode(), node);
		Position_Center pc = list.get(position);
		node.pc = pc;
		souceModel.node = node;
		Intent in = new Intent();
		in.putExtra("TreeNode", node);
		in.setClass(context, VehcileInfoActivity.class);
		context.startActivity(in);
	}

	class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		ImageView iv;
	}
}
