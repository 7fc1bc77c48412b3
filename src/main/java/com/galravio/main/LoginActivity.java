/*
 * Runs a login screen as a swipeable pager of fragments: two credential pages for login types 1
 * and 2, and two pages that store an IP and port for a database server and a central server.
 * onCreate builds the fragment list once and hands it to a pager adapter; the server pages call
 * switchNextPage after a save. Login pages copy typed text into the activity's
 * userLogin/plateLogin arrays so it outlives their views. They place credentials on the shared
 * application object, start a NomalServerAsyncTask and react to the result codes it sends to
 * NomalServerCallback. Server pages keep unsaved edits in static StringResource fields and persist
 * values through LoginSaveTools.
 */
package com.galravio.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DEBug;
import com.galravio.tool.LoginSaveTools;
import com.mc.tools.StringResource;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FragmentActivity {
	ViewPager viewPager;
	ViewPagerAdapter viewPagerAdapter;
	TopBar titleBar;
	List<Fragment> listSouce;
	List<String>titleSouce;
	LoginSaveTools ltool;
	/**
	 * Index 0 holds the account text and index 1 the password for login type 1; plateLogin below
	 * does the same for type 2. They live on the activity, so the values survive a fragment's
	 * views being rebuilt and are written back in onResume.
	 */
	private String[]userLogin=new String[2];//用户登录
	private String[]plateLogin=new String[2];//车牌登录
	/**
	 * Pager index of the last page the user selected, 0-based, not a login type; only the
	 * page-change listener sets it.
	 */
	private int curentLoginType;//当前选中的页
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(null);//各页（内部类Fragment）每次由initDataSouce新建，不由系统按保存的状态重建
		
		setContentView(R.layout.login_view);

		ltool=new LoginSaveTools(this);
		
		
		initTopBar();
		// With a "Login" extra the screen opens in settings-only mode: just the two server pages,
		// and a visible left button that finishes the activity. Without it, all four pages are
		// shown and the left button stays hidden.
		if(getIntent().getStringExtra("Login")!=null )
		{
			initDataSouce(false);
			titleBar.setLeftVisibility(View.VISIBLE);
		}	
		else
			initDataSouce(true);
		
		viewPager=(ViewPager)findViewById(R.id.set_pager);
		viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		//view 滑动事件
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0)
			{
				curentLoginType=arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
			}
		});

	}
	
	//title
	void initTopBar()
	{
		titleBar=(TopBar)findViewById(R.id.set_title_include).findViewById(R.id.topBar);
		titleBar.setTitleText(R.string.app_name);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setLeftVisibility(View.INVISIBLE);

	    titleBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}



	/**
	 * Fills listSouce and titleSouce in step; the adapter reads both at the same position, so each
	 * fragment must be added together with its title. The second SetViewFragment argument makes
	 * that page show an extra text view, and it is true only in settings-only mode.
	 */
	void initDataSouce(boolean isLogin)
	{
		listSouce=new ArrayList<Fragment>();
		titleSouce=new ArrayList<String>();
		if(isLogin){
			listSouce.add(new LoginViewFragment(1));
			listSouce.add(new LoginViewFragment(2));
			listSouce.add(new SetViewFragment(1,false));
			listSouce.add(new SetViewFragment(2,false));
			titleSouce.add("公司用户");
			titleSouce.add("个人用户");
			titleSouce.add("数据库服务器");
			titleSouce.add("中心服务器");}
		else
		{
			listSouce.add(new SetViewFragment(1,true));
			listSouce.add(new SetViewFragment(2,true));
			titleSouce.add("数据库服务器");
			titleSouce.add("中心服务器");
		}
	}
	

	/**
	 * Jumps to a page index; a call made before onCreate has created the pager is ignored.
	 */
	public void switchPage(int page)
	{
		if(viewPager==null)
			return;
		viewPager.setCurrentItem(page);
	}
	public void switchNextPage()
	{
		if(viewPager==null)
			return;
		int currentpage=viewPager.getCurrentItem();
		// Advances only when not already on the last page. With four pages it moves from index 2
		// to 3, and on index 3 it does nothing.
		if(currentpage< viewPager.getAdapter().getCount()-1 ){
			viewPager.setCurrentItem(++currentpage);
		}
	}
	
	/**
	 * Login page for one login type, 1 or 2, matching the arrays above. It validates both fields,
	 * shows a progress dialog, stores the credentials on the application object and starts the
	 * server task with itself as the callback. Its own ltool field shadows the activity's.
	 */
	@SuppressLint("ValidFragment")
	class LoginViewFragment extends Fragment implements OnClickListener,NomalServerImpl
	{
		EditText userText;
		EditText passText;
		CheckBox savePwd;
		CheckBox autoLogin;	
		Dialog dialog_progress;
		TextView dialog_text;
		LoginSaveTools ltool;
		SouceModel soucemodel;
		private int loginType;
		public LoginViewFragment(int loginType)
		{
			this.loginType=loginType;
		}
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			// The application object is cast to SouceModel, which shares the credentials, the
			// login-by-vehicle flag and the running task with the rest of the app.
			soucemodel=(SouceModel)getActivity().getApplication();
			
			View view=inflater.inflate(R.layout.login_menu1, null);
			Button loginButton=(Button)view.findViewById(R.id.login_btn_login);
			final ImageButton clearUserButton=(ImageButton)view.findViewById(R.id.ImageButton02);
			final ImageButton clearPassButton=(ImageButton)view.findViewById(R.id.ImageButton01);
			
			loginButton.setOnClickListener(this);
			clearUserButton.setOnClickListener(this);
			clearPassButton.setOnClickListener(this);
			
			
			userText=(EditText)view.findViewById(R.id.login_edit_account);
			passText=(EditText)view.findViewById(R.id.login_edit_pwd);
			//userText    设置清除btn是否可见
			userText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Besides toggling the clear button, this watcher mirrors non-empty text into
					// the array for this page's type. Empty text is never written, which is why
					// the clear-button handlers reset the array entry themselves.
					if(s.toString().trim().equals("") )  
						clearUserButton.setVisibility(View.INVISIBLE);
					else
						clearUserButton.setVisibility(View.VISIBLE);

					if(loginType==1 & s.toString().length()>0)
						userLogin[0] = s.toString().trim();
					else if(loginType==2 & s.toString().length()>0)
						plateLogin[0] = s.toString().trim();
				}
			});
			//passText    设置删除btn是否可见
			passText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().trim().equals("") )  
						clearPassButton.setVisibility(View.INVISIBLE);
					else
						clearPassButton.setVisibility(View.VISIBLE);
					if(loginType==1& s.toString().length()>0)
						userLogin[1] = s.toString().trim();
					else if(loginType==2& s.toString().length()>0)
						plateLogin[1] = s.toString().trim();
				}
			});
			savePwd=(CheckBox)view.findViewById(R.id.login_cb_savepwd);
			autoLogin=(CheckBox)view.findViewById(R.id.login_cb_auto);
			initData();
			
			// The two boxes are linked: unchecking save-password also unchecks auto-login, and
			// checking auto-login turns save-password on.
			savePwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(!arg1)
						autoLogin.setChecked(false);
				}
			});
			autoLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// Runs on every change, including changes made by initData and by the
					// save-password listener, and persists the new auto-login state for this login
					// type.
					if(arg1)
						savePwd.setChecked(true);
					ltool.saveAutoLogin( arg1,loginType);
				}
			});
			
			initShowProgressDialog();
			

			
			return view;
		}
		@Override
		public void onResume() {
			// Order matters here. initData first reloads the saved credentials, and its setText
			// calls fire the watchers, which copy non-empty values into the arrays; the arrays are
			// then written back. For example, with nothing saved, initData clears both fields and
			// the watchers skip the empty text. The account and password typed before the view was
			// rebuilt are then restored from the array.
			initData();
			super.onResume();
			System.out.println("----curentLoginType="+loginType);
			if(loginType==1){
				userText.setText(userLogin[0]);
				passText.setText(userLogin[1]);
			}
			else if(loginType==2){
				userText.setText(plateLogin[0]);
				passText.setText(plateLogin[1]);
			}
		}
		
		//initData
		 void initData() {
			    //init  tool
			 if (ltool == null)
					ltool = new LoginSaveTools(getActivity());
			 
			 //auto login
			 autoLogin.setChecked(ltool.checkAutoLogin());
			 // When a pair is saved for this type, the fields are filled from it, index 0 being
			 // the account and index 1 the password. Otherwise both fields are cleared and
			 // auto-login is turned off, even if checkAutoLogin, which takes no type, reported it
			 // on.
			 if (ltool.checkSavePwd(loginType))// 保存密码
			  {
				userText.setText(ltool.getPwd(loginType).get(0));
				passText.setText(ltool.getPwd(loginType).get(1));
			  } 
			  else {
				userText.setText("");
				passText.setText("");
				autoLogin.setChecked(false);
			  }
		  }

		
		 /**
		  * Returns true only when both trimmed fields are non-empty. The account is checked first,
		  * so only one toast shows at a time.
		  */
		 boolean checkLogin()
			{
				boolean result=false;
				String name=userText.getText().toString().trim();
				String password=passText.getText().toString().trim();
				if(name==null || name.equals(""))
				{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_check_1),Toast.LENGTH_SHORT ).show();
				}		
				else if(password==null || password.equals(""))
				{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_check_2),Toast.LENGTH_SHORT ).show();
				}
				else
					result=true;
				return result;
			}
		@Override
		public void onClick(View v)
		{

			switch(v.getId())
			{
					// Clear-account button: it resets the array entry as well, because the watcher
					// never writes empty text.
					case R.id.ImageButton02:
						if(loginType==1){
							userLogin[0] = "" ;
						}
						else if(loginType==2)
							plateLogin[0] = "";
						if(userText!=null)
							userText.setText("");
						break;
					case R.id.ImageButton01:
						if(loginType==1)
							userLogin[1] = "";
							else if(loginType==2)
								plateLogin[1] = "";
							if(passText!=null)
								passText.setText("");
							break;
					case R.id.login_btn_login:
						if(checkLogin()){
						
							// Reuses the dialog built in onCreateView and resets its text, which
							// an earlier failed attempt may have changed.
							if(dialog_progress!=null && !dialog_progress.isShowing()){
								dialog_text.setText(R.string.logining);
								dialog_progress.show();
							}
						//判断一个车牌登陆
							if(loginType==2)
								soucemodel.isLoginByVeh=true;
							else
								soucemodel.isLoginByVeh=false;
							
						//开启异步线程并回调 
						soucemodel.sUserName=userText.getText().toString().trim();
						soucemodel.sUserPassWord=passText.getText().toString().trim();
						// The task is stored on the application object so the dialog's cancel
						// listener and the callbacks below can reach it.
						soucemodel.nomalServerAsyncTask= new NomalServerAsyncTask(getActivity(),this, false);
						soucemodel.nomalServerAsyncTask.execute("");
					}
								break;
			}
		}
		
		//等待dialog
		 void initShowProgressDialog()
		    {
			  // Builds the progress dialog once per view. Cancelling it asks the running task to
			  // stop through CancelAsync, but only when a task is set.
			  com.galravio.main.panel.MyDialog.Builder dialogBuilder = new com.galravio.main.panel.MyDialog.Builder(
						getActivity());
				View view = getView(R.layout.dialog_progress);
				dialogBuilder.setContentView(view);
				dialog_progress = dialogBuilder.create();
				dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
				dialog_text.setText(R.string.logining);
				dialog_progress.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(soucemodel.nomalServerAsyncTask!=null)
							soucemodel.nomalServerAsyncTask.CancelAsync();
					}
				});
		    }
		 /**
		  * Overload of Fragment's getView() that takes a layout id and inflates it with no parent,
		  * for use as dialog content.
		  */
		 View getView(int resId)
			{
				return getActivity().getLayoutInflater().inflate(resId, null);
			}
		 
		 //车牌登陆 未获取到用户信息
		 void showMessageDialogLoginByVeh()
			{
		
				// Shown when the vehicle login succeeded but the follow-up user lookup failed.
				// "Continue" opens MainView anyway, without the "flag" extra. The negative button
				// shuts the server connection through dismissNomalServer and stays on this screen.
				com.galravio.main.panel.MyDialog.Builder dialogBuilder = new com.galravio.main.panel.MyDialog.Builder(
						getActivity());
		
				dialogBuilder.setTitle(R.string.tishi).setMessage("抱歉，当前车牌未关联车组资料，请联系供应商，继续访问部分功能可能无法正常使用！").setPositiveButton(R.drawable.dialog_button_bg,
						"继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent in= new Intent();
				    			in.setClass(getActivity(), MainView.class);
				    			getActivity().startActivity(in);
				    			getActivity().finish();
							}
						})
		
				.setNegativeButton(R.drawable.dialog_button_bg, R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								soucemodel.dismissNomalServer();
								dialog.dismiss();
							}
						});
				dialogBuilder.create().show();
		} 
			
		/**
		 * Receives the task's result codes. A plain login ends at LoginSuc or LoginFaile. A
		 * vehicle login takes two steps: LoginSucByVeh sends a second request on the same task,
		 * and the progress dialog stays up until userLoginbyVehSuc or userLoginbyVehFaile arrives.
		 */
		@Override
		public void NomalServerCallback(int type, Object obj) {
		
			
		switch(type)
			{
				//success
				case HandlerData.LoginSuc:
					Log.e("login","登录成功.........." +type);
					// The saved credentials come from the application object. They are the trimmed
					// values captured when the login button was pressed, not the current field
					// text.
					if(savePwd.isChecked())
						ltool.savePwd(loginType, soucemodel.sUserName, soucemodel.sUserPassWord);
					else
						ltool.removepwd(loginType);
					if(dialog_text!=null){
					dialog_text.setText(LoginActivity.this.getResources().getString(R.string.loginSucced));
					dialog_progress.dismiss();
					}
					//go to main
					Intent intent= new Intent();
					// Only this plain-login path adds the "flag" extra; the vehicle-login paths
					// open MainView without it.
					intent.putExtra("flag", true);
					intent.setClass(getActivity(), MainView.class);
					getActivity().startActivity(intent);
					getActivity().finish();

					break;
				//faild 登陆失败
				case HandlerData.LoginFaile:
				// Both failure codes are handled the same way: the dialog closes and a toast
				// shows. The task is left in place, unlike in the connection-error cases below.
				case HandlerData.LoginFaileByVeh:
					dialog_text.setText(getActivity().getResources().getString(R.string.login_check_3));
					if(dialog_progress.isShowing())
						dialog_progress.dismiss();
					Toast.makeText(getActivity(), R.string.login_check_3, Toast.LENGTH_LONG).show();
					break;
				//conn error
				case HandlerData.ConnServerFaile:
					Log.e("login","ConnServerFaile.11.........");
					//取消异步
					soucemodel.nomalServerAsyncTask.cancel(true);
					soucemodel.nomalServerAsyncTask=null;
					if(dialog_progress.isShowing())
						dialog_progress.dismiss();
					Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_LONG).show();
					break;
					
				case HandlerData.NetWorkError:
					Log.e("login","网络异常..........");
					soucemodel.nomalServerAsyncTask.cancel(true);
					soucemodel.nomalServerAsyncTask=null;
					if(dialog_progress.isShowing())
						dialog_progress.dismiss();
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					break;	
					
				case HandlerData.LoginSucByVeh:
					DEBug.i("车牌后啊...", ".........."+loginType);
					// Unlike the plain path, an unchecked save-password box does not remove
					// earlier saved credentials here. The vehicle group id, read from the
					// application object, is then sent as the only argument of the user-lookup
					// command.
					if(savePwd.isChecked())
						ltool.savePwd(loginType, soucemodel.sUserName, soucemodel.sUserPassWord);
					//get UserId By Veh
					soucemodel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Login_By_veh_GetUser, new String[]{String.valueOf(soucemodel.vehGroupId)});
					break;
					
				// Records the lookup result on the application object and releases the server
				// connection before moving on to MainView.
				case HandlerData.userLoginbyVehSuc://车牌获取userid成功
					if(dialog_progress.isShowing())
						dialog_progress.dismiss();	
					soucemodel.isLoginByVehGetUserSuc=true;
					soucemodel.dismissNomalServer();
					Intent in= new Intent();
	    			in.setClass(getActivity(), MainView.class);
	    			getActivity().startActivity(in);
	    			getActivity().finish();
					break;
				case HandlerData.userLoginbyVehFaile://车牌获取userid失败
					dialog_text.setText(getActivity().getResources().getString(R.string.login_check_3));
					if(dialog_progress.isShowing())
						dialog_progress.dismiss();
					soucemodel.isLoginByVehGetUserSuc=false;
					showMessageDialogLoginByVeh();
					break;
			}
				
			}
	}
	
	/**
	 * Settings page for one server: type 1 is the database server and type 2 the central server,
	 * per the titles. It loads the saved IP and port, keeps in-progress edits in static
	 * StringResource fields so they survive the page being rebuilt, and saves after a length
	 * check.
	 */
	@SuppressLint("ValidFragment")
	class SetViewFragment extends Fragment implements OnClickListener
	{
		/**
		 * Compared with the trimmed text; an edit equal to "0" is not recorded as a pending
		 * change.
		 */
		private String noteIP="0";
		private String notePort="0";
		EditText ipText;
		EditText portText;
		boolean isShowText;
		private int type;
		public SetViewFragment(int type,boolean isShowText) {
			this.type=type;
			this.isShowText=isShowText;
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.login_menu, null);
			Button ok_b=(Button)view.findViewById(R.id.login_menu_saveb);
			if(isShowText){
				view.findViewById(R.id.login_menu_TextView03).setVisibility(View.VISIBLE);
			}
			final ImageButton clearUserButton=(ImageButton)view.findViewById(R.id.ImageButton02);
			final ImageButton clearPassButton=(ImageButton)view.findViewById(R.id.ImageButton01);
		  
			ok_b.setOnClickListener(this);
			clearUserButton.setOnClickListener(this);
			clearPassButton.setOnClickListener(this);
			
			ipText=(EditText)view.findViewById(R.id.login_menu_ip);
			portText=(EditText)view.findViewById(R.id.login_menu_port);


			//设置清除btn是否可见
			ipText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
						// onTextChanged also fires for the setText calls in initData, so loaded
						// values are copied into the note fields too. The type decides which of
						// the two static slots is written.
						String inputText = ipText.getText().toString().trim() ;
						if (!inputText.equals(noteIP)) {

							//set note
							if(type==1)
							StringResource.noteIPChanged=inputText;
							else if(type==2)
								StringResource.noteIPChanged_center=inputText;

						}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().trim().equals("") )  
						clearUserButton.setVisibility(View.INVISIBLE);
					else
						clearUserButton.setVisibility(View.VISIBLE);
				}
			});
			//portText    设置删除btn是否可见
			portText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					String inputText = portText.getText().toString().trim() ;
					if (!inputText.equals(notePort)) {

						//set note
						if(type==1)	
					    StringResource.notePortChanged=inputText;
						else if(type==2)
							StringResource.notePortChanged_center=inputText;
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().trim().equals("") )  
						clearPassButton.setVisibility(View.INVISIBLE);
					else
						clearPassButton.setVisibility(View.VISIBLE);
				}
			});

			
			initData();
			
			return view;
		}


		@Override
		public void onResume() {
			// Reloading on resume shows values saved or edited elsewhere when the page comes back.
			initData();
			super.onResume();
		}
		
		void initData() {
			
			//init  tool
				LoginSaveTools ltool=new LoginSaveTools(getActivity());
			// The saved pair is a list with the IP at index 0 and the port text at index 1; null
			// means nothing is saved and leaves the fields as they are. A port of 0 is kept out of
			// the field. Any pending edits in this type's StringResource slots then replace the
			// loaded values, so unsaved typing wins over the stored settings.
			List<String> list=ltool.getIpPort(type);
			if(list!=null)
			{
				String ip=list.get(0).trim();
				int port=Integer.parseInt(list.get(1).trim());
			
			ipText.setText(ip);
			if(port!=0)
			portText.setText(""+port);
			if(StringResource.noteIPChanged!=null && type==1)
				ipText.setText(StringResource.noteIPChanged);
			if(StringResource.notePortChanged!=null && type==1)
				portText.setText(StringResource.notePortChanged);
			if(StringResource.noteIPChanged_center!=null && type==2)
				ipText.setText(StringResource.noteIPChanged_center);
			if(StringResource.notePortChanged_center!=null && type==2)
				portText.setText(StringResource.notePortChanged_center);
			}

		    }

		 boolean checkData()
		  {
			  boolean result=false;
			  String name=ipText.getText().toString().trim();
			  String password=portText.getText().toString().trim();
			  if(name==null || name.equals(""))
				  Toast.makeText(getActivity(), "请输入IP地址", Toast.LENGTH_SHORT).show();
			  else if(password==null||password.equals(""))
				  Toast.makeText(getActivity(), "请输入端口", Toast.LENGTH_SHORT).show();
			  else if(name.trim().length()<7||name.trim().length()>15)
				  Toast.makeText(getActivity(), "IP输入不合法", Toast.LENGTH_SHORT).show();
			  else if(password.trim().length()<3||password.trim().length()>5)
				  Toast.makeText(getActivity(), "端口输入不合法", Toast.LENGTH_SHORT).show();
			  else 
				  result=true;
			 
			  return result;
		  }
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.ImageButton02:
					if(ipText!=null)
						ipText.setText("");
					break;
				case R.id.ImageButton01:
					if(portText!=null)
						portText.setText("");
					break;
				// Saving the database server page moves to the next page, which is the central
				// server page in both layouts: index 2 to 3 with four pages, or 0 to 1 with two.
				// Saving the central server page stays put.
				case R.id.login_menu_saveb:
					if(checkData())
						{
							//init  tool
							LoginSaveTools ltool=new LoginSaveTools(getActivity());
							ltool.saveIpPort(type, ipText.getText().toString().trim(), Integer.parseInt(portText.getText().toString().trim()));
							Toast.makeText(getActivity(), "保存成功...", Toast.LENGTH_LONG).show();
							if(type==1)
							{
								LoginActivity  activity=(LoginActivity)getActivity();
								activity.switchNextPage();
							}
						}
					break;
			}
		}
	
	}

	/**
	 * Serves pages and titles straight from listSouce and titleSouce by position.
	 * FragmentPagerAdapter calls getItem only when its manager has no fragment for that position
	 * yet.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
	
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}


		@Override
		public Fragment getItem(int position) {
			return listSouce.get(position);
		}

		@Override
		public int getCount() {
			return listSouce.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			return titleSouce.get(position);
		}
		
		
	}
	
}
