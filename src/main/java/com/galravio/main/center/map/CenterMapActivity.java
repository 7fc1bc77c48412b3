/*
 * Shows the vehicles the user has selected as car icons on a Baidu map, and lets the user inspect
 * them, follow one of them, and switch map layers. onCreate sets up the SDK, the views and the
 * overlays. It registers a Handler that is the single UI-thread entry point for numbered messages:
 * redraw, recentre, remove, weather, address, dialog and incoming positions. Vehicle data flows
 * from soucemodel.center_data through AddVehicle or AddVehicleAsyncTask into ShowVehPosi, which
 * builds one OverlayItem per vehicle. Tracking state (isTracking, TrackingNum, cpo) is shared
 * between the bubble button, ShowVehPosi, CarTracking and CancelCarTracking.
 */
package com.galravio.main.center.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.galravio.adapter.CenterVehdapter;
import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.history.History_MapMenu;
import com.galravio.main.panel.MyTextView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.AddressGeocoderTask;
import com.galravio.tool.DrawableMatrix;
import com.galravio.tool.GeocoderBean;
import com.galravio.tool.InitpopupWindow;
import com.galravio.vehcile.info.VehcileInfoActivity;
import com.galravio.weather.Weather;
import com.galravio.weather.WeatherBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 显示地图Activity
 */
public class CenterMapActivity extends MapActivity implements View.OnClickListener {
	/**
	 * Overlay holding one car icon per selected vehicle. Its focus listener drives the info
	 * bubble.
	 */
	public CustomItemizedOverlay itemizedOverlay;  //图层
	List<HistoryBean> list;
	
	//跟踪车辆移动看到在地图的图层
	CarCenterPathOverlay cpo ;  
	Display dis ;		//用于获取屏幕信息
	/**
	 * Built once in onCreate from soucemodel.selectedVeh and shared with the list popup's adapter,
	 * so later selection changes are not reflected here.
	 */
	List<TreeNode> sel_list;	//选中车辆节点集合
	/**
	 * Bubble view that is added to the MapView and re-anchored to the focused item's point. It
	 * must be inflated before initMapView runs.
	 */
	View vw;					//车辆信息提示窗口View
	ImageButton info_button;	//车辆信息提示窗口上的【详细】按钮
	TranslateAnimation mShowAnimation, mHideAnimation;
	/**
	 * 车辆跟踪信息提示框
	 */
	View vw_track;	
	/**车辆追踪控件**/
	TextView cartrack_text;
	ImageButton cartrack_cancel;
	/**
	 * Map view that hosts the bubble, the vehicle overlay, the my-location overlay and, while
	 * tracking, the path overlay.
	 */
	MapView mv;
	ImageButton position_button;
	MapController mapController;
	public List<Overlay> mapOverlays;
	DrawableMatrix drawableMatrix;
	/**
	 * Main-thread handler, also registered under key 4 with Handlerhelp. Every background result
	 * reaches the views through it.
	 */
	Handler handler;
	/**
	 * List popup, created lazily on the first tap of map_info and reused afterwards.
	 */
	PopupWindow pw;
	InitpopupWindow init = new InitpopupWindow(this);
	MyTextView position_text //车辆地址
						,position_speed //车辆速度
						,position_isonline  //车辆是否在线
						,position_location //车辆是否定位
						,position_alarm //车辆报警信息
						,position_carcondition //车辆状态
						,position_message //车辆事件
						,position_time
						,title_text;
	ImageButton bubble_track; //提示窗口中的【追踪】按钮
	ImageButton map_info; //【车辆列表】按钮
	public ItemizedOverlay.OnFocusChangeListener onFocusChangeListener;
	private ItemizedOverlay<OverlayItem> overlay;
	Button roadInfoButton;  //实时路况开关
	
	SouceModel soucemodel;
	BMapManager mBMapMan;
	MKSearch mSearch = null;
	AlertDialog mDialog;
	/**
	 * Cleared in onDestroy.
	 */
	Boolean isAlive=true;
	/**
	 * Last phone position, converted to Baidu coordinates, from the location listener.
	 */
	private GeoPoint lastGeoPoint;
	LocationListener mLocationListener;// 注册定位事件
	MyLocationOverlay mLocationOverlay=null;
	/**
	 * Together with TrackingNum, this says which vehicle (by owner name, the same string used as
	 * the overlay title) is being followed. At most one vehicle is followed at a time.
	 */
	Boolean isTracking = false ;
	String TrackingNum = "";  //当前追踪车辆车牌号
	AddVehicleAsyncTask addVehicleAsyncTask;
	String TAG = "CenterMapActivity";
	/**
	 * Overlay items keyed by the position's ip; removeVehPos looks items up here to take them off
	 * the map.
	 */
	HashMap<String, OverlayItem> hm_Overlay = new HashMap<String, OverlayItem>();
	/**
	 * Tree nodes keyed by owner name, which is also the OverlayItem title, so the focus listener
	 * can find a node from the focused item. Access is synchronized.
	 */
	HashMap<String, TreeNode> hm_treeNode = new HashMap<String, TreeNode>();
	CenterVehdapter adapter;
	/**
	 * Once weather has been shown in the tracking panel, ShowVehPosi stops overwriting that panel
	 * with vehicle text.
	 */
	Boolean isShowWeather = false;
	/**
	 * Item whose point the weather task reads; it must be set before MyAsyGetWeather runs.
	 */
	OverlayItem currentOverlayItem;
	AddressGeocoderTask addressGeocoderTask;
	/**
	 * Written by the reverse-geocode callback: null on error, otherwise the returned address
	 * string.
	 */
	String address = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The bubble is inflated before setContentView and initMapView because initMapView adds it
		// to the MapView and looks up its child views.
		vw = super.getLayoutInflater().inflate(R.layout.map_bubble2, null);	
		vw.setVisibility(View.GONE);	
		dis = this.getWindowManager().getDefaultDisplay();
		setContentView(R.layout.map);
		soucemodel = (SouceModel) getApplication();	
		mBMapMan = new BMapManager(this);
		// The manager must be initialised and started before initMapActivity and before any
		// MapView or MKSearch use.
		mBMapMan.init(SouceModel.apikey, new MyGeneralListener());
		mBMapMan.start();
		super.initMapActivity(mBMapMan);	
		// initMapView also creates drawableMatrix, which the vehicle overlay constructor below
		// needs, so it must run first.
		initMapView();
		initMKSearch();
		initRoadInfoButton();
		showCarTrackInfo();
		//我的位置图层
		mLocationOverlay = new MyLocationOverlay(this, mv);   
		mv.getOverlays().add(mLocationOverlay);
		//获取经纬度后的车辆
		sel_list = getCorrectLocation(); 
		//我的监听器
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// The SDK takes coordinates in microdegrees, for example latitude 22.5 becomes
					// 22500000. The fix is converted from WGS84 to Baidu coordinates before the
					// map centres on it.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					pt = CoordinateConvert
							.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(pt));
					lastGeoPoint = pt;
					mv.getController().animateTo(pt);

				}
			}
		};

		//设置弹出窗口的响应
		onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
				// Runs whenever the focused car icon changes. A null newFocus only hides the
				// bubble.
				public void onFocusChanged(ItemizedOverlay overlay, final OverlayItem newFocus) {
				//更改弹窗标题
				
				if (vw != null) {
					vw.setVisibility(View.GONE);
				}

				if(newFocus!=null)				{
					// Re-anchoring the bubble's layout point moves it onto the newly focused
					// vehicle.
					MapView.LayoutParams geoLP = (MapView.LayoutParams) vw.getLayoutParams();
					geoLP.point = newFocus.getPoint();
					// The track button shows a stop icon only when this exact vehicle is the one
					// being tracked.
					if (isTracking&&TrackingNum.equals(newFocus.getTitle().toString())) {
						bubble_track.setBackgroundResource(R.drawable.icon_stop_state);
					}else {
						bubble_track.setBackgroundResource(R.drawable.icon_play_state);
					}
					// The node is looked up by title and published to soucemodel.node, which the
					// detail screen opened from the bubble can read.
					synchronized (hm_treeNode) {
						if(hm_treeNode.containsKey(newFocus.getTitle())){
							soucemodel.node = hm_treeNode.get(newFocus
							.getTitle());
							title_text.setText("车牌号:"+newFocus.getTitle());
							if (soucemodel.node != null&&soucemodel.node.getPc() != null) {									
								position_speed.setText("速度:"+soucemodel.node.getPc().speed);
								position_isonline.setText("在线状态:"+(soucemodel.node.getPc().isOnline()?"在线":"离线"));
								position_location.setText("定位状态:"+soucemodel.node.getPc().state);
								position_carcondition.setText("车辆状态:"+soucemodel.node.getPc().veh_State);
								position_alarm.setText("报警信息:"+soucemodel.node.getPc().warn_State);
								position_message.setText("消息内容:"+soucemodel.node.getPc().position_what);
								position_time.setText("时间:"+soucemodel.node.getPc().time);
								position_text.setText("地址中...");
							}else {
								position_speed.setText("速度:"	);
								position_isonline.setText("在线状态:"	);
								position_location.setText("定位状态:"	);
								position_carcondition.setText("车辆状态:"	);
								position_alarm.setText("报警信息:"	);
								position_message.setText("消息内容:"	);
								position_time.setText("时间:"	);
								position_text.setText("地址获取中...");
							}
						}
						
					}
					
					// A direct return value from GetAddress and a later callback result are both
					// routed as message 8, so position_text is always set on the handler's thread.
					addressGeocoderTask = new AddressGeocoderTask(AddressGeocoderTask.GeocoderType.LocationGeocoder, newFocus.getPoint(), null);
					GeocoderBean geocoderBean = addressGeocoderTask.GetAddress( new AddressGeocoderTask.GeocoderImpl() {
						
						@Override
						public void GetGeoCoderBack(GeocoderBean geocoderBean) {
							// 获取结果bean 并发消息更新view
							if (handler!=null) {
								handler.sendMessage( handler.obtainMessage(8, geocoderBean));
							}							
							
						}
					});
					if (geocoderBean!=null&&handler!=null) {
						handler.sendMessage( handler.obtainMessage(8, geocoderBean));
					}					
					
					synchronized (hm_treeNode) {
						if(hm_treeNode.containsKey(newFocus.getTitle())){
							soucemodel.node = hm_treeNode.get(newFocus.getTitle());
						}
					}
					
					// The listener is rebuilt on every focus change so that it captures the
					// current newFocus.
					bubble_track.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Three cases: tapping the tracked vehicle stops tracking; tapping
							// another vehicle while one is tracked only shows a toast naming the
							// tracked one; otherwise tracking starts on this vehicle.
							if (isTracking&&
									TrackingNum.equals(newFocus.getTitle().toString())) {	
								bubble_track.setBackgroundResource(R.drawable.icon_play_state);
								CancelCarTracking();
								vw.setVisibility(View.GONE);
							} else {
								if(isTracking&&
										!TrackingNum.equals(newFocus.getTitle().toString())){
									Toast.makeText(CenterMapActivity.this, getResources().getString(R.string.tracking)+TrackingNum, Toast.LENGTH_LONG)
									.show();
									
								}else {
									// The flag and the name are set before CarTracking, because
									// CarTracking clears TrackingNum when isTracking is false.
									isTracking = true;
									TrackingNum= newFocus.getTitle();
									CarTracking(newFocus.getPoint(),TrackingNum);
									currentOverlayItem = newFocus;
									//这个车辆是第一次追踪
									if (vw_track!=null&&vw_track.getVisibility()==View.GONE) {
										vw_track.setVisibility(View.VISIBLE);
										vw_track.startAnimation(mShowAnimation);
										try {
										// Snippet lines come from ShowVehPosi: index 0 is the
										// vehicle, 3 the direction, 4 the speed and the last line
										// the time. Any layout mismatch is caught and only logged.
										String[] msgs = newFocus.getSnippet().split("\n");
										cartrack_text.setText(msgs[0]+"\n"+msgs[3]+"\n"+msgs[4]+"\n"+msgs[msgs.length-1]);
										}catch (Exception e) {
											Log.i(TAG, "跟踪信息提示框"+e);
										}
									}
									Toast.makeText(CenterMapActivity.this, getResources().getString(R.string.track_on)+TrackingNum, Toast.LENGTH_LONG)
									.show();	
									vw.setVisibility(View.GONE);
									
								}
								
							}
							
						}
					});
					mv.updateViewLayout(vw, geoLP);
					vw.setVisibility(View.VISIBLE);
					
				}
				
				
			}
		};
		
		//获取车辆专门的图层
		itemizedOverlay = new CustomItemizedOverlay(
				drawableMatrix.setDrawable(R.drawable.car, 0), this, mv);
		itemizedOverlay.setOnFocusChangeListener(onFocusChangeListener);
		mv.getOverlays().add(itemizedOverlay);
		// Message codes: 3 removes a vehicle by ip, 4 and 6 recentre on a GeoPoint, 5 redraws, 7
		// shows weather, 8 shows an address, 9 and 10 show and close the progress dialog, and 109
		// delivers a new position.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					System.out.println("-----case 刷新");
					mv.invalidate();
					break;
				case 4:
					if (msg.obj!=null) {
						to_position((GeoPoint)msg.obj);
					} 
					
					System.out.println("-----case 定位");
					break;
				case 3:
					if (msg.obj.toString()!=null) {
						removeVehPos(msg.obj.toString());
						
					}
					mv.invalidate();
					break;
				case 6:
					if (msg.obj!=null) {
						to_position2((GeoPoint)msg.obj);
					}
					
					break;
				case 7:{
					WeatherBean wb = (WeatherBean) msg.obj;
				    // Set even when the bean is null, so after any weather message the tracking
				    // panel keeps the weather or no-position text.
				    isShowWeather = true;
					if (wb!=null) {								
						Log.i(TAG, wb.toString(CenterMapActivity.this));
						cartrack_text.setText(wb.toString(CenterMapActivity.this));
					}
					else {	
						cartrack_text.setText(R.string.map_noposition);
					}
				}
					
					break;
				case 8:
					GeocoderBean geocoderBean = (GeocoderBean) msg.obj;
					if (geocoderBean!=null) {
						if (position_text!=null) {
							position_text.setText(geocoderBean.address +" " +geocoderBean.business);
						}						
					}else {
						if (position_text!=null) {
							position_text.setText(R.string.map_noposition);
						}						
					}							

					break;
				case 9:					
					showRoundProcessDialog();				
					break;
				case 10:
					closeRoundProcessDialog();
					break;
				case HandlerData.CenterHandlerData:{
					FieldSet_Center fs = null ;					
					fs = (FieldSet_Center) msg.obj;
					// A new position for one vehicle is stored on its node, then AddVehicle
					// redraws every selected vehicle from center_data.
					if (fs!=null) {
						/* 这里是主动交互的部分，收到一条信息就添加车辆 */					
						Position_Center pc = ((Position_Center) (fs.FieldContext));
						TreeNode node = soucemodel.selectedVeh.get(fs.ip
								.toString().trim());
						if (node != null) {
							node.pc = pc;
							try {
								System.out.println("-----case 中心");
								System.out.println("-----case lat" + pc.lat
										+ " lon=" + pc.lon);
								AddVehicle();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// Returning here skips super.handleMessage for a null payload.
						return;
					}
					
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);

			}

		};
		// Other components reach this screen through Handlerhelp key 4; onDestroy removes it under
		// the same key.
		Handlerhelp.instance.saveHandler(HandlerData.MapHandler, handler); // 注册handler
		soucemodel.addActivity(this);
		// Vehicles already selected are drawn right away; the handler exists by now, so the first
		// one can trigger the recentre message.
		if (soucemodel.selectedVeh.size() > 0) {					/*添加车辆*/
			AddVehicle();
		}
		// Called last in onCreate so that screenSize is filled in.
		getscreenSize();
		
	}   

	/**
	 * 初始化对各个控件的设置
	 */
	 void initMapView() {
		mv = (MapView) findViewById(R.id.map);
		position_button = (ImageButton) findViewById(R.id.position_button);
		position_button.setOnClickListener(this);
		map_info = (ImageButton) findViewById(R.id.map_info);
		map_info.setOnClickListener(this);				
		map_info.setVisibility(View.VISIBLE);

		// The bubble starts with a null geo point; the focus listener assigns a point before
		// showing it.
		mv.addView(vw, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mv.setBuiltInZoomControls(true);
		mv.setSatellite(false);
		mv.setDrawOverlayWhenZooming(true);
		mv.setDoubleClickZooming(true);				
		drawableMatrix = new DrawableMatrix(this);
		mapOverlays = mv.getOverlays();
		mapController = mv.getController();
		// Zoom 13 is only the starting level; users can change it with the built-in controls.
		mapController.setZoom(13);
		title_text = (MyTextView) vw.findViewById(R.id.map_bubble_title_text); 
		position_text = (MyTextView) vw.findViewById(R.id.map_bubble_position_text);
		bubble_track = (ImageButton) vw.findViewById(R.id.map_bubble_track); 
		info_button = (ImageButton) vw.findViewById(R.id.map_bubble_info);
		info_button.setOnClickListener(this);		
		getIntent().getSerializableExtra("Position_Center");
		title_text = (MyTextView) vw.findViewById(R.id.map_bubble_title_text); 
		position_text = (MyTextView) vw.findViewById(R.id.map_bubble_position_text);
		position_speed = (MyTextView) vw.findViewById(R.id.map_bubble_position_speed); 
		position_isonline = (MyTextView) vw.findViewById(R.id.map_bubble_position_isonline);
		position_location = (MyTextView) vw.findViewById(R.id.map_bubble_position_location); 
		position_carcondition = (MyTextView) vw.findViewById(R.id.map_bubble_position_carcondition);
		position_alarm = (MyTextView) vw.findViewById(R.id.map_bubble_position_alarm); 
		position_message = (MyTextView) vw.findViewById(R.id.map_bubble_position_message);
		position_time = (MyTextView) vw.findViewById(R.id.map_bubble_position_time);	
	}
	
	 void initRoadInfoButton(){
			roadInfoButton = (Button)findViewById(R.id.map_roadinfo);
			roadInfoButton.setOnClickListener(this);
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		// Stopping from the tracking panel also brings back the traffic button that CarTracking
		// hid.
		case R.id.center_cartrack_cancel:
			CancelCarTracking();
			roadInfoButton.setVisibility(View.VISIBLE);
			
			break;

		case R.id.position_button:
			// Starts location updates and the my-location overlay. The map jumps immediately only
			// if the overlay already has a fix; otherwise the listener recentres on the first
			// update.
			if (mBMapMan != null) {
				mBMapMan.getLocationManager()
						.requestLocationUpdates(mLocationListener);
				mLocationOverlay.enableMyLocation();  //启用定位模式
				mLocationOverlay.enableCompass();     //启用指南针
				if (mLocationOverlay.getMyLocation() != null) {
					mapController.animateTo(mLocationOverlay.getMyLocation());
					Toast.makeText(this, R.string.map_center_positionning, Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.map_info:
			// With nothing selected the popup is not built, and a toast explains why.
			if (soucemodel.selectedVeh.isEmpty()) {
				Toast.makeText(this, R.string.map_center_novehselected, Toast.LENGTH_LONG)
				.show();
				break;
			}   
			showSelectVehListPop();
			break;
			
		case R.id.map_roadinfo:
			// Works as a toggle: if traffic is currently on, it is turned off and the button shows
			// the closed image, and the reverse if it is off.
			if (mv.isTraffic()) {
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_close);
				setLayer(4);
			}else {
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_open);
				setLayer(3);
			}			
			break;
		// The detail screen gets no extras; it relies on soucemodel.node set by the focus
		// listener.
		case R.id.map_bubble_info:{
			Intent intent = new Intent(this,VehcileInfoActivity.class);
			startActivity(intent);
			
		}			
		break;
		default:
			 break;
		}
	}

	
	
	/**
	 * Runs on the calling thread. For each selected key it finds the matching FieldSet_Center,
	 * attaches the Position_Center to the node and draws it. Keys without data are skipped.
	 */
	public void AddVehicle() {
		// 对每台选中车辆调用 ShowVehPosi
		System.out.println("---- 添加车辆");
		// The dialog is shown and closed around the whole loop, which runs synchronously.
		showRoundProcessDialog();
		FieldSet_Center fs = null;
		Hashtable<String, FieldSet_Center> center_data = soucemodel.getCenter_data();
		Iterator<String> ito = soucemodel.selectedVeh.keySet().iterator();
		while (ito.hasNext()) {	
			/*从center_data 里提取每台车的信息，查找*/
			fs = center_data.get(ito.next().toString().trim());
			if (fs != null) {
				Position_Center pc = ((Position_Center) (fs.FieldContext));
				TreeNode node = soucemodel.selectedVeh.get(fs.ip.toString().trim());
				if (node != null && pc != null) {				
					node.pc = pc;	
					ShowVehPosi(node);
				} 
				mv.invalidate(); 
			} 
			
		}  
		closeRoundProcessDialog();
		
	}
	
	/**
	 * 显示选中车辆的列表
	 */
	void showSelectVehListPop() {
		// The first call builds, wires and shows the popup. Later calls only toggle it between
		// shown and dismissed.
		if (pw == null) {
			View vw = View.inflate(this, R.layout.vehlistpop, null);
			pw = init.initPopup(vw);
			pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			Button button = (Button) vw.findViewById(R.id.vehlistpop_close);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pw != null) {
						pw.dismiss();
					}
				}
			});
			ListView lv = (ListView) vw.findViewById(R.id.vehlistpop_list);
			adapter = new CenterVehdapter(this,dis, sel_list);    //车辆列表的adapter
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			//车辆列表的路表项点击事件
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				//选中车辆后地图移动到该车辆所在的位置
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The row position indexes sel_list, the same list the adapter was built from.
					String ip = sel_list.get(arg2).getVehcile().sIpAddress;
					Log.i("所选车辆的ID", ip);
					if (soucemodel.center_data.get(ip) != null) {
						Position_Center pc = (Position_Center) soucemodel.center_data
								.get(ip).FieldContext;
						pw.dismiss();
						// Degrees are scaled to microdegrees and, as in ShowVehPosi,
						// converted from WGS84 to Baidu coordinates.
						to_position(CoordinateConvert.bundleDecode(CoordinateConvert
								.fromWgs84ToBaidu(new GeoPoint((int) (pc.lat * 1e6),
								(int) (pc.lon * 1e6)))));
						
					} else {
						Toast.makeText(CenterMapActivity.this, R.string.map_center_novehposition,
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			pw.showAtLocation(mv, Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			if (pw != null && !pw.isShowing()) {
				pw.showAtLocation(mv, Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				pw.dismiss();
			}
		}
	}
	
	

	/**
	 * 收集选中车辆的节点
	 */
	 List<TreeNode> getCorrectLocation() {
		// Every selected node is returned, whether or not it has a position yet.
		Iterator<TreeNode> ite = soucemodel.selectedVeh.values().iterator();
		List<TreeNode> l = new ArrayList<TreeNode>();
		while (ite.hasNext()) {
			TreeNode node = ite.next();
			//获取各台车辆的位置信息
			Position_Center pc = node.pc;	
			//车辆有位置信息
			if (pc != null) {							
				 GeoPoint gp = new GeoPoint((int) (pc.lat * 1e6),(int) (pc.lon * 1e6));
				node.pc = pc;
			}
			l.add(node);
		}
		return l;
	}
	
	/**
	 * 从地图上移除车辆
	 */
	void removeVehPos(String ip){
		
		// The labelled break leaves the tracking check as soon as tracking has been cancelled
		// once.
		search:
		if (isTracking) {
			Iterator<TreeNode> ite = soucemodel.selectedVeh.values().iterator();	
			while (ite.hasNext()) {
				TreeNode node = ite.next();
				// Tracking is cancelled only if the vehicle with this ip is the tracked one.
				if (ip.equals(node.getVehcile().sIpAddress) && TrackingNum.equals(node.getVehcile().sOwnerName)) {
					CancelCarTracking();
					break search;
					
				}
			}
		}
		// Only runs once at least one vehicle has been drawn. Removal then goes by ip through
		// hm_Overlay.
		if (hm_Overlay!=null&&!hm_Overlay.isEmpty()) {
			itemizedOverlay.removeOverlay(hm_Overlay.get(ip));
			soucemodel.removeSelectedVeh(ip);
			// The popup is closed when the adapter reports no nodes left; adapter is only non-null
			// after the popup has been built.
			if (adapter!=null&&adapter.listNode.size()==0) {
				pw.dismiss();
			}
			mv.invalidate();
		}
		
	}
	

	/**
	 * 移动到经纬度所指示的位置
	 */
	 void to_position(GeoPoint gpoint) {
		mapController.animateTo(gpoint);
		mapController.setCenter(gpoint);
		mv.invalidate();
	}
	 void to_position2(GeoPoint gpoint) {
		mapController.animateTo(gpoint);
		mapController.setCenter(gpoint);
		mv.invalidate();
	}
	/**
	 * 更新车辆信息
	 */
	 void ShowVehPosi(TreeNode node) {
		if (node != null) {
			Position_Center pc = node.getPc();
			if (pc != null) {
				/* 显示车辆 */	
				Drawable drawable = drawableMatrix.setDrawable(R.drawable.car, pc.dir);
				//假如车辆在行驶,显示【绿色】车辆图标
				if(pc.speed!=0){
					drawable = drawableMatrix.setDrawable(R.drawable.car_green, pc.dir);
				}
				//假如车辆处于报警状态,显示【红色】图标
				if (pc.isWarn) {	
					drawable = drawableMatrix.setDrawable(R.drawable.car_red, pc.dir);
				}
				// Raw positions are WGS84 degrees and are converted to Baidu coordinates so the
				// icon lines up with the base map.
				GeoPoint gp = new GeoPoint((int)(pc.lat*1e6),(int)(pc.lon*1e6));
				gp = CoordinateConvert.bundleDecode(CoordinateConvert
						.fromWgs84ToBaidu(gp));

				// The title is the owner name, used as the key in hm_treeNode and in TrackingNum.
				// The snippet's line order is what the tracking panel indexes into.
				OverlayItem oItem = new OverlayItem(gp,node.getVehcile().sOwnerName+"", getResources().getString(R.string.bean_veh)+"："+node.getVehcile().sOwnerName
						+"\n"+getResources().getString(R.string.bean_lon)+"："+pc.lon
						+"\n"+getResources().getString(R.string.bean_lat)+"："+pc.lat
						+"\n"+getResources().getString(R.string.bean_direction)+"："+pc.getDir(this)
						+"\n"+getResources().getString(R.string.bean_speed)+"："+pc.getSpeed(this)
						+"\n"+getResources().getString(R.string.bean_mileage)+"："+pc.getMile(this)
						+"\n"+getResources().getString(R.string.bean_state_online)+"："+(pc.isOnline()?getResources().getString(R.string.bean_state_online_true):getResources().getString(R.string.bean_state_online_false))
						+"\n"+getResources().getString(R.string.bean_state_position)+"："+pc.getState()
						+"\n"+getResources().getString(R.string.bean_state_veh)+"："+pc.getVeh_State()
						+"\n"+getResources().getString(R.string.bean_state_warn)+"："+pc.getWarn_State()
						+"\n"+getResources().getString(R.string.bean_state_state)+"："+pc.getPosition_what(this)
						+"\n"+getResources().getString(R.string.bean_time)+"："+pc.time);
				
				
				if (itemizedOverlay != null&&pc.lon != null&&pc.lat != null) {   					
					itemizedOverlay.addCenterOverlay(oItem, drawable);
				}

				//这个车辆是否处于追踪状态
				if (isTracking
						&& (node.getVehcile().sOwnerName).equals(TrackingNum)) {
					
					CarTracking(gp,node.getVehcile().sOwnerName);	    //车辆追踪
					//未显示天气信息时显示车辆信息
					if (		!isShowWeather) {
							currentOverlayItem = oItem;
							try {
							String[] msgs = oItem.getSnippet().split("\n");
							cartrack_text.setText(msgs[0]+"\n"+msgs[3]+"\n"+msgs[4]+"\n"+msgs[msgs.length-1]);
							}catch (Exception e) {
								Log.i(TAG, "跟踪信息提示框"+e);
							}
						}
				}
				
				//第一次添加车辆，发消息过去
				if (hm_Overlay.isEmpty()&&handler!=null) {
					handler.sendMessage( handler.obtainMessage(6, gp));
				}
							
				synchronized (hm_treeNode) {
					hm_treeNode.put(node.getVehcile().sOwnerName, node);
				}
				
				synchronized (hm_Overlay) {
					hm_Overlay.put(pc.ip, oItem);
				}				
			}
		}

	}

	/**
	 * 车辆追踪，主要用于在地图上的图层将车辆移动的轨迹等演示给用户
	 */
	 void CarTracking(GeoPoint gp,String num) {
			// The traffic button stays hidden for the whole tracking session; CancelCarTracking
			// shows it again.
			roadInfoButton.setVisibility(View.GONE);
			if (!isTracking) {
				TrackingNum = "";
			} else {
				if (cpo == null) { 
            		//移动跟踪图层
					Drawable drawable = getResources().getDrawable(
							R.drawable.car);
					// Bounds must be set explicitly because the drawable is fetched from resources
					// rather than from drawableMatrix.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					List<GeoPoint> his_list = new ArrayList<GeoPoint>(); //存储用于形成轨迹的经纬度
					his_list.add(gp);
					cpo = new CarCenterPathOverlay(drawable, this, mv,  			// 监控模式图层
							his_list);
					mapOverlays.add(cpo);
					mv.invalidate();
				} else {
					if(TrackingNum.equals(num)){
						this.cpo.addGeopoint(gp);			//增加该追踪图层的轨迹点
						if (handler!=null) {
							Message msg = new Message();
							msg.obj=gp;
							msg.what=6;
							handler.sendMessage( msg);
						}						
					}
				}
			}
		}
	
	 /**
	  * Stores the screen size as [short side, long side] whatever the orientation; for example
	  * 1280x720 is stored as [720, 1280].
	  */
	 public void getscreenSize() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			double[] result = new double[2];
			result[0] = dm.widthPixels;
			result[1] = dm.heightPixels;
			if (result[0] > result[1]) {
				double temp = result[0];
				result[0] = result[1];
				result[1] = temp;
			}
			screenSize = result;
		}
	 
	 private double[] screenSize;
	
	/**
	 * Resets all tracking state and removes the path overlay. Because cpo is set to null, the next
	 * CarTracking starts a new path.
	 */
	void CancelCarTracking(){
		roadInfoButton.setVisibility(View.VISIBLE);
		Toast.makeText(CenterMapActivity.this, getResources().getString(R.string.track_off)+TrackingNum, Toast.LENGTH_LONG)
		.show();
		vw_track.setVisibility(View.GONE);
		vw_track.startAnimation(mHideAnimation);
		isTracking = false;
		TrackingNum = "";
		mapOverlays.remove(cpo);
		mv.invalidate();
		cpo = null;
	}
	
	void showCarTrackInfo(){
		vw_track = findViewById(R.id.cartrackinfo);
		cartrack_text = (TextView) vw_track.findViewById(R.id.center_cartrack_text); 
		cartrack_cancel = (ImageButton) vw_track.findViewById(R.id.center_cartrack_cancel);
		cartrack_cancel.setOnClickListener(this);
		initAnimation();
	}
	
	private void initAnimation(){
		// The show animation slides the panel down from one panel height above its place; the hide
		// animation slides it back up. Each takes 500 ms.
		mShowAnimation = new TranslateAnimation(
		          Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF
		          , 0.0f,Animation.RELATIVE_TO_SELF, -1.0f
		          , Animation.RELATIVE_TO_SELF, 0.0f);
		mHideAnimation = new TranslateAnimation(
				  Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF
		          , 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
		          , Animation.RELATIVE_TO_SELF, -1.0f);
		mShowAnimation.setDuration(500);
		mHideAnimation.setDuration(500);
	}


	@Override
	protected void onPause() {
		// Stopping the manager while paused and restarting it in onResume keeps the SDK's work
		// tied to the screen being visible.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
				
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Order matters here: background work and tracking stop first, the handler is unregistered
		// so routed messages stop, and location updates are removed before the manager is
		// destroyed.
		if (addVehicleAsyncTask!=null) {
			addVehicleAsyncTask.cancel(true);
		}
		if (isTracking) {
			CancelCarTracking();
		}
		History_MapMenu.isPlay = false;
		isAlive=false;
		Handlerhelp.instance.removeHandler(HandlerData.MapHandler);
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
			mBMapMan.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * 卫星地图等视图切换
	 */
	void setLayer(int type){
		switch (type) {
		case 1:
			mv.setSatellite(true);    //卫星地图
			break;
		case 2:
			mv.setSatellite(false);
			break;
		case 3:
			mv.setTraffic(true);
			Toast.makeText(this, getResources().getString(R.string.map_layer_open),Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(this, getResources().getString(R.string.map_layer_close),Toast.LENGTH_LONG).show();
			mv.setTraffic(false);
			break;
		default:
			break;
		}
	}
	
	
	
	
	
	
	
	@Override    
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(this);
		mi.inflate(R.menu.mapmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit ends the application model before finishing, while search only finishes this
		// screen.
		if (item.getItemId() == R.id.map_exit) {
			soucemodel.onTerminate();
			finish();
		} else if (item.getItemId() == R.id.map_search) { 
			finish();
		} else if (item.getItemId() == R.id.map_layer2) { //卫星地图
			setLayer(1);
		}else if (item.getItemId() == R.id.map_layer1) {  //普通地图
			setLayer(2);
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * A new dialog is made on every call and replaces mDialog, so closeRoundProcessDialog
	 * dismisses only the latest one.
	 */
	public void showRoundProcessDialog() {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and search key events are consumed; back still cancels the dialog, which
				// cancels the add-vehicle task.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					 

					return true;
				}

				return false;
			}
		};

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (addVehicleAsyncTask!=null) {
					addVehicleAsyncTask.cancel(true);
				}
			}
		});
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}
	
	public void closeRoundProcessDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Only the POI and reverse-address callbacks act; the route, suggestion, bus and share
	 * callbacks are left empty.
	 */
	void initMKSearch(){
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener(){
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
				
			}
			
			@Override
			public void onGetRGCShareUrlResult(String result1, int iError) {
				
			}
			
			@Override
			//查询POI结果
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				 // On success the first POI, the most relevant one, gives the coordinates,
				 // converted back from microdegrees (22500000 shows as 22.500000), and every POI
				 // name is listed after them.
				 if (error == 0 && res != null) {
					 // 找到地点
					 if ( res != null && res.getCurrentNumPois() > 0 ) {
						 //取出第一个POI点（该点为搜索最相关的点）
						GeoPoint ptGeo = res.getAllPoi().get(0).pt;
						String strInfo = String.format("纬度：%f 经度：%f\r\n",ptGeo.getLatitudeE6()/1e6,ptGeo.getLongitudeE6()/1e6);
					    strInfo += "\r\n附近有：";
					    for(int i=0;i<res.getAllPoi().size();i++){
					    	strInfo += res.getAllPoi().get(i).name + ";";
					    }
					    Toast.makeText(CenterMapActivity.this, strInfo, Toast.LENGTH_LONG).show();
					    return ;
					 }
				 } else {
					 Toast.makeText(CenterMapActivity.this, "解析失败", Toast.LENGTH_LONG).show();
				 }
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}
			
			@Override
			//地址解析结果
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Reset first, so address is null after an error and holds res.strAddr on success.
				address = null;
				if (error != 0) {
				    String str = String.format("错误号：%d", error);
				    Toast.makeText(CenterMapActivity.this, str, Toast.LENGTH_LONG).show();
				}
				else {
				    address = res.strAddr;
				    if (res != null && 
				    		res.poiList != null &&
				    		res.poiList.size() > 0) {
				    	String strInfo = "";
				        strInfo += res.poiList.get(0).name + ";";
				        strInfo += res.poiList.get(0).address + ";";
				        strInfo += res.poiList.get(0).city + ";";
				        strInfo += res.poiList.get(0).phoneNum + ";";
				        strInfo += res.poiList.get(0).postCode + ";";
				        Toast.makeText(CenterMapActivity.this,"地址:" + strInfo, Toast.LENGTH_LONG).show();
				    }
				}
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}
		});
	}
	/**
	 * 在后台把选中车辆添加到地图上
	 */
	class AddVehicleAsyncTask extends AsyncTask<String, TreeNode, String> {

		@Override
		protected void onPreExecute() {
			// Shows the same cancellable dialog; cancelling it cancels this task.
			showRoundProcessDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			FieldSet_Center fs = null;
			Hashtable<String, FieldSet_Center> center_data = soucemodel.getCenter_data();
			Iterator<String> ito = soucemodel.selectedVeh.keySet().iterator();
			while (ito.hasNext()) {	
				/*从center_data 里提取每台车的信息，查找*/
				fs = center_data.get(ito.next().toString().trim());
				if (fs != null) { 
					Position_Center pc = ((Position_Center) (fs.FieldContext));
					TreeNode node = soucemodel.selectedVeh.get(fs.ip.toString().trim());
					if (node != null && pc != null) {				
						node.pc = pc;
						publishProgress(node);
					}	
				} 				
				
			} 
			return null;
		}

		@Override
		protected void onProgressUpdate(TreeNode... values) {
			// One node per publishProgress call.
			TreeNode node = values[0];
			if (node!=null) {
				ShowVehPosi(node);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			closeRoundProcessDialog();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Fetches weather for currentOverlayItem's point off the UI thread and hands the bean to the
	 * handler as message 7.
	 */
	class MyAsyGetWeather extends  AsyncTask<String, WeatherBean, String> {

		@Override
		protected String doInBackground(String... params) {
			// currentOverlayItem must already be set by tracking; E6 values are divided by 1e6 to
			// give degrees.
			Weather weather = new Weather(
					currentOverlayItem.getPoint().getLatitudeE6() / 1e6,
					currentOverlayItem.getPoint().getLongitudeE6() / 1e6);
			WeatherBean wb = weather.getWeather();
			publishProgress(wb);
			return null;
		}

		@Override
		protected void onProgressUpdate(WeatherBean... values) {
			if (handler!=null) {
				Message msg = new Message();
				msg.what = 7;
				msg.obj = values[0];
				handler.sendMessage(msg);
			}
			
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Receives SDK network and permission state reports and turns them into toasts.
	 */
	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(CenterMapActivity.this, R.string.network_error,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// The inline comment marks code 300 as an authorization key error; other permission
			// codes are ignored.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(CenterMapActivity.this,
						"请输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
