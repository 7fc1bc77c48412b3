/*
 * Drives the login screen end to end under Robolectric. Each test launches the app, types
 * credentials into the LoginActivity pages and waits for AppRun.current to become MainView. The
 * SouceModel from AppRun.app() is read directly to check whether a server task was created, which
 * kind of user logged in and how many vehicles arrived. setUp calls AppRun.init before
 * startStandIns, and tearDown stops those servers after every test.
 */
package com.galravio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 登录页：公司用户、个人用户（车牌）登录，空密码检查，下次启动自动登录
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The application object cast to SouceModel; the tests read its public fields to check login
	 * state.
	 */
	SouceModel model;

	@Before
	public void setUp() throws Exception {
		AppRun.init();
		AppRun.startStandIns();
		// The cast assumes the application class is a SouceModel; if it is not, setUp throws a
		// ClassCastException before any test runs.
		model = (SouceModel) AppRun.app();
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/**
	 * 空密码提示login_check_2并停留；勾选自动登录后登录进入主页，下次启动不经登录页进入主页
	 */
	@Test
	public void companyLoginThenAutoLoginAtNextStart() throws Exception {
		AppRun.launch();
		assertTrue(AppRun.waitFor(LoginActivity.class, 20000));
		// An empty password must be rejected before any server work: the login_check_2 toast
		// shows, nomalServerAsyncTask stays null and the login screen stays current.
		AppRun.typeLogin("admin", "");
		assertEquals(AppRun.app().getString(R.string.login_check_2), ShadowToast.getTextOfLatestToast());
		assertNull(model.nomalServerAsyncTask);
		assertTrue(AppRun.current instanceof LoginActivity);

		// Ticking auto-login before the real login is what lets the second launch go straight to
		// MainView.
		AppRun.current.findViewById(R.id.login_cb_auto).performClick();
		AppRun.typeLogin("admin", "123456");
		assertTrue(AppRun.waitFor(MainView.class, 30000));

		// 下次启动
		final boolean[] sawLogin = { false };
		AppRun.launch();
		assertTrue(AppRun.idleUntil(() -> {
			// The |= keeps the flag true once any poll has seen LoginActivity.
			sawLogin[0] |= AppRun.current instanceof LoginActivity;
			// The poll is satisfied only when MainView is current and vehSet holds three vehicles.
			return AppRun.current instanceof MainView && model.vehSet.size() == 3;
		}, 30000));
		assertFalse(sawLogin[0]);
	}

	/**
	 * 个人用户页：离开应用再回来后仍是本页输入的车牌；车牌登录（113、0xA000000B、121）进入主页并直接连接中心；
	 * 车组无用户的车牌弹出“未关联车组资料”，按继续进入主页
	 */
	@Test
	public void plateLogins() throws Exception {
		AppRun.launch();
		assertTrue(AppRun.waitFor(LoginActivity.class, 20000));
		final LoginActivity login = (LoginActivity) AppRun.current;
		// Page 0 also gets an account, so the later check can tell page 1's own text apart from
		// page 0's.
		type(page(login, 0), "admin", "123456");
		login.viewPager.setCurrentItem(1);
		type(page(login, 1), "粤B12345", "123456");
		// 离开应用再回来
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(login);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(login);
		assertTrue(AppRun.idleUntil(() -> login.listSouce.get(1).isResumed(), 20000));
		assertEquals("粤B12345", ((EditText) page(login, 1).findViewById(R.id.login_edit_account)).getText().toString());
		page(login, 1).findViewById(R.id.login_btn_login).performClick();
		assertTrue(AppRun.waitFor(MainView.class, 30000));
		// Both flags must be set: the login was by vehicle, and the user lookup for the plate
		// succeeded.
		assertTrue(model.isLoginByVeh && model.isLoginByVehGetUserSuc);
		final MainView main = (MainView) AppRun.current;
		// Entry 0 of mainList must show center_suc once the vehicle login has connected to the
		// center.
		assertTrue(AppRun.idleUntil(() -> main.mainList.get(0).getImageName() == R.string.center_suc, 30000));

		AppRun.launch();
		assertTrue(AppRun.waitFor(LoginActivity.class, 20000));
		final LoginActivity login2 = (LoginActivity) AppRun.current;
		login2.viewPager.setCurrentItem(1);
		type(page(login2, 1), "粤B67890", "654321");
		page(login2, 1).findViewById(R.id.login_btn_login).performClick();
		// getLatestDialog is null until a dialog exists, so the poll checks for null before
		// reading whether it is showing and what text it contains.
		assertTrue(AppRun.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("未关联车组资料");
		}, 30000));
		// The positive button continues into MainView, with isLoginByVehGetUserSuc left false.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(AppRun.waitFor(MainView.class, 20000));
		assertFalse(model.isLoginByVehGetUserSuc);
	}

	/** 启动页三秒内按返回退出：之后不再打开登录页 */
	@Test
	public void backOutOfWelcomeOpensNoLogin() {
		// setup() runs create, start and resume; the activity is then finished and torn down at
		// once.
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.get().finish();
		welcome.pause().stop().destroy();
		// Running the main looper for 4 seconds lets any delayed task posted by the welcome screen
		// fire; none of them may start an activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	/** 旋转屏幕或恢复进程时按保存的状态重建登录页：各页重新显示 */
	@Test
	public void loginRecreatedFromSavedState() {
		Bundle saved = new Bundle();
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		// Idling lets work posted during setup run before the state is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// saveInstanceState fills the bundle before teardown, and the second controller is set up
		// from that bundle.
		first.saveInstanceState(saved).pause().stop().destroy();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup(saved).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A non-null account field on page 1 shows that the restored pager recreated that page's
		// view.
		assertNotNull(page(login, 1).findViewById(R.id.login_edit_account));
	}

	/**
	 * Returns the root view of the fragment at index i of listSouce, or null if that fragment has
	 * no view yet.
	 */
	static View page(LoginActivity login, int i) {
		return login.listSouce.get(i).getView();
	}

	/**
	 * Fills the account and password fields of one login page without pressing its login button.
	 */
	static void type(View page, String name, String pwd) {
		((EditText) page.findViewById(R.id.login_edit_account)).setText(name);
		((EditText) page.findViewById(R.id.login_edit_pwd)).setText(pwd);
	}
}
