/*
 * Runs the app by hand, with printing on. It starts the local servers, launches the app and waits
 * for the login page. When app.user is given, it logs in, waits for the main page, keeps the app
 * running for app.seconds (default 10), and prints the page again. The servers are stopped in
 * finally, even when a wait fails.
 */
package com.galravio;

import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动命令（README）：mvn -q test -Dtest=StartApp [-Dapp.user=admin -Dapp.pwd=123456]
 * 启动替身服务器，从启动页运行应用并打印到达的页面；给出用户名和密码时在登录页登录
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.print = true;
		AppRun.init();
		AppRun.startStandIns();
		try {
			AppRun.launch();
			if (!AppRun.waitFor(LoginActivity.class, 10000)) {
				throw new AssertionError("未到达登录页");
			}
			String user = System.getProperty("app.user");
			if (user != null) {
				AppRun.typeLogin(user, System.getProperty("app.pwd", ""));
				if (!AppRun.waitFor(MainView.class, 30000)) {
					throw new AssertionError("未到达主页");
				}
				AppRun.idleUntil(new java.util.concurrent.Callable<Boolean>() {
					public Boolean call() {
						// The condition is never true, so idleUntil runs the whole period while
						// the app keeps working, and its result is ignored.
						return false;
					}
				}, Long.getLong("app.seconds", 10) * 1000);
				AppRun.show(AppRun.current);
			}
		} finally {
			AppRun.stopStandIns();
		}
	}
}
