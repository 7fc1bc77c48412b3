/*
 * Adapts a button click to the builder's positive DialogInterface listener, passing the dialog and
 * BUTTON_POSITIVE so the handler knows which button fired.
 */
package com.galravio.main.panel;

import android.content.DialogInterface;
import android.view.View;

class PositiveButtonOnClickListener implements android.view.View.OnClickListener {
	final MyDialog.Builder builder;
    private final MyDialog dialog;

    PositiveButtonOnClickListener(MyDialog.Builder builder, MyDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        builder.positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
