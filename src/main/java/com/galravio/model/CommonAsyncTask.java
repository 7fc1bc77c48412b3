/*
 * AsyncTask that can wrap its work in a modal loading dialog. If setShowProgressDialog(true) is
 * called before execute, onPreExecute shows the dialog and onPostExecute dismisses it. Cancelling
 * the dialog publishes a progress entry starting with -1, clears isThreadAlive and cancels the
 * task. doInBackground here returns null.
 */
package com.galravio.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galravio.baidu.fht.R;
import com.galravio.main.panel.MyDialog;

/**
 * 公共异步任务
 * 
 */
 public class CommonAsyncTask extends AsyncTask<String, Object[], String> {
	 Dialog dialog_progress;
	 // 异步任务上下文等待进度框
	 AlertDialog mDialog;
	 // 是否显示等待加载进度框
	 private boolean isShowProgressDialog = false;
	 /**
	  * Cleared when the dialog is cancelled; background code can poll it to stop early.
	  */
	 public boolean isThreadAlive = true; 
	 Context context;
	 TextView dialog_text;

	 public CommonAsyncTask(Context context){
		 this.context=context;
	 }
	 
	 
	 protected void onPreExecute() {
		 if (isShowProgressDialog) {
			 showRoundProcessDialog();
		 }
		 super.onPreExecute();
	 }
	 
	 protected void onPostExecute(String result) {
		 if (isShowProgressDialog) {
			 closeRoundProcessDialog();
		 }
		 super.onPostExecute(result);
	 }
	 
	 protected void onProgressUpdate(Object[]... values) {
		 super.onProgressUpdate(values);
	 }
	 
	 protected String doInBackground(String... params) {
		 return null;
	 }
	 
	 public void showRoundProcessDialog(){
		 DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			 public boolean onKey(DialogInterface dialog, int keyCode,
					 KeyEvent event) {
				 // Consumes Home and Search; other keys, Back included, keep their default
				 // handling.
				 if (keyCode == KeyEvent.KEYCODE_HOME
						 || keyCode == KeyEvent.KEYCODE_SEARCH) {
					 return true;
				 }
				 return false;
			 }
		 };
		 mDialog = new AlertDialog.Builder(context).create();
		 mDialog.setOnKeyListener(keyListener);
		 //对话框Cancel监听
		 mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			 public void onCancel(DialogInterface dialog) {
				 // Published before cancel(true) so the -1 entry still reaches onProgressUpdate;
				 // once the task is cancelled, onPostExecute is not called.
				 publishProgress(new Object[] { -1, null });
				 isThreadAlive = false;
				 CommonAsyncTask.this.cancel(true);
			 }
		 });
		 mDialog.show();
      // Set after show() because an AlertDialog installs its own layout when first shown, which
      // would replace an earlier content view.
      mDialog.setContentView(R.layout.loading_process_dialog_anim);			
		}

	/**
	 * The null checks let this run whichever dialog, if any, was shown.
	 */
	public void closeRoundProcessDialog(){
		if(mDialog!=null){
			mDialog.dismiss();
		}
		if(dialog_progress != null){
			dialog_progress.dismiss();
		}
	}
	public boolean isShowProgressDialog() {
		return isShowProgressDialog;
	}
	
	/**
	 * Builds a MyDialog with the loading text and the same cancel handling; onPreExecute does not
	 * use it.
	 */
	void showProgressDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_progress, null);
		
		builder.setContentView(layout);
		dialog_progress = builder.create();
		dialog_text = (TextView) layout.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.loading);
		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				publishProgress(new Object[] { -1, null });
				isThreadAlive = false;
				CommonAsyncTask.this.cancel(true);
			}
		});
		dialog_progress.show();

	}

	public void setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
	}
	 
 }
