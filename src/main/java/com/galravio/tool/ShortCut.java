/*
 * Puts a launcher shortcut to the welcome screen on the home screen and remembers having done so.
 * createShortcut builds a launch intent, wraps it in an install-shortcut broadcast, and then sets
 * a "created" flag in private preferences. hasShortcut first reads that flag; only when it is
 * unset does it ask the launcher favorites providers for a row whose title equals the app name.
 * Both methods reach the same preferences file through prefs().
 */
package com.galravio.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.galravio.baidu.fht.R;
import com.galravio.main.WelcomeActivity;

/**
 * 桌面快捷方式
 */
public class ShortCut {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String PREFS = "shortcut";
	private static final String KEY_CREATED = "created";

	private Context context;

	public ShortCut(Context context) {
		this.context = context;
	}

	/**
	 * 向桌面发送创建快捷方式的广播，并记下已创建
	 */
	public void createShortcut() {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, WelcomeActivity.class);
		// NEW_TASK is needed because the shortcut starts the activity from outside any of this
		// app's tasks. RESET_TASK_IF_NEEDED makes the shortcut act like the launcher icon.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent shortcut = new Intent(ACTION_INSTALL);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);// 不重复创建
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// 图标用清单中应用的图标
		int icon = context.getApplicationInfo().icon;
		// A zero resource id means the manifest gives no application icon, so the icon extra is
		// left out instead of naming an invalid resource.
		if (icon != 0) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, icon));
		}
		context.sendBroadcast(shortcut);

		// The flag is set right after sending, without any reply from the launcher, so it records
		// that a request was made.
		prefs().edit().putBoolean(KEY_CREATED, true).commit();
	}

	/**
	 * 是否已有快捷方式：本地记录或桌面数据库中有同名项
	 */
	public boolean hasShortcut() {
		// Once createShortcut has run, the flag answers and no provider is queried.
		if (prefs().getBoolean(KEY_CREATED, false)) {
			return true;
		}
		String title = context.getString(R.string.app_name);
		String[] auths = { "com.android.launcher2.settings",
				"com.android.launcher.settings" };
		// Each authority is tried in turn, and the first one with a matching title returns true. A
		// provider that is missing or unreadable throws; the exception is caught, so the next
		// authority is tried. The finally block closes the cursor on every path, including the
		// early return.
		for (String auth : auths) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						Uri.parse("content://" + auth + "/favorites?notify=true"),
						new String[] { "title" }, "title=?",
						new String[] { title }, null);
				if (c != null && c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// 桌面不提供或无权限读取
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
