/*
 * Installed by init() as the default uncaught-exception handler. On a crash it builds a report
 * from the exception's cause, or from the exception itself when there is no cause, adding one
 * stack frame per line. It logs that report and saves it locally. A crash on the main thread ends
 * the whole process after a short pause, while one on any other thread is only printed.
 */
package com.galravio.model.exception;

import android.content.Context;
import android.util.Log;

import com.galravio.model.SouceModel;
import com.galravio.tool.CheckUpdateApp;
import com.galravio.tool.LoginSaveTools;

/**
 * 本类用来将捕获到的应用程序未捕获异常，保存到客户端本地存储设备里。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	private Context mContext;
	// 单例模式
	private static CrashHandler mCatchHandler = new CrashHandler();
	CheckUpdateApp checkApp;
	SouceModel souceModel;
	LoginSaveTools saveTool;


	// 获取 CrashHandler 实例
	public static CrashHandler getInstance(){
		return mCatchHandler;
	}

	/**
	 * 当程序抛出一个未捕获异常
	 * 就会被这个方法捕获到
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		StringBuffer buffer = new StringBuffer();
		// 没有cause时使用异常本身
		Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
		buffer.append(cause.toString());
		StackTraceElement[] elments = cause.getStackTrace();
		for (int x = 0; x < elments.length; x++) {
			buffer.append("\n");
			buffer.append(elments[x].toString());
		}

		Log.e("保存程序异常信息", buffer.toString());
		// saveTool and souceModel are set only in init(), which must therefore run before any
		// crash reaches this handler.
		saveTool.saveException(buffer.toString());//保存异常信息到本地
		
		/*
		 * 对主线程异常进行处理
		 */
		if(thread.getName().equals("main")){
			ToastException(thread, ex);
			try{
				// A 1.5 s pause before the process is killed.
				Thread.sleep(1500);
			}catch(InterruptedException e){
			}
			souceModel.onTerminate();//退出程序时关闭定时器
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		} else {
			// The process is not killed here; only the failing thread ends.
			handleException(thread,ex);
		}
	}
	
	/**
	 * 初始化 
	 * @param context
	 */
	public void init(Context context){
		mContext = context;
		checkApp=new CheckUpdateApp(mContext);
		souceModel=(SouceModel)mContext.getApplicationContext();
		saveTool = new LoginSaveTools(mContext);
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	private void ToastException(Thread thread,Throwable ex){
	}
	
	private void handleException(Thread thread,Throwable ex){
		
		System.out.println("qqqqqqqqqqqqqqqq"+ex);
	}

}
