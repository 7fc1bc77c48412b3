/*
 * Binds popup menu entries in a mode chosen by type: 2 shows each entry's name and image, 3 does
 * the same and also turns the first row into an auto-login checkbox. In mode 3 isEdit starts from
 * the saved auto-login flag and then follows the checkbox; checking saves the model's current user
 * name and password and turns auto-login on, unchecking turns it off. Both writes use account kind
 * 1 for user login and 2 for vehicle login. For any other type getView returns the recycled view
 * unchanged, or null when there is none.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.VehMenu;

import java.util.List;

public class PopupMenuAdapter extends BaseAdapter {
	List<VehMenu> list;
	Context context;
	SouceModel soucemodel;
	ViewHolder holder;
	public Boolean isEdit=false;
	LoginSaveTools tool ;
	int type;
	/**
	 * The two constructors differ only in where the model comes from: the application context
	 * here, an explicit argument in the other.
	 */
	public PopupMenuAdapter(Context context,List<VehMenu> list,int type) {
		super();
		this.context = context;
		this.list=list;
		this.type=type;
		this.soucemodel=(SouceModel) context.getApplicationContext();
		tool = new LoginSaveTools(context);
		// Only mode 3 reads the saved flag; other modes keep isEdit false.
		if(type==3)
			isEdit=tool.checkAutoLogin();
	}
	public PopupMenuAdapter(Context context,List<VehMenu> list,SouceModel soucemodel,int type) {
		super();
		this.context = context;
		this.list=list;
		this.type=type;
		this.soucemodel=soucemodel;
		tool = new LoginSaveTools(context);
		if(type==3)
			isEdit=tool.checkAutoLogin();
	}
	/**
	 * Flips isEdit without redrawing; the checkbox only reflects it after the list is rebound,
	 * since getView sets the box from isEdit.
	 */
	public void setIsEdit(){
		if(isEdit){
			isEdit=false;
		}else{
			isEdit=true;
		}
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
		if(type==2){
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
			holder.tv.setText(list.get(position).getName());
			holder.iv.setBackgroundResource(list.get(position).getImage());
		}else if(type==3){
			// Same layout as mode 2, but the holder also caches the checkbox that the first row
			// uses.
			if (convertView == null) {
				convertView= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_list, null);
				holder=new ViewHolder();
				holder.tv=(TextView) convertView.findViewById(R.id.popup_text);
				holder.iv=(ImageView)convertView.findViewById(R.id.popup_image);
				holder.iv1=(ImageView)convertView.findViewById(R.id.popup_image1);
				holder.cb=(CheckBox) convertView.findViewById(R.id.popup__checkbox);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.tv.setText(list.get(position).getName());
			holder.iv.setBackgroundResource(list.get(position).getImage());
			// Only position 0 shows the checkbox, set from isEdit; every other row hides it and
			// shows the second image instead.
			if(position==0){
				holder.iv1.setVisibility(View.GONE);
				holder.cb.setVisibility(View.VISIBLE);
				holder.cb.setChecked(isEdit);
			}else {
				holder.iv1.setVisibility(View.VISIBLE);
				holder.cb.setVisibility(View.GONE);
			}
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					isEdit=isChecked;
					if(isChecked==false){	
						// Account kind is 1 when isLoginByVeh is false and 2 when it is true;
						// example: after a vehicle login, unchecking saves auto-login false under
						// kind 2.
						tool.saveAutoLogin(false, !soucemodel.isLoginByVeh?1:2);
					}else {
						// The credentials held on the model are saved before the auto-login flag
						// is set, both under the same account kind.
						tool.savePwd(!soucemodel.isLoginByVeh?1:2, soucemodel.sUserName,soucemodel.sUserPassWord);
						tool.saveAutoLogin(true, !soucemodel.isLoginByVeh?1:2);
					}

				}
			});
		}
		return convertView;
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
