/*
 * Shows a checklist of eight report kinds and keeps the user's choices in a local store through
 * BaoBiaoProvider. onCreate applies a saved background and sets up the top bar. It then calls
 * loadDataSouce, which builds the fixed list and checks each entry whose type the provider already
 * holds, and initListView, which binds that list to an adapter. Tapping a row or toggling its
 * checkbox adds or removes that report in the provider and updates the adapter's
 * position-to-checked map, so the store and the screen agree. The provider is opened in
 * loadDataSouce and closed in onDestroy.
 */
package com.galravio.baobiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.baidu.fht.R;
import com.galravio.bean.GridViewBean;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.SouceModel;
import com.galravio.tool.LoginSaveTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaoBiaoItemActivity extends Activity {
	List<GridViewBean> list;
	ListView parrentList;
	ItemBaseAdapter adapter;
	SouceModel souceModel;
	TopBar topbar;
	BaoBiaoProvider dbhelper;
	RelativeLayout mainRl;
	LoginSaveTools tool;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.menu_list_info);
		souceModel=(SouceModel)this.getApplication();
		tool = new LoginSaveTools(BaoBiaoItemActivity.this);
		
		mainRl = (RelativeLayout)findViewById(R.id.menu_bg);
		// A stored id of zero means no background was chosen, so the layout keeps its own.
		if(tool.getBgResId()!=0)
		mainRl.setBackgroundResource(tool.getBgResId());
		
		initTopBarView();
		// Must run before initListView, because the adapter reads list and seeds its map from each
		// entry's checked flag.
		loadDataSouce();
		initListView();
	}
	
	void initTopBarView()
	{
		topbar = (TopBar) findViewById(R.id.menu_list_topbar_include).findViewById(R.id.topBar);
		topbar.setRightVisibility(View.INVISIBLE);
		topbar.setTitleText("报表功能列表");	
		topbar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {			

			}
			@Override
			public void leftBtnClick() {
				// Back returns RESULT_OK with a tag extra to the caller, then closes the screen.
				Intent in = new Intent();
				in.putExtra("tag", "baoiao");
				BaoBiaoItemActivity.this.setResult(Activity.RESULT_OK, in);
				BaoBiaoItemActivity.this.finish();
			}
		});
	}	
	@Override
	protected void onDestroy() {
		dbhelper.closeDataBase();
		super.onDestroy();
	}
	void loadDataSouce()
	{
		dbhelper=new BaoBiaoProvider(BaoBiaoItemActivity.this);
		// Report types already saved; an entry whose type is in this list starts checked. For
		// example, if only MILE_TYPE is stored, only the second entry is checked.
		List<Integer> listType=dbhelper.GetBaoBiaoDataType();
		list = new ArrayList<GridViewBean>();
		
		list.add(new GridViewBean(R.drawable.main_acc, R.string.main_baobiao_acc, BaoBiaoData.ACC_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_mileage, R.string.main_baobiao_mile, BaoBiaoData.MILE_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_park, R.string.main_baobiao_park, BaoBiaoData.PARK_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_zfz, R.string.main_baobiao_zfz, BaoBiaoData.ZFZ_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_temp, R.string.main_baobiao_temp, BaoBiaoData.TEMP_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_speeding,R.string.main_baobiao_speeding, BaoBiaoData.SPEEDING_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_skid, R.string.main_baobiao_skid, BaoBiaoData.SKID_TYPE, false));
		list.add(new GridViewBean(R.drawable.main_fuid, R.string.main_baobiao_fuel, BaoBiaoData.FUID_TYPE, false));
				
		for(int x=0;x<list.size();x++)
		{
			if(listType.contains(list.get(x).getBaobiaoType()))
			{
				GridViewBean gb=list.get(x);
				gb.setChecked(true);
				list.set(x, gb);
			}
		}
		
	}
	void initListView()
	{
		parrentList = (ListView)findViewById(R.id.menu_list_list);
		// A transparent selector keeps rows from highlighting when pressed.
		parrentList.setSelector(new ColorDrawable(0));
		adapter = new ItemBaseAdapter(this,list);
		parrentList.setAdapter(adapter);	
		
		parrentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isChecked = false;
				// The map, not the bean, holds the live state for a tapped row. Unchecked rows are
				// stored as {name string id, image id, type}, and checked rows are removed by
				// type.
				isChecked =adapter.hm.get(position);
				
				if(!isChecked)//未勾选的行：加入
				{
					dbhelper.AddBaoBiaoData(new int[]{list.get(position).getImageName(),list.get(position).getImageRes(),
							list.get(position).getBaobiaoType()});
				}
				else
				{
					dbhelper.RemoveBaoBiaoData(list.get(position).getBaobiaoType());
				}
				
				// The flip happens after the store call, and the refresh rebinds the row so its
				// checkbox shows the new state.
				adapter.hm.put(position, !isChecked);			
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	class ItemBaseAdapter extends BaseAdapter
	{
		Context context;
		List<GridViewBean> listSouce;
		ViewHolder holder;
		
		/**
		 * Maps position to checked state, seeded in the constructor; getView reads it to set each
		 * checkbox.
		 */
		public HashMap<Integer,Boolean> hm=new HashMap<Integer,Boolean>();
		
		public ItemBaseAdapter(Context context,List<GridViewBean> listSouce)
		{
			this.context=context;
			this.listSouce=listSouce;
			
			for(int x=0;x<listSouce.size();x++)
			{
				hm.put(x, listSouce.get(x).isChecked());
			}	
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
		public View getView(final int position, View convertView, ViewGroup parent) {
	
			if(convertView==null)
			{
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.baobiao_item, null);
				
				holder.ckeckBox=(CheckBox) convertView.findViewById(R.id.baobiao_item_checkbox);
				holder.textView=(TextView) convertView.findViewById(R.id.baobiao_item_text);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			
			holder.textView.setText(listSouce.get(position).getImageName());
			
			// The listener is replaced on every bind before setChecked below. The restore at the
			// end therefore also calls it when a recycled checkbox's old state differs from this
			// position's.
			holder.ckeckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
			
					if(isChecked)
					{
						// Same {name, image, type} triple that a row tap stores.
						dbhelper.AddBaoBiaoData(new int[]{listSouce.get(position).getImageName(),listSouce.get(position).getImageRes(),
								listSouce.get(position).getBaobiaoType()});
					}
					else
					{
						dbhelper.RemoveBaoBiaoData(listSouce.get(position).getBaobiaoType());
					}
					hm.put(position, isChecked);
					
					// Keeps the bean's checked flag in step with the map and the store.
					GridViewBean gb=listSouce.get(position);
					gb.setChecked(isChecked);
					listSouce.set(position, gb);
					notifyDataSetChanged();
				}
			});
			
			holder.ckeckBox.setChecked(hm.get(position));
			return convertView;
		}
	
		class ViewHolder
		{
			CheckBox ckeckBox;
			TextView textView;
		}	
	}
	
}
