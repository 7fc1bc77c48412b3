/*
 * Tests VehWarnActivity, opened from home tile 3 after an admin login. setUp waits up to 30 s
 * until the app's warn data holds one entry per vehicle in AppRun.data, so the live list has all
 * positions before the page opens. until asserts that a condition comes true within 30 s, and is
 * used after each click whose effect arrives later. One test follows the live list into the
 * vehicle info page. The other fills the history form, checks the refusal without a warning type,
 * the single overspeed result, row reuse, long click and the return to the live list.
 */
package com.galravio.vehcile.warn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.AppRun;
import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * 报警页面：实时报警列表与历史报警查询（公司用户登录后从主页的报警图标打开）
 */
@RunWith(RobolectricTestRunner.class)
public class VehWarnTest {
	VehWarnActivity warn;

	@Before
	public void openWarnTile() throws Exception {
		AppRun.init();
		AppRun.startStandIns();
		AppRun.login("admin", "123456");
		final SouceModel app = (SouceModel) AppRun.app();
		// 中心连接后每辆车推一条位置，收齐再打开报警页
		assertTrue("中心位置", AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Counts entries, not content: one entry per vehicle known to AppRun.data.
				return app.getWarn_Data().size() == AppRun.data.vehicles().size();
			}
		}, 30000));
		warn = (VehWarnActivity) AppRun.openTile(3, VehWarnActivity.class);
	}

	@After
	public void stop() {
		AppRun.stopStandIns();
	}

	void until(Callable<Boolean> c) throws Exception {
		assertTrue(AppRun.idleUntil(c, 30000));
	}

	@Test
	public void liveListHoldsTheWarningVehicle() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return warn.lv.getChildCount() > 0;
			}
		});
		assertEquals("10.1.2.4", warn.adapter.list.get(0).ip.trim());
		View row = warn.lv.getChildAt(0);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.warn_list_t1)).getText().toString().contains("粤B23456"));
		// 点一下显示详细行，点图片打开车辆信息
		warn.lv.performItemClick(row, 0, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return warn.lv.getChildAt(0).findViewById(R.id.warn_list_t4).getVisibility() == View.VISIBLE;
			}
		});
		warn.lv.getChildAt(0).findViewById(R.id.map_info_image).performClick();
		assertTrue(AppRun.waitFor(VehcileInfoActivity.class, 20000));
	}

	@Test
	public void queryListsPastWarnings() throws Exception {
		// The live count is kept to check that the return to the live list restores it.
		final int live = warn.adapter.getCount();
		View form = warn.findViewById(R.id.panel_parrent);
		// 选车：车辆弹出框里先点车队，再点车辆101
		form.findViewById(R.id.history_veh_b).performClick();
		final PopupWindow pw = shadowOf(AppRun.app()).getLatestPopupWindow();
		final ListView vehs = (ListView) pw.getContentView().findViewById(R.id.vehlistpop_list);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return vehs.getChildCount() > 0;
			}
		});
		// Item 0 is the team; clicking it expands the tree, so the next wait needs more than two
		// items.
		vehs.performItemClick(vehs.getChildAt(0), 0, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return vehs.getChildCount() > 2;
			}
		});
		// Finds vehicle 101 by TreeNode, skipping team nodes. getChildAt(i) matches position i
		// only while the popup list is not scrolled.
		for (int i = 0; i < vehs.getCount(); i++) {
			TreeNode n = (TreeNode) vehs.getItemAtPosition(i);
			if (!n.isTeam && n.getVehcile().id == 101) {
				vehs.performItemClick(vehs.getChildAt(i), i, i);
			}
		}
		// Picking the vehicle fills history_veh with its plate.
		assertEquals("粤B12345", ((EditText) form.findViewById(R.id.history_veh)).getText().toString());
		((EditText) form.findViewById(R.id.history_fromDate)).setText("2026-12-16 00:00:01");
		((EditText) form.findViewById(R.id.history_toDate)).setText("2026-12-18 23:00:00");

		// 报警类型对话框：什么都不选按确定，查询提示选择类型
		form.findViewById(R.id.history_warn_b).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		// Confirming with no type selected leaves the type empty, so the query only toasts
		// warn_type_select.
		types.findViewById(R.id.positiveButton).performClick();
		form.findViewById(R.id.history_b1).performClick();
		assertEquals(warn.getString(R.string.warn_type_select), ShadowToast.getTextOfLatestToast());

		// 选超速报警（第2项）后查询：三天各发一次，只有12-17有这辆车的超速报警
		form.findViewById(R.id.history_warn_b).performClick();
		types = ShadowDialog.getLatestDialog();
		final ListView items = (ListView) types.findViewById(R.id.list);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return items.getChildCount() > 1;
			}
		});
		// Position 1 is 超速报警, as the assertion after confirming shows.
		items.performItemClick(items.getChildAt(1), 1, 1);
		types.findViewById(R.id.positiveButton).performClick();
		assertEquals("超速报警", ((EditText) form.findViewById(R.id.history_warn_t)).getText().toString());
		// The wait needs results present and the progress dialog mDialog closed, so all requests
		// have finished before counting.
		form.findViewById(R.id.history_b1).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return warn.adapter.getCount() > 0 && !warn.mDialog.isShowing();
			}
		});
		assertEquals(1, warn.adapter.getCount());
		assertEquals(101, warn.adapter.list.get(0).vehId);
		assertEquals("2026-12-17 12:30:00", warn.adapter.list.get(0).time);
		assertEquals("超速报警", warn.adapter.list.get(0).warn_State);
		// 找不到车辆的一行：复用的行不留上一行的内容，点图片不打开信息页
		Position_Center none = new Position_Center();
		// Vehicle id 999 matches no vehicle. Reusing row 0's view for it must blank warn_list_t1,
		// and setOnclickToMenu must start no activity. The row is removed afterwards to restore
		// the single result.
		none.vehId = 999;
		warn.adapter.list.add(none);
		View reused = warn.adapter.getView(1, warn.adapter.getView(0, null, warn.lv), warn.lv);
		assertEquals("", ((android.widget.TextView) reused.findViewById(R.id.warn_list_t1)).getText().toString());
		warn.adapter.setOnclickToMenu(1);
		assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());
		warn.adapter.list.remove(1);

		// 结果行：长按打开车辆信息（按车辆id找车）
		until(new Callable<Boolean>() {
			public Boolean call() {
				return warn.lv.getChildCount() > 0;
			}
		});
		// Long click opens the info page, and SouceModel.node must then hold the vehicle found by
		// id 101.
		assertTrue(warn.lv.getChildAt(0).performLongClick());
		assertTrue(AppRun.waitFor(VehcileInfoActivity.class, 20000));
		assertEquals("粤B12345", ((SouceModel) AppRun.app()).node.getVehcile().sOwnerName);

		// 标题左键回到实时列表
		warn.titleBar.getChildAt(0).performClick();
		// The title bar's first child returns to the live list: adapter type 1 and the count from
		// before the query.
		assertEquals(1, warn.adapter.type);
		assertEquals(live, warn.adapter.getCount());
	}
}
