/*
 * Runs NomalServerAsyncTask against the local servers AppRun starts, with the test itself as the
 * NomalServerImpl callback that records each result code in arrival order. login puts the
 * credentials on the SouceModel application, then creates and executes a new task. await waits
 * through AppRun.idleUntil until a given code has arrived. The tests cover company and plate
 * logins, the team and vehicle loading started with onSendData, a wrong password, an unused port
 * and a server that stops. They also check that CheckNetWorkInfo shows no dialog when Wi-Fi alone
 * is up.
 */
package com.galravio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.galravio.AppRun;
import com.galravio.tool.CheckNetWorkInfo;
import com.galravio.tool.LoginSaveTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NomalServerAsyncTaskTest implements NomalServerImpl {
	SouceModel app;
	/**
	 * Arrival order matters: one test compares indexes to require code 103 before 105. JUnit makes
	 * a new test instance per method, so the list starts empty each time.
	 */
	List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		AppRun.init();
		app = (SouceModel) RuntimeEnvironment.getApplication();
		AppRun.startStandIns();
	}

	@After
	public void tearDown() {
		app.dismissNomalServer();
		AppRun.stopStandIns();
	}

	@Override
	public void NomalServerCallback(int code, Object obj) {
		codes.add(code);
	}

	void login(boolean byVeh, String name, String pwd) {
		app.isLoginByVeh = byVeh;
		app.sUserName = name;
		app.sUserPassWord = pwd;
		// The task is stored on app, so the test's later onSendData calls, dismissNomalServer and
		// tearDown reach this task.
		app.nomalServerAsyncTask = new NomalServerAsyncTask(app, this, false);
		app.nomalServerAsyncTask.execute("");
	}

	/**
	 * Fails after 20000 ms, with a message naming the awaited code and every code seen so far.
	 */
	void await(final int code) throws Exception {
		assertTrue("callback " + code + ", got " + codes, AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return codes.contains(code);
			}
		}, 20000));
	}

	@Test
	public void companyLoginLoadsTeamsThenVehicles() throws Exception {
		login(false, "admin", "123456");
		await(101);
		assertEquals(1001, app.iUserID);
		assertEquals("127.0.0.1", app.sCenterIP);
		assertEquals(String.valueOf(AppRun.center.getPort()), app.sCenterPort);

		// Both requests carry the logged-in user id (1001) as their only field.
		app.nomalServerAsyncTask.onSendData(5L, new String[] { String.valueOf(app.iUserID) });
		app.nomalServerAsyncTask.onSendData(145L, new String[] { String.valueOf(app.iUserID) });
		await(105);
		assertTrue(codes.indexOf(103) < codes.indexOf(105));
		assertEquals("深圳车队", app.GetTeamSet().get(0).sTeamName);
		assertEquals(2, app.GetTeamSet().size());
		assertEquals(3, app.GetVehSet().size());
		// Vehicles are keyed by terminal IP text, and sOwnerName holds the plate.
		assertEquals("粤B12345", app.GetVehSet().get("10.1.2.3").sOwnerName);
	}

	@Test
	public void plateLoginFindsTheTeamsUser() throws Exception {
		login(true, "粤B12345", "123456");
		await(113);
		assertEquals(10, app.vehGroupId);
		// The group id learned from the plate login (10) is the only field sent.
		app.nomalServerAsyncTask.onSendData(0xA000000B, new String[] { String.valueOf(app.vehGroupId) });
		await(121);
		assertEquals("admin", app.userByLoginVeh);
	}

	@Test
	public void plateWithoutUserGives122AndUnknownPlate114() throws Exception {
		login(true, "粤B67890", "654321");
		await(113);
		app.nomalServerAsyncTask.onSendData(0xA000000B, new String[] { String.valueOf(app.vehGroupId) });
		await(122);
		// The first task is dismissed and vehGroupId reset to -1 before a second login in the same
		// test, which must yield 114 for an unknown plate.
		app.dismissNomalServer();
		app.vehGroupId = -1;
		login(true, "粤A00000", "1");
		await(114);
	}

	@Test
	public void wrongPasswordGives102() throws Exception {
		login(false, "admin", "wrong");
		await(102);
		assertTrue(!codes.contains(101));
	}

	@Test
	public void noServerGives110() throws Exception {
		// Binding port 0 picks a free port; closing it straight away leaves nothing listening
		// there. That port is then saved through LoginSaveTools, so the login has no server to
		// reach.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		new LoginSaveTools(app).saveIpPort(1, "127.0.0.1", port);
		login(false, "admin", "123456");
		await(110);
	}

	@Test
	public void serverClosingTheConnectionGives110() throws Exception {
		login(false, "admin", "123456");
		await(101);
		// Stopping AppRun.db after a good login must also end in code 110.
		AppRun.db.stop();
		await(110);
	}

	@Test
	public void wifiUpWithMobileDownIsANetwork() {
		// Mobile is set disconnected and Wi-Fi connected; setNetWork must then show no dialog,
		// since ShadowDialog's latest dialog stays null.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new CheckNetWorkInfo(app).setNetWork();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
