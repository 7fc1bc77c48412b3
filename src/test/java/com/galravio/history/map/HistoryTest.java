/*
 * Checks history track query and playback against the local servers. Before each test it logs in
 * and opens HistoryFindActivity from tile 1 of the main page. query picks a vehicle and a
 * whole-day time range and presses search. queryAndOpenMap waits for the dialog that reports 8
 * points and opens HistoryMapView. The tests cover the markers and tapping, the drawer's playback
 * controls through the static state of History_MapMenu, form checks, and the error shown when the
 * DB server is down.
 */
package com.galravio.history.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.history.HistoryBean;
import com.galravio.history.HistoryFindActivity;
import com.galravio.history.History_MapMenu;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 历史轨迹：登录后从主页的历史轨迹格子查询一辆车的轨迹，在地图上回放
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	HistoryFindActivity find;

	@Before
	public void openHistory() throws Exception {
		AppRun.startStandIns();
		AppRun.login("admin", "123456");
		AppRun.tapTile(AppRun.current, 0, 1);
		assertTrue(AppRun.waitFor(HistoryFindActivity.class, 20000));
		find = (HistoryFindActivity) AppRun.current;
	}

	@After
	public void stop() {
		AppRun.stopStandIns();
	}

	/** 车辆弹框选车，时间滚轮选 2026-12-16 全天，查询 */
	void query() throws Exception {
		find.findViewById(R.id.history_vehteam_btn).performClick();
		AppRun.pickVehicle("深圳车队", "粤B12345");
		find.findViewById(R.id.history_fromDate_b1).performClick();
		// The five values set year, month, day, hour and minute.
		AppRun.pickWheels(2026, 12, 16, 0, 0);
		find.findViewById(R.id.history_toDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 16, 23, 59);
		assertEquals("深圳车队", text(R.id.history_vehteam));
		assertEquals("粤B12345", text(R.id.history_veh));
		assertEquals("2026-12-16 00:00:00", text(R.id.history_fromDate));
		// The wheels set minutes only, so seconds are always 00.
		assertEquals("2026-12-16 23:59:00", text(R.id.history_toDate));
		find.findViewById(R.id.history_b1).performClick();
	}

	String text(int id) {
		return ((EditText) find.findViewById(id)).getText().toString();
	}

	/** 查询到 8 个点：对话框显示点数，播放按钮打开地图，起点、终点标记与车在轨迹两端 */
	HistoryMapView queryAndOpenMap() throws Exception {
		query();
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("共查询到8条记录");
			}
		}, 30000));
		// positiveButton is the play button in the dialog's own layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(AppRun.waitFor(HistoryMapView.class, 20000));
		final HistoryMapView map = (HistoryMapView) AppRun.current;
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// him is filled in after the map activity is shown, and the tests read the
				// overlays only after that.
				return map.him != null;
			}
		}, 20000));
		return map;
	}

	@Test
	public void queryShowsPointCountAndOpensMapWithMarkers() throws Exception {
		HistoryMapView map = queryAndOpenMap();
		List<HistoryBean> points = ((SouceModel) AppRun.app()).history_list;
		assertEquals(8, points.size());
		assertEquals("2026-12-16 08:10:00", points.get(0).his_date);
		// Two markers, one at the start point and one at the end point.
		assertEquals(2, map.itemizedOverlay.getSize());
		assertTrue(map.mv.getOverlays().contains(map.carOverlay));
		// Before any playback the car sits on the first point.
		assertAt(map, points.get(0), map.carOverlay.createItem(0).getPoint());
		assertTrue(((TextView) map.findViewById(R.id.historymap_text)).getText().toString()
				.contains("2026-12-16 08:10:00"));
		// 点终点标记：气泡显示“终点”，最后一点成为车辆信息页的历史点
		tap(map, map.carOverlay.getGeoPoint(0, points.get(7).his_latitude, points.get(7).his_longitude));
		assertEquals(View.VISIBLE, map.vw.getVisibility());
		assertEquals("终点", map.title_text.getText().toString());
		// The identity check confirms the stored bean is the same object as the list's last point.
		assertTrue(((SouceModel) AppRun.app()).history_Bean == points.get(7));
		// 设备已有定位时，定位按钮把地图移到那里
		AppRun.deviceAt(31.2304, 121.4737);
		map.findViewById(R.id.historymap_position_button).performClick();
		assertEquals(new Point(map.mv.getWidth() / 2, map.mv.getHeight() / 2),
				map.mv.getProjection().toPixels(new GeoPoint(31230400, 121473700), null));
		map.info_button.performClick();
		assertTrue(AppRun.waitFor(VehcileInfoActivity.class, 20000));
		ListView info = (ListView) AppRun.current.findViewById(R.id.menu_list_list);
		// The info list's last row shows the time of the last point.
		assertTrue(AppRun.rowText(info, info.getCount() - 1).contains("2026-12-16 18:20:00"));
	}

	@Test
	public void drawerPlaysPausesStopsAndListsPoints() throws Exception {
		final HistoryMapView map = queryAndOpenMap();
		final List<HistoryBean> points = ((SouceModel) AppRun.app()).history_list;
		// 播放速度：拖到 10
		drawer(map, 4);
		assertEquals(View.GONE, map.findViewById(R.id.panelContent).getVisibility());
		SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar);
		assertEquals(10, bar.getMax());
		bar.setProgress(10);
		// The listener is called directly with fromUser set to true, as a drag would report it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(10, History_MapMenu.speed);
		// 播放到第 3 点后暂停：车停在原处
		drawer(map, 1);
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return History_MapMenu.currntIndex >= 2;
			}
		}, 20000));
		drawer(map, 2);
		final int at = History_MapMenu.currntIndex;
		// If the index stays the same for 1500 ms of wall time while the looper runs, the playback
		// has paused.
		assertFalse(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return History_MapMenu.currntIndex != at;
			}
		}, 1500));
		assertAt(map, points.get(at), map.carOverlay.createItem(0).getPoint());
		// 停止回到起点，再播放一直走到终点
		drawer(map, 3);
		assertEquals(0, History_MapMenu.currntIndex);
		drawer(map, 1);
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !History_MapMenu.isPlay;
			}
		}, 30000));
		// Playing to the end leaves the car on the last point, and isPlay becomes false.
		assertAt(map, points.get(7), map.carOverlay.createItem(0).getPoint());
		assertTrue(((TextView) map.findViewById(R.id.historymap_text)).getText().toString()
				.contains("2026-12-16 18:20:00"));
		// 轨迹列表：按时间列出每个点，点第 4 点的定位图标把地图移到该点
		drawer(map, 0);
		ListView list = (ListView) shadowOf(AppRun.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.vehlistpop_list);
		assertEquals(8, list.getCount());
		// Row 3 is the fourth point in time order.
		assertTrue(AppRun.rowText(list, 3).startsWith("2026-12-16 12:30:00"));
		list.getAdapter().getView(3, null, list).findViewById(R.id.hismap_info_position).performClick();
		android.graphics.Point px = map.mv.getProjection()
				.toPixels(map.carOverlay.getGeoPoint(0, points.get(3).his_latitude, points.get(3).his_longitude), null);
		// One pixel of tolerance absorbs rounding in the projection.
		assertTrue(Math.abs(px.x - map.mv.getWidth() / 2) <= 1 && Math.abs(px.y - map.mv.getHeight() / 2) <= 1);
	}

	/** 打开抽屉，点第 i 项（播放速度一项可能要滚动才看得见） */
	void drawer(HistoryMapView map, final int i) throws Exception {
		// The handle toggles the drawer, so it is clicked only while the drawer is closed.
		if (map.findViewById(R.id.panelContent).getVisibility() != View.VISIBLE) {
			map.findViewById(R.id.panelHandle).performClick();
		}
		final GridView grid = (GridView) ((ViewGroup) map.findViewById(R.id.map_panel_layout)).getChildAt(0);
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		}, 20000));
		// The item view comes from the adapter, so an item that would need scrolling can still be
		// clicked.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void formChecks() throws Exception {
		// 没选车
		find.findViewById(R.id.history_b1).performClick();
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		// 开始不早于结束
		find.findViewById(R.id.history_veh_b).performClick();
		AppRun.pickVehicle("深圳车队", "粤B12345");
		find.findViewById(R.id.history_fromDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 16, 10, 0);
		find.findViewById(R.id.history_toDate_b1).performClick();
		// Equal start and end times count as not earlier, so the query is refused.
		AppRun.pickWheels(2026, 12, 16, 10, 0);
		find.findViewById(R.id.history_b1).performClick();
		assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
		// 时间段内没有轨迹点
		find.findViewById(R.id.history_toDate_b1).performClick();
		// The range from 10:00 to 10:59 holds no track points.
		AppRun.pickWheels(2026, 12, 16, 10, 59);
		find.findViewById(R.id.history_b1).performClick();
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "没有查询到数据".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// After the error the form stays current and open.
		assertTrue(AppRun.current == find && !find.isFinishing());
	}

	@Test
	public void queryWithoutDbServerShowsNetworkError() throws Exception {
		// Stopping only the DB server makes the query's connection fail while the center keeps
		// running.
		AppRun.db.stop();
		query();
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// showedToast looks at every toast shown, not only the latest, so a later toast
				// cannot hide the error.
				return ShadowToast.showedToast("网络异常，请检查网络连接");
			}
		}, 40000));
		assertTrue(AppRun.current == find && !find.isFinishing());
	}

	/** 车（或标记）在轨迹点 b 上 */
	void assertAt(HistoryMapView map, HistoryBean b, GeoPoint p) {
		GeoPoint want = map.carOverlay.getGeoPoint(0, b.his_latitude, b.his_longitude);
		// Both points come from the same getGeoPoint conversion and are compared as text.
		assertEquals(want.toString(), p.toString());
	}

	void tap(HistoryMapView map, GeoPoint p) {
		android.graphics.Point px = map.mv.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		// Presses 5 pixels above the projected point. The down and up events, 50 ms apart, form a
		// single tap.
		map.mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 5, 0));
		map.mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
