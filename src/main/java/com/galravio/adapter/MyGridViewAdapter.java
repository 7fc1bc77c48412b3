/*
 * Binds grid tiles from GridViewBean items, each with an image, a name, an optional title tag and
 * a background that turns red when the item is in a warning state. Tiles are squares of side width
 * when width is positive, otherwise sized from dimension resources. The item's report type is
 * stored on the tile view under its own tag key so it can be read back from the view itself.
 */
package com.galravio.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galravio.baidu.fht.R;
import com.galravio.bean.GridViewBean;
import com.galravio.main.panel.MyTextView;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	public List<GridViewBean> list;
	ViewHolder holder;
	Context context;
	/**
	 * Read only when a tile is first inflated, so changing it later leaves tiles already created
	 * at their old size.
	 */
	public int width;
	DisplayMetrics display;
	
	public MyGridViewAdapter(Context context, List<GridViewBean> list,int page) {
		super();
		this.context = context;
		this.list=list;
	}
	
	public void setDisplay(DisplayMetrics display) {
		this.display = display;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder=new ViewHolder();
			convertView= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_grid, null);
			// Example: width 120 gives a 120 by 120 tile; width 0 falls back to the
			// main_grid_weight and main_grid_height dimensions.
			if(width>0)
				convertView.setLayoutParams(new AbsListView.LayoutParams(width,width));
			else
				convertView.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.main_grid_weight), context.getResources().getDimensionPixelSize(R.dimen.main_grid_height)));
			holder.image = (ImageView) convertView.findViewById(R.id.main_grid_image);
			holder.text = (MyTextView) convertView.findViewById(R.id.main_grid_text);
			holder.titleText = (MyTextView) convertView.findViewById(R.id.main_grid_titletext);
			// The holder goes under the keyed tag main_map rather than the plain tag because the
			// same view also carries the report type under main_baobiao.
			convertView.setTag(R.string.main_map, holder);
		}else{
			holder=(ViewHolder) convertView.getTag(R.string.main_map);
		}
		if(list.get(position).isWarn()){
			convertView.setBackgroundResource(R.drawable.grid_bg_red);
		}
		else{
			// Set on every bind, level 0 included, so a recycled tile that was red goes back to
			// the normal level background.
			convertView.setBackgroundResource(R.drawable.level_grid);
			convertView.getBackground().setLevel(0);
		}
		
		// Written on every bind so the tag always matches the item now shown in this tile.
		convertView.setTag(R.string.main_baobiao, Integer.valueOf(list.get(position).getBaobiaoType()));
		holder.image.setBackgroundResource(list.get(position).getImageRes());
		holder.text.setText(list.get(position).getImageName());
		// Falls back to an empty string so a recycled tile does not keep the previous item's
		// title.
		if(list.get(position).getTitleTag()!=null)
			holder.titleText.setText(list.get(position).getTitleTag());
		else
			holder.titleText.setText("");
		return convertView;
	}
	
	class ViewHolder{
		ImageView image;
		MyTextView text;
		MyTextView titleText;
	}
}
