/*
 * Checks the report screens end to end against the local servers, and each test logs in first.
 * Report tiles sit on main pages 1 and later, and each one opens BaoBiaoActivity for one report
 * type. The form is filled through the vehicle popup and the date wheels. query presses search,
 * waits for the count toast and returns the rows' texts. tileTypes and editTiles read and change
 * which report tiles are shown; the last tile, type -1, opens the tile editor.
 */
package com.galravio.baobiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.bean.GridViewBean;
import com.galravio.main.MainView;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 报表：登录后从主页的报表格子打开各类报表，按车辆和日期查询替身服务器的数据；报表格子编辑
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	MainView main;

	/**
	 * 各类报表在 2026-12-16、12-17 两天 粤B12345 的行：开始时间，行中应显示的值。
	 * 停车选 ACC关，正反转选 正转，超速门限 80，里程带 10% 的增加修正
	 */
	static final String[][][] ROWS = {
			/* 0 ACC开 */ { { "2026-12-16 08:12:00", "2026-12-16 18:18:00", "10小时6分0秒" },
					{ "2026-12-17 08:11:00", "2026-12-17 12:20:00", "4小时9分0秒" },
					{ "2026-12-17 13:05:00", "2026-12-17 18:19:00", "5小时14分0秒" } },
			/* 1 里程 */ { { "2026-12-16 08:10:00", "里程： 37.38", "油耗： 3.74", "油费： 29.92" },
					{ "2026-12-17 08:10:00", "里程： 37.38", "油耗： 3.74", "油费： 29.92" } },
			{},
			/* 3 停车 ACC关 */ { { "2026-12-16 14:00:00", "2026-12-16 14:55:00", "0小时55分0秒" },
					{ "2026-12-17 12:20:00", "2026-12-17 13:05:00", "0小时45分0秒" },
					{ "2026-12-17 18:20:00", "2026-12-17 23:50:00", "5小时30分0秒" } },
			/* 4 正转 */ { { "2026-12-16 09:30:00", "正转", "0小时45分0秒" },
					{ "2026-12-17 09:30:00", "正转", "0小时50分0秒" } },
			/* 5 温度 */ { { "2026-12-16 10:00:00", "温度1： -18.5", "温度4： -18.0" },
					{ "2026-12-16 15:00:00", "温度1： -16.4", "温度4： -16.1" },
					{ "2026-12-17 10:00:00", "温度1： -18.7", "温度4： -18.4" },
					{ "2026-12-17 15:00:00", "温度1： -12.9", "温度4： -13.0" } },
			/* 6 超速 >= 80 */ { { "2026-12-16 16:50:00", "速度： 95", "2026-12-16 16:52:10" },
					{ "2026-12-17 12:28:00", "速度： 85", "2026-12-17 12:31:30" } },
			/* 7 刹车 */ { { "2026-12-16 09:45:00", "刹车", "速度： 58" },
					{ "2026-12-16 16:20:00", "正常", "速度： 40" },
					{ "2026-12-17 12:29:00", "刹车", "速度： 80" } },
			/* 8 油量 */ { { "2026-12-16 09:30:00", "载重： 1.5", "油量： 65.2", "里程： 125.4", "速度： 60" },
					{ "2026-12-16 14:00:00", "载重： 1.5", "油量： 48.7", "里程： 137.0", "速度： 54" },
					{ "2026-12-17 09:30:00", "载重： 2.0", "油量： 80.1", "里程： 159.4", "速度： 67" },
					{ "2026-12-17 14:00:00", "载重： 2.0", "油量： 62.3", "里程： 171.0", "速度： 61" } } };

	@Before
	public void login() throws Exception {
		// The servers start before login because login waits for the center connection and the
		// vehicle positions.
		AppRun.startStandIns();
		main = AppRun.login("admin", "123456");
	}

	@After
	public void stop() {
		AppRun.stopStandIns();
	}

	@Test
	public void everyReportTypeListsItsRows() throws Exception {
		// 报表编辑：勾上超速、刹车、油量
		editTiles(5, 6, 7);
		assertEquals("[0, 1, 3, 4, 5, 6, 7, 8, -1]", tileTypes().toString());
		// Type 2 is skipped.
		for (int type : new int[] { 0, 1, 3, 4, 5, 6, 7, 8 }) {
			BaoBiaoActivity a = openReport(type);
			fillForm(a);
			if (type == 1) {
				// In the expected rows, fuel 3.74 is a tenth of the mileage 37.38, and cost 29.92
				// is 3.74 × 8.
				text(a, R.id.baobiao_mileage_youhao, "10");
				text(a, R.id.baobiao_mileage_price, "8");
				text(a, R.id.baobiao_corr_text, "10");
			} else if (type == 3) {
				a.findViewById(R.id.baobiao_park_off).performClick();
			} else if (type == 4) {
				a.findViewById(R.id.baobiao_imagebutton).performClick();
				ListView states = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
				states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
			} else if (type == 6) {
				text(a, R.id.baobiao_speeding_text, "80");
			}
			// 到日期取当前时刻，只比较这之前开始的行
			String to = ((EditText) a.findViewById(R.id.baobiao_toDate)).getText().toString();
			List<String[]> want = new ArrayList<String[]>();
			for (String[] row : ROWS[type]) {
				if (row[0].compareTo(to) <= 0) {
					want.add(row);
				}
			}
			List<String> rows = query(a, want.size());
			for (int i = 0; i < want.size(); i++) {
				for (String value : want.get(i)) {
					assertTrue(type + ": " + rows.get(i) + " 中没有 " + value, rows.get(i).contains(value));
				}
				assertTrue(rows.get(i).contains("车牌号： 粤B12345"));
			}
			if (type == 1) {
				// With both days the footer total is 74.77; with only the first day it is 37.38.
				assertEquals(want.size() == 2 ? "74.77" : "37.38", footerTotal(a));
				// The mileage settings entered in the form are saved, in this order.
				assertEquals("[10, 8, 1, 10]", new LoginSaveTools(AppRun.app()).getMileage().toString());
			}
			// 点一行显示详细（终端号），行的地图图标打开车辆信息
			a.lv.performItemClick(a.lv.getChildAt(0), 0, 0);
			assertTrue(AppRun.rowText(a.lv, 0).contains("终端号： 13800138001"));
			if (type == 0) {
				a.lv.getChildAt(0).findViewById(R.id.map_info_image).performClick();
				assertTrue(AppRun.waitFor(VehcileInfoActivity.class, 20000));
			}
			// Without resetting current, helpers would keep looking up views on the finished
			// report or on the vehicle info page.
			a.finish();
			AppRun.current = main;
		}
	}

	@Test
	public void tileEditorAndFormChecks() throws Exception {
		// 去掉 ACC 的勾、勾上超速：主页报表页随之改变
		editTiles(0, 5);
		assertEquals("[1, 3, 4, 5, 6, -1]", tileTypes().toString());
		BaoBiaoActivity a = openReport(6);
		// The checks are hit in order: no vehicle, then a start that is later than the end, then a
		// missing threshold.
		a.findViewById(R.id.baobiao_b1).performClick();
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.baobiao_veh_b).performClick();
		AppRun.pickVehicle("深圳车队", "粤B12345");
		a.findViewById(R.id.baobiao_fromDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 17);
		a.findViewById(R.id.baobiao_toDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 16);
		a.findViewById(R.id.baobiao_b1).performClick();
		assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.baobiao_fromDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 10);
		a.findViewById(R.id.baobiao_b1).performClick();
		assertEquals("请输入超速阀值", ShadowToast.getTextOfLatestToast());
		// 12-10 到 12-15 没有数据：0 条
		a.findViewById(R.id.baobiao_toDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 15);
		text(a, R.id.baobiao_speeding_text, "80");
		assertEquals(0, query(a, 0).size());
	}

	@Test
	public void mileageCorrectionInCommaDecimalLocale() throws Exception {
		Locale was = Locale.getDefault();
		// The comma-decimal locale checks that the mileage correction still parses and applies.
		Locale.setDefault(Locale.GERMANY);// 小数点是逗号的系统语言
		try {
			BaoBiaoActivity a = openReport(1);
			fillForm(a);
			text(a, R.id.baobiao_toDate, "2026-12-16 23:59:59");
			text(a, R.id.baobiao_mileage_price, ".");
			text(a, R.id.baobiao_corr_text, "10");
			// 去掉校正的勾再勾上：仍按所选的增加校正
			CheckBox corr = (CheckBox) a.findViewById(R.id.mileage_corr_group_b1);
			corr.performClick();
			corr.performClick();
			// 37.38 is 33.98 × 1.1 = 37.378, rounded, which is the 10% increase.
			assertTrue(query(a, 1).get(0).contains("里程： 37.38"));
			// 去掉校正再查：不校正
			corr.performClick();
			assertTrue(query(a, 1).get(0).contains("里程： 33.98"));
		} finally {
			Locale.setDefault(was);
		}
	}

	/** 主页报表页上各格子的报表类别 */
	List<Integer> tileTypes() throws Exception {
		List<Integer> types = new ArrayList<Integer>();
		ViewGroup scroll = (ViewGroup) main.findViewById(R.id.ScrollLayout);
		// Page 0 holds the main function tiles, so reading starts at page 1.
		for (int page = 1; page < scroll.getChildCount(); page++) {
			final AdapterView<?> grid = (AdapterView<?>) scroll.getChildAt(page).findViewById(R.id.gridView);
			assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return grid.getAdapter() != null;
				}
			}, 20000));
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				types.add(((GridViewBean) grid.getAdapter().getItem(i)).getBaobiaoType());
			}
		}
		return types;
	}

	/** 点报表类别 type 的格子 */
	BaoBiaoActivity openReport(int type) throws Exception {
		List<Integer> types = tileTypes();
		int at = types.indexOf(type);
		assertTrue("没有报表格子 " + type, at >= 0);
		// Six tiles per page. Index 7, for example, is page 1 + 7 / 6 = 2, position 7 % 6 = 1.
		AppRun.tapTile(main, 1 + at / 6, at % 6);
		assertTrue(AppRun.waitFor(BaoBiaoActivity.class, 20000));
		BaoBiaoActivity a = (BaoBiaoActivity) AppRun.current;
		assertEquals(type, a.type);
		return a;
	}

	/** 添加报表格子，在报表编辑页点第 rows 行的勾，返回主页 */
	void editTiles(int... rows) throws Exception {
		List<Integer> types = tileTypes();
		// The editor tile is the last one. With 9 tiles, index 8 gives page 2, position 2.
		AppRun.tapTile(main, 1 + (types.size() - 1) / 6, (types.size() - 1) % 6);
		assertTrue(AppRun.waitFor(BaoBiaoItemActivity.class, 20000));
		Activity item = AppRun.current;
		ListView list = (ListView) item.findViewById(R.id.menu_list_list);
		for (int row : rows) {
			((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.baobiao_item_checkbox))
					.performClick();
		}
		((ViewGroup) item.findViewById(R.id.topBar)).getChildAt(0).performClick();// 标题栏左按钮
		assertTrue(item.isFinishing());
		// 系统把结果交回主页
		shadowOf(main).receiveResult(item.getIntent(), shadowOf(item).getResultCode(),
				shadowOf(item).getResultIntent());
		AppRun.current = main;
	}

	/** 车辆弹框选车，日期滚轮选 2026-12-16 到 2026-12-17 */
	void fillForm(Activity a) throws Exception {
		a.findViewById(R.id.baobiao_vehteam_btn).performClick();
		AppRun.pickVehicle("深圳车队", "粤B12345");
		a.findViewById(R.id.baobiao_fromDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 16);
		a.findViewById(R.id.baobiao_toDate_b1).performClick();
		AppRun.pickWheels(2026, 12, 17);
		assertEquals("深圳车队", ((EditText) a.findViewById(R.id.baobiao_vehteam)).getText().toString());
		assertEquals("粤B12345", ((EditText) a.findViewById(R.id.baobiao_veh)).getText().toString());
		// The app fills in the start as the chosen day at one second past midnight.
		assertEquals("2026-12-16 00:00:01", ((EditText) a.findViewById(R.id.baobiao_fromDate)).getText().toString());
		assertTrue(((EditText) a.findViewById(R.id.baobiao_toDate)).getText().toString().startsWith("2026-12-17 "));
	}

	void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 按查询，等 n 行结果，返回各行显示的文字 */
	List<String> query(final BaoBiaoActivity a, final int n) throws Exception {
		// Clearing old toasts keeps a count from an earlier query from ending the wait too early.
		ShadowToast.reset();
		a.findViewById(R.id.baobiao_b1).performClick();
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// For n = 3, for example, the expected text is 共查询到3条记录.
				return ("共查询到" + n + "条记录").equals(ShadowToast.getTextOfLatestToast());
			}
		}, 40000));
		assertEquals(View.GONE, a.drawerView.getVisibility());
		assertEquals(n, a.adapter.getCount());
		// 发送查询指令的工作线程已结束
		assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every thread except this one for stack frames in the report package. It
				// waits until none remain, so no worker that sends the query is still running when
				// the next step or teardown starts.
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					for (StackTraceElement e : t.getValue()) {
						if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.galravio.baobiao.")) {
							return false;
						}
					}
				}
				return true;
			}
		}, 5000));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			rows.add(AppRun.rowText(a.lv, i));
		}
		return rows;
	}

	String footerTotal(BaoBiaoActivity a) {
		String t = AppRun.texts(a.footView);
		// The offset 5 skips the five characters of the label, leaving the number before the unit.
		return t.substring(t.indexOf("总里程： ") + 5, t.indexOf(" (公里)"));
	}
}
