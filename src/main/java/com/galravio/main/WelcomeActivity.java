/*
 * Shows a full-screen welcome screen and chooses where the app goes at launch. onCreate reads the
 * tag on the background layout and, if server slot 1 is empty, stores default address pairs for
 * that tag. It then mails any stored exception report on a background thread, rebuilds the report
 * table when needed, and either starts a login with saved credentials or schedules the login
 * screen. That login runs in NomalServerAsyncTask, which gets this activity as its
 * NomalServerImpl. NomalServerCallback handles the result and opens the main or login screen. Each
 * jump reuses the `in` Intent, and onDestroy cancels any delayed jump still pending.
 */
package com.galravio.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.mail.SendMailUnit;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.panel.MyDialog;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.CheckNetWorkInfo;
import com.galravio.tool.CheckUpdateApp;
import com.galravio.tool.DEBug;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.ShortCut;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**<p>Package_name : com.galravio.main<p>
 ********************<p>
 * <p>description :	欢迎页面
 */
public class WelcomeActivity extends Activity implements NomalServerImpl{
	
	SouceModel 	soucemodel;
	private Handler handler ;
	RelativeLayout welcome_bg ;
	/**
	 * One Intent shared by every jump except the dialog's continue button, so the isShowBottom
	 * extra added for the "luxingtong" tag reaches whichever screen opens next.
	 */
	Intent in ;
	LoginSaveTools ltool ;
	BaoBiaoProvider dbHelper ;
	CheckUpdateApp checkApp ;
	DateFormat formatter ;
	/**
	 * These only record what initAutoToLogin read: the saved auto-login flag and the network
	 * check.
	 */
	Boolean
	isAuto = false ,//是否连接时自动登录
	isNetWork = false ;//是否有网络
	ShortCut sc ;
	NomalServerAsyncTask nomalServerAsyncTask;
	
	private TextView tv ;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		setContentView(R.layout.welcome);
		in = new Intent();
		
		soucemodel = (SouceModel)getApplication();
		soucemodel.onTerminate();
		
		welcome_bg = (RelativeLayout)findViewById(R.id.welcome_bg);
		tv = (TextView)findViewById(R.id.welcom_log) ;
		ltool = new LoginSaveTools(WelcomeActivity.this) ;
		// The tag on welcome_bg in the welcome layout picks which default address pair is written;
		// any tag not matched below falls through to otherSave.
		String tag = welcome_bg.getTag().toString() ;
		soucemodel.company = tag ;
		if(tag.equals("xingqi")){
			xingqiSave();
		}
		else if(tag.equals("huixin")){
			HuiXinSave();
		}
		else if(tag.equals("luxingtong")){
			LuXingTongSave() ;
			in.putExtra("isShowBottom", true) ;
		}
		else if(tag.equals("bsj")){
			BsjSave();
		}
		else if(tag.equals("yuewang")){
			YueWangSave();
		}
		else if(tag.equals("wanrenmi")){
			WanRenMiSave();
		}
		else if(tag.equals("sanchuan")){
			SanChuanSave();
		}
		else if(tag.equals("xintongyuan")){
			XinTongYuanSave();
		}
		else if (tag.equals("tianyi")) {
			tianyiSave();
		}
		else{
			otherSave() ;
		}
		
		// Must exist before initAutoToLogin runs, because jumpLogin2 posts its delayed jump to
		// this handler.
		handler = new Handler(){//用于延迟跳转

			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
			};
		};
		
		sendMailForException() ;//在启动页面发送邮件
		
		initBaoBiaoDataBase();
		initAutoToLogin();
	}
	
	void xingqiSave(){
		// Defaults are written only while slot 1 has no saved entry, so addresses saved earlier
		// are never overwritten. This branch also stores 1 through saveFirst, the counter that
		// initBaoBiaoDataBase reads later in onCreate.
		if(ltool.getIpPort(1) == null){
			ltool.saveFirst(1);
			ltool.saveIpPort(1, "203.0.113.10", 4505) ;
			ltool.saveIpPort(2, "203.0.113.10", 4501);
		}
	}
	
	void HuiXinSave(){
		if(ltool.getIpPort(1) == null){
			// Slots are filled with an empty host and port 0, which marks slot 1 as set so this
			// branch runs once.
			ltool.saveIpPort(1, "", 0);
			ltool.saveIpPort(2, "", 0);
		}
	}
	
	void LuXingTongSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.11", 4505);
			ltool.saveIpPort(2, "203.0.113.11", 4503);
		}
	}
	
	void BsjSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.12", 4503);
			ltool.saveIpPort(2, "203.0.113.12", 4501);
		}
	}
	
	void YueWangSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.13", 4503);
			ltool.saveIpPort(2, "203.0.113.13", 4505);
		}
	}
	
	void WanRenMiSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.14", 4503);
			ltool.saveIpPort(2, "203.0.113.14", 4501);
		}
	}
	
	void SanChuanSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.15", 4506);
			ltool.saveIpPort(2, "203.0.113.15", 4501);
		}
	}
	
	void XinTongYuanSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.16", 4503);
			ltool.saveIpPort(2, "203.0.113.16", 4505);
		}
	}
	
	void tianyiSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.17", 4503);
			ltool.saveIpPort(2, "203.0.113.17", 4505);
		}
	}

	void otherSave(){
		if(ltool.getIpPort(1) == null){
			ltool.saveIpPort(1, "203.0.113.18", 4503);
			ltool.saveIpPort(2, "203.0.113.18", 4501);
		}
	}
	
	void resAutoLogin(){
		ltool.saveAutoLogin(false, 1);
	}
	
	void initStartServiceLog(){
		
		stopService(new Intent().setAction("com.galravio.log"));
		startService(new Intent().setAction("com.galravio.log"));
	}
	
	/**
	 * Only auto-login with a working network goes to jumpToLoginThread. Auto-login off, or on
	 * without a network (after a toast), opens the login screen after the delay.
	 */
	void initAutoToLogin(){//初始化自动登录
		isAuto = ltool.checkAutoLogin() ;
		if(isAuto){
			CheckNetWorkInfo checkNetInfo = new CheckNetWorkInfo(WelcomeActivity.this) ;
			isNetWork = checkNetInfo.check() ;
			if(!isNetWork){
				Toast.makeText(WelcomeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				jumpLogin2();
			}
			else{
				jumpToLoginThread();
			}
		}
		else{
			jumpLogin2();
		}
	}
	
	void initBaoBiaoDataBase(){//初始化"报表"数据库
		CheckUpdateApp checkApp = new CheckUpdateApp(WelcomeActivity.this) ;
		String version = checkApp.getVersionName() ;
		int index = ltool.getFirst();
		DEBug.i("initBaoBiaoDataBase", "数据初始化....." + index+"<>" + ltool.getAppVersion());
		// Rebuilds when the counter is 0 or the saved version name differs. Example: counter 0 on
		// a first launch rebuilds, then stores 1. A later launch after an update changes the
		// version name, so it rebuilds again.
		if(index == 0 || !ltool.getAppVersion().equals(version)){
			dbHelper = new BaoBiaoProvider(WelcomeActivity.this);
				
			dbHelper.RemoveAllBaoBiaoData();// 清空旧的数据
			// Each row is {text resource, icon resource, number}; rows are cleared first so they
			// are not duplicated.
			dbHelper.AddBaoBiaoData(new int[]{R.string.main_baobiao_acc,R.drawable.main_acc,0});
			dbHelper.AddBaoBiaoData(new int[]{R.string.main_baobiao_mile,R.drawable.main_mileage,1});
			dbHelper.AddBaoBiaoData(new int[]{R.string.main_baobiao_park,R.drawable.main_park,3});
			dbHelper.AddBaoBiaoData(new int[]{R.string.main_baobiao_zfz,R.drawable.main_zfz,4});
			dbHelper.AddBaoBiaoData(new int[]{R.string.main_baobiao_temp,R.drawable.main_temp,5});
		}
		
		// The counter goes up on every launch, rebuilt or not, and the exception mail reports it
		// as the login count.
		index = index + 1;
		ltool.saveFirst(index);
		ltool.addAppVersion(version);
	}
	
	void jumpToLoginThread(){//用保存的账号密码执行自动登录
		
		tv.setText(R.string.loading);
		int type = ltool.getAutoLoginType();
		// A saved type of 1 means account login; any other value means vehicle login, which sets
		// isLoginByVeh and leads to the extra user lookup in NomalServerCallback.
		if(type == 1){//普通用户登录
			soucemodel.isLoginByVeh = false ;
		}
		else{//车辆登录
			soucemodel.isLoginByVeh = true ;
		}
		List<String>
		list = ltool.getPwd(type) ;//0:用户名或车牌，1：密码
		// Credentials must come back as exactly [name or plate, password]; a null list or any
		// other size falls back to the delayed login screen.
		if(list == null || list.size() != 2){
			jumpLogin2();
		}
		else{
			soucemodel.sUserName = list.get(0).trim();
			soucemodel.sUserPassWord = list.get(1).trim();
		
			// This activity is passed as the NomalServerImpl, so results arrive in
			// NomalServerCallback. Storing the task on soucemodel leaves it reachable after this
			// screen finishes.
			nomalServerAsyncTask = new NomalServerAsyncTask(WelcomeActivity.this, this, false); 
			nomalServerAsyncTask.execute("");
			soucemodel.nomalServerAsyncTask = nomalServerAsyncTask;
			Log.i("WelcomeActivity", "自动登录！");
		}
	}
	
	void showMessageDialogLoginByVeh(){//车辆登录>>用户查询失败弹出的对话框
		
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.tishi).setMessage("抱歉，当前车牌未关联车组资料，请联系供应商，继续访问部分功能可能无法正常使用！")
		.setPositiveButton(R.drawable.dialog_button_bg, "继续", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Uses a new Intent, so no extras from the shared field go along.
				Intent in = new Intent();
				in.setClass(WelcomeActivity.this, MainView.class) ;
				startActivity(in);
				finish();
			}
		}).setNegativeButton(R.drawable.dialog_button_bg,R.string.exit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss() ;
				// Exit opens the login screen at once, without jumpLogin2's delay.
				jumpLogin() ;
			}
		});
		builder.create().show();
	}
	
	void jumpMain(){//跳转至主页面
		
		in.setClass(WelcomeActivity.this, MainView.class) ;
		startActivity(in);
		finish();
	}
	
	void jumpMainByLoginVeh(){//跳转至主页面
		
		in.setClass(WelcomeActivity.this, MainView.class) ;
		startActivity(in);
		finish();
	}
	
	void jumpLogin(){//跳转至登录
		
		in.setClass(WelcomeActivity.this, LoginActivity.class) ;
		startActivity(in);
		finish();
	}
	
	/**
	 * postAtTime uses the uptime clock, so uptimeMillis() + 3000 runs the jump 3 seconds from now;
	 * onDestroy removes it if the activity is destroyed first.
	 */
	void jumpLogin2(){//跳转至登录
		//延迟3秒
		handler.postAtTime(new Runnable() {
			
			@Override
			public void run() {
				in.setClass(WelcomeActivity.this, LoginActivity.class) ;
				startActivity(in);
				WelcomeActivity.this.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
				finish();				
			}
		}, SystemClock.uptimeMillis() + 3000);
		
	}
	
	void sendMailForException(){//在欢迎页发送邮件
		// Skips when nothing is stored or only the text "null" is stored, which is what a
		// successful send writes back.
		if(ltool.getException() == null || ltool.getException().equals("null"))
			return ;
		
		// Runs off the main thread because sending mail blocks; it also assigns the checkApp and
		// formatter fields.
		Thread t = new Thread(){
			
			public void run() {
				
				checkApp = new CheckUpdateApp(WelcomeActivity.this) ;
				formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				StringBuffer buffer= new StringBuffer();  
				buffer.append("手机型号：" + checkApp.getMobileName()) ;
				buffer.append("\n系统版本编号：" + checkApp.getSdkCode()) ;
				buffer.append("\n系统版本：" + checkApp.getOsCode()) ;
				buffer.append("\n软件版本名称：" + checkApp.getVersionName()) ;
				buffer.append("\n软件版本编号：" + checkApp.getVersionCode()) ;
				buffer.append("\n用户登录次数：" + ltool.getFirst()) ;
				buffer.append("\n异常原因：" + ltool.getException()) ;
				buffer.append("\n日期：" + formatter.format(new Date())) ;
				
				boolean isEndSuc = SendMailUnit.instance.sendEmail(WelcomeActivity.this, 0, buffer.toString()) ;
				// Only a successful send clears the report, so a failed send is retried on the
				// next launch.
				if(isEndSuc)ltool.saveException("null") ;
			};
		};
		t.start();
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null) ;//未到时的跳转不再执行
		Handlerhelp.instance.removeHandler(HandlerData.WelcomeHandler) ;
		super.onDestroy();
	}

	@Override
	public void NomalServerCallback(int type, Object obj) {
		// Vehicle login takes two steps: LoginSucByVeh triggers a user lookup whose answer comes
		// back as userLoginbyVehSuc or userLoginbyVehFaile. Account login ends directly in
		// LoginSuc or LoginFaile.
		switch (type) {
		case HandlerData.LoginSuc://普通账号登录成功
			tv.setText(R.string.loginSucced);
			jumpMain();
			break;
		case HandlerData.LoginFaile://普通账号登录失败
			tv.setText(R.string.loginFaild);
			Toast.makeText(WelcomeActivity.this, R.string.loginFaild, Toast.LENGTH_LONG).show();
			jumpLogin();
			break;
			
		case HandlerData.ConnServerFaile:
			Toast.makeText(WelcomeActivity.this, R.string.connect_error, Toast.LENGTH_LONG).show();
			jumpLogin();
			break;
		case HandlerData.LoginSucByVeh://获取车辆的车组ID
			// Sends the vehicle group ID that soucemodel holds after vehicle login to ask for the
			// linked user.
			nomalServerAsyncTask.onSendData(DBCmdKey.DB_Login_By_veh_GetUser, new String[]{String.valueOf(soucemodel.vehGroupId)}) ;
			break;
		case HandlerData.userLoginbyVehSuc://查询用户成功//车辆登录
			tv.setText(R.string.loginSucced);
			soucemodel.isLoginByVehGetUserSuc = true ;
			jumpMainByLoginVeh();
			break;
			
		case HandlerData.userLoginbyVehFaile://车组未关联帐号/或登录出错
			tv.setText(R.string.login_check_3);
			soucemodel.isLoginByVehGetUserSuc = false ;
			// Continuing without a linked user still opens the main screen, with
			// isLoginByVehGetUserSuc left false.
			showMessageDialogLoginByVeh();
			break;
		// Unlike the other failures, this case only shows text and a toast and opens no other
		// screen.
		case HandlerData.NetWorkError://网络
			tv.setText(R.string.connect_error);
			Toast.makeText(WelcomeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
