/*
 * Shows vehicle warnings in a list and offers a drawer form for querying the past warnings of one
 * vehicle. onCreate builds the title bar, the list and a Handler stored in Handlerhelp under key
 * 8. Live warnings (what 109) and query results (what 3) arrive through that Handler and are
 * appended to the VehWarnAdapter. Before a query, the live list is saved in currentList and the
 * adapter switches to type 2 with a fresh list. isQuery records that state, so back_parrent
 * restores the saved list instead of finishing. The progress dialog opened by
 * showRoundProcessDialog is closed by most Handler cases.
 */
package com.galravio.vehcile.warn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DialogTool;
import com.galravio.tool.DialogTool.MyMultiDialog;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.MyTimeWheel.OnTimePikerCallBack;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehWarnActivity extends Activity implements OnClickListener, NomalServerImpl {
	DialogTool dt;
	ProgressDialog progressdialog;
	Handler handler;
	Display dis;
	SouceModel sourceModel;

	String[] team_ids, veh_ids;
	/**
	 * Holds the live list saved before the first query; back_parrent reads only index 0.
	 */
	List<List<Position_Center>> currentList = new ArrayList<List<Position_Center>>();
	/**
	 * True while the list shows query results (adapter type 2); the query button sets it and
	 * back_parrent clears it.
	 */
	Boolean isQuery = false;
	View drawerView;
	VehWarnAdapter adapter;
	ListView lv;
	Calendar c;
	MyTimeWheel wheel;

	InitpopupWindow initPopu;
	LayoutInflater inflater;
	TopBar titleBar;
	VehcileListPopup vehcileListPopup;
	LoginSaveTools tool;
	RelativeLayout mainRl;
	DialogTool dialogLools;
	/**
	 * Checked state of the warning-type dialog, null until the first confirmation; it is passed
	 * back into the dialog so the dialog reopens with the last choice.
	 */
	Boolean[] defaultSelectedStatus = null;
	/**
	 * Most recent progress dialog; each showRoundProcessDialog call replaces it, so
	 * closeRoundProcessDialog dismisses only the latest one.
	 */
	AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dis = this.getWindowManager().getDefaultDisplay();
		this.setContentView(R.layout.menu_panel);
		drawerView = this.findViewById(R.id.panelContent);
		Button bu = ((Button) this.findViewById(R.id.panelHandle));
		// With the handle hidden, the drawer's visibility changes only from code, as in Handler
		// case 3.
		bu.setVisibility(View.GONE);
		tool = new LoginSaveTools(this);
		dialogLools = new DialogTool(this);

		mainRl = (RelativeLayout) findViewById(R.id.menu_bg);
		// Zero means no background was saved, so the layout's own background stays.
		if (tool.getBgResId() != 0) {
			mainRl.setBackgroundResource(tool.getBgResId());
		}

		// The application object is the SouceModel, which holds the vehicle set, the warning data
		// and the selected node that the adapter also uses.
		sourceModel = (SouceModel) this.getApplicationContext();
		titleBar = (TopBar) findViewById(R.id.menu_title_include).findViewById(
				R.id.topBar);
		titleBar.setTitleText(R.string.main_warn);
		titleBar.setRightBackgroundResource(R.drawable.button_press1);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				// The left button leaves query mode first rather than always closing.
				back_parrent();
			}
		});

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initPopu = new InitpopupWindow(this);
		lv = (ListView) findViewById(R.id.menu_list_include).findViewById(
				R.id.list);

		// Always scrolls to the bottom so that appended warnings stay in view.
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lv.setVisibility(View.VISIBLE);
		// Type 1 makes the adapter load the stored warnings when it is constructed.
		setAdapter(1);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Toggles the detail row for this position: absent or false becomes true, and true
				// becomes false. The flags are keyed by position, so they stay with a position
				// when the adapter's list is replaced.
				Boolean isOnclick = adapter.hmOnclick.get(arg2);
				if (isOnclick == null) {
					adapter.hmOnclick.put(arg2, true);
				} else if (isOnclick != null && !isOnclick) {
					adapter.hmOnclick.put(arg2, true);
				} else {
					adapter.hmOnclick.put(arg2, false);
				}
				adapter.notifyDataSetChanged();
			}

		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long press opens the vehicle info screen for the row, the same as tapping the
				// row's image.
				adapter.setOnclickToMenu(arg2);
				return true;
			}

		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dispatches on what; apart from showing toasts, most cases close the progress
				// dialog.
				switch (msg.what) {
				case HandlerData.NetWorkError:
					sourceModel.dismissCenterServer();
					Toast.makeText(VehWarnActivity.this, R.string.network_error,
							1500).show();
					break;
				case HandlerData.LoginFaile:
					closeRoundProcessDialog();
					Toast.makeText(VehWarnActivity.this, R.string.connect_error,
							Toast.LENGTH_SHORT).show();
					break;
				case HandlerData.ConnServerFaile:
					closeRoundProcessDialog();
					Toast.makeText(VehWarnActivity.this, R.string.connect_error,
							Toast.LENGTH_LONG).show();
					break;
				case HandlerData.CenterHandlerData:
					// A live position is appended only if it is flagged as a warning and its
					// trimmed ip is a known vehicle, the same filter that the adapter's setData
					// uses.
					if (msg.obj != null) {
						FieldSet_Center fc = (FieldSet_Center) msg.obj;
						Position_Center pc = (Position_Center) fc.FieldContext;
						if (adapter != null && pc != null && pc.isWarn
								&& sourceModel.GetVehSet().containsKey(pc.ip.trim())) {
							adapter.addData(pc);
						}
					}
					break;
				case HandlerData.EmptyDataError:
					closeRoundProcessDialog();
					Toast.makeText(VehWarnActivity.this, R.string.history_nodate,
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					closeRoundProcessDialog();
					break;
				case 3:
					// A query result hides the drawer form so the list is visible, then appends
					// one Position_Center row.
					drawerView.setVisibility(View.GONE);
					closeRoundProcessDialog();
					if (msg.obj != null && adapter != null) {
						adapter.addQueryData((Position_Center) msg.obj);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Stored under key 8 in the shared Handlerhelp registry; onDestroy removes the same key.
		Handlerhelp.instance.saveHandler(HandlerData.WarnHandler, handler);
		// Needs sourceModel and inflater set above, since it reads sourceModel.node and inflates
		// the form.
		setDrawerView();
		sourceModel.addActivity(this);
	}

	void setAdapter(int type) {
		// A new adapter replaces the list's current one; type 1 fills itself from the stored
		// warnings.
		adapter = new VehWarnAdapter(this, type);
		lv.setAdapter(adapter);

	}

	void setDrawerView() {
		vehcileListPopup = new VehcileListPopup(this, dis);
		wheel = new MyTimeWheel(this);
		c = Calendar.getInstance();
		LinearLayout parrent = ((LinearLayout) VehWarnActivity.this
				.findViewById(R.id.panel_parrent));
		View view = VehWarnActivity.this.getView(R.layout.warn);
		parrent.addView(view);
		final EditText e1 = (EditText) view
				.findViewById(R.id.history_vehteam);
		final EditText e2 = (EditText) view.findViewById(R.id.history_veh);
		final EditText e3 = (EditText) view
				.findViewById(R.id.history_fromDate);
		final EditText e4 = (EditText) view.findViewById(R.id.history_toDate);
		final EditText e5 = (EditText) view.findViewById(R.id.history_warn_t);
		final ImageButton ib1 = (ImageButton) view
				.findViewById(R.id.history_vehteam_btn);
		ImageButton ib2 = (ImageButton) view
				.findViewById(R.id.history_veh_b);
		ImageButton ib3 = (ImageButton) view
				.findViewById(R.id.history_fromDate_b1);
		ImageButton ib4 = (ImageButton) view
				.findViewById(R.id.history_toDate_b1);
		ImageButton ib6 = (ImageButton) view
				.findViewById(R.id.history_warn_b);
		Button ib5 = (Button) view.findViewById(R.id.history_b1);
		final String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// The start field defaults to TimeUnit's preset earlier time and the end field defaults to
		// now, both in yyyy-MM-dd HH:mm:ss.
		e3.setText(TimeUnit.instance.getPreTime());
		e4.setText(nowTime);
		// When the shared selected node is a vehicle, its team and owner name pre-fill the form;
		// the team field stays empty if the node has no parent.
		if (sourceModel.node != null && !sourceModel.node.isTeam) {
			if (sourceModel.node.getParent() != null) {
				e1.setText(sourceModel.node.getParent().getVehcileTeam().sTeamName);
			}
			e2.setText(sourceModel.node.getVehcile().sOwnerName);
		}
		final String[] warns = getResources().getStringArray(R.array.veh_warn_all);

		OnClickListener myOnclickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Both picker buttons open the same vehicle tree popup anchored at ib1, and both
				// fill the team and vehicle fields the same way.
				case R.id.history_vehteam_btn:
					vehcileListPopup.showVehcileListPopup(ib1,
							new VehcileListPopup.VehcileListPopInterface() {

								@Override
								public void callback(TreeNode node) {
									if (node != null) {
										if (node.getParent() != null) {
											e1.setText(node.getParent()
													.getVehcileTeam().sTeamName);
										}
										e2.setText(node.getVehcile().sOwnerName);
									}
								}

							});

					break;
				case R.id.history_veh_b:
					vehcileListPopup.showVehcileListPopup(ib1,
							new VehcileListPopup.VehcileListPopInterface() {

								@Override
								public void callback(TreeNode node) {
									if (node != null) {
										if (node.getParent() != null) {
											e1.setText(node.getParent()
													.getVehcileTeam().sTeamName);
										}
										e2.setText(node.getVehcile().sOwnerName);
									}
								}

							});
					break;
				case R.id.history_b1:// 查询
					// The checks run in order: a vehicle is chosen, TimeUnit.compareTime accepts
					// the range, then at least one warning type is set. The first failure shows
					// its toast and stops.
					if (e2.getText().toString() == null
							|| e2.getText().toString().equals("")) {
						Toast.makeText(VehWarnActivity.this,
								R.string.veh_select_error, Toast.LENGTH_SHORT)
								.show();
					} else if (!TimeUnit.instance.compareTime(e3.getText()
							.toString(), e4.getText().toString())) {
						Toast.makeText(VehWarnActivity.this,
								R.string.date_select_error, Toast.LENGTH_SHORT)
								.show();

					} else {
						if (e5.getText().toString().equals("")) {
							Toast.makeText(VehWarnActivity.this,
									R.string.warn_type_select,
									Toast.LENGTH_SHORT).show();
						} else {
							if (adapter != null) {
								// The live list is saved only on the first query, so repeated
								// queries never push query results into currentList, and
								// back_parrent gets the live list back.
								if (!isQuery) {
									currentList.add(adapter.list);// 保存当前数据源于集合
								}
								// The list on screen becomes an empty type 2 list, which Handler
								// case 3 fills with results.
								adapter.list = new ArrayList<Position_Center>();
								adapter.type = 2;
								adapter.notifyDataSetChanged();
								isQuery = true;
							}
							VehWarnActivity.this.showRoundProcessDialog();
							// 结果经NomalServerCallback交给handler（key 8）
							sourceModel.dismissNomalServer();
							final NomalServerAsyncTask task = new NomalServerAsyncTask(VehWarnActivity.this, VehWarnActivity.this, false);
							sourceModel.nomalServerAsyncTask = task;
							task.execute("");
							// 按天拆分查询时间段
							new Thread() {
								public void run() {
									List<String[]> time = TimeUnit.instance
											.compareTimeByDay(e3.getText().toString(),
													e4.getText().toString());
									for (int i = 0; i < time.size(); i++) {
										task.onSendData(DBCmdKey.DB_Vehciles_Warn, new String[] { sourceModel.node.getVehcile().id + "",
												time.get(i)[0], time.get(i)[1], e5.getText().toString() });
									}
								}
							}.start();
						}

					}
					break;
				case R.id.history_fromDate_b1:
					wheel.showDatePiker(new OnTimePikerCallBack() {

						@Override
						public void callBack(String time) {
							if (time != null) {
								// A picked start date begins at 00:00:01 on that day.
								e3.setText(time + " 00:00:01");
							}
						}

					});
					break;
				case R.id.history_toDate_b1:
					wheel.showDatePiker(new OnTimePikerCallBack() {

						@Override
						public void callBack(String time) {
							if (time != null) {
								// Characters 11 to 18 of nowTime are HH:mm:ss, so the end date
								// keeps the time of day at which the drawer was built.
								e4.setText(time + " "
										+ nowTime.substring(11, 19));
							}
						}

					});
					break;
				case R.id.history_warn_b:
					dialogLools.showMultiDialog(getString(R.string.warn_type),
							R.drawable.btn_check, warns, defaultSelectedStatus,
							new MyMultiDialog() {

								@Override
								public void callBack(Boolean[] bools) {
									// The checked names are joined with commas and the trailing
									// comma is cut; checking entries 0 and 2 gives warns[0] + ","
									// + warns[2]. With nothing checked, e5 keeps its old text, so
									// an earlier choice still passes the query check.
									defaultSelectedStatus = bools;
									String str = "";
									for (int i = 0; i < defaultSelectedStatus.length; i++) {
										if (defaultSelectedStatus[i]) {
											str += warns[i] + ",";
										}
									}
									if (!str.equals("")) {
										e5.setText(str.subSequence(0,
												str.length() - 1));
									}
								}

							});
					break;
				}
			}
		};

		// All buttons share one listener that dispatches on view id; ib5 is the query button.
		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		ib5.setOnClickListener(myOnclickListener);
		ib6.setOnClickListener(myOnclickListener);
	}

	String setTime(String time) {
		return time.length() < 2 ? "0" + time : time;
	}

	public void showRoundProcessDialog() {

		// Consumes HOME and SEARCH, while other keys such as BACK keep their default handling.
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The layout is set after show() because AlertDialog installs its own content when it is
		// first shown, which would replace a layout set earlier.
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	public void closeRoundProcessDialog() {
		// mDialog stays null until the first dialog is shown, so messages that arrive before then
		// dismiss nothing.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	View getView(int resId) {
		return inflater.inflate(resId, null);
	}

	void back_parrent() {
		// In query mode, restores the live list at currentList index 0 and adapter type 1, and the
		// activity stays open. Otherwise, or when there is no adapter, the activity finishes.
		if (isQuery) {
			isQuery = false;
			if (adapter != null) {
				adapter.list = currentList.get(0);
				adapter.type = 1;
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void NomalServerCallback(int commandId, Object data) {
		handler.sendMessage(handler.obtainMessage(commandId, data));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters key 8 so the registry no longer holds this activity's Handler, then calls
		// RemoveWarn_Data on the shared model.
		Handlerhelp.instance.removeHandler(HandlerData.WarnHandler);
		sourceModel.RemoveWarn_Data();
		super.onDestroy();
	}

	void close() {
		// Removes every registered Handler, not only key 8, then calls onTerminate on the
		// application model.
		Handlerhelp.instance.removeAll();

		sourceModel.onTerminate();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.warnmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back leaves query mode or finishes the activity; exit goes through close().
		if (item.getItemId() == R.id.warn_back) {
			back_parrent();
		} else if (item.getItemId() == R.id.warn_exit) {
			close();
		}
		return super.onOptionsItemSelected(item);
	}

}
