/*
 * Tests the settings screen and the app's mail features. A GreenMail SMTP server is bound to the
 * host and port from the mail_host and mail_port strings, so every message the app sends can be
 * read back with getReceivedMessages. openSettings logs in and opens tile 5, and clickItem then
 * clicks row i of list n in the settings holder. The login helper builds a NomalServerAsyncTask
 * directly on SouceModel to check which password the server accepts, and toast reads the latest
 * toast for polls made with until.
 */
package com.galravio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galravio.AppRun;
import com.galravio.baidu.fht.R;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.tool.LoginSaveTools;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;

/**
 * 系统设置（公司用户登录后从主页的设置图标打开）：修改密码、意见反馈邮件、桌面快捷方式；启动页发送崩溃报告
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	GreenMail smtp;
	MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		AppRun.init();
		AppRun.startStandIns();
		// SendMailUnit 的服务器地址来自 res/values/mail.xml
		smtp = new GreenMail(new ServerSetup(Integer.parseInt(AppRun.app().getString(R.string.mail_port)),
				AppRun.app().getString(R.string.mail_host), ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
		// GreenMail is stopped after the app's servers in every test.
		smtp.stop();
	}

	/**
	 * Fails the test if the condition has not turned true within the idle limit.
	 */
	void until(Callable<Boolean> c) throws Exception {
		assertTrue(AppRun.idleUntil(c, 30000));
	}

	void openSettings() throws Exception {
		AppRun.login("admin", "123456");
		menu = (MenuActivity) AppRun.openTile(5, MenuActivity.class);
	}

	/** 设置页的第n个列表（0 帐号，1 系统，2 关于）的第i项 */
	void clickItem(int n, int i) {
		// list_parrent holds one section per list; row i of that section's ListView is clicked by
		// position.
		ListView lv = (ListView) menu.holder.list_parrent.getChildAt(n).findViewById(R.id.list);
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	String toast() {
		// String.valueOf turns a missing toast into the text "null", so comparisons inside polls
		// never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Row 1 of the account list opens the password popup; the three fields are filled and the
	 * popup's save button is pressed.
	 */
	void userset(String old, String new1, String new2) {
		clickItem(0, 1);
		View v = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
		((EditText) v.findViewById(R.id.user_old)).setText(old);
		((EditText) v.findViewById(R.id.user_new1)).setText(new1);
		((EditText) v.findViewById(R.id.user_new2)).setText(new2);
		v.findViewById(R.id.login_menu_saveb).performClick();
	}

	/** 用给定密码登录DB替身，返回101（成功）或102（失败） */
	int login(String pwd) throws Exception {
		final SouceModel app = (SouceModel) AppRun.app();
		final List<Integer> codes = new ArrayList<Integer>();
		// These are the fields the task reads: a company login as admin with the given password.
		app.isLoginByVeh = false;
		app.sUserName = "admin";
		app.sUserPassWord = pwd;
		// The callback collects every code it receives; the wait ends on 101 or 102, and 101 wins
		// if both arrived.
		app.nomalServerAsyncTask = new NomalServerAsyncTask(app, new NomalServerImpl() {
			public void NomalServerCallback(int code, Object obj) {
				codes.add(code);
			}
		}, false);
		app.nomalServerAsyncTask.execute("");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return codes.contains(101) || codes.contains(102);
			}
		});
		app.dismissNomalServer();
		return codes.contains(101) ? 101 : 102;
	}

	@Test
	public void changePasswordThroughUserset() throws Exception {
		openSettings();
		final SouceModel app = (SouceModel) AppRun.app();
		// 原密码错误：提示，不连接服务器
		userset("000000", "654321", "654321");
		assertEquals(menu.getString(R.string.user_input_error), toast());
		// A PENDING status shows the task object exists but was never executed, so the bad input
		// sent no server request.
		assertEquals(AsyncTask.Status.PENDING, app.nomalServerAsyncTask.getStatus());
		userset("123456", "654321", "111111");
		assertEquals(menu.getString(R.string.user_input_error1), toast());
		assertEquals(AsyncTask.Status.PENDING, app.nomalServerAsyncTask.getStatus());

		// 服务器不接受的新密码（超过20字节）
		userset("123456", "123456789012345678901", "123456789012345678901");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return menu.getString(R.string.user_fail).equals(toast());
			}
		});
		assertEquals("123456", app.sUserPassWord);

		userset("123456", "654321", "654321");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return menu.getString(R.string.user_suc).equals(toast());
			}
		});
		assertEquals("654321", app.sUserPassWord);
		// After a successful change, auto-login must be off, the new password must log in (101)
		// and the old one must fail (102).
		assertTrue(!new LoginSaveTools(menu).checkAutoLogin());
		assertEquals(101, login("654321"));
		assertEquals(102, login("123456"));
	}

	@Test
	public void feedbackIsMailed() throws Exception {
		openSettings();
		clickItem(2, 0);
		assertTrue(AppRun.waitFor(UserFeedBackActivity.class, 20000));
		final UserFeedBackActivity fb = (UserFeedBackActivity) AppRun.current;
		// Child 1 of the title bar is the send button; with no feedback text, pressing it gives
		// the prompt toast, and the single mail checked later comes from the second press.
		View send = fb.titleBar.getChildAt(1);
		send.performClick();
		assertEquals("请留下你的建议或本软件不足之处", toast());
		fb.freeuserback_Text.setText("地图加载太慢");
		fb.qq_Text.setText("12345");
		send.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "发送成功".equals(toast());
			}
		});
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("用户反馈", mails[0].getSubject());
		String body = mails[0].getContent().toString();
		// The body must contain the feedback text and the QQ number, joined by a newline.
		assertTrue(body, body.contains("正文：地图加载太慢\nQQ:12345"));
	}

	@Test
	public void shortcutAsksTheLauncher() throws Exception {
		openSettings();
		// Row 1 of the system list broadcasts the launcher INSTALL_SHORTCUT intent; a second click
		// shows the system_shortcuting toast.
		clickItem(1, 1);
		List<Intent> sent = shadowOf(AppRun.app()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
		clickItem(1, 1);
		assertEquals(menu.getString(R.string.system_shortcuting), toast());
	}

	@Test
	public void savedCrashIsMailedAtNextStart() throws Exception {
		// 后台线程未捕获的异常由CrashHandler保存
		Thread t = new Thread("worker") {
			public void run() {
				throw new IllegalStateException("测试崩溃");
			}
		};
		// join waits for the thread to end, and the uncaught-exception handler runs before that,
		// so the saved text can be read right after.
		t.start();
		t.join();
		final LoginSaveTools tool = new LoginSaveTools(AppRun.app());
		assertTrue(tool.getException().startsWith("java.lang.IllegalStateException: 测试崩溃"));

		AppRun.launch();
		// On the next launch the report is mailed, and the stored exception then reads as the
		// string "null", which the poll waits for.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "null".equals(tool.getException());
			}
		});
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("崩溃报告", mails[0].getSubject());
		assertTrue(mails[0].getContent().toString().contains("异常原因：java.lang.IllegalStateException: 测试崩溃"));
		assertTrue(mails[0].getContent().toString().contains("软件版本名称：1.0"));
	}
}
