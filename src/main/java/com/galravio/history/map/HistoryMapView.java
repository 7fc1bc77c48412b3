/*
 * Shows one vehicle's recorded track on a Baidu map and plays it back. onCreate starts the map
 * manager and builds the hidden bubble view. It then creates a Handler, registered with
 * Handlerhelp under key 6, and finally starts LoadHistoryOverlayAsyncTask. That task converts the
 * first and last track points from WGS84 to Baidu coordinates and adds a car overlay plus start
 * and end markers. When it finishes it builds the History_MapMenu drawer. The track itself is the
 * application-wide soucemodel.history_list, which onDestroy clears. Tapping a marker turns its
 * snippet into an index into that list, stores the chosen bean back in soucemodel and starts a
 * reverse-geocode whose answer comes back as handler message 10.
 */
package com.galravio.history.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.history.History_MapMenu;
import com.galravio.main.center.map.CustomItemizedOverlay;
import com.galravio.main.panel.MyTextView;
import com.galravio.model.SouceModel;
import com.galravio.tool.AddressGeocoderAsyncTask;
import com.galravio.tool.DialogTool;
import com.galravio.tool.DrawableMatrix;
import com.galravio.tool.GeocoderBean;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹 地图界面
 */
public class HistoryMapView extends MapActivity implements View.OnClickListener {
	// 弹出气泡
	View vw;
	MyTextView title_text;

	// 百度地图管理器
	BMapManager mBMapMan;

	// 可拖拽区布局
	View drawerView;
	/**
	 * Second line of the bubble; it shows a placeholder while geocoding runs and is then filled by
	 * handler message 10 with the address, or with map_noposition when no result came back.
	 */
	MyTextView position_text;
	TextView history_text;
	ImageButton bubble_track;
	ImageButton info_button;
	LinearLayout map_panel_layout;
	// 当前位置按钮
	Button position_button;

	Button roadInfoButton;

	Display dis;
	SouceModel soucemodel;
	ProgressDialog progressdialog;

	// 地图控件
	MapView mv;

	// 地图图层
	public List<Overlay> mapOverlays;
	// 地图控制器
	MapController mapController;
	// 标记气泡
	public CustomItemizedOverlay itemizedOverlay;
	List<HistoryBean> list;
	/**
	 * This is the same list object held by soucemodel.history_list, not a separate list, and it is
	 * read by both the UI thread and the loading task's background thread; the focus listener
	 * locks on it while picking a bean.
	 */
	List<HistoryBean> his_list;
	// 汽车(动画效果)标志画法
	CarPathOverlay carOverlay;
	/**
	 * Stays null until onPostExecute (or setHistory) builds it, so handler message 8 needs the
	 * load to have finished first.
	 */
	History_MapMenu him;
	// 当前位置
	MyLocationOverlay mLocationOverlay = null;
	/**
	 * Registered with the location manager only when the position button is clicked; onPause and
	 * onDestroy unregister it.
	 */
	LocationListener mLocationListener;
	// 气泡消息显示
	public ItemizedOverlay.OnFocusChangeListener onFocusChangeListener;
	DialogTool dt;
	AlertDialog mDialog;
	DrawableMatrix drawableMatrix;
	PopupWindow pw;
	Handler handler;
	MKSearch mSearch = null;
	Runnable setHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			setHistory();
		}
	};

	/**
	 * The steps run in a fixed order: mapOverlays is assigned inside initMapView, so the location
	 * overlay can be added only after it. The handler and focus listener must exist before
	 * the load task starts, because its background work uses both.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The bubble starts out GONE and is attached to the MapView in initMapView with no geo
		// point; it only appears once the focus listener gives it a point.
		vw = View.inflate(this, R.layout.map_bubble2, null);
		vw.setVisibility(View.GONE);
		dis = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.map_panel);
		drawerView = findViewById(R.id.panelContent);

		soucemodel = (SouceModel) getApplication();
		mBMapMan = new BMapManager(this);
		mBMapMan.init(SouceModel.apikey, new MyGeneralListener());
		mBMapMan.start();
		super.initMapActivity(mBMapMan);

		dt = new DialogTool(this);
		// The dialog created here is closed when the handler receives message 0.
		progressdialog = dt.showProgressDialog();
		drawableMatrix = new DrawableMatrix(this);

		initMapView();

		initPositionbutton();

		initRoadInfoButton();
		// 初始化历史记录移动数据
		his_list = soucemodel.history_list;

		initHistorybackinfo();
		mLocationOverlay = new MyLocationOverlay(HistoryMapView.this, mv);
		mapOverlays.add(mLocationOverlay);

		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Converts degrees to the integer microdegrees GeoPoint expects, e.g. latitude
					// 22.5 becomes 22500000. Unlike the track points, the fix is used as is, with
					// no WGS84-to-Baidu conversion.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					mv.getController().animateTo(pt);
				}
			}
		};
		// Shared by the car overlay and the marker overlay. It always hides the bubble first, so
		// clearing focus (item null) leaves it hidden and a new focus moves it rather than
		// stacking it.
		onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
			@Override
			public void onFocusChanged(ItemizedOverlay<?> overlay,
					OverlayItem item) {
				if (vw != null) {
					vw.setVisibility(View.GONE);
				}

				if (item != null) {

					MapView.LayoutParams geoLP = (MapView.LayoutParams) vw
							.getLayoutParams();

					geoLP.point = item.getPoint();
					title_text.setText(item.getTitle());

					synchronized (his_list) {
						// snippet 保存该点在历史列表中的下标
						if (item.getSnippet() != null
								&& !item.getSnippet().equals("")) {
							// The snippet holds the point's index as text: the start marker
							// carries "0" and the end marker carries size-1, so a 120-point track
							// gives "119". A snippet that is not numeric would make parseInt
							// throw.
							int index = Integer.parseInt(item.getSnippet());
							soucemodel.history_Bean = his_list.get(index);
							Log.e("onFocusChangeListener", "<>" + index);
						}

					}
					position_text.setText("地址获取中...");
					// The marker's point is already in Baidu coordinates and is geocoded as is.
					// The callback only forwards the GeocoderBean as message 10, so the
					// text is updated by the handler on the thread that created it.
					new AddressGeocoderAsyncTask(
							AddressGeocoderAsyncTask.GeocoderType.LocationGeocoder,
							item.getPoint(),
							null, new AddressGeocoderAsyncTask.GeocoderImpl() {

								@Override
								public void GetGeoCoderBack(
										GeocoderBean geocoderBean) {
									if (handler != null)
										handler.sendMessage(handler
												.obtainMessage(10,
														geocoderBean));
								}
							}).execute("");
					mv.updateViewLayout(vw, geoLP);
					vw.setVisibility(View.VISIBLE);
					// 提示气泡

				}

			}
		};
		// Messages: 0 closes the progress dialog; 2 moves to obj and shows the playback text for
		// index arg1; 4 only moves; 10 shows a geocode result; 8 stops playback; 9 hides the
		// drawer. The callback always returns false.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// 关闭进度框
					if (progressdialog != null && progressdialog.isShowing()) {
						progressdialog.dismiss();
					}
					break;
				case 2:
					GeoPoint gp = (GeoPoint) msg.obj;
					// 移动到某个点上，更新历史轨迹数值
					to_position(gp);
					// arg1 is checked against the list size before use, so an index past the end
					// moves the map but leaves the text unchanged.
					if (his_list != null && his_list.size() > msg.arg1)
						history_text.setText(his_list.get(msg.arg1)
								.getPlayBackMessage(HistoryMapView.this));
					break;
				case 4:
					if (msg.obj != null)
						to_position((GeoPoint) msg.obj);
					break;
				case 10:
					GeocoderBean geocoderBean = (GeocoderBean) msg.obj;
					if (geocoderBean != null) {
						if (position_text != null)
							position_text.setText(geocoderBean.address + " "
									+ geocoderBean.business);
					} else {
						if (position_text != null)
							position_text.setText(R.string.map_noposition);
					}
					break;
				case 8:
					// stop play
					him.lastStopPlay();
					break;
				case 9:
					drawerView.setVisibility(View.GONE);

					break;
				default:
					break;
				}
				return false;
			}
		});
		// Registering under key 6 lets other classes post the messages above to this screen;
		// onDestroy removes the entry.
		Handlerhelp.instance.saveHandler(HandlerData.MapHistoryHandler, handler);

		soucemodel.addActivity(this);
		new LoadHistoryOverlayAsyncTask().execute("");
	}

	/***
	 * 初始化地图控件
	 */
	void initMapView() {

		mv = (MapView) findViewById(R.id.map1);

		map_panel_layout = (LinearLayout) findViewById(R.id.map_panel_layout);

		// With BOTTOM|CENTER gravity the bubble's bottom middle sits on its geo point, so it
		// appears above the marker.
		mv.addView(vw, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER));

		mv.setBuiltInZoomControls(true);
		mv.setSatellite(false);
		mv.setDrawOverlayWhenZooming(false);
		mv.setDoubleClickZooming(true);
		// This is the MapView's own overlay list, so adding to it is what puts an overlay on the
		// map.
		mapOverlays = mv.getOverlays();
		mapController = mv.getController();
		mapController.setZoom(13);
		title_text = (MyTextView) vw.findViewById(R.id.map_bubble_title_text);
		position_text = (MyTextView) vw
				.findViewById(R.id.map_bubble_position_text);
		bubble_track = (ImageButton) vw.findViewById(R.id.map_bubble_track);

		// INVISIBLE rather than GONE, so the button still takes up its place in the bubble layout.
		bubble_track.setVisibility(View.INVISIBLE);
		info_button = (ImageButton) vw.findViewById(R.id.map_bubble_info);
		info_button.setOnClickListener(this);
	}

	/***
	 * 设置当前位置
	 */
	void initPositionbutton() {
		position_button = (Button) findViewById(R.id.historymap_position_button);
		position_button.setOnClickListener(this);
	}

	void initRoadInfoButton() {
		roadInfoButton = (Button) findViewById(R.id.historymap_roadinfo);
		roadInfoButton.setOnClickListener(this);
	}

	/**
	 * Does nothing until him exists. The drawer is a quarter of the screen width plus 10 pixels,
	 * e.g. 480 wide gives 130.
	 */
	void addDrawerView() {
		if (him != null) {
			View view = him.getDrawerGridView(1);
			view.setLayoutParams(new ViewGroup.LayoutParams(dis.getWidth() / 4 + 10,
					ViewGroup.LayoutParams.FILL_PARENT));
			view.setVerticalFadingEdgeEnabled(true);
			map_panel_layout.addView(view);
		}
	}

	void initHistorybackinfo() {
		history_text = (TextView) findViewById(R.id.historymap_text);
		// Shows the first point's playback text at start; handler message 2 replaces it as
		// playback moves.
		if (his_list != null && his_list.size() > 0) {
			history_text.setText(his_list.get(0)
					.getPlayBackMessage(HistoryMapView.this));
		}
	}

	/***
	 * 跳转到某个点上
	 * 
	 * @param gpoint
	 */
	void to_position(GeoPoint gpoint) {
		// Starts an animated move and then also sets the center directly.
		mapController.animateTo(gpoint);
		mapController.setCenter(gpoint);
	}

	/***
	 * 更新标记点到第一位置
	 */
	void setHistory() {
		// Builds the same overlays and menu as the load task, but on the calling thread. It only
		// checks for null, so it expects at least one point. Here the markers get an empty title
		// and a resource string as snippet, and no focus listener is set on itemizedOverlay.
		if (his_list != null) {

			to_position(CoordinateConvert.bundleDecode(CoordinateConvert
					.fromWgs84ToBaidu(new GeoPoint(
							(int) (his_list.get(0).his_latitude * 1E6),
							(int) (his_list.get(0).his_longitude * 1E6)))));
			// The car icon is rotated to the first point's heading his_dir; the start and end
			// icons use 0.
			Drawable drawable = drawableMatrix.setDrawable(
					R.drawable.icon_loc_light, his_list.get(0).his_dir);

			List<HistoryBean> list = new ArrayList<HistoryBean>();
			list.add(his_list.get(0));
			carOverlay = new CarPathOverlay(drawable, HistoryMapView.this, list);
			carOverlay.setOnFocusChangeListener(onFocusChangeListener);

			mapOverlays.add(carOverlay);

			drawable = drawableMatrix.setDrawable(R.drawable.icon_nav_start,
					0.0f);

			itemizedOverlay = new CustomItemizedOverlay(drawable,
					HistoryMapView.this, mv);
			mapOverlays.add(itemizedOverlay);

			// 气泡
			OverlayItem o1 = new OverlayItem(CoordinateConvert
					.bundleDecode(CoordinateConvert
							.fromWgs84ToBaidu(new GeoPoint(
									(int) (his_list.get(0).his_latitude * 1E6),
									(int) (his_list.get(0).his_longitude * 1E6)))),
					"", getResources().getString(R.string.map_startposition));

			itemizedOverlay.addOverlay(o1);
			// 更新标识
			drawable = drawableMatrix.setDrawable(R.drawable.icon_nav_end, 0.0f);
			o1 = new OverlayItem(CoordinateConvert.bundleDecode(CoordinateConvert
					.fromWgs84ToBaidu(new GeoPoint(
							(int) (his_list.get(his_list.size() - 1).his_latitude * 1E6),
							(int) (his_list.get(his_list.size() - 1).his_longitude * 1E6)))),
					"", getResources().getString(R.string.map_endposition));
			itemizedOverlay.addOverlay(o1);
			// Gives the last item, the end marker, the end icon; the start item keeps the start
			// icon passed to the constructor.
			itemizedOverlay.setMarketBottom(drawable,
					itemizedOverlay.getSize() - 1);

			him = new History_MapMenu(HistoryMapView.this, mv, his_list, dis,
					carOverlay, itemizedOverlay);
			addDrawerView();
		}
	}

	/**
	 * Location updates, the my-location layer and the compass are switched off so they don't run
	 * while paused; they are switched on again only by a click on the position button.
	 */
	protected void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			/*
			 * 关闭图层定位
			 */
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
			mBMapMan.stop();
		}
		super.onPause();
	}

	/**
	 * A new MKSearch is set up on every resume, bound to the restarted manager.
	 */
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
			initMKSearch();
		}
		super.onResume();
	}

	/**
	 * Resets the static playback flag and clears the shared history list, so the track cannot be
	 * reused once this screen closes.
	 */
	protected void onDestroy() {
		History_MapMenu.isPlay = false;
		soucemodel.removedAllHistoryList();
		Handlerhelp.instance.removeHandler(HandlerData.MapHistoryHandler);
		mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		if (mBMapMan != null) {
			mBMapMan.destroy();
		}
		super.onDestroy();
	}

	protected boolean isRouteDisplayed() {
		return true;
	}

	// 百度地图状态接收器
	class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(HistoryMapView.this, R.string.network_error,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权Key无效
			if (iError == 300) {
				Toast.makeText(HistoryMapView.this, "请输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	void initMKSearch() {

		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {

			// Stores the result in the address field. The field is cleared first, so a failed
			// search leaves it null and shows a toast with the error code.
			public void onGetAddrResult(MKAddrInfo res, int iError) {
				address = null;

				if (iError != 0) {
					String str = String.format("错误号：%d", iError);
					Toast.makeText(HistoryMapView.this, str, Toast.LENGTH_LONG)
							.show();
					return;
				}
				address = res.strAddr;

			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

		});
	}

	/***
	 * 设置图层功能
	 * 
	 * @param type
	 *            1为卫星，2为常规，3为打开交通，4为关闭交通
	 */
	void setLayer(int type) {
		// Any type other than 1–4 is ignored; only the traffic cases show a toast.
		switch (type) {
		case 1:
			mv.setSatellite(true);
			break;
		case 2:
			mv.setSatellite(false);
			break;
		case 3:
			mv.setTraffic(true);
			Toast.makeText(HistoryMapView.this,
					getResources().getString(R.string.map_layer_open),
					Toast.LENGTH_LONG).show();
			break;
		case 4:
			mv.setTraffic(false);
			Toast.makeText(HistoryMapView.this,
					getResources().getString(R.string.map_layer_close),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	String address = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);

		menuInflater.inflate(R.menu.mapmenu, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// map_layer2 selects satellite (type 1) and map_layer1 the normal map (type 2); map_search
		// just closes this screen.
		if (item.getItemId() == R.id.map_exit) {

			((SouceModel) getApplication()).onTerminate();

		} else if (item.getItemId() == R.id.map_search) {
			this.finish();
		} else if (item.getItemId() == R.id.map_layer2) {
			setLayer(1);
		} else if (item.getItemId() == R.id.map_layer1) {
			setLayer(2);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_bubble_info:
			startActivity(new Intent(this, VehcileInfoActivity.class));
			break;
		case R.id.historymap_position_button:
			// 初始化定位
			if (mBMapMan != null) {
				// A click starts location updates. The map moves at once only if a fix already
				// exists; later fixes move it through mLocationListener.
				mBMapMan.getLocationManager().requestLocationUpdates(
						mLocationListener);
				// 开启定位
				mLocationOverlay.enableMyLocation();
				mLocationOverlay.enableCompass(); // 打开指南针
				// 移动到当前位置
				if (mLocationOverlay.getMyLocation() != null) {
					mapController.animateTo(mLocationOverlay.getMyLocation());
					Toast.makeText(HistoryMapView.this,
							R.string.map_center_positionning, Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.historymap_roadinfo:
			// Toggles according to the map's current traffic state; the button background then
			// shows the new state.
			if (mv.isTraffic()) {
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_close);
				setLayer(4);
			} else {
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_open);
				setLayer(3);
			}

			break;
		}
	}

	/**
	 * An undecorated loading dialog that swallows Home and Search key events while it is shown;
	 * onPostExecute closes it.
	 */
	public void showRoundProcessDialog() {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true; // 拦截事件
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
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
	 * onPreExecute shows the loading dialog on the UI thread, and doInBackground builds the
	 * overlays. The first point is sent to the UI thread as message 4 to center the map, and
	 * onPostExecute adds the overlays to the map, builds the menu and closes the dialog.
	 */
	class LoadHistoryOverlayAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showRoundProcessDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// With a null or empty list nothing is added, yet onPostExecute still builds
			// History_MapMenu with carOverlay and itemizedOverlay unset.
			if (his_list != null && his_list.size() > 0) {
				// 第一个点
				GeoPoint firsPoint = CoordinateConvert
						.bundleDecode(CoordinateConvert
								.fromWgs84ToBaidu(new GeoPoint(
										(int) (his_list.get(0).his_latitude * 1E6),
										(int) (his_list.get(0).his_longitude * 1E6))));

				// 最後的点
				GeoPoint lastPoint = CoordinateConvert
						.bundleDecode(CoordinateConvert
								.fromWgs84ToBaidu(new GeoPoint(
										(int) (his_list.get(his_list.size() - 1).his_latitude * 1E6),
										(int) (his_list.get(his_list.size() - 1).his_longitude * 1E6))));
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							4, firsPoint));
				}

				Drawable drawable = drawableMatrix.setDrawable(
						R.drawable.icon_loc_light, his_list.get(0).his_dir);

				List<HistoryBean> list = new ArrayList<HistoryBean>();
				list.add(his_list.get(0));
				// The car overlay starts with only the first point, so the car is drawn at the
				// track's start.
				carOverlay = new CarPathOverlay(drawable, HistoryMapView.this,
						list);
				carOverlay.setOnFocusChangeListener(onFocusChangeListener);
				drawable = drawableMatrix.setDrawable(
						R.drawable.icon_nav_start, 0.0f);
				itemizedOverlay = new CustomItemizedOverlay(drawable,
						HistoryMapView.this, mv);
				// Unlike setHistory, the markers here also get the focus listener, and their
				// numeric snippets are what it parses.
				itemizedOverlay.setOnFocusChangeListener(onFocusChangeListener);
				OverlayItem o1 = new OverlayItem(firsPoint, getResources()
						.getString(R.string.map_startposition), "0");

				itemizedOverlay.addOverlay(o1);
				// 更新标识
				drawable = drawableMatrix
						.setDrawable(R.drawable.icon_nav_end, 0.0f);
				// The snippet is the last index, e.g. "119" for 120 points, so tapping the end
				// marker selects the last bean.
				o1 = new OverlayItem(lastPoint, getResources().getString(
						R.string.map_endposition), String.valueOf(his_list
						.size() - 1));
				itemizedOverlay.addOverlay(o1);
				itemizedOverlay.setMarketBottom(drawable,
						itemizedOverlay.getSize() - 1);

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the overlays exist: they are put on the map here, where
			// the map draws, and the menu receives them; the drawer is added and the loading
			// dialog closed last.
			if (carOverlay != null) {
				// 更新标记
				mapOverlays.add(carOverlay);
				mapOverlays.add(itemizedOverlay);
			}
			him = new History_MapMenu(HistoryMapView.this, mv, his_list, dis,
					carOverlay, itemizedOverlay);
			addDrawerView();
			closeRoundProcessDialog();
			super.onPostExecute(result);
		}

	}
}
