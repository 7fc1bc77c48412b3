/*
 * Builds and shows dialogs for one Context: single-choice and multi-choice lists on the app's
 * MyDialog builder, a spinner progress dialog, and plain message boxes on AlertDialog. Choices
 * reach the caller through the nested callback interfaces. The multi-choice dialog keeps its
 * current selection in the field myBools between item clicks and the confirm button.
 */
package com.galravio.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.galravio.baidu.fht.R;
import com.galravio.main.panel.MyDialog;

import java.util.Arrays;

public class DialogTool {
	Context context;

	public DialogTool(Context context) {
		this.context = context;
	}

	/**
	 * Shared by all multi-choice dialogs of this instance; each showMultiDialog call replaces it.
	 */
	private Boolean[] myBools;

	public void showSingleDialog(final String title, final int radioTheme, final String[] items, final MySingleDialog callBack) {

		MyDialog.Builder b = new MyDialog.Builder(context);
		b.setTitle(title).setSingleChoiceItems(radioTheme, items, new MyDialog.setMyOnItemClickListener() {
			@Override
			public void onItemClick(Dialog dia, AdapterView<?> adapterView, View view, int which, long id) {
				// which indexes items, so the callback gets both the position and its label, and
				// the dialog closes after a single pick.
				callBack.callBack(which, items[which]);
				dia.dismiss();
			}

		}).setNegativeButton(R.drawable.dialog_button_bg, R.string.exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog d = b.create();
		d.show();
	}

	public void showMultiDialog(String title, int checkBoxTheme, String[] str, Boolean[] bools, final MyMultiDialog callBack) {
		if (bools == null) {// 未传入选中状态时全部未选中，与对话框用同一个数组
			bools = new Boolean[str.length];
			Arrays.fill(bools, false);
		}
		myBools = bools;
		MyDialog.Builder b = new MyDialog.Builder(context);
		b.setTitle(title)
				.setMultiChoiceItems(checkBoxTheme, str, myBools, new MyDialog.setMyMultiOnItemClickListener() {

					@Override
					public void onMultiItemClick(Dialog dia, AdapterView<?> parent, View view, int position, long id, boolean checked, Boolean[] bools) {
						// Keeps the array the dialog reports after each toggle, so the confirm
						// button sends the latest state.
						myBools = bools;
					}

				}).setPositiveButton(R.drawable.dialog_button_bg, R.string.queding, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button reports back; cancelling leaves the caller
						// without any callback.
						callBack.callBack(myBools);
						dialog.dismiss();
					}
				}).setNegativeButton(R.drawable.dialog_button_bg, R.string.exit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog d = b.create();
		d.show();
	}

	/**
	 * Builds the dialog but does not show it; the caller calls show() and later dismisses it.
	 */
	public ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(R.string.tishi);
		dialog.setMessage(context.getResources().getString(R.string.loading));
		return dialog;
	}

	public void showdialog(String message) {
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(R.string.tishi).setMessage(message).setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ab.create().dismiss();
			}
		}).show();
	}

	void showMM(String message, final MycallBack callBack) {
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(R.string.tishi).setMessage(message).setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback always receives the same fixed text, not the message that was
				// shown.
				callBack.callback("接口回调");
				ab.create().dismiss();
			}
		}).show();
	}

	public interface MycallBack {
		public void callback(String str);
	}

	public interface MySingleDialog {
		public void callBack(int which,String str);
	}

	public interface MyMultiDialog {
		public void callBack(Boolean[] bools);
	}

}
