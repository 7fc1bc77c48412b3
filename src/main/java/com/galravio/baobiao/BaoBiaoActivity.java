/*
 * Shows one report screen: the integer "Type" intent extra picks which query panel goes into the
 * drawer, and the results fill a ListView through a BaoBiaoAdapter. onCreate sets up the title
 * bar, search popup, list, optional footer and adapter before the drawer panel, because each panel
 * is given the adapter and the title bar. Results come either as Handler messages, with the
 * handler registered in Handlerhelp under key 9, or through NomalServerCallback. Code 119 carries
 * a List of BaoBiaoBean, which hides the drawer and is appended to the adapter. onDestroy removes
 * the key 9 registration.
 */
package com.galravio.baobiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.baidu.fht.R;
import com.galravio.baobiao.acc.AccView;
import com.galravio.baobiao.fuel.FuelView;
import com.galravio.baobiao.mileage.MileageView;
import com.galravio.baobiao.park.ParkView;
import com.galravio.baobiao.skid.SkidView;
import com.galravio.baobiao.speeding.SpeedingView;
import com.galravio.baobiao.temp.TempView;
import com.galravio.baobiao.zfz.ZfzView;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.anim.MyAnimationUnit;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class BaoBiaoActivity extends Activity implements OnClickListener,
		NomalServerImpl {
	/**
	 * Container of the query panel; it is hidden as soon as a 119 result arrives, leaving the list
	 * in view.
	 */
	View drawerView;
	TopBar titleBar;
	RelativeLayout mainRl;
	ImageView search_image;
	PopupWindow pw, pw_sort;
	InitpopupWindow initPopu;
	SouceModel sourceModel;
	ListView lv;
	BaoBiaoAdapter adapter;
	Handler handler;
	Boolean isShowError = false;
	Display dis;
	LayoutInflater inflater;
	View footView;
	LoginSaveTools tool;

	MileageView mileage;
	AccView acc;
	ParkView park;
	ZfzView zfz;
	TempView tempView;
	SpeedingView speedingView;
	SkidView skidView;
	FuelView fuelView;
	/**
	 * Report kind read from the "Type" extra, 0 if absent; it selects the drawer panel, is passed
	 * to the adapter, and only type 1 gets a footer row.
	 */
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dis = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.menu_panel);
		drawerView = findViewById(R.id.panelContent);
		tool = new LoginSaveTools(this);
		mainRl = (RelativeLayout) findViewById(R.id.menu_bg);
		// A saved background id of 0 means none was stored, so the layout's own background is
		// kept.
		if (tool.getBgResId() != 0)
			mainRl.setBackgroundResource(tool.getBgResId());
		// The application object must be a SouceModel, otherwise this cast throws
		// ClassCastException.
		sourceModel = (SouceModel) this.getApplicationContext();
		type = this.getIntent().getIntExtra("Type", 0);
		titleBar = (TopBar) findViewById(R.id.menu_title_include).findViewById(
				R.id.topBar);
		// The right button is hidden and its handler does nothing; only the left button acts,
		// closing the screen.
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				BaoBiaoActivity.this.finish();
			}

		});
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initPopu = new InitpopupWindow(this);
		initSearchPopup();
		lv = (ListView) findViewById(R.id.menu_list_include).findViewById(
				R.id.list);
		lv.setVisibility(View.VISIBLE);
		// The footer is added before setAdapter, since older ListView versions reject
		// addFooterView once an adapter is set.
		if (type == BaoBiaoData.MILE_TYPE)
			setFootView();
		setAdapter();
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each tap toggles the row's flag in adapter.hmOnclick: a missing or false entry
				// becomes true and true becomes false, so tapping row 2 twice stores true, then
				// false. The redraw then reflects the new flag.
				Boolean isOnclick = adapter.hmOnclick.get(arg2);
				if (isOnclick == null) {
					adapter.hmOnclick.put(arg2, true);
				} else if (isOnclick != null && isOnclick == false) {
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
				// Returning false leaves the long press unconsumed, so for type 1, where the list
				// is registered for a context menu, that menu can still open.
				adapter.setOnclickToMenu(arg2);
				return false;
			}
		});
		// Message codes: 102 and 110 close the progress dialog and show no-data or network-error
		// text, 119 delivers results, 115 ends loading, 8 sets footer text, 123 also dismisses the
		// center server dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HandlerData.LoginFaile:
					closeRoundProcessDialog();
					Toast.makeText(BaoBiaoActivity.this,
							R.string.history_nodate, Toast.LENGTH_SHORT).show();
					break;
				case HandlerData.ConnServerFaile:
					closeRoundProcessDialog();
					Toast.makeText(BaoBiaoActivity.this, R.string.network_error,
							Toast.LENGTH_LONG).show();
					break;
				case HandlerData.BaoBiaoFindSuc:
					drawerView.setVisibility(View.GONE);
					if (msg.obj != null) {
						// Unchecked cast: whoever sends 119 must put a List of BaoBiaoBean in obj.
						List<BaoBiaoBean> list = (List<BaoBiaoBean>) msg.obj;
						if (list.size() == 0 && footView != null) {
							footView.setVisibility(View.GONE);
						}
						// The "*" in history_date is replaced by the row count, so 12 rows put
						// "12" where the star was.
						Toast.makeText(
								BaoBiaoActivity.this,
								getResources()
										.getString(R.string.history_date)
										.replace("*", list.size() + ""), 1500)
								.show();
						if (adapter != null) {
							// Rows are appended, not replaced, so repeated 119 messages accumulate
							// in the list.
							adapter.addListData(list);
							lv.startAnimation(MyAnimationUnit.instance
									.getAnimation(BaoBiaoActivity.this,
											R.anim.in_from_right, null));
						}
						closeRoundProcessDialog();
					}
					break;
				case HandlerData.EmptyDataError:
					closeRoundProcessDialog();
					// The no-data toast appears only if nothing has loaded yet, so rows already
					// shown stay without a warning.
					if (adapter.list.isEmpty()) {
						Toast.makeText(BaoBiaoActivity.this,
								R.string.history_nodate, Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 8:
					// Has an effect only when a footer exists, which is type 1; the footer is made
					// visible here.
					if (msg.obj != null)
						setFootViewText(msg.obj.toString());
					break;
				case HandlerData.NetWorkError:
					closeRoundProcessDialog();
					sourceModel.dismissCenterServer();
					Toast.makeText(BaoBiaoActivity.this, R.string.network_error,
							1500).show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Key 9 (BaoBiaoHandler) must match the removeHandler call in onDestroy.
		Handlerhelp.instance.saveHandler(HandlerData.BaoBiaoHandler, handler);
		// Must run after setAdapter, since every panel constructor receives adapter and would
		// otherwise get null.
		setDrawerView();
		sourceModel.addActivity(this);
	}

	void setAdapter() {
		List<BaoBiaoBean> list = new ArrayList<BaoBiaoBean>();
		adapter = new BaoBiaoAdapter(this, list, type);
		lv.setAdapter(adapter);
	}

	void setFootView() {
		footView = getView(R.layout.text);
		footView.setVisibility(View.GONE);
		footView.setBackgroundResource(R.drawable.wb_bg_originalfeed);
		lv.addFooterView(footView);
		registerForContextMenu(lv);
	}

	void setFootViewText(String msg) {
		if (footView != null) {
			footView.setVisibility(View.VISIBLE);
			TextView tv = (TextView) footView.findViewById(R.id.textView);
			tv.setText(msg);
		}
	}

	void setDrawerView() {
		LinearLayout parrent = (LinearLayout) findViewById(R.id.panel_parrent);
		// Types map to layouts: 0 acc, 1 mileage, 3 park, 4 zfz, 5 temp, 6 speeding, while 7 and 8
		// reuse the temp layout with their own view classes. Type 2 or any other value adds no
		// panel. This activity is passed both as context and as the NomalServerImpl callback.
		if (type == BaoBiaoData.ACC_TYPE) {
			View view = getView(R.layout.acc);
			parrent.addView(view);
			acc = new AccView(this, this, titleBar, adapter, dis);
			acc.setDrawerView(view);
		} else if (type == BaoBiaoData.MILE_TYPE) {
			View view = getView(R.layout.mileage);
			parrent.addView(view);
			mileage = new MileageView(this, this, titleBar, adapter, dis);
			mileage.setDrawerView(view);
		} else if (type == BaoBiaoData.PARK_TYPE) {
			View view = getView(R.layout.park);
			parrent.addView(view);
			park = new ParkView(this, this, titleBar, adapter, dis);
			park.setDrawerView(view);
		} else if (type == BaoBiaoData.ZFZ_TYPE) {
			View view = getView(R.layout.zfz);
			parrent.addView(view);
			zfz = new ZfzView(this, this, titleBar, adapter, dis);
			zfz.setDrawerView(view);
		} else if (type == BaoBiaoData.TEMP_TYPE) {
			View view = getView(R.layout.temp);
			parrent.addView(view);
			tempView = new TempView(this, this, titleBar, adapter, dis);
			tempView.setDrawerView(view);
		} else if (type == BaoBiaoData.SPEEDING_TYPE) {
			View view = getView(R.layout.speeding);
			parrent.addView(view);
			speedingView = new SpeedingView(this, this, titleBar, adapter, dis);
			speedingView.setDrawerView(view);
		} else if (type == BaoBiaoData.SKID_TYPE) {
			View view = getView(R.layout.temp);
			parrent.addView(view);
			skidView = new SkidView(this, this, titleBar, adapter, dis);
			skidView.setDrawerView(view);
		} else if (type == BaoBiaoData.FUID_TYPE) {
			View view = getView(R.layout.temp);
			parrent.addView(view);
			fuelView = new FuelView(this, this, titleBar, adapter, dis);
			fuelView.setDrawerView(view);
		}
	}

	/**
	 * Progress is held by the application model, so closing it goes through dismissNomalServer.
	 */
	void closeRoundProcessDialog() {
		sourceModel.dismissNomalServer();
	}

	View getView(int resId) {
		// With a null root, the inflated layout's own layout_ attributes are ignored until a
		// parent adds the view.
		return inflater.inflate(resId, null);
	}

	void initSearchPopup() {
		View view = getView(R.layout.vehcile_search);
		pw = initPopu.initPopup(view);
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_pop));
		final ImageButton search_but = (ImageButton) view
				.findViewById(R.id.vehcile_search_button);
		// The search button only dismisses the popup; no query is started from here.
		search_but.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		// Unregisters before the activity is torn down, so Handlerhelp stops holding this handler.
		Handlerhelp.instance.removeHandler(HandlerData.BaoBiaoHandler);
		super.onDestroy();
	}

	/**
	 * Used by the exit menu item: drops every registered handler, then calls onTerminate on the
	 * application model.
	 */
	void close() {
		Handlerhelp.instance.removeAll();
		sourceModel.onTerminate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The back/exit menu is inflated only when isLoginByVeh is false.
		if (!sourceModel.isLoginByVeh)
			getMenuInflater().inflate(R.menu.warnmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.warn_back) {
			this.finish();
		} else if (item.getItemId() == R.id.warn_exit) {
			close();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void NomalServerCallback(int type, Object obj) {
		switch (type) {
		case HandlerData.LoginFaile:
		case HandlerData.EmptyDataError:
		case HandlerData.BaoBiaoFindError:
			Toast.makeText(this, R.string.history_nodate, Toast.LENGTH_SHORT)
					.show();
			break;
		case HandlerData.ConnServerFaile:
		case HandlerData.NetWorkError:
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
					.show();
			break;
		case HandlerData.BaoBiaoFindSuc:
			drawerView.setVisibility(View.GONE);
			if (obj != null) {
				List<BaoBiaoBean> list = (List<BaoBiaoBean>) obj;
				if (list.size() == 0 && footView != null) {
					footView.setVisibility(View.GONE);
				}
				Toast.makeText(
						this,
						getResources().getString(R.string.history_date)
								.replace("*", list.size() + ""), 1500).show();
				// Same append and slide-in animation as the handler's 119 case.
				if (adapter != null) {
					adapter.addListData(list);
					lv.startAnimation(MyAnimationUnit.instance.getAnimation(
							this, R.anim.in_from_right, null));
				}
			}
			break;
		}
	}
}
