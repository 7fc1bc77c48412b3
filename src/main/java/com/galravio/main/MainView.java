/*
 * Runs the home screen: a horizontally paged ScrollLayout whose first page is a grid of main
 * functions and whose later pages hold report tiles, at most six per page, read from
 * BaoBiaoProvider. On first entry it shows a progress dialog and either loads vehicle team data
 * and then vehicle data through the shared NomalServerAsyncTask (user login) or goes straight to
 * starting the center service (vehicle login). Center results come back as messages to a Handler
 * registered under HandlerData.MainHandler, and server results come back through
 * NomalServerCallback. Both paths update SouceModel state and rewrite tiles in mainList by fixed
 * position, and tile clicks are dispatched by that same position.
 */
package com.galravio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.MyGridViewAdapter;
import com.galravio.baidu.fht.R;
import com.galravio.baobiao.BaoBiaoActivity;
import com.galravio.baobiao.BaoBiaoItemActivity;
import com.galravio.bean.GridViewBean;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryFindActivity;
import com.galravio.main.center.map.CenterMapActivity;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.menu.MenuData;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.OnViewChangeListener;
import com.galravio.main.panel.ScrollLayout;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SendData;
import com.galravio.model.SouceModel;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.model.center.SendData_Center;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DialogTool;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.ShortCut;
import com.galravio.vehcile.VehcileListActivity;
import com.galravio.vehcile.warn.VehWarnActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the page-change listener of its own ScrollLayout and as the callback target of the
 * shared NomalServerAsyncTask, so results from both arrive in this one activity.
 */
@SuppressLint("NewApi")
public class MainView extends Activity implements View.OnClickListener,
		OnViewChangeListener, NomalServerImpl {

	/**
	 * 是否首页
	 */
	Boolean isMain = true;
	/**
	 * ScrollLayout 用在水平滚动
	 */
	ScrollLayout scroll;
	/**
	 * 显示内容的gridview
	 */
	GridView mainGridView;
	/**
	 * 显示顶部栏目弹出的menu
	 */
	InitpopupWindow init;
	/**
	 * Created lazily by whichever of initMainView or addBaoBiaoView runs first.
	 */
	LayoutInflater inflater;
	/**
	 * Popup built by setSystemIpPort; its save button's listener dismisses it through this field.
	 */
	PopupWindow pw;
	/**
	 * The Application object, cast in onCreate; it holds login mode, connection state and server
	 * tasks shared with other activities.
	 */
	SouceModel soucemodel;
	/**
	 * activity进行消息处理
	 */
	Handler handler;
	/**
	 * Both dialog fields are filled by showProgressDialog, which onCreate runs before anything
	 * that shows the dialog or changes its text.
	 */
	TextView dialog_text;
	Dialog dialog_progress;
	DialogTool dt;
	/**
	 * Page indicator animations, loaded once on the first setCurPage call.
	 */
	Animation pageAnimation_in;
	Animation pageAnimation_out;
	Animation pageTurnAnimation;
	TextView tv_page;
	DisplayMetrics display;
	int width = 0;
	/**
	 * Tile order is significant: refreshGridData replaces entries by index and the click handlers
	 * switch on position.
	 */
	List<GridViewBean> mainList;
	MyGridViewAdapter mainGridViewApapter;
	BaoBiaoProvider dbHelp;
	LoginSaveTools tool;
	SendData sd;
	SendData_Center sendData_Center;
	/**
	 * 奔跑的图标
	 */
	ImageView runImage;
	/**
	 * Two opposite slides that restart each other, so the image moves back and forth for as long
	 * as the activity lives.
	 */
	TranslateAnimation right, left;

	/**
	 * Non-null only while the exit dialog's checkbox is ticked; a non-null value makes confirming
	 * exit create a shortcut.
	 */
	ShortCut sc = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		display = new DisplayMetrics();
		// Screen metrics are handed to every grid adapter through setDisplay.
		getWindowManager().getDefaultDisplay().getMetrics(display);

		soucemodel = (SouceModel) this.getApplication();
		dt = new DialogTool(this);
		// Must run before the handler is created and before sendVehTeamData or openCenter, because
		// all of them use dialog_progress and dialog_text.
		showProgressDialog();
		tool = new LoginSaveTools(this);
		init = new InitpopupWindow(this);
		initScrollView();
		// Receives the outcome of the center service started by openCenter and keeps tile 0 and
		// centerType in step with it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HandlerData.CenterLoginSuc:
					dialog_text.setText(R.string.center_connect_suc);
					dialog_progress.dismiss();
					soucemodel.centerType = CenterType.ConneSuc;
					refreshGridData(0, R.string.center_suc, null, false);
					break;
				case HandlerData.CenterLoginFaile:
					dialog_text.setText(R.string.center_connect_error);
					dialog_progress.dismiss();
					refreshGridData(0, R.string.center_error, null, true);
					// Stops the center connection after a failed login before offering retry,
					// login settings or dismissal.
					soucemodel.dismissCenterServer();
					showCenterErrorDialog();
					break;
				// With no network both server connections are dropped, so the home grid stays
				// usable without data.
				case HandlerData.NetWorkError:
					// 提示无网络，进入主页
					dialog_progress.dismiss();
					soucemodel.dismissNomalServer();
					soucemodel.dismissCenterServer();
					refreshGridData(0, R.string.center_error, null, true);
					Toast.makeText(MainView.this, R.string.network_error,
							1500).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The key stored here is the same one openCenter passes to the service as the
		// "HandlerType" extra, so the service can find this handler.
		Handlerhelp.instance.saveHandler(HandlerData.MainHandler, handler);
		soucemodel.addActivity(this);
		// Loading runs only when no center data exists yet; vehicle login skips the team and
		// vehicle download and connects to the center directly.
		if (soucemodel.sendData_Center == null) {
			if (!soucemodel.isLoginByVeh) {
				sendVehTeamData();
			} else {
				openCenter(false);
			}
		}
	}

	/**
	 * 初始化 滚动视图
	 */
	void initScrollView() {
		scroll = (ScrollLayout) this.findViewById(R.id.ScrollLayout);
		scroll.setPageListener(this);
		// Clearing the layout first means the page count always starts from the main grid at index
		// 0.
		scroll.removeAllViews();
		initMainView();
		// Report pages exist only for user login, so in vehicle login the layout has a single
		// page.
		if (!soucemodel.isLoginByVeh) {
			initbaoBiaoView();
		}
		initRunImage();
		// Shows the indicator for the first page, e.g. "1/3" when two report pages were added.
		setCurPage(0);

	}

	void initRunImage() {
		runImage = (ImageView) findViewById(R.id.run_image);
		// Slides from its own position to one parent width to the left; left does the reverse,
		// over 25 seconds each.
		right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, 0f);
		left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, 0f);
		right.setDuration(25000);
		left.setDuration(25000);
		// Keeping the end position makes each slide start where the previous one stopped instead
		// of jumping back.
		right.setFillAfter(true);
		left.setFillAfter(true);
		right.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the opposite slide on end forms an endless loop with the listener on
				// left.
				runImage.startAnimation(left);

			}
		});
		left.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(right);

			}
		});
		runImage.startAnimation(right);
	}

	/**
	 * 设置当前分页
	 */
	public void setCurPage(final int page) {

		if (tv_page == null) {
			tv_page = (TextView) findViewById(R.id.tv_page);
		}

		if (pageAnimation_in == null) {
			pageAnimation_in = AnimationUtils.loadAnimation(this,
					R.anim.scale_in);
		}

		if (pageAnimation_out == null) {
			pageAnimation_out = AnimationUtils.loadAnimation(this,
					R.anim.scale_out);
		}

		// The listener is replaced on every call so it captures the latest page; the text changes
		// only after the scale-in ends, then the scale-out plays.
		pageAnimation_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Shows a 1-based page over the total, e.g. page 1 of 3 pages shows "2/3".
				tv_page.setText((page + 1) + "/" + scroll.getCountPages());
				tv_page.startAnimation(pageAnimation_out);
			}
		});
		tv_page.startAnimation(pageAnimation_in);
	}

	/**
	 * 初始化主页视图，添加到ScrollLayout
	 */
	void initMainView() {
		if (inflater == null) {
			inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View view = inflater.inflate(R.layout.gridview, null);
		scroll.addView(view);
		mainGridView = (GridView) view.findViewById(R.id.gridView);
		mainGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mainList = new ArrayList<GridViewBean>();
		// User login yields six tiles (center, history, vehicle list, warnings, map, system);
		// vehicle login omits warnings, so map and system move to positions 3 and 4.
		mainList.add(new GridViewBean(R.drawable.main_center,
				R.string.center_connectting));
		mainList.add(new GridViewBean(R.drawable.main_history,
				R.string.main_history));
		// Starts with no info text; refreshGridData(2, …) later fills in the loaded vehicle count.
		mainList.add(new GridViewBean(R.drawable.main_vehlist,
				R.string.main_vehcile, null));
		if (!soucemodel.isLoginByVeh) {
			mainList.add(new GridViewBean(R.drawable.main_warn,
					R.string.main_warn, ""));
		}
		mainList.add(new GridViewBean(R.drawable.main_map, R.string.main_map));
		mainList.add(new GridViewBean(R.drawable.main_set,
				R.string.main_system));
		mainGridViewApapter = new MyGridViewAdapter(this, mainList, 0);
		mainGridViewApapter.setDisplay(display);
		/*
		 * 控件渲染完成前getWidth返回0，所以在全局布局监听中取得GridView宽度后再设置适配器
		 */
		ViewTreeObserver vto2 = mainGridView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.e("ViewTreeObserver", "removeOnGlobalLayoutListener...............");
				// Removing the listener first makes the width calculation and setAdapter run once,
				// not on every later layout pass.
				mainGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Half the grid width minus 4, e.g. a 720 px wide grid gives tiles 356 px wide.
				mainGridViewApapter.width = mainGridView.getWidth() / 2 - 4;
				mainGridView.setAdapter(mainGridViewApapter);
			}
		});

		mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Login mode picks the position mapping, because the two modes build the tile list
				// differently.
				if (soucemodel.isLoginByVeh) {
					setMainClickItemForVehLogin(arg2);
				} else {
					setMainClickItem(arg2);
				}
			}
		});
	}

	/**
	 * Rewrites tile 0 (center state), 2 (vehicle info text) or 3 (warning info) with a new bean;
	 * any other index only re-notifies the adapter.
	 */
	private void refreshGridData(int index, int textID, String info,
			boolean isWarn) {

		if (mainList != null) {
			if (index == 0) {
				// Removing and then inserting at the same index keeps the list size and every
				// other tile position unchanged.
				mainList.remove(0);
				mainList.add(0, new GridViewBean(R.drawable.main_center,
						textID, null, isWarn));
			} else if (index == 2) {
				mainList.remove(2);
				mainList.add(2, new GridViewBean(R.drawable.main_vehlist,
						R.string.main_vehcile, info));
			} else if (index == 3) {
				mainList.remove(3);
				mainList.add(3, new GridViewBean(R.drawable.main_warn,
						R.string.main_warn, info, isWarn));
			}
			// The adapter keeps its own list reference, so it is re-pointed at mainList before
			// being told to redraw.
			if (mainGridViewApapter != null) {
				mainGridViewApapter.list = mainList;
				mainGridViewApapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化报表列表
	 */
	void initbaoBiaoView() {
		if (dbHelp == null) {
			dbHelp = new BaoBiaoProvider(this);
		}
		List<GridViewBean> list = new ArrayList<GridViewBean>();
		// Each stored row is read as [0] text resource, [1] image resource, [2] report type,
		// passed to the bean as image, text, type.
		List<int[]> listRes = dbHelp.GetBaoBiaoData();
		if (listRes.size() > 0) {
			for (int x = 0; x < listRes.size(); x++) {
				list.add(new GridViewBean(listRes.get(x)[1], listRes.get(x)[0],
						listRes.get(x)[2], true));
			}
		}
		// The add tile is always last and carries type -1, which setBaoBiaoClickItem treats as
		// "add a report".
		list.add(new GridViewBean(R.drawable.main_add, R.string.main_baobiao_add, -1,
				false));
		// Splits tiles into pages of six, e.g. 13 tiles give count 2 and rsize 1, so pages of 6, 6
		// and 1; with no stored reports only the add tile remains, on one page.
		int count = list.size() / 6;
		int rsize = list.size() % 6;
		for (int i = 0; i < count; i++) {
			// subList returns a view backed by list, so each page's adapter reads from the shared
			// list.
			addBaoBiaoView(list.subList(6 * i, 6 * (i + 1)));
		}
		if (rsize != 0) {
			addBaoBiaoView(list.subList(6 * count, 6 * count + rsize));
		}
	}

	/**
	 * 添加报表子项 一页最多六个
	 */
	private void addBaoBiaoView(List<GridViewBean> list) {
		if (inflater == null) {
			inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View view = inflater.inflate(R.layout.gridview, null);
		// Each call appends one page after those already in the scroll layout.
		scroll.addView(view);
		final GridView baiBiaoGridView = (GridView) view.findViewById(R.id.gridView);
		baiBiaoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final MyGridViewAdapter baobiaoAdapter = new MyGridViewAdapter(this,
				list, 0);
		baobiaoAdapter.setDisplay(display);
		ViewTreeObserver vto2 = mainGridView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				baiBiaoGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Same width rule as the main grid: half the grid width minus 4.
				baobiaoAdapter.width = baiBiaoGridView.getWidth() / 2 - 4;
				baiBiaoGridView.setAdapter(baobiaoAdapter);
			}
		});
		baiBiaoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked tile's view carries its report type as a tag under
				// R.string.main_baobiao, parsed here to an int.
				setBaoBiaoClickItem(
						Integer.parseInt(arg1.getTag(R.string.main_baobiao).toString()),
						arg2);
			}
		});
	}

	/**
	 * 获取车辆组数据
	 */
	void sendVehTeamData() {
		// Shows the dialog only if it is not already up, so the team and vehicle steps share one
		// dialog.
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {
			dialog_text.setText(R.string.loadingTeam);
		}
		if (soucemodel != null) {
			// The shared task is created and started once; later requests reuse it through
			// onSendData.
			if (soucemodel.nomalServerAsyncTask == null) {
				soucemodel.nomalServerAsyncTask = new NomalServerAsyncTask(
						this, this, false);
				soucemodel.nomalServerAsyncTask.execute("");
			}
			// Re-pointing the callback sends results to this activity even if another activity set
			// itself as the target earlier.
			soucemodel.nomalServerAsyncTask.setNomalServerImpl(this);
			// Asks for the user's vehicle teams with the user id as the only parameter; a
			// VehTeamDataSuc reply chains into sendVehcileData.
			soucemodel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Team,
					new String[] { String
							.valueOf(soucemodel.iUserID) });
		}
	}

	/**
	 * 获取车辆组列表所有车辆数据
	 */
	void sendVehcileData() {
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {
			dialog_text.setText(R.string.loadingVehcile);
		}
		if (soucemodel != null) {
			if (soucemodel.nomalServerAsyncTask == null) {
				soucemodel.nomalServerAsyncTask = new NomalServerAsyncTask(
						this, this, false);
				soucemodel.nomalServerAsyncTask.execute("");
			}
			soucemodel.nomalServerAsyncTask.setNomalServerImpl(this);
			// Same pattern as sendVehTeamData but asks for all vehicles; the reply is handled
			// under VehcileDataSuc or VehcileDataFaile.
			soucemodel.nomalServerAsyncTask.onSendData(
					DBCmdKey.DB_Vehciles,
					new String[] { String
							.valueOf(soucemodel.iUserID) });
		}
	}

	/**
	 * 主页子项页面点击事件
	 */
	void setMainClickItem(int arg2) {
		Intent in = new Intent();
		switch (arg2) {
		// Tile 0 toggles the center link: connected disconnects, failed reconnects, and any other
		// state ignores the click.
		case 0:
			switch (soucemodel.centerType) {
			case ConneSuc:
				soucemodel.dismissCenterServer();
				refreshGridData(0, R.string.center_connect_close, null, true);
				break;
			case ConneFail:
				openCenter(false);
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			}
			break;
		case 1:
			in.setClass(MainView.this, HistoryFindActivity.class);
			startActivity(in);
			break;
		case 2:// 车辆管理
			in.setClass(MainView.this, VehcileListActivity.class);
			// Request code 0; onActivityResult reads the returned "tag" extra to decide which page
			// to show.
			startActivityForResult(in, 0);
			break;
		case 3:
			in.setClass(MainView.this, VehWarnActivity.class);
			startActivity(in);
			break;
		case 4:
			in.setClass(MainView.this, CenterMapActivity.class);
			startActivity(in);
			break;
		case 5:// 设置
			in.setClass(this, MenuActivity.class);
			in.putExtra("flag", MenuData.SystemType);
			startActivity(in);
			break;
		}

	}

	/**
	 * 车辆登录，主页子项页面点击事件
	 */
	void setMainClickItemForVehLogin(int arg2) {
		Intent in = new Intent();
		switch (arg2) {
		case 0:
			switch (soucemodel.centerType) {
			// Unlike user login, a connection still in progress is also restarted here.
			case Connection:
			case ConneFail:
				openCenter(false);
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc:
				soucemodel.dismissCenterServer();
				refreshGridData(0, R.string.center_connect_close, null, true);
				break;
			}
			break;
		case 1:
			// History is blocked when a vehicle login could not fetch its linked user data.
			if (soucemodel.isLoginByVeh && !soucemodel.isLoginByVehGetUserSuc) {
				Toast.makeText(this, "当前车牌未关联车组资料，请联系供应商", Toast.LENGTH_LONG)
						.show();
				return;
			}
			in.setClass(MainView.this, HistoryFindActivity.class);
			startActivity(in);
			break;
		case 2:// 车辆管理
			// The selection is cleared so the vehicle list opens with nothing pre-selected.
			soucemodel.selectedVeh.clear();
			in.setClass(MainView.this, VehcileListActivity.class);
			startActivityForResult(in, 0);
			break;
		case 3:// 地图
			in.setClass(MainView.this, CenterMapActivity.class);
			startActivity(in);
			break;
		case 4:// 设置
			in.setClass(this, MenuActivity.class);
			in.putExtra("flag", MenuData.SystemType);
			startActivity(in);
			break;
		}

	}

	/**
	 * 报表子项页面点击事件
	 */
	void setBaoBiaoClickItem(int baobiaoType, int arg2) {
		Intent in = new Intent();
		// Type -1 is the add tile; the item activity returns a result that makes onActivityResult
		// rebuild the report pages.
		if (baobiaoType == -1) {
			in.setClass(this, BaoBiaoItemActivity.class);
			startActivityForResult(in, 1);
		} else {
			in.setClass(this, BaoBiaoActivity.class);
			in.putExtra("Type", baobiaoType);
			startActivity(in);
		}
	}

	/**
	 * Progress进度条
	 */
	void showProgressDialog() {
		// Builds the dialog once without showing it; sendVehTeamData and openCenter show it when
		// needed.
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		View view = getView(R.layout.dialog_progress);
		dialogBuilder.setContentView(view);
		dialog_progress = dialogBuilder.create();
		dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.loading);
		// Cancelling while the center is still NotConnected means data loading was interrupted, so
		// the normal server is dropped and the user must log in again; otherwise only the center
		// link is dropped.
		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (soucemodel.centerType == CenterType.NotConnected) {
					soucemodel.dismissNomalServer();
					showReconLoginDialog();
				} else {
					soucemodel.dismissCenterServer();
					refreshGridData(0, R.string.center_error, null, true);
				}
			}
		});
	}

	View getView(int resId) {
		return getLayoutInflater().inflate(resId, null);
	}

	/**
	 * Restarts the center service by action; stopping first lets the new extras reach a freshly
	 * started service.
	 */
	void openCenter(Boolean isReconn) {
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
			// The connecting text is set only when the dialog is newly shown, leaving text already
			// on screen alone.
			dialog_text.setText(R.string.center_connect_loading);
		}
		Intent in = new Intent();
		in.setAction(SouceModel.CenterServerTag);
		stopService(in);
		in.putExtra("HandlerType", HandlerData.MainHandler);
		// The reconnect flag is passed straight to the service; every call in this class passes
		// false.
		in.putExtra("reconn", isReconn);
		startService(in);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Brings tile 0 back in line with centerType, which may have changed while another
		// activity was in front; NotConnected leaves the tile unchanged.
		if (soucemodel != null) {
			switch (soucemodel.centerType) {
			case Connection:
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc:
				refreshGridData(0, R.string.center_suc, null, false);
				break;
			case ConneFail:
				refreshGridData(0, R.string.center_error, null, true);
				break;
			}
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// A "vehicle" tag jumps to page 1; any other tag means the report set changed, so
			// every page after the main grid is removed and rebuilt, e.g. 3 children give
			// removeViews(1, 2).
			if (data.getStringExtra("tag").equals("vehicle")) {
				scroll.snapToScreen(1);
			} else {
				scroll.snapToScreen(0);
				scroll.removeViews(1, scroll.getChildCount() - 1);
				initbaoBiaoView();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// The handler is unregistered first so the service can no longer post to this activity.
		Handlerhelp.instance.removeHandler(HandlerData.MainHandler);
		close();
		super.onDestroy();
	}

	/**
	 * Ending this activity ends the whole application: the model is terminated, then the process
	 * is killed.
	 */
	void close() {
		soucemodel.onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed: on the first page it asks to exit, on any other page it scrolls
		// back to the first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMain) {
				showExitDialog();
			} else {
				if (scroll != null) {
					scroll.snapToScreen(0);
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 退出系统Dialog
	 */
	void showExitDialog() {
		// The dialog's content is a checkbox layout whose state decides whether a shortcut is
		// created on exit.
		View view = this.getLayoutInflater().inflate(R.layout.checkbox, null);
		MyDialog.Builder dialogbuilder = new MyDialog.Builder(this);
		dialogbuilder.setTitle(R.string.queding_exit)
				.setContentView(view)
				.setPositiveButton(R.drawable.dialog_button_bg,
						R.string.queding,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming creates the shortcut only when the box is ticked and
								// none exists yet; finish then leads through onDestroy to close.
								if (sc != null && !sc.hasShortcut()) {
									sc.createShortcut();
								}
								dialog.dismiss();
								finish();

							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg,
						R.string.exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling forgets a ticked box so it does not carry over to a
								// later exit.
								sc=null;
								dialog.dismiss();
							}
						});
		Dialog dialog = dialogbuilder.create();
		dialog.show();
		
		// Each toggle creates a fresh ShortCut or clears it, so only the final state of the box
		// counts.
		CheckBox dialog_box = (CheckBox) view.findViewById(R.id.dialog_checkBox);
		dialog_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					 sc=new ShortCut(MainView.this);
				}else {
					sc=null;
				}
			}
		});
		
	}

	/**
	 * 显示登录时，服务器连接错误的Dialog
	 */
	void showCenterErrorDialog() {
		// Offers three choices: reconnect through openCenter, open LoginActivity with "Login" set
		// to "true", or dismiss.
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage(R.string.center_connect_error)
				.setPositiveButton(R.drawable.dialog_button_bg,
						R.string.center_connect,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								openCenter(false);
								dialog.dismiss();
							}
						})
				.setNeutralButton(R.drawable.dialog_button_bg, R.string.map_set,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent in = new Intent(MainView.this,
										LoginActivity.class);
								in.putExtra("Login", "true");
								startActivity(in);
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg, R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		dialogBuilder.create().show();
	}

	/**
	 * 显示登录不上服务器的Dialog
	 */
	void showReconLoginDialog() {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home, search and back are swallowed, so the only way out is the confirm button,
				// which finishes the activity.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage("数据加载失败，请退出重新登录")
				.setPositiveButton(R.drawable.dialog_button_bg,
						R.string.queding,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								MainView.this.finish();
							}
						});
		MyDialog dialog = dialogBuilder.create();
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}

	/**
	 * 设置服务器IP和port
	 */
	void setSystemIpPort() {
		// Popup for editing the center IP and port, stored in LoginSaveTools slot 2.
		LayoutInflater infla = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vw = infla.inflate(R.layout.login_menu, null);
		pw = init.initPopup(vw);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_text));
		Button ok_b = (Button) vw.findViewById(R.id.login_menu_saveb);
		ok_b.setText(R.string.center_connect);
		final EditText ipText = (EditText) vw.findViewById(R.id.login_menu_ip);
		final EditText portText = (EditText) vw
				.findViewById(R.id.login_menu_port);
		List<String> list = new LoginSaveTools(this)
				.getIpPort(2);
		// Fields are prefilled only when exactly two stored values come back; the port is parsed
		// to an int first.
		if (list != null && list.size() == 2) {
			final String ip = list.get(0).trim();
			final int port = Integer.parseInt(list.get(1).trim());
			ipText.setText(ip);
			portText.setText(port + "");
		}

		ok_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = ipText.getText().toString();
				String port = portText.getText().toString();
				if (ip != null && port != null) {
					// An empty port is saved as 0, and the center is then reconnected with the new
					// settings.
					if (port.equals("")) {
						port = "0";
					}
					new LoginSaveTools(MainView.this).saveIpPort(
							2, ip,
							Integer.parseInt(port));
					openCenter(false);
				}
				pw.dismiss();

			}
		});
		// Shown centered over the main grid only if it is not already visible.
		if (pw != null && !pw.isShowing()) {
			pw.showAtLocation(mainGridView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 屏幕滚动视图改变监听
	 */
	@Override
	public void OnViewChange(int view) {
		// isMain marks the first page, which onKeyDown uses to choose between exiting and
		// scrolling back.
		if (view == 0) {
			this.isMain = true;
		} else {
			this.isMain = false;
		}
		setCurPage(view);
	}

	/**
	 * 网络请求返回方法
	 */
	@Override
	public void NomalServerCallback(int RequestID, Object response) {
		// Runs the loading chain: team success requests vehicles, vehicle success starts the
		// center, and either failure forces a new login.
		switch (RequestID) {
		case HandlerData.VehTeamDataSuc: // 获取车辆组数据返回
			sendVehcileData();
			break;
		case HandlerData.VehTeamDataFaile:
			showReconLoginDialog();
			break;
		case HandlerData.VehcileDataSuc: // 获取车辆组下 车辆数据返回
			if (dialog_text != null) {
				dialog_text.setText(R.string.loadingVehcileSucced);
			}
			// Marks data loaded and drops the normal server connection before the center
			// connection starts.
			soucemodel.isLoad = true;
			soucemodel.dismissNomalServer();
			// Tile 2 shows the vehicle count, e.g. 12 vehicles gives "12"; the 0 text id is
			// ignored because index 2 always uses main_vehcile.
			refreshGridData(2, 0, "" + soucemodel.vehSet.size(), false);
			openCenter(false);
			if (dialog_text != null) {
				dialog_text.setText(R.string.center_connect_loading);
			}
			break;
		case HandlerData.VehcileDataFaile:
			showReconLoginDialog();
			break;
		}
	}

}
