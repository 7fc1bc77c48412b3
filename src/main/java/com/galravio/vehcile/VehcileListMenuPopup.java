/*
 * Builds a popup list menu on first use and, on each later showMenuPop call, opens it if hidden or
 * closes it if showing. initPopup inflates the list layout into a focusable, wrap-content
 * PopupWindow with an animation and a background drawable. It fills the list through MyAdapter
 * with MyMenuBean entries, each pairing a drawable with a string resource. Choosing any entry only
 * dismisses the popup.
 */
package com.galravio.vehcile;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.baidu.fht.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehcileListMenuPopup {

	Context context;
	PopupWindow pw;
	ListView listView;
	
	public VehcileListMenuPopup(Context context){
		this.context = context;
	}
	
	/**
	 * Places the popup by right-top gravity offset by x and y, using view only to reach its
	 * window; a call while the popup is showing dismisses it instead.
	 */
	public void showMenuPop(View view,int x,int y){
		if(pw == null){
			initPopup();
			pw.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, x, y);
		}else{
			if(!pw.isShowing()){
				pw.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, x, y);
			}else{
				pw.dismiss();
			}
		}
	}
	
	public void initPopup(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list, null);
		pw = new PopupWindow(context);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.DialogAnimation);
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_layers));
		pw.setContentView(view);
		pw.setTouchable(true);
		// Being focusable, the popup takes key input while it is shown.
		pw.setFocusable(true);
		pw.update();
		listView = (ListView)view.findViewById(R.id.list);
		List<MyMenuBean> menuList = new ArrayList<VehcileListMenuPopup.MyMenuBean>();
		menuList.add(new MyMenuBean(R.drawable.security_qvs, R.string.main_baobiao));
		menuList.add(new MyMenuBean(R.drawable.security_qvs, R.string.main_baobiao));
		menuList.add(new MyMenuBean(R.drawable.security_qvs, R.string.main_baobiao));
		menuList.add(new MyMenuBean(R.drawable.security_qvs, R.string.main_baobiao));
		menuList.add(new MyMenuBean(R.drawable.security_qvs, R.string.main_baobiao));
		menuList.add(new MyMenuBean(R.drawable.security_qvs, R.string.main_baobiao));
		listView.setAdapter(new MyAdapter(menuList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// The chosen position is ignored; every entry just closes the popup.
				pw.dismiss();
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{

		List<MyMenuBean> menuList;
		public MyAdapter(List<MyMenuBean> menuList){
			this.menuList = menuList;
		}
		
		@Override
		public int getCount() {
			
			return menuList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows reuse their holder from the tag, so the icon and the title are set
			// again on every binding.
			ViewHolder holder = null;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.vehlist_menu, null);
				holder = new ViewHolder();
				holder.imageButton = (ImageView)convertView.findViewById(R.id.vehlist_menu_image);
				holder.titleText = (TextView)convertView.findViewById(R.id.vehlist_menu_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The drawable is applied as the view's background, not as its image source.
			holder.imageButton.setBackgroundResource(menuList.get(position).imageId);
			holder.titleText.setText(menuList.get(position).nameId);
			
			return convertView;
		}
		class ViewHolder{
			ImageView imageButton;
			TextView titleText;
		}
	}
	
	/**
	 * Holds only resource ids; they are resolved when a row is bound.
	 */
	class MyMenuBean implements Serializable{
		
		public int imageId;
		public int nameId;
		
		public MyMenuBean(int imgId,int nmeId){
			imageId = imgId;
			nameId = nmeId;
		}
	}
}
