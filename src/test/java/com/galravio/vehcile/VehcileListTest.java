/*
 * UI tests of VehcileListActivity, opened from home tile 2 after logging in as admin. setUp waits
 * until the list has rows. rows turns the visible rows into sorted strings: the name, plus the
 * count text when that view is visible, or else 在线 or 离线 chosen from the icon's resource id. row,
 * tap and check hand a row name to AppRun's helpers, or click that row's checkbox. menu builds the
 * options menu once per test, and key sends a key down straight to the activity. The first test
 * covers browsing, selection, search, the map button and leaving; the second covers the row menu's
 * roll call, vehicle info, call and report actions.
 */
package com.galravio.vehcile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.MainView;
import com.galravio.main.center.map.CenterMapActivity;
import com.galravio.model.SouceModel;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.VehMenu;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 车辆列表（主页的车辆图标）：浏览车组、勾选、搜索、行菜单的点名、报表、车辆信息
 */
@RunWith(RobolectricTestRunner.class)
public class VehcileListTest {
	SouceModel sm;
	MainView main;
	VehcileListActivity list;

	@Before
	public void setUp() throws Exception {
		AppRun.init();
		AppRun.startStandIns();
		main = AppRun.login("admin", "123456");
		sm = (SouceModel) AppRun.app();
		AppRun.openTile(2);
		assertTrue(AppRun.waitFor(VehcileListActivity.class, 10000));
		list = (VehcileListActivity) AppRun.current;
		AppRun.idleUntil(() -> list.lv.getChildCount() > 0, 20000);
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/** 列表各行：名称（车组加车辆数，车辆加在线图标） */
	List<String> rows() throws Exception {
		// A condition that never holds makes idleUntil wait out its full 200 ms, letting pending
		// UI work run before the rows are read.
		AppRun.idleUntil(() -> false, 200);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.lv.getChildCount(); i++) {
			View v = list.lv.getChildAt(i);
			TextView n = (TextView) v.findViewById(R.id.vehcile_list_text2);
			// The background drawable's resource id tells th_car (online) from th_car_1 (offline);
			// any other icon adds nothing after the name.
			int icon = shadowOf(v.findViewById(R.id.vehcile_list_image1).getBackground()).getCreatedFromResId();
			l.add(((TextView) v.findViewById(R.id.vehcile_list_text1)).getText()
					+ (n.getVisibility() == View.VISIBLE ? " " + n.getText()
							: icon == R.drawable.th_car ? " 在线" : icon == R.drawable.th_car_1 ? " 离线" : ""));
		}
		// Sorting makes each expected list independent of on-screen order.
		Collections.sort(l);
		return l;
	}

	View row(String name) {
		return AppRun.row(list.lv, name);
	}

	void tap(String name) {
		AppRun.tapRow(list.lv, name);
	}

	void check(String name) {
		((CheckBox) row(name).findViewById(R.id.vehcile_list_checkbox)).performClick();
	}

	RoboMenu menu;

	void menu(int id) {
		if (menu == null) {
			// Built once and reused, so two selections of vehcile_menu_checkall act on the same
			// menu items, first selecting all and then none.
			menu = new RoboMenu(list);
			list.onCreateOptionsMenu(menu);
		}
		list.onOptionsItemSelected(menu.findItem(id));
	}

	void key(int code) {
		// onKeyDown is called directly, so no key-up event or view dispatch happens.
		list.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void browseSelectAndSearch() throws Exception {
		View title = list.findViewById(R.id.topBar);
		assertEquals(Arrays.asList("深圳车队 (共3辆)"), rows());
		// 加载消息：本页没有发送器时只改进度文字；车辆数据到达后重新加载，对话框都关闭
		int shown = ShadowDialog.getShownDialogs().size();
		list.showProgressDialog();
		// Handler 7 is sent codes 104, 103 and 105 in that order. The wait then needs rows present
		// and every newly shown dialog closed.
		Handler h = Handlerhelp.instance.getHandler(7);
		h.sendEmptyMessage(104);
		h.sendEmptyMessage(103);
		h.sendEmptyMessage(105);
		assertTrue(AppRun.idleUntil(() -> list.lv.getChildCount() > 0 && ShadowDialog.getShownDialogs()
				.subList(shown, ShadowDialog.getShownDialogs().size()).stream().noneMatch(Dialog::isShowing), 10000));
		assertEquals(Arrays.asList("深圳车队 (共3辆)"), rows());
		// 中心位置超过15分钟的车离线
		((Position_Center) sm.center_data.get("10.1.2.4").FieldContext).time = new SimpleDateFormat(
				"yy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 16 * 60000));
		tap("深圳车队");
		assertEquals(Arrays.asList("南山分队 (共1辆)", "粤B12345 在线", "粤B23456 离线"), rows());

		// 勾选与取消一辆车
		check("粤B12345");
		assertEquals(new HashSet<String>(Arrays.asList("10.1.2.3")), sm.selectedVeh.keySet());
		check("粤B12345");
		assertTrue(sm.selectedVeh.isEmpty());
		// 没有选中车辆时地图按钮只提示
		title.findViewById(3).performClick();
		// Top bar view id 3 is the map button; with selectedVeh empty it must only toast
		// map_center_novehselected.
		assertEquals(list.getString(R.string.map_center_novehselected), ShadowToast.getTextOfLatestToast());

		// 第二级里勾选一辆车后返回上一级；再勾选的车不因行的复用取消第二级的勾选
		tap("南山分队");
		check("粤B34567");
		// Top bar view id 1 goes up one level.
		title.findViewById(1).performClick();
		assertEquals(Arrays.asList("南山分队 (共1辆)", "粤B12345 在线", "粤B23456 离线"), rows());
		check("粤B12345");
		list.vehAdapter.getView(list.lv.getPositionForView(row("南山分队")), row("粤B12345"), list.lv);
		assertEquals(new HashSet<String>(Arrays.asList("10.1.2.3", "10.1.2.5")), sm.selectedVeh.keySet());

		// 返回上一级，车组的勾选框选中整个子树
		title.findViewById(1).performClick();
		assertEquals(Arrays.asList("深圳车队 (共3辆)"), rows());
		check("深圳车队");
		assertEquals(new HashSet<String>(Arrays.asList("10.1.2.3", "10.1.2.4", "10.1.2.5")), sm.selectedVeh.keySet());
		menu(R.id.vehcile_menu_checkall);// 全选
		menu(R.id.vehcile_menu_checkall);// 全不选
		assertTrue(sm.selectedVeh.isEmpty());

		// 搜索：名称、终端ip
		key(KeyEvent.KEYCODE_SEARCH);
		// The search key shows the search_parrent panel, and a second press hides it again and
		// restores the team level.
		assertEquals(View.VISIBLE, list.findViewById(R.id.search_parrent).getVisibility());
		EditText text = (EditText) list.findViewById(R.id.vehcile_search_text);
		text.setText("34567");
		assertEquals(Arrays.asList("粤B34567 在线"), rows());
		// Search also matches terminal IP, not only the plate text.
		text.setText("10.1.2.4");
		assertEquals(Arrays.asList("粤B23456 离线"), rows());
		key(KeyEvent.KEYCODE_SEARCH);
		assertEquals(View.GONE, list.findViewById(R.id.search_parrent).getVisibility());
		assertEquals(Arrays.asList("深圳车队 (共3辆)"), rows());
		// 返回键离开搜索后再搜索，返回仍是原来一级
		key(KeyEvent.KEYCODE_SEARCH);
		// Back while a search is typed, then search and back again, must still leave the original
		// top level showing.
		text.setText("34567");
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_SEARCH);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(Arrays.asList("深圳车队 (共3辆)"), rows());

		// 选中车辆后地图按钮打开实时地图；最上一级再返回离开列表
		check("深圳车队");
		// With a vehicle selected, the map button opens CenterMapActivity instead of toasting.
		title.findViewById(3).performClick();
		assertTrue(AppRun.waitFor(CenterMapActivity.class, 10000));
		// key() still targets the list, so this back at the top level finishes it. The second
		// press reaches an already finishing activity, and nothing is asserted after it.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(list.isFinishing());
		key(KeyEvent.KEYCODE_BACK);// 很快再按一次
	}

	@Test
	public void rowMenuRollCallReportAndInfo() throws Exception {
		tap("深圳车队");
		// 点车辆行打开行菜单，点名经中心发出，中心回0x81后提示成功
		tap("粤B12345");
		// Tapping a vehicle row shows its inline menu, vehcile_list_menu_include.
		assertEquals(View.VISIBLE, row("粤B12345").findViewById(R.id.vehcile_list_menu_include).getVisibility());
		row("粤B12345").findViewById(R.id.dianming_layout).performClick();
		assertEquals("粤B12345  点名数据已发送", ShadowToast.getTextOfLatestToast());
		// The success toast only follows the center's reply, so it is polled for up to 20 s.
		assertTrue(AppRun.idleUntil(() -> ShadowToast.showedToast("粤B12345  点名数据成功返回"), 20000));

		// 车辆信息：车辆、SIM，标题的电话按钮确认后拨号
		tap("粤B12345");
		row("粤B12345").findViewById(R.id.info_layout).performClick();
		assertTrue(AppRun.waitFor(VehcileInfoActivity.class, 10000));
		Activity info = AppRun.current;
		ListAdapter rows = ((ListView) info.findViewById(R.id.menu_list_list)).getAdapter();
		String texts = "";
		for (int i = 0; i < rows.getCount(); i++) {
			texts += ((VehMenu) rows.getItem(i)).getInfo() + "|";
		}
		assertTrue(texts, texts.contains("|深圳车队|") && texts.contains("|粤B12345|") && texts.contains("|13900139001|")
				&& texts.contains("|22.5404|"));
		// Info page top bar id 3 is the phone button. Confirming its dialog must start ACTION_CALL
		// to the SIM number shown in the info rows.
		info.findViewById(R.id.topBar).findViewById(3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900139001", call.getDataString());
		// The list is set back as AppRun.current, since waitFor had switched it to the info page.
		AppRun.current = list;

		// 中心断开时点名只提示
		sm.dismissCenterServer();
		// Waits until sendData_Center is null, so the next roll call finds no center connection.
		assertTrue(AppRun.idleUntil(() -> sm.sendData_Center == null, 10000));
		tap("粤B23456");
		row("粤B23456").findViewById(R.id.dianming_layout).performClick();
		assertEquals("中心未连接", ShadowToast.getTextOfLatestToast());

		// 报表：回到主页的报表页
		tap("粤B23456");
		row("粤B23456").findViewById(R.id.baobiao_layout).performClick();
		assertTrue(list.isFinishing());
		// The report action finishes the list. Its result code and intent are passed to main by
		// hand, which must then show a page label starting with 2/.
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		final TextView page = (TextView) main.findViewById(R.id.tv_page);
		assertTrue(AppRun.idleUntil(() -> page.getText().toString().startsWith("2/"), 10000));
	}
}
