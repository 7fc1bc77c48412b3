/*
 * Tests the live map screen, CenterMapActivity, with two vehicles picked in the vehicle list.
 * setUp logs in, opens tile 2, expands the 深圳车队 group, ticks two plates, returns to MainView and
 * opens tile 4. Every test therefore starts on the map with selectedVeh holding those two keys.
 * Helpers find a car's OverlayItem by name, check its marker bitmap's description for the drawable
 * and rotation, tap its screen point and check the map centre through the projection. New
 * positions come from AppRun.center.pushPosition and addresses from AppRun.geo, which some tests
 * stop to reach the failure paths.
 */
package com.galravio.main.center.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.CenterServices;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.tool.AddressGeocoderAsyncTask;
import com.galravio.tool.AddressGeocoderTask;
import com.galravio.tool.GeocoderBean;
import com.galravio.vehcile.VehcileListActivity;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 实时地图（主页的地图图标）：登录后在车辆列表选中两辆车，地图上的车辆、气泡与地址、跟踪、选中车辆列表、路况
 */
@RunWith(RobolectricTestRunner.class)
public class CenterMapTest {
	SouceModel sm;
	CenterMapActivity map;

	@Before
	public void setUp() throws Exception {
		AppRun.init();
		AppRun.startStandIns();
		MainView main = AppRun.login("admin", "123456");
		sm = (SouceModel) AppRun.app();
		// 车辆列表中勾选两辆车，回到主页点地图
		AppRun.openTile(2);
		assertTrue(AppRun.waitFor(VehcileListActivity.class, 10000));
		final ListView lv = (ListView) AppRun.current.findViewById(R.id.list_1);
		// The result of this wait is not asserted.
		AppRun.idleUntil(() -> lv.getChildCount() > 0, 20000);
		AppRun.tapRow(lv, "深圳车队");
		((CheckBox) AppRun.row(lv, "粤B12345").findViewById(R.id.vehcile_list_checkbox)).performClick();
		((CheckBox) AppRun.row(lv, "粤B23456").findViewById(R.id.vehcile_list_checkbox)).performClick();
		// The list activity is finished and AppRun.current is set back to main before the map tile
		// is opened.
		AppRun.current.finish();
		AppRun.current = main;
		AppRun.openTile(4);
		assertTrue(AppRun.waitFor(CenterMapActivity.class, 10000));
		map = (CenterMapActivity) AppRun.current;
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	OverlayItem car(String name) {
		// Looks a car up by vehicle name; the removal checks expect null once the car is gone.
		return map.itemizedOverlay.getCenterOverlays(name);
	}

	/** 车辆图标是按方向旋转的图片icon（看位图的来历） */
	void assertIcon(String name, String icon, int dir) {
		// Robolectric records how a bitmap was made in its description, and the check looks for
		// both the drawable and the angle: car with 269 must give "drawable/car at" and
		// "rotate=269.0".
		String desc = shadowOf(((BitmapDrawable) car(name).getMarker()).getBitmap()).getDescription();
		assertTrue(desc, desc.contains("drawable/" + icon + " at") && desc.contains("rotate=" + dir + ".0"));
	}

	/** 在地图上点一辆车的位置 */
	void tapCar(String name) {
		// Converts the car's GeoPoint to pixels and sends a down/up pair, 50 ms apart, at that
		// point.
		Point p = map.mv.getProjection().toPixels(car(name).getPoint(), null);
		long t = SystemClock.uptimeMillis();
		map.mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** 地图中心在该点 */
	void assertCentredAt(int latE6, int lonE6) throws Exception {
		// The condition is never true, so this only idles for the limit and lets pending
		// main-thread work run; the centre point must then map to half the width and half the
		// height.
		AppRun.idleUntil(() -> false, 300);
		assertEquals(new Point(map.mv.getWidth() / 2, map.mv.getHeight() / 2),
				map.mv.getProjection().toPixels(new GeoPoint(latE6, lonE6), null));
	}

	String text(TextView tv) {
		return tv.getText().toString();
	}

	@Test
	public void carItemsBubbleWithAddressAndInfo() throws Exception {
		// 选中的两辆车都有中心数据：每辆一个车辆图标，标题是车辆的sOwnerName；报警中的车是红色
		assertEquals(new HashSet<String>(Arrays.asList("10.1.2.3", "10.1.2.4")), sm.selectedVeh.keySet());
		// Each selected vehicle has center data, so the overlay holds one item per vehicle, titled
		// with that vehicle's sOwnerName.
		assertTrue(sm.center_data.keySet().containsAll(sm.selectedVeh.keySet()));
		assertEquals(2, map.itemizedOverlay.size());
		assertEquals(new HashSet<String>(Arrays.asList(sm.vehSet.get("10.1.2.3").sOwnerName, sm.vehSet.get("10.1.2.4").sOwnerName)),
				new HashSet<String>(Arrays.asList(map.itemizedOverlay.createItem(0).getTitle(),
						map.itemizedOverlay.createItem(1).getTitle())));
		assertIcon("粤B12345", "car", 269);
		assertIcon("粤B23456", "car_red", 133);

		// 中心推来新位置：图标移过去，行驶中是绿色
		AppRun.center.pushPosition("10.1.2.3", 22.5446, 114.0856, 40, 90);
		assertTrue(AppRun.idleUntil(() -> car("粤B12345").getPoint().getLongitudeE6() == 114085600, 20000));
		assertIcon("粤B12345", "car_green", 90);

		// 点车辆：气泡显示车牌，地址先是"地址中..."，再是地理编码替身给的该点地址
		tapCar("粤B12345");
		assertEquals(View.VISIBLE, map.vw.getVisibility());
		assertEquals("车牌号:粤B12345", text(map.title_text));
		assertEquals("速度:40", text(map.position_speed));
		assertEquals("在线状态:在线", text(map.position_isonline));
		assertEquals("地址中...", text(map.position_text));
		assertTrue(AppRun.idleUntil(() -> text(map.position_text).equals("广东省深圳市福田区华强北路 华强北,华强路"), 20000));

		// 气泡的详细按钮打开这辆车的信息
		map.info_button.performClick();
		assertTrue(AppRun.waitFor(VehcileInfoActivity.class, 10000));
		assertTrue(AppRun.texts(AppRun.current.getWindow().getDecorView()).contains("粤B12345"));

		// 地理编码失败时显示暂无地址
		AppRun.current = map;
		// With the geocoding server stopped, the address falls back to map_noposition.
		AppRun.geo.stop();
		tapCar("粤B23456");
		assertEquals("车牌号:粤B23456", text(map.title_text));
		assertTrue(AppRun.idleUntil(() -> text(map.position_text).equals(map.getString(R.string.map_noposition)), 20000));
	}

	@Test
	public void positionButtonCentresOnDevicePosition() throws Exception {
		// 设备已有远离车辆的定位（上海）：按定位按钮地图移过去，之后的新定位也让地图跟着走
		AppRun.deviceAt(31.2304, 121.4737);
		map.position_button.performClick();
		assertEquals(map.getString(R.string.map_center_positionning), ShadowToast.getTextOfLatestToast());
		assertCentredAt(31230400, 121473700);
		AppRun.deviceAt(30.2741, 120.1551);
		assertCentredAt(30274100, 120155100);
	}

	@Test
	public void trackingPopupAndTraffic() throws Exception {
		// 跟踪：提示、跟踪面板，中心每来一个新位置路径加一点
		tapCar("粤B12345");
		// Starting a track shows track_on plus the plate and the track panel; the path starts with
		// one point, and each pushed position adds one.
		map.bubble_track.performClick();
		assertEquals(map.getString(R.string.track_on) + "粤B12345", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, map.vw_track.getVisibility());
		assertTrue(text(map.cartrack_text).startsWith(map.getString(R.string.bean_veh) + "：粤B12345"));
		assertEquals(1, map.cpo.his_list.size());
		AppRun.center.pushPosition("10.1.2.3", 22.5446, 114.0856, 40, 90);
		assertTrue(AppRun.idleUntil(() -> map.cpo.his_list.size() == 2, 20000));
		// 跟踪中点另一辆车的跟踪只提示
		tapCar("粤B23456");
		map.bubble_track.performClick();
		assertEquals(map.getString(R.string.tracking) + "粤B12345", ShadowToast.getTextOfLatestToast());
		// 再点跟踪中的车停止；面板的取消也停止
		tapCar("粤B12345");
		map.bubble_track.performClick();
		assertEquals(map.getString(R.string.track_off) + "粤B12345", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, map.vw_track.getVisibility());
		assertFalse(map.mapOverlays.contains(map.cpo));
		tapCar("粤B12345");
		map.bubble_track.performClick();
		map.cartrack_cancel.performClick();
		assertEquals(map.getString(R.string.track_off) + "粤B12345", ShadowToast.getTextOfLatestToast());
		assertNull(map.cpo);

		// 选中车辆列表：点一辆车地图移到它（没有位置时只提示），取消勾选从地图和选中车辆中去掉
		map.map_info.performClick();
		assertTrue(map.pw.isShowing());
		ListView lv = (ListView) map.pw.getContentView().findViewById(R.id.vehlistpop_list);
		// Without its center record, tapping the car's row gives map_center_novehposition; once
		// the record is put back, the tap closes the popup and centres the map on the car.
		FieldSet_Center fs = sm.center_data.remove("10.1.2.4");
		AppRun.tapRow(lv, "粤B23456");
		assertEquals(map.getString(R.string.map_center_novehposition), ShadowToast.getTextOfLatestToast());
		sm.center_data.put("10.1.2.4", fs);
		AppRun.tapRow(lv, "粤B23456");
		assertFalse(map.pw.isShowing());
		AppRun.idleUntil(() -> false, 300);
		Point p = map.mv.getProjection().toPixels(car("粤B23456").getPoint(), null);
		assertEquals(new Point(map.mv.getWidth() / 2, map.mv.getHeight() / 2), p);
		map.map_info.performClick();
		((CheckBox) AppRun.row(lv, "粤B23456").findViewById(R.id.vehcile_list_checkbox)).performClick();
		assertTrue(AppRun.idleUntil(() -> map.itemizedOverlay.size() == 1, 10000));
		assertNull(car("粤B23456"));
		assertFalse(sm.selectedVeh.containsKey("10.1.2.4"));

		// 路况开关
		map.roadInfoButton.performClick();
		// Each roadInfoButton click flips traffic and toasts the matching open or close text.
		assertTrue(map.mv.isTraffic());
		assertEquals(map.getString(R.string.map_layer_open), ShadowToast.getTextOfLatestToast());
		map.roadInfoButton.performClick();
		assertFalse(map.mv.isTraffic());
		assertEquals(map.getString(R.string.map_layer_close), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void centerServiceStartsAgainCleanly() throws Exception {
		// 登录后发送心跳包的线程在运行
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().equals("MyHertDataThread")));
		// 连着中心时再来一个启动命令（网络恢复时重连）：旧连接关掉，中心只剩新连接
		sm.centerType = SouceModel.CenterType.NotConnected;
		AppRun.app().startService(new Intent(SouceModel.CenterServerTag).putExtra("reconn", true));
		assertTrue(AppRun.idleUntil(() -> sm.centerType == SouceModel.CenterType.ConneSuc, 20000));
		assertTrue(AppRun.idleUntil(() -> AppRun.center.sessions() == 1, 10000));
		// 系统重启服务时 intent 为空
		Robolectric.buildService(CenterServices.class).create().get().onStartCommand(null, 0, 1);
	}

	@Test
	public void geocoderTasksEncodeAddressAndAnswerOnMainThread() throws Exception {
		// 地址里有空格
		GeocoderBean[] got = new GeocoderBean[2];
		// The address contains a space; the synchronous task and the async one must both resolve
		// to 22.5446, 114.0856.
		new AddressGeocoderTask(AddressGeocoderTask.GeocoderType.AddressGeocoder, null, "深圳 华强北").GetAddress(b -> got[0] = b);
		assertTrue(AppRun.idleUntil(() -> got[0] != null, 20000));
		assertEquals(22.5446, got[0].latitude, 1e-6);
		boolean[] onMain = new boolean[2];
		// The async callback also records whether it ran on the main looper.
		new AddressGeocoderAsyncTask(AddressGeocoderAsyncTask.GeocoderType.AddressGeocoder, null, "深圳 华强北", b -> {
			got[1] = b;
			onMain[0] = Looper.myLooper() == Looper.getMainLooper();
		}).execute();
		assertTrue(AppRun.idleUntil(() -> got[1] != null, 20000));
		assertTrue(onMain[0]);
		assertEquals(114.0856, got[1].longitude, 1e-6);
		// 服务器答的不是200：回调 null
		AppRun.geo.stop();
		// This server answers every path with 503 and no body, so the location lookup must call
		// back with null.
		HttpServer down = HttpServer.create(new InetSocketAddress(80), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		new AddressGeocoderAsyncTask(AddressGeocoderAsyncTask.GeocoderType.LocationGeocoder, car("粤B12345").getPoint(), null,
				b -> onMain[1] = b == null).execute();
		// The result is kept and asserted only after down.stop, so the server is stopped even when
		// the wait fails.
		boolean told = AppRun.idleUntil(() -> onMain[1], 20000);
		down.stop(0);
		assertTrue(told);
	}

	/** 跟踪一辆车时从选中车辆列表去掉另一辆：跟踪继续 */
	@Test
	public void removingAnotherCarKeepsTracking() throws Exception {
		// Tracks 粤B12345 and then unticks 粤B23456: one marker must remain and isTracking must stay
		// true.
		tapCar("粤B12345");
		map.bubble_track.performClick();
		map.map_info.performClick();
		ListView lv = (ListView) map.pw.getContentView().findViewById(R.id.vehlistpop_list);
		((CheckBox) AppRun.row(lv, "粤B23456").findViewById(R.id.vehcile_list_checkbox)).performClick();
		assertTrue(AppRun.idleUntil(() -> map.itemizedOverlay.size() == 1, 10000));
		assertTrue(map.isTracking);
	}
}
