/*
 * Exercises MainView after a company login: the first-page tiles, the paged report screen, the
 * back key and the center-connection dialog. Each test logs in through the static login helper. It
 * then polls tile text through tile and name, and reads SouceModel fields such as vehSet,
 * center_data and sendData_Center. The server held in AppRun.center can be stopped before login or
 * replaced during a test, and tearDown stops everything AppRun started.
 */
package com.galravio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.baobiao.BaoBiaoActivity;
import com.galravio.baobiao.BaoBiaoItemActivity;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CenterServerStandIn;

/**
 * 主页：车队加载、中心连接与断开、断网、报表页与返回键、中心连不上时的对话框
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	SouceModel model;

	@Before
	public void setUp() throws Exception {
		AppRun.init();
		AppRun.startStandIns();
		model = (SouceModel) AppRun.app();
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/**
	 * 公司登录后：车辆块显示车辆数，中心已连接，每辆车都有位置；点中心块断开、再点重连；断网时提示并断开中心
	 */
	@Test
	public void fleetAndCenterConnection() throws Exception {
		final MainView main = login();
		// Tile 0 shows the center state; the title text of tile 2 carries the vehicle count, which
		// must match the three entries in vehSet.
		assertTrue(AppRun.idleUntil(() -> tile(main, 0).equals(str(R.string.center_suc)), 30000));
		assertEquals("3", ((TextView) main.mainGridView.getChildAt(2).findViewById(R.id.main_grid_titletext)).getText().toString());
		assertEquals(3, model.vehSet.size());
		// Waits until every vehicle key has a center record; each record's FieldContext is cast to
		// Position_Center, and its latitude must be 22.54 within 0.1.
		assertTrue(AppRun.idleUntil(() -> model.center_data.keySet().containsAll(model.vehSet.keySet()), 20000));
		for (String ip : model.vehSet.keySet()) {
			FieldSet_Center fs = model.center_data.get(ip);
			assertEquals(22.54, ((Position_Center) fs.FieldContext).lat, 0.1);
		}

		// Clicking tile 0 toggles the connection: the first click closes it and clears
		// sendData_Center, and the second reconnects and sets it again.
		main.mainGridView.performItemClick(main.mainGridView.getChildAt(0), 0, 0);
		assertTrue(AppRun.idleUntil(() -> tile(main, 0).equals(str(R.string.center_connect_close))
				&& model.sendData_Center == null, 20000));
		main.mainGridView.performItemClick(main.mainGridView.getChildAt(0), 0, 0);
		assertTrue(AppRun.idleUntil(() -> tile(main, 0).equals(str(R.string.center_suc))
				&& model.sendData_Center != null, 30000));

		// A CONNECTIVITY_ACTION broadcast with EXTRA_NO_CONNECTIVITY set to true acts as a lost
		// network. The app must then mark the center as errored, drop sendData_Center and show the
		// interruption toast.
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertTrue(AppRun.idleUntil(() -> tile(main, 0).equals(str(R.string.center_error))
				&& model.sendData_Center == null, 20000));
		assertTrue(ShadowToast.showedToast("网络连接异常，中心连接中断"));
	}

	/**
	 * 报表页：每页六块（SQLite中的报表加“添加报表”），页码n/m；报表块打开BaoBiaoActivity，添加块打开BaoBiaoItemActivity；
	 * 报表页按返回回到首页，首页按返回弹出退出对话框
	 */
	@Test
	public void reportPagesAndBack() throws Exception {
		final MainView main = login();
		// The scroll holds two pages, so the page label reads 1/2 on the first page and 2/2 after
		// snapping to index 1.
		assertEquals(2, main.scroll.getCountPages());
		final TextView page = (TextView) main.findViewById(R.id.tv_page);
		assertTrue(AppRun.idleUntil(() -> page.getText().toString().equals("1/2"), 20000));
		main.scroll.snapToScreen(1);
		// The report grid is on page 2; its sixth cell, index 5, must be the add-report tile.
		final GridView reports = (GridView) main.scroll.getChildAt(1).findViewById(R.id.gridView);
		assertTrue(AppRun.idleUntil(() -> page.getText().toString().equals("2/2") && reports.getChildCount() == 6, 20000));
		assertEquals(str(R.string.main_baobiao_add), name(reports.getChildAt(5)));

		// Opening report item 1 must pass Type 1 in the intent; AppRun.current is set back to main
		// after each opened activity, because the test keeps driving MainView.
		reports.performItemClick(reports.getChildAt(1), 1, 1);
		assertTrue(AppRun.waitFor(BaoBiaoActivity.class, 20000));
		assertEquals(1, AppRun.current.getIntent().getIntExtra("Type", -1));
		AppRun.current = main;
		reports.performItemClick(reports.getChildAt(5), 5, 5);
		assertTrue(AppRun.waitFor(BaoBiaoItemActivity.class, 20000));
		AppRun.current = main;

		// The first back press on the report page returns to page 1 with isMain true; a second
		// press on the home page opens the exit dialog with its checkbox visible.
		back(main);
		assertTrue(AppRun.idleUntil(() -> page.getText().toString().equals("1/2"), 20000));
		assertTrue(main.isMain);
		back(main);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(View.VISIBLE, exit.findViewById(R.id.dialog_checkBox).getVisibility());
		// Cancelling closes the dialog and must leave MainView unfinished.
		exit.findViewById(R.id.negativeButton).performClick();// 取消
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * 中心无监听：错误对话框（重新连接、设置、取消）；设置打开只有两个服务器页的登录页，在中心服务器页保存新地址，
	 * 重新连接用的就是它
	 */
	@Test
	public void centerUnreachableThenSavedAddress() throws Exception {
		// With the center stopped before login, the connect attempt fails, which raises the error
		// dialog with reconnect, settings and exit buttons.
		AppRun.center.stop();
		final MainView main = login();
		assertTrue(AppRun.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(str(R.string.center_connect_error));
		}, 30000));
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.center_connect), ((TextView) error.findViewById(R.id.positiveButton)).getText().toString());
		assertEquals(str(R.string.map_set), ((TextView) error.findViewById(R.id.neutralButton)).getText().toString());
		assertEquals(str(R.string.exit), ((TextView) error.findViewById(R.id.negativeButton)).getText().toString());
		assertTrue(AppRun.idleUntil(() -> tile(main, 0).equals(str(R.string.center_error)), 20000));

		// The neutral (settings) button opens LoginActivity with only two pages: the database
		// server and the center server.
		error.findViewById(R.id.neutralButton).performClick();
		assertTrue(AppRun.waitFor(LoginActivity.class, 20000));
		final LoginActivity set = (LoginActivity) AppRun.current;
		assertEquals(2, set.viewPager.getAdapter().getCount());
		assertEquals("数据库服务器", set.viewPager.getAdapter().getPageTitle(0));
		assertEquals("中心服务器", set.viewPager.getAdapter().getPageTitle(1));
		// A new center server is started with port 0; its actual port is read back through getPort
		// when it is typed in below.
		AppRun.center = new CenterServerStandIn(0, AppRun.data);
		AppRun.center.start();
		set.viewPager.setCurrentItem(1);
		View centerPage = set.listSouce.get(1).getView();
		((EditText) centerPage.findViewById(R.id.login_menu_ip)).setText("127.0.0.1");
		((EditText) centerPage.findViewById(R.id.login_menu_port)).setText("1");
		centerPage.findViewById(R.id.login_menu_saveb).performClick();
		assertEquals("端口输入不合法", ShadowToast.getTextOfLatestToast());
		((EditText) centerPage.findViewById(R.id.login_menu_port)).setText("" + AppRun.center.getPort());
		centerPage.findViewById(R.id.login_menu_saveb).performClick();
		assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());

		// Retrying from the original error dialog must now connect, using the saved address.
		AppRun.current = main;
		error.findViewById(R.id.positiveButton).performClick();
		assertTrue(AppRun.idleUntil(() -> tile(main, 0).equals(str(R.string.center_suc)), 30000));
	}

	/**
	 * Shared login path: launch, wait for LoginActivity, log in as admin, wait for MainView and
	 * return it.
	 */
	static MainView login() throws Exception {
		AppRun.launch();
		assertTrue(AppRun.waitFor(LoginActivity.class, 20000));
		AppRun.typeLogin("admin", "123456");
		assertTrue(AppRun.waitFor(MainView.class, 30000));
		return (MainView) AppRun.current;
	}

	/**
	 * 主页第i块显示的名称
	 */
	static String tile(MainView main, int i) {
		return name(main.mainGridView.getChildAt(i));
	}

	static String name(View tile) {
		// A missing child, as before the grid is laid out, yields an empty string, so polls
		// compare text instead of throwing a NullPointerException.
		return tile == null ? "" : ((TextView) tile.findViewById(R.id.main_grid_text)).getText().toString();
	}

	static String texts(View v) {
		return AppRun.texts(v);
	}

	static String str(int id) {
		return AppRun.app().getString(id);
	}

	/**
	 * Sends a full press, ACTION_DOWN then ACTION_UP, through dispatchKeyEvent.
	 */
	static void back(MainView main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
