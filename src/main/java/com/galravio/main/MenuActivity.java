/*
 * Builds a settings screen of three stacked lists in one container: account options, system
 * options, and feedback/about. Taps on account items save or clear stored login data through the
 * login-save helper, keyed 2 when the shared application model says login was by vehicle and 1
 * otherwise. The password-change item opens a popup that sends the new password through a server
 * async task stored on the model. The result comes back through NomalServerCallback, which shows a
 * toast, updates the model's password on success and dismisses the model's task. The adapter and
 * holder.lv fields are shared between addSystem, setAdapter, setUser and setMainBg.
 */
package com.galravio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.PopupMenuAdapter;
import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.CheckNetWorkInfo;
import com.galravio.tool.CheckUpdateApp;
import com.galravio.tool.DialogTool;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.ShortCut;
import com.galravio.vehcile.bean.VehMenu;
import com.galravio.vehcile.warn.VehWarnAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class MenuActivity extends Activity implements NomalServerImpl{

	RelativeLayout mainRl;//背景view
	TopBar titleBar;
	
	/**
	 * Application object cast to SouceModel; it holds the user name, password, login mode flags
	 * and the current server task.
	 */
	SouceModel soucemodel;
	
	Intent in;
	
	TextView dialog_text;
	Dialog dialog_progress;
	
	/**
	 * Cleared only by close(), which also unregisters the handler.
	 */
	Boolean isRun = true;
	
	/**
	 * Adapter of the account list; its isEdit flag doubles as the auto-login toggle shown in the
	 * first row.
	 */
	PopupMenuAdapter adapter;
	List<PopupMenuAdapter> listAdapter;
	InitpopupWindow init;
	PopupWindow pw;
	VehWarnAdapter vadapter;
	TreeNode node;
	String []ids;
	Display dis;
	LoginSaveTools tool;
	
	DialogTool dt;
	CheckNetWorkInfo network;
	
	ViewHolder holder;
	
	Handler handler;
	ShortCut sc;
	
	AlertDialog mDialog;
	/**
	 * Kept between the OK click in setUser and the UpdateUserSuc callback, which copies it into
	 * the model.
	 */
	String newPwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dis = getWindowManager().getDefaultDisplay();
		// Set after requestWindowFeature, because Android accepts window features only before the
		// content view is set.
		setContentView(R.layout.menu);
		
		soucemodel = (SouceModel)getApplication();
		init = new InitpopupWindow(this);
		tool = new LoginSaveTools(this);
		dt = new DialogTool(this);
		// Only builds the loading dialog; nothing shows it here, but closeRoundProcessDialog
		// dismisses it if it is showing.
		showProgressDialog();
		holder = new ViewHolder();
		listAdapter = new ArrayList<PopupMenuAdapter>();
		
		in = getIntent();
	
		mainRl = (RelativeLayout)findViewById(R.id.menu_bg);
		// A stored background id of 0 means none was chosen, so the layout's own background stays.
		if(tool.getBgResId()!=0)
		mainRl.setBackgroundResource(tool.getBgResId());
		
		holder.list_parrent = (LinearLayout)findViewById(R.id.list_parrent);
		titleBar = (TopBar)findViewById(R.id.menu_title_include).findViewById(R.id.topBar);
		titleBar.setTitleText(R.string.main_system);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
			}
			
			@Override
			public void leftBtnClick() {
				backParrent();
			}
		});
		
		// Registers the handler field under the MenuHandler key; close() removes that entry.
		Handlerhelp.instance.saveHandler(HandlerData.MenuHandler, handler);
		soucemodel.addActivity(this);
		// Order matters: addSystem clears list_parrent, sets holder.lv and replaces the title,
		// then the next two calls append their lists below it.
		addSystem();
		addSystemForSystem();
		addSystemForUserFreeback();
	}

	/**
	 * Replaces the shared adapter field and attaches it to holder.lv, so holder.lv must already be
	 * set; type is passed through unchanged (3 for the account list).
	 */
	void setAdapter(List<VehMenu> list,int type){
		
		
			adapter = new PopupMenuAdapter(this, list,	soucemodel,type);
	
			holder.lv.setAdapter(adapter);
		

	}
	
	void showProgressDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		View v = getView(R.layout.dialog_progress);
		builder.setContentView(v);
		dialog_progress = builder.create();
		dialog_text = (TextView) v.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.loading);
	}
	
	public void showRoundProcessDialog() {
		// Consumes Home and Search while the dialog is up; every other key, Back included, returns
		// false and gets the default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				else
					return false;
			}
		};

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// Content is set after show() so it replaces the layout AlertDialog installs when it is
		// first shown.
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}
	
	/**
	 * Dismisses both loading dialogs; each is checked for null because either may never have been
	 * created.
	 */
	public void closeRoundProcessDialog() {
		if (mDialog != null)
			mDialog.dismiss();
		if (dialog_progress != null && dialog_progress.isShowing())
			dialog_progress.dismiss();
	}
	
	void showMessageDialog(String message) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.tishi)
				.setMessage(message)
				.setPositiveButton(R.drawable.dialog_button_bg, R.string.queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void close() {
		isRun = false;
		Handlerhelp.instance.removeHandler(HandlerData.MenuHandler);
		
	}

	/**
	 * Inflates with a null parent, so the root layout params from the XML are not applied.
	 */
	View getView(int id) {
		LayoutInflater vi = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(id, null);
	}

	
	
	/**
	 * 帐号设置
	 */
	void addSystem() {
		// Clears earlier lists so the account list is always the first child.
		holder.list_parrent.removeAllViews();
		
		titleBar.setTitleText(R.string.system);
		LayoutInflater vi = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View lsparent = vi.inflate(R.layout.list, null);
		holder.list_parrent.addView(lsparent);
		holder.lv = (ListView)lsparent.findViewById(R.id.list);
		holder.lv.setBackgroundResource(R.drawable.rounded_corners_pop);
		
		final List<VehMenu> list = new ArrayList<VehMenu>();
		list.add(new VehMenu(R.string.opt_auto,R.drawable.menu_icon1));
		list.add(new VehMenu(R.string.system_userupdate,R.drawable.menu_icon2));
		list.add(new VehMenu(R.string.login_menu_user,R.drawable.menu_icon3));
		list.add(new VehMenu(R.string.login_menu_system,R.drawable.menu_icon4));
		setAdapter(list,3);

		holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					if(adapter==null)
						return;
					// Turning the toggle on saves the current name and password before enabling
					// auto-login; turning it off only disables auto-login and leaves the saved
					// password.
					if(adapter.isEdit){
						adapter.isEdit = false;
						// Mode key example: isLoginByVeh true gives key 2, false gives key 1;
						// every account action here uses the same rule.
						tool.saveAutoLogin(false, soucemodel.isLoginByVeh?2:1);
					}else{
						adapter.isEdit = true;
						tool.savePwd(soucemodel.isLoginByVeh?2:1, soucemodel.sUserName, soucemodel.sUserPassWord);
						tool.saveAutoLogin(true, soucemodel.isLoginByVeh?2:1);
					}
					adapter.notifyDataSetChanged();
					break;
				case 1:
					// A vehicle login whose user fetch failed cannot change the password, so the
					// popup is not opened.
					if(soucemodel.isLoginByVeh&&!soucemodel.isLoginByVehGetUserSuc){
						Toast.makeText(MenuActivity.this, R.string.loginByveh_error_1, Toast.LENGTH_LONG).show();
						return;
					}
					setUser();
					break;
				case 2:
					//清除帐号记录
					tool.removepwd(soucemodel.isLoginByVeh?2:1);
					tool.saveAutoLogin(false, soucemodel.isLoginByVeh?2:1);
					// Clearing the saved records also resets the toggle so the row matches the
					// disabled auto-login.
					adapter.isEdit = false;
					adapter.notifyDataSetChanged();
					Toast.makeText(MenuActivity.this, R.string.login_menu_user_clean, 1500).show();
					break;
				case 3:
					//返回登录界面
					Intent in2 = new Intent(MenuActivity.this,LoginActivity.class);
					// LoginActivity is started with extra Login="true"; this activity is not
					// finished here.
					in2.putExtra("Login", "true");
					startActivity(in2);
				}
			}
		});
	}
	
	/**
	 * 系统设置
	 */
	void addSystemForSystem() {
		LayoutInflater vi = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Appends a second list; its ListView is local, so holder.lv still points at the account
		// list.
		View lsparent = vi.inflate(R.layout.list, null);
		holder.list_parrent.addView(lsparent);
		ListView lv = (ListView)lsparent.findViewById(R.id.list);
		lv.setBackgroundResource(R.drawable.rounded_corners_pop);
		
		final List<VehMenu> list = new ArrayList<VehMenu>();
		list.add(new VehMenu(R.string.system_net,R.drawable.menu_icon5));
		list.add(new VehMenu(R.string.system_shortcut,R.drawable.menu_icon6));

		// Type 2 is passed, unlike the 3 used for the account list.
		lv.setAdapter(new PopupMenuAdapter(this, list,	soucemodel,2));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					setNetWork();
					break;
				case 1:
					setShortCut();
					break;
				}
			}
		});
	}

	
	/**
	 * 关于软件
	 */
	void addSystemForUserFreeback() {
		LayoutInflater vi = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Third list, appended below the other two with the same layout and background.
		View lsparent = vi.inflate(R.layout.list, null);
		holder.list_parrent.addView(lsparent);
		ListView lv = (ListView)lsparent.findViewById(R.id.list);
		lv.setBackgroundResource(R.drawable.rounded_corners_pop);
		
		final List<VehMenu> list = new ArrayList<VehMenu>();
		list.add(new VehMenu(R.string.system_userfreeback,R.drawable.menu_icon7));
		list.add(new VehMenu(R.string.system_about,R.drawable.menu_icon8));

		lv.setAdapter(new PopupMenuAdapter(this, list,	soucemodel,2));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					startActivity(new Intent(MenuActivity.this,UserFeedBackActivity.class));
					break;
				case 1:
					showVersionDialog();
					break;
				}
			}
		});
	}
	/**
	 * 重设用户
	 */
	void setUser() {
		// Opens a popup with the old password and two entries of the new one.
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = vi.inflate(R.layout.userset, null);
		pw = init.initPopup(v);

		pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_text));
		if (pw != null && !pw.isShowing()) {
			pw.showAtLocation(holder.lv, Gravity.CENTER, 0, 0);
		}
		
		Button ok_b = (Button)v.findViewById(R.id.login_menu_saveb);
		Button cancel = (Button)v.findViewById(R.id.login_menu_exitb);
		final EditText p_old = (EditText)v.findViewById(R.id.user_old);
		final EditText p_new = (EditText)v.findViewById(R.id.user_new1);
		final EditText p_new1 = (EditText)v.findViewById(R.id.user_new2);
		
		// Any earlier server task held by the model is dismissed and this one is stored there, so
		// the model holds one task at a time and its callbacks reach this activity.
		soucemodel.dismissNomalServer();
		final NomalServerAsyncTask nomalServerAsyncTask = new NomalServerAsyncTask(this,this,false);
		soucemodel.nomalServerAsyncTask = nomalServerAsyncTask;
		
		ok_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Checks run in order: any empty field, then old password mismatch, then new
				// entries differing. The empty check uses untrimmed text, so a field holding only
				// spaces passes it.
				if(p_old.getText().toString().length()==0||p_new.getText().toString().length()==0||p_new1.getText().toString().length()==0){
					Toast.makeText(MenuActivity.this, R.string.user_input_empty, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Compares the trimmed entry, so " abc " matches a stored "abc".
				if(!soucemodel.sUserPassWord.equals(p_old.getText().toString().trim())){
					Toast.makeText(MenuActivity.this, R.string.user_input_error, Toast.LENGTH_LONG).show();
					return;
				}
				
				if(!p_new.getText().toString().trim().equals(p_new1.getText().toString().trim())){
					Toast.makeText(MenuActivity.this, R.string.user_input_error1, Toast.LENGTH_LONG).show();
					return;
				}
				newPwd = p_new.getText().toString().trim();
				
				nomalServerAsyncTask.setShowProgressDialog(true);
				// execute is called before onSendData; an AsyncTask can run only once, which is
				// why each popup creates its own task.
				nomalServerAsyncTask.execute("");
				// Vehicle login sends the user name with the new password; otherwise only the new
				// password is sent.
				if (soucemodel.isLoginByVeh)
					nomalServerAsyncTask.onSendData(DBCmdKey.DB_Login_Update_By_veh,
							new String[] { soucemodel.sUserName, newPwd });
				else
					nomalServerAsyncTask.onSendData(DBCmdKey.DB_Login_Update, new String[]{newPwd});
				pw.dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}
	
	/**
	 * 设置快捷图标
	 */
	void setShortCut(){
		// Creates the home-screen shortcut only if none exists; otherwise it just tells the user.
		sc = new ShortCut(this);
		if(!sc.hasShortcut()){
			sc.createShortcut();
		}else{
			Toast.makeText(this, R.string.system_shortcuting, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 设置主页背景皮肤
	 */
	void setMainBg() {
		// Five background choices; the stored value is the item's image id, the same id applied to
		// mainRl, so onCreate restores it next time.
		final List<VehMenu> list = new ArrayList<VehMenu>();
		// The first choice is a color resource, which setBackgroundResource accepts as well as
		// drawables.
		list.add(new VehMenu(R.string.main_bg_0,R.color.color_white));
		list.add(new VehMenu(R.string.main_bg_1,R.drawable.main_bg_2));
		list.add(new VehMenu(R.string.main_bg_2,R.drawable.main_bg_blue));
		list.add(new VehMenu(R.string.main_bg_3,R.drawable.main_bg_orange));
		list.add(new VehMenu(R.string.main_bg_4,R.drawable.main_bg_grey));
		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.list, null);
		// Reassigns holder.lv and adapter to this popup's list, replacing the account list
		// references.
		holder.lv = (ListView)v.findViewById(R.id.list);
		adapter = new PopupMenuAdapter(this, list,2);
			
		holder.lv.setAdapter(adapter);

		pw = init.initPopup(v);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_text));
		if (pw != null && !pw.isShowing()) {
			pw.showAtLocation(holder.lv, Gravity.CENTER, 0, 0);
		}
		holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves before applying, so the choice persists even though the popup closes right
				// away.
				tool.setBgResId(list.get(position).getImage());
				mainRl.setBackgroundResource(list.get(position).getImage());
				pw.dismiss();
			}
		});
	}
	
	/**
	 * 设置3G
	 */
	void setNetWork(){
		// Delegates to the network helper's set3G.
		network = new CheckNetWorkInfo(this);
		network.set3G();
	}

	
	void backParrent(){
		finish();
	}

	/**
	 * Back finishes the screen and reports the key as handled; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backParrent();
			b = true;
		} else
			b = super.onKeyDown(keyCode, event);
		return b;
	}
	
	/**
	 * 显示软件版本
	 */
	void showVersionDialog(){
		// Shows the app's version name in a one-button dialog.
		CheckUpdateApp checkApp = new CheckUpdateApp(MenuActivity.this);
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("软件版本")
				.setMessage("当前软件版本为："+checkApp.getVersionName())
				.setPositiveButton(R.drawable.dialog_button_bg, R.string.queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	@Override
	public void NomalServerCallback(int type, Object obj) {
		switch (type) {
		//连接失败
		case HandlerData.LoginFaile:
		case HandlerData.ConnServerFaile:
			Toast.makeText(MenuActivity.this, R.string.connect_error, Toast.LENGTH_LONG).show();
			soucemodel.dismissNomalServer();
			break;
		//网络错误
		case HandlerData.EmptyDataError:
		case HandlerData.NetWorkError:
			Toast.makeText(MenuActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
			soucemodel.dismissNomalServer();
			break;
		//修改用户成功！
		case HandlerData.UpdateUserSuc:
			Toast.makeText(MenuActivity.this, R.string.user_suc, Toast.LENGTH_LONG).show();
			// On success the saved auto-login and password for this login mode are cleared, so the
			// old saved password is not reused.
			LoginSaveTools tool = new LoginSaveTools(MenuActivity.this);
			tool.saveAutoLogin(false, soucemodel.isLoginByVeh?2:1);
			tool.removepwd(soucemodel.isLoginByVeh?2:1);
			// Updates the model so a later change is checked against the new password.
			soucemodel.sUserPassWord = newPwd;
			soucemodel.dismissNomalServer();
			break;
		//修改用户失败！
		case HandlerData.UpdateUserError:
			Toast.makeText(MenuActivity.this, R.string.user_fail, Toast.LENGTH_LONG).show();
			soucemodel.dismissNomalServer();
			break;
		}
	}
	
	
	/**
	 * Groups views the activity reuses across methods: list_parrent holds every list and lv is the
	 * list the shared adapter is attached to.
	 */
	class ViewHolder{
		TextView tv;
		ListView lv;
		
		Button ib;
		ImageView iv;
		ImageView iv1;
		
		LinearLayout list_parrent;
		
		GridView gv;
		
	}
}
