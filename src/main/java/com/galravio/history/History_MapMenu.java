/*
 * Builds the on-map controls for replaying a vehicle's recorded track: a grid of five buttons
 * (point list, play, pause, stop, speed) and a popup that lists the recorded points. Play gives
 * the history list to the path overlay and starts a HistoryPlayBackAsyncTask. Pause and stop
 * cancel that task, and stop also resets the replay position. The public static isPlay decides
 * which grid buttons are enabled, so each change to it is followed by notifyDataAdapter to redraw
 * the grid.
 */
package com.galravio.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.galravio.baidu.fht.R;
import com.galravio.bean.GridViewBean;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.map.CarPathOverlay;
import com.galravio.main.MenuActivity;
import com.galravio.main.center.map.CustomItemizedOverlay;
import com.galravio.main.menu.MenuData;
import com.galravio.model.SouceModel;
import com.galravio.tool.DrawableMatrix;
import com.galravio.tool.InitpopupWindow;

import java.util.ArrayList;
import java.util.List;

public class History_MapMenu
{
	Context context;
	MapView mv;
	List<HistoryBean> his_list;
	Display dis;
	
	CarPathOverlay carOverlay;
	CustomItemizedOverlay itemizedOverlay;
	
	SouceModel soucemodel;
	
	List<GridViewBean> list;
	List<GridViewBean> list1;
	PopupWindow pw;
	public static volatile Boolean isPlay=false; // 回放线程也读写
	/**
	 * Replay speed. Starts at 5 and is changed only when the user drags the seek bar in
	 * setPlaySpeed, which limits it to 0..10.
	 */
	public static int speed=5;
	/**
	 * Replay position. This class only resets it to 0, in stop, clearPath and lastStopPlay; pause
	 * leaves it unchanged.
	 */
	public static volatile int currntIndex=0;
	InitpopupWindow init;
	DrawableMatrix drawableMatrix;
	HistoryPlayBackAsyncTask historyPlayAsync;
	
	LayoutInflater inflater;
	Handler handler;
	
	/**
	 * The application context must be a SouceModel, or the cast throws ClassCastException. The
	 * handler comes from the Handlerhelp registry, and the grid click listener checks it for null
	 * before sending to it.
	 */
	public History_MapMenu(Context context,MapView mv,List<HistoryBean> his_list,Display dis,CarPathOverlay carOverlay,CustomItemizedOverlay itemizedOverlay)
	{
		this.context=context;
		this.mv=mv;
		this.his_list=his_list;
		this.dis=dis;
		this.carOverlay=carOverlay;
		this.itemizedOverlay=itemizedOverlay;
		soucemodel=(SouceModel) context.getApplicationContext();
		init=new InitpopupWindow(context);
		drawableMatrix=new DrawableMatrix(context);
		inflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		 handler=Handlerhelp.instance.getHandler(HandlerData.MapHistoryHandler);
	}
	/**
	 * The order of these five entries fixes the grid positions 0..4 that the click switch in
	 * getDrawerGridView uses, so reordering them changes what each button does. The second
	 * drawable is the disabled look; 0 is given for entries that are never disabled.
	 */
	public void addDrawerList()
	{
		 list1=new ArrayList<GridViewBean>();
		 list1.add(new GridViewBean(R.drawable.menu_icon_find_music, 0,R.string.history_info_list));
		 list1.add(new GridViewBean(R.drawable.icon_play_state, R.drawable.icon_play_state_1,R.string.history_play));
		 list1.add(new GridViewBean(R.drawable.icon_pause_state, R.drawable.icon_pause_state_1,R.string.history_pouse));
		 list1.add(new GridViewBean(R.drawable.icon_stop_state, R.drawable.icon_stop_state_1,R.string.history_stop));
		 list1.add(new GridViewBean(R.drawable.menu_icon_set, 0,R.string.history_set));
	}
	MyAdapter myda_1;
	/**
	 * Each call rebuilds list1 and replaces myda_1, so notifyDataAdapter refreshes only the most
	 * recently built grid.
	 */
	public View getDrawerGridView(int columns)
	{
		addDrawerList();
		GridView gv=new GridView(context);
		gv.setNumColumns(columns);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		myda_1=new MyAdapter(context, list1);
		gv.setAdapter(myda_1);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(handler!=null)
				{
					// Message 9 goes out on every tap, before the switch, whichever button was
					// pressed.
					handler.sendMessage(handler.obtainMessage(9));
				}
				switch (arg2) {
				case 0:
					// A new popup is built on each tap and shown over the map, centred
					// horizontally with a 10,10 offset.
					pw=initPopup(his_list);
					if(pw!=null&&!pw.isShowing())
					{
						pw.showAtLocation(mv, Gravity.CENTER_HORIZONTAL, 10, 10);
					}
					else {
						pw.dismiss();
					}
					break;
				case 1:
					playBack();
					break;
				case 2:
					// Pause clears the flag and cancels the running task but keeps currntIndex.
					History_MapMenu.isPlay=false;
					if(historyPlayAsync!=null){
						historyPlayAsync.cancel(true);
					}
					
					notifyDataAdapter();
					break;
				case 3:
					History_MapMenu.isPlay=false;
					if(historyPlayAsync!=null){
						historyPlayAsync.cancel(true);
					}
					// Stop does the same as pause and also rewinds the position to 0.
					History_MapMenu.currntIndex=0;
					
					notifyDataAdapter();
					break;
				case 4:
					setPlaySpeed();
					break;
				}
			}
		});
		return gv;
	}
	/**
	 * The null check covers calls made before getDrawerGridView has built the grid adapter.
	 */
	void notifyDataAdapter()
	{
		if(myda_1!=null)
			myda_1.notifyDataSetChanged();
	}
		/**
		 * Chooses each grid entry's image and enabled state from isPlay. Play is enabled only
		 * while stopped, pause and stop only while playing, and the list and speed entries always.
		 * For example, with isPlay true the play cell shows its second image and is disabled.
		 */
		class MyAdapter extends BaseAdapter
		{
			Context context;
			List<GridViewBean> list;
			ViewHolder holder;
			public MyAdapter(Context context,List<GridViewBean> list)
			{
				this.context=context;
				this.list=list;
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
				// A new row is inflated and tagged with its holder only when the grid has no view
				// to recycle.
				if(convertView==null)
				{
					holder=new ViewHolder();
					LayoutInflater gridInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView=gridInflater.inflate(R.layout.main_group_image, null);
					holder.iv=(ImageView) convertView.findViewById(R.id.main_group_image);
					holder.tv=(TextView) convertView.findViewById(R.id.main_group_text);
					convertView.setTag(holder);
				}
				else {
					holder=(ViewHolder) convertView.getTag();
				}
				// Entries are recognised by their label string resource id, not by their position.
				if(list.get(position).getImageName()==R.string.history_play)
				{
					if(isPlay)
					{
						holder.iv.setBackgroundResource(list.get(position).getImageRes_1());
						holder.iv.setEnabled(false);
					}
					else {
						holder.iv.setBackgroundResource(list.get(position).getImageRes());
						holder.iv.setEnabled(true);
					}

				}
				else if(list.get(position).getImageName()==R.string.history_pouse)
				{		
					if(isPlay)
					{
						holder.iv.setBackgroundResource(list.get(position).getImageRes());
						holder.iv.setEnabled(true);
					}
					else {
						holder.iv.setBackgroundResource(list.get(position).getImageRes_1());
						holder.iv.setEnabled(false);
					}
					
				}	
				else if(list.get(position).getImageName()==R.string.history_stop)
				{
					if(isPlay)
					{
						holder.iv.setBackgroundResource(list.get(position).getImageRes());
						holder.iv.setEnabled(true);
					}
					else {
						holder.iv.setBackgroundResource(list.get(position).getImageRes_1());
						holder.iv.setEnabled(false);
					}					
				}else {
					holder.iv.setBackgroundResource(list.get(position).getImageRes());
					holder.iv.setEnabled(true);
				}
				holder.tv.setText(list.get(position).getImageName());
				return convertView;
		    } 
			class ViewHolder
			{
				ImageView iv;
				TextView tv;
			}
		}
	/**
	 * Clears the play flag and opens MenuActivity with the vehicle-history flag extra. It does not
	 * cancel a running replay task.
	 */
	void findData()
	{
		isPlay=false;
		Intent in=new Intent();
		in.setClass(context, MenuActivity.class);
		in.putExtra("flag", MenuData.vehHistoryType);
		context.startActivity(in);
	}
	/**
	 * Replaces the overlay's points with an empty list and invalidates the map so the drawn track
	 * disappears. A running task is not cancelled here.
	 */
	public void clearPath()
	{
		isPlay=false;
		currntIndex=0;
		carOverlay.setHisList(new ArrayList<HistoryBean>());
		notifyDataAdapter();
		mv.invalidate();		
	}
	/**
	 * Resets the position and flag and refreshes the buttons, without touching historyPlayAsync.
	 */
	public void lastStopPlay()
	{
		currntIndex=0;
		isPlay=false;
		notifyDataAdapter();
	}
	/**
	 * The isPlay guard stops a second task from starting while one is running. A new task object
	 * is made on each play because an AsyncTask can be executed only once. The flag is set and the
	 * grid refreshed before the task starts.
	 */
	public void playBack()
	{
		if(!isPlay)
		{
			isPlay=true;
			notifyDataAdapter();
			carOverlay.setHisList(his_list);
			historyPlayAsync=new HistoryPlayBackAsyncTask(context, mv, carOverlay);
			historyPlayAsync.execute(his_list);
		}
	}
	/**
	 * Shows a dialog with a seek bar that runs 0..10 and starts at the current speed. speed is
	 * updated live as the user drags, so no value is applied when OK is pressed. Changes made in
	 * code (fromUser false) are ignored.
	 */
	void setPlaySpeed()
	{
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.seekbar, null);
		SeekBar see=(SeekBar) view.findViewById(R.id.seekbar);
		see.setMax(10);
		see.setProgress(speed);
		see.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					if(fromUser)
					{
						speed=progress;
					}
			}
		});
		final AlertDialog.Builder ab=new AlertDialog.Builder(context);
		ab.setTitle(R.string.history_set)
		  .setView(view)
		  .setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ab.create().dismiss();
				
			}
		}).show();
	}
	/**
	 * Starts an animated move to the point and also sets it as the centre directly.
	 */
	void to_position(GeoPoint geoPointer)
	{
		mv.getController().animateTo(geoPointer);
		mv.getController().setCenter(geoPointer);
	}

	/**
	 * Builds the point-list popup: content width, a height of the display height minus 50 px, and
	 * a title that shows the owner's name only when the selected node is a single vehicle rather
	 * than a team. The adapter's index field holds the expanded row, shared by the row click and
	 * the close button.
	 */
	PopupWindow initPopup(List<HistoryBean> his_list)
	{
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.vehlistpop, null);
		InitpopupWindow init=new InitpopupWindow(context);
		pw=init.initPopup(view);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(dis.getHeight()-50);
	    pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_input));

		TextView titleText=(TextView) view.findViewById(R.id.vehlistpop_title);
		if(soucemodel.node!=null&&!soucemodel.node.isTeam)
			titleText.setText(context.getString(R.string.strAccInputLabel_1)+": "+soucemodel.node.getVehcile().sOwnerName);
		ListView lv=(ListView) view.findViewById(R.id.vehlistpop_list);	
		final MyHistoryInfoAdapter adapter=new MyHistoryInfoAdapter(context, his_list);
		lv.setAdapter(adapter);
		// tapping a row toggles its expanded detail view
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Tapping the expanded row again collapses it, because index -1 means no row is
				// expanded.
				if(adapter.index==arg2)
				{
					adapter.index=-1;
					adapter.notifyDataSetChanged();
				}
				else {
					adapter.index=arg2;
					adapter.notifyDataSetChanged();
				}

				
			}
		});
		Button button=(Button) view.findViewById(R.id.vehlistpop_close);
		// first collapses an expanded row, otherwise closes the popup
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(adapter.index!=-1)
				{
					adapter.index=-1;
					adapter.notifyDataSetChanged();
				}
				else {
					pw.dismiss();
				}

			}
		});
		return pw;
	}
		/**
		 * Lists the recorded points. It takes the row count from its own list but reads text and
		 * coordinates from the outer his_list. These are the same object when it is built by
		 * initPopup from the his_list field.
		 */
		class MyHistoryInfoAdapter extends BaseAdapter
		{
			List<HistoryBean> list;
			ViewHolder holder;
			Context context;
			/**
			 * The position of the expanded row, or -1 when no row is expanded.
			 */
			int index=-1;
			SouceModel souceModel;
			public MyHistoryInfoAdapter(Context context,List<HistoryBean> list)
			{
				this.list=list;
				this.context=context;
				souceModel=(SouceModel) context.getApplicationContext();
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
				if(convertView==null)
				{
					holder=new ViewHolder();
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
					convertView=inflater.inflate(R.layout.map_info, null);
					holder.t1=(TextView) convertView.findViewById(R.id.hismap_info_title);
					holder.iv1=(ImageView) convertView.findViewById(R.id.hismap_info_position);
					convertView.setTag(holder);
				} 
				else {
					holder=(ViewHolder) convertView.getTag();
				}
				// The expanded row shows the full replay message at size 18 on a rounded
				// background. Other rows show only the date at size 20, and their background is
				// reset to 0 because recycled views may still carry the expanded style.
				if(index==position)
				{
					holder.t1.setTextSize(18);
					convertView.setBackgroundResource(R.drawable.rounded_corners_edit);
					holder.t1.setText(his_list.get(position).getHistoryBackMessage(context));
				}
				else {
					holder.t1.setTextSize(20);
					convertView.setBackgroundResource(0);
					holder.t1.setText(his_list.get(position).his_date);
				}

				// centers the map on this point and marks it with a direction icon
				holder.iv1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap adds one more marker to itemizedOverlay and removes none. The
						// marker title is the vehicle id, replaced by the owner name for a single
						// vehicle, and the snippet is the row position. setMarket targets
						// getSize()-1, the item just added, giving it a location icon turned by
						// the point's direction. The popup is then closed.
						GeoPoint gpoint=carOverlay.getGeoPoint(position, his_list.get(position).his_latitude, his_list.get(position).his_longitude);
						to_position(gpoint);

						Drawable drawable=drawableMatrix.setDrawable(R.drawable.icon_loc_light,his_list.get(position).his_dir);
						String vehID=his_list.get(position).his_vehId+"";
						if(souceModel.node!=null&&!souceModel.node.isTeam)
						{
							vehID=souceModel.node.getVehcile().sOwnerName;
						}
						itemizedOverlay.addOverlay(new OverlayItem(gpoint, vehID, position+""));
						itemizedOverlay.setMarket(drawable, itemizedOverlay.getSize()-1);
						pw.dismiss();
					}
				});
				return convertView;
			}
			class ViewHolder
			{
				ImageView iv1;
				TextView t1;
			}
		}

	
}
