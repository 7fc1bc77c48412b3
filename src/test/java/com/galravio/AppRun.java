/*
 * Runs the whole app inside Robolectric in place of the Android system, for the tests and for the
 * manual runner. startStandIns starts the local DB, center and geocoder servers and stores their
 * ports in the app's server settings. launch resets state and shows the welcome activity. From
 * then on, idleUntil advances the main looper in steps and calls playSystem each time. playSystem
 * stops and starts the services the app asked for and builds every activity it started, making
 * each one current. All state is static and shared by the test classes; stopStandIns destroys the
 * services and stops the servers at the end of a run.
 */
package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;
import com.galravio.main.WelcomeActivity;
import com.galravio.main.panel.wheelview.WheelView;
import com.galravio.model.SouceModel;
import com.galravio.tool.LoginSaveTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.CenterServerStandIn;
import standin.DbServerStandIn;
import standin.FleetData;
import standin.GeocoderStandIn;

/**
 * 在Robolectric中运行本应用并代替系统：AsyncTask并行执行（targetSdkVersion <= 12）、
 * 启动Activity与服务、主线程消息循环；启动替身服务器。打印到达的每个页面。
 */
public class AppRun {
	/**
	 * Fleet records loaded once per startStandIns and handed to both the center and the DB server.
	 */
	public static FleetData data;
	public static DbServerStandIn db;
	public static CenterServerStandIn center;
	public static GeocoderStandIn geo;
	/**
	 * The activity that show() displayed last. View-finding helpers read it, and tests set it back
	 * by hand after finishing an activity.
	 */
	public static Activity current;
	public static boolean print = false;
	/**
	 * Holds one controller per service class. A second start of the same class reuses the created
	 * instance and only delivers another start command.
	 */
	static Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	/**
	 * Incremented before each startCommand, so start ids begin at 1. Nothing resets it, so the ids
	 * keep growing across tests in the same JVM.
	 */
	static int startId;
	/**
	 * Identities of the last toast and dialog printed, so each is printed once even though
	 * playSystem looks on every pass.
	 */
	static Object lastToast, lastDialog;

	/**
	 * 界面刷新随时钟前进（动画不会空转）
	 */
	public static void init() {
		// AsyncTask work runs on a real thread pool, so background tasks make progress while the
		// test thread drives the looper.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		ShadowChoreographer.setPaused(true);
		// 只丢下之前测试（另一个Application）的服务；同一测试里再次启动时，应用仍可停止它已启动的服务
		for (java.util.Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			// A controller whose service belongs to an earlier Application was left by a previous
			// test.
			if (it.next().get().getApplication() != app()) {
				it.remove();
			}
		}
		current = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * 启动DB与中心替身服务器（空闲端口），并把应用的服务器设置指向它们；地理编码替身在80端口
	 * （api.map.baidu.com 经 stubs/hosts 指向本机）
	 */
	public static void startStandIns() throws Exception {
		data = FleetData.load("stubs/data/fleet.txt");
		// Port 0 makes the server pick a free port, which getPort reads back.
		center = new CenterServerStandIn(0, data);
		center.start();
		// The DB server needs the center's port, so the center has to be started first.
		db = new DbServerStandIn(0, data, "127.0.0.1", center.getPort());
		db.start();
		geo = new GeocoderStandIn(80, "stubs/data/places.txt");
		geo.start();
		LoginSaveTools tool = new LoginSaveTools(app());
		// Slot 1 gets the DB server's address and slot 2 gets the center's address.
		tool.saveIpPort(1, "127.0.0.1", db.getPort());
		tool.saveIpPort(2, "127.0.0.1", center.getPort());
	}

	public static void stopStandIns() {
		// Services are destroyed first, then the servers stop. The null checks cover a run in
		// which startStandIns never ran or failed partway.
		for (ServiceController<? extends Service> sc : services.values()) {
			sc.destroy();
		}
		services.clear();
		if (db != null) {
			db.stop();
		}
		if (center != null) {
			center.stop();
		}
		if (geo != null) {
			geo.stop();
		}
	}

	/**
	 * 从启动页开始运行应用
	 */
	public static Activity launch() {
		init();
		// setup runs the create, start and resume steps and makes the window visible, so the
		// activity is on screen when show records it.
		show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		return current;
	}

	/** 设备报告一个 GPS 定位 */
	public static void deviceAt(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Hands the fix to the shadow LocationManager as if the GPS provider had reported it.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * 运行主线程消息（时钟每次前进20毫秒），并完成应用请求的页面与服务启动，直到条件成立或超时
	 */
	public static boolean idleUntil(Callable<Boolean> done, long ms) throws Exception {
		// The timeout is wall-clock time, not looper time. Each pass advances the looper 20 ms and
		// then sleeps 20 ms so AsyncTask threads and server threads can run. With ms = 20000 that
		// is at most about 500 passes.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			playSystem();
			// The condition is checked after playSystem, so an activity started during this pass
			// is already current.
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public static boolean waitFor(final Class<? extends Activity> screen, long ms) throws Exception {
		return idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(current);
			}
		}, ms);
	}

	@SuppressWarnings("unchecked")
	static void playSystem() throws Exception {
		Intent in;
		// Stops are handled before starts. If a service is stopped and restarted in the same pass,
		// its old controller is destroyed and a fresh service is created.
		while ((in = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> sc = services.remove(serviceClass(in));
			if (sc != null) {
				sc.destroy();
			}
		}
		while ((in = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = serviceClass(in);
			ServiceController<? extends Service> sc = services.get(cls);
			if (sc == null) {
				sc = Robolectric.buildService(cls, in).create();
				services.put(cls, sc);
			}
			// Each start delivers its own intent with a new start id, as repeated startService
			// calls would.
			sc.withIntent(in).startCommand(0, ++startId);
		}
		while ((in = shadowOf(app()).getNextStartedActivity()) != null) {
			// The activity class is taken from the intent's component name. Activities are shown
			// in the order they were started, so the last one becomes current.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(in.getComponent().getClassName());
			show(Robolectric.buildActivity(cls, in).setup().get());
		}
		if (print) {
			Object toast = ShadowToast.getLatestToast();
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				System.out.println("  [提示] " + ShadowToast.getTextOfLatestToast());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The isShowing check skips a dialog that was already dismissed before this pass.
			if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
				lastDialog = dialog;
				System.out.println("  [对话框] " + texts(dialog.getWindow().getDecorView()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Service> serviceClass(Intent in) throws Exception {
		// Resolves through the package manager, so an implicit service intent maps to the service
		// class declared in the manifest.
		ResolveInfo ri = app().getPackageManager().resolveService(in, 0);
		return (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
	}

	static void show(Activity activity) {
		current = activity;
		// 100 ms of looper time lets posted layout work run before any text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// 布局
		if (print) {
			System.out.println("== " + activity.getClass().getSimpleName() + ": "
					+ texts(activity.getWindow().getDecorView()));
		}
	}

	/**
	 * 页面上显示的文字
	 */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		// trim removes only the final space. A button reading OK next to an empty field therefore
		// gives "OK |", because the empty field is skipped.
		return sb.toString().trim();
	}

	static void collect(View v, StringBuilder sb) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Text of an edit field is wrapped in brackets so that entered values can be told
			// apart from labels.
			sb.append(v instanceof EditText ? "[" : "").append(((TextView) v).getText())
					.append(v instanceof EditText ? "]" : "").append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * 在登录页的公司用户页输入用户名和密码，按登录
	 */
	public static void typeLogin(String user, String pwd) {
		((EditText) current.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) current.findViewById(R.id.login_edit_pwd)).setText(pwd);
		// This works only while current is the login activity, because the ids are looked up on
		// it.
		current.findViewById(R.id.login_btn_login).performClick();
	}

	/**
	 * 从启动页运行应用，以公司用户登录，等到主页连上中心并收到每辆车的位置
	 */
	public static MainView login(String user, String pwd) throws Exception {
		launch();
		if (!waitFor(LoginActivity.class, 20000)) {
			throw new AssertionError("未到达登录页");
		}
		typeLogin(user, pwd);
		final SouceModel sm = (SouceModel) app();
		if (!idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Login counts as done only when all of these hold: the main view is current, the
				// center is connected, at least one vehicle is known, and center_data has an entry
				// for every vehicle key.
				return current instanceof MainView && sm.centerType == SouceModel.CenterType.ConneSuc
						&& !sm.vehSet.isEmpty() && sm.center_data.keySet().containsAll(sm.vehSet.keySet());
			}
		}, 40000)) {
			throw new AssertionError("未登录到主页并连上中心");
		}
		return (MainView) current;
	}

	/**
	 * 点主页第 page 页（0 主功能，1.. 报表）的第 pos 个格子
	 */
	public static void tapTile(Activity main, int page, final int pos) throws Exception {
		// Each child of ScrollLayout is one page of tiles, and each page holds its own gridView.
		final AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) main.findViewById(R.id.ScrollLayout))
				.getChildAt(page).findViewById(R.id.gridView);
		if (!idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only laid-out children are counted, so this waits until the grid shows more than
				// pos tiles. performItemClick needs that child view.
				return grid.getAdapter() != null && grid.getChildCount() > pos;
			}
		}, 20000)) {
			throw new AssertionError("主页第" + page + "页没有第" + pos + "格");
		}
		// The position is passed as the item id as well.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
	}

	/**
	 * 在弹出的车辆列表中依次点名称（车组名或车牌）
	 */
	public static void pickVehicle(String... names) throws Exception {
		// Takes the most recently shown popup window, so the vehicle popup must have been opened
		// just before this call.
		final ListView list = (ListView) shadowOf(app()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.vehlistpop_list);
		for (final String name : names) {
			// A one-element array lets the anonymous Callable hand back the position it found.
			final int[] at = { -1 };
			if (!idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < list.getCount(); i++) {
						TreeNode n = (TreeNode) list.getItemAtPosition(i);
						// Team rows match on the team name and vehicle rows match on sOwnerName.
						// Polling until a match appears covers rows that show up only after an
						// earlier click, such as vehicles under a team.
						if (name.equals(n.isTeam ? n.getVehcileTeam().sTeamName : n.getVehcile().sOwnerName)) {
							at[0] = i;
							return true;
						}
					}
					return false;
				}
			}, 20000)) {
				throw new AssertionError("车辆弹框中没有 " + name);
			}
			// getView builds a fresh row view, so the row does not need to be on screen to be
			// clicked.
			list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * 在主页第一页点第index个图标（0 中心，1 历史，2 车辆，3 报警，4 地图，5 设置）
	 */
	public static void openTile(int index) throws Exception {
		tapTile(current, 0, index);
	}

	/**
	 * 在主页点第index个图标，返回打开的页面
	 */
	public static Activity openTile(int index, Class<? extends Activity> screen) throws Exception {
		openTile(index);
		if (!waitFor(screen, 20000)) {
			throw new AssertionError("未打开" + screen.getSimpleName());
		}
		return current;
	}

	/**
	 * 在最新的滚轮对话框（MyTimeWheel）中把各轮转到给定的数（年、月、日[、时、分]），按确定
	 */
	public static void pickWheels(int... values) {
		// The latest dialog must be an AlertDialog whose layout holds the wheels.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<WheelView> wheels = new ArrayList<WheelView>();
		findWheels(dialog.getWindow().getDecorView(), wheels);
		for (int w = 0; w < values.length; w++) {
			WheelView wheel = wheels.get(w);
			for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
				// Non-digits are stripped from each item label, so a label with a unit suffix
				// still compares as a number. Every matching item gets selected, and the last
				// match wins. Wheels past values.length keep their current item.
				if (Integer.parseInt(wheel.getAdapter().getItem(i).replaceAll("\\D", "")) == values[w]) {
					wheel.setCurrentItem(i);
				}
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Depth-first in child order, so values are matched to the wheels in layout order.
	 */
	static void findWheels(View v, List<WheelView> out) {
		if (v instanceof WheelView) {
			out.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findWheels(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * 列表第 i 行显示的文字（行不在屏幕内时也取得到）
	 */
	public static String rowText(ListView list, int i) {
		// getView is called with no recycled view, so a fresh row is built.
		return texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * 列表中有一个文字正好是text的那一行（先让列表布局）
	 */
	public static View row(ListView lv, String text) {
		// Only laid-out children are searched, so the row has to be on screen after the 100 ms of
		// layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (hasText(lv.getChildAt(i), text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("列表中没有 " + text);
	}

	static boolean hasText(View v, String text) {
		// The match is exact on the whole text, so a view whose text only contains text does not
		// match.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 点列表中文字是text的那一行
	 */
	public static void tapRow(ListView lv, String text) {
		View v = row(lv, text);
		// Turns the child view into its adapter position, which can differ from the child index
		// once the list has scrolled.
		int pos = lv.getPositionForView(v);
		lv.performItemClick(v, pos, pos);
	}
}
