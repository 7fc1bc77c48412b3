/*
 * Adapts the flat VehMenu list built by the info screen for its ListView. Positions that are keys
 * in sectionTitleSouce are drawn as section titles and cannot be clicked, while every other
 * position shows a name and detail pair. Both kinds of row share one layout, and getView switches
 * between them by changing which views are visible.
 */
package com.galravio.vehcile.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.baidu.fht.R;
import com.galravio.vehcile.bean.VehMenu;

import java.util.HashMap;
import java.util.List;

public class VehcileInfoAdapter extends BaseAdapter {
	Context context;
	List<VehMenu> listSouce;
	ViewHolder holder;
	/**
	 * Holds the same map object the activity filled, so a title's key is its list position.
	 */
	HashMap<Integer, String> sectionTitleSouce;// 组头信息

	public VehcileInfoAdapter(Context context ,HashMap<Integer, String> sectionTitleSouce, List<VehMenu> list) {
		this.context = context;
		this.listSouce = list;
		this.sectionTitleSouce = sectionTitleSouce;
	}
	
	@Override
	public int getCount() {
		return listSouce.size();
	}

	@Override
	public Object getItem(int position) {
		return listSouce.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Title placeholder rows cannot be clicked or selected.
		if (sectionTitleSouce.containsKey(position)) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views reuse the holder stored in their tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.vehcile_text, null);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.itemTitle_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.vehcile_title_text);
			holder.detailText = (TextView) convertView.findViewById(R.id.vehcile_detail_text);
            holder.setionText = (TextView) convertView.findViewById(R.id.itemTitle);
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may have been either kind of row, so visibility is set again on every
		// call in both branches.
		if(sectionTitleSouce.containsKey(position)){
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.GONE);
			holder.detailText.setVisibility(View.GONE);
			holder.setionText.setText(sectionTitleSouce.get(position));
		}else{
			holder.titleLayout.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.detailText.setVisibility(View.VISIBLE);
			holder.titleText.setText(listSouce.get(position).getName());
			String info = listSouce.get(position).getInfo();
			// Missing values, such as an unset SIM number, are shown as empty text.
			if(info == null){
				info = "";
			}
			holder.detailText.setText(info);
			// A TextView set to marquee ellipsizing scrolls only while it is selected.
			holder.detailText.setSelected(true);
		}
		return convertView;
	}
	
	/**
	 * 设置背景图片
	 * @param position
	 * @return
	 */
	public int getBackground(int position){
		// Example with titles at 0 and 5: position 0 returns -1, 1 returns list_start, 2 returns
		// list_center and 4 returns list_end.
		if(sectionTitleSouce.containsKey(position)){
			return -1;
		} else if(position == 1 && listSouce.size() == 2){
			return R.drawable.list_one;
		}else if(sectionTitleSouce.containsKey(position - 1)) {
			return R.drawable.list_start;
		}else if(sectionTitleSouce.containsKey(position + 1)){
			return R.drawable.list_end;
		}else{
			return R.drawable.list_center;
		}
	}
	
	class ViewHolder{
		TextView titleText;
		TextView detailText;
		TextView setionText;
		LinearLayout titleLayout;
	}
	
}
