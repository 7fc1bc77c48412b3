/*
 * Collects a feedback message with optional QQ and email contacts and mails it in the background.
 * The top bar's right button validates the text, builds the body and starts MySendEmailAsyncTask.
 * The task shows a round progress dialog, appends device and app details plus a timestamp on a
 * worker thread, and reports success or failure with a toast. The background saved by the
 * login-save helper is applied each time the screen resumes.
 */
package com.galravio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galravio.baidu.fht.R;
import com.galravio.mail.SendMailUnit;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.SouceModel;
import com.galravio.tool.CheckUpdateApp;
import com.galravio.tool.LoginSaveTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserFeedBackActivity extends Activity implements View.OnClickListener {
	ScrollView mainRl;
	TopBar titleBar;
	EditText freeuserback_Text;
	EditText qq_Text;
	EditText email_Text;
	LoginSaveTools tool;

	SouceModel soucemodel;
	
	AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.userfreeback);

		soucemodel = (SouceModel) getApplication();

		mainRl = (ScrollView) findViewById(R.id.freeback_bg);
		freeuserback_Text = (EditText) findViewById(R.id.freeback_text);
		qq_Text = (EditText) findViewById(R.id.qq_text);
		email_Text = (EditText) findViewById(R.id.email_text);
		titleBar = (TopBar) findViewById(R.id.menu_title_include).findViewById(
				R.id.topBar);
		titleBar.setTitleText(R.string.system_userfreeback);
		titleBar.setRightBackgroundResource(R.drawable.topbar_button_send);
		titleBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// The message is required and a blank one is rejected, but the text sent is
				// untrimmed.
				if (freeuserback_Text.getText() == null
						|| freeuserback_Text.getText().toString().trim()
								.length() < 1) {
					Toast.makeText(UserFeedBackActivity.this, "请留下你的建议或本软件不足之处",
							Toast.LENGTH_LONG).show();
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("正文：" + freeuserback_Text.getText().toString());
					// Each contact is added on its own line only when not blank; example: message
					// "hi", QQ "123", email empty gives "正文：hi\nQQ:123".
					if (qq_Text.getText() != null
							&& qq_Text.getText().toString().trim().length() > 0) {
						sb.append("\n");
						sb.append("QQ:" + qq_Text.getText().toString());
					}

					if (email_Text.getText() != null
							&& email_Text.getText().toString().trim().length() > 0) {
						sb.append("\n");
						sb.append("Email:" + email_Text.getText().toString());
					}

					new MySendEmailAsyncTask().execute(sb.toString());
				}
			}

			@Override
			public void leftBtnClick() {
				backParrent();
			}
		});
		// Registers this activity with the application model.
		soucemodel.addActivity(this);
	}
	
	public void showRoundProcessDialog() {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes Home and Search while sending; other keys, Back included, get the
				// default handling.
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
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	public void closeRoundProcessDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * Returns "1" when the mail was sent and "0" otherwise; onPreExecute and onPostExecute run on
	 * the UI thread and bracket the send with the progress dialog.
	 */
	class MySendEmailAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			showRoundProcessDialog();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			closeRoundProcessDialog();
			if(result.equals("1")){
				Toast.makeText(UserFeedBackActivity.this, "发送成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(UserFeedBackActivity.this, "发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String b = "0";
			String s = params[0];
			CheckUpdateApp checkApp = new CheckUpdateApp(UserFeedBackActivity.this);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			StringBuffer sb = new StringBuffer();
			sb.append(s);
			sb.append("\n手机型号：" + checkApp.getMobileName());
			sb.append("\n系统版本编号：" + checkApp.getSdkCode());
			sb.append("\n系统版本：" + checkApp.getOsCode());
			sb.append("\n软件版本名称：" + checkApp.getVersionName());
			sb.append("\n软件版本编号：" + checkApp.getVersionCode());
			// Timestamp uses the device's default time zone and the pattern shown, e.g. a send at
			// 2:05:09 PM gives "14:05:09".
			sb.append("\n日期：" + formatter.format(new Date()));
			
			// A null body short-circuits the check, so no mail is attempted and "0" is returned; 1
			// is passed through to SendMailUnit as given.
			if (s != null && SendMailUnit.instance.sendEmail(UserFeedBackActivity.this, 1, sb.toString())) {
				b = "1";
			}
			return b;
		}
	}
	
	void backParrent() {
		finish();
	}

	@Override
	protected void onResume() {
		// The helper is created on the first resume and reused later.
		if (tool == null)
			tool = new LoginSaveTools(this);
		// A stored id of 0 means no background was chosen, so the layout's own one stays.
		if (tool.getBgResId() != 0)
			mainRl.setBackgroundResource(tool.getBgResId());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back finishes the screen and is reported handled; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backParrent();
			b = true;
		} else
			b = super.onKeyDown(keyCode, event);
		return b;
	}

}
