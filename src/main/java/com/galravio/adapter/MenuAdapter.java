/*
 * Binds menu entries to popup_list rows, showing each entry's name and image. Positions that are
 * keys of the section-title map act as titles: they are not clickable and get no background
 * drawable. Other rows get a grouped background chosen from their position in the list.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.VehMenu;

import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	List<VehMenu> list;
	Context context;
	SouceModel soucemodel;
	ViewHolder holder;
	HashMap<Integer, String> sectionTitleSouce;
	LoginSaveTools tool ;
	public MenuAdapter(Context context,List<VehMenu> list,HashMap<Integer, String> sectionTitleSouce) {
		super();
		this.context = context;
		this.list=list;
		this.sectionTitleSouce=sectionTitleSouce;
		tool = new LoginSaveTools(context);
		soucemodel=(SouceModel) context.getApplicationContext();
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
	public boolean isEnabled(int position) {		
		// A row is clickable only when its position is not a section title key and the base
		// adapter also allows it.
		return !sectionTitleSouce.containsKey(position)&&super.isEnabled(position);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_list, null);
			holder=new ViewHolder();
			holder.tv=(TextView) convertView.findViewById(R.id.popup_text);
			holder.iv=(ImageView)convertView.findViewById(R.id.popup_image);
			holder.iv1=(ImageView)convertView.findViewById(R.id.popup_image1);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		int resID=getBackground(position);
		// getBackground returns -1 for a title row; 0 clears the background so a recycled row does
		// not keep an earlier drawable.
		convertView.setBackgroundResource(resID!=-1?resID:0);
		holder.tv.setText(list.get(position).getName());
		holder.iv.setBackgroundResource(list.get(position).getImage());

		return convertView;
	}

	/**
	 * Counts position 1 as the start of the group; example: with 4 entries and a title at 0,
	 * position 1 gets list_start, 2 list_center and 3 list_end.
	 */
	public int getBackground(int position){
		int resID = -1;
		if(sectionTitleSouce.containsKey(position)){
			return resID;
		}
		
		// Checked first so that a two-entry list with a title at 0 gives its single item the
		// standalone list_one drawable.
		if(position==1 && list.size()==2){
			resID=R.drawable.list_one;
		}else if(position==1){
			resID=R.drawable.list_start;
		}else if(position==list.size()-1){
			resID=R.drawable.list_end;
		}else {
			resID=R.drawable.list_center;
		}
		
		return resID;
	}
	
	class ViewHolder{
		EditText et;
		CheckBox cb;
		TextView tv;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		ImageView iv;
		ImageView iv1;
	}
}
