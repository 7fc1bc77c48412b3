/*
 * Adapts a button click to the builder's neutral DialogInterface listener, passing the dialog and
 * BUTTON_NEUTRAL so the handler knows which button fired.
 */
package com.galravio.main.panel;

import android.content.DialogInterface;
import android.view.View;

class NeutralButtonOnClickListener implements android.view.View.OnClickListener {
	final MyDialog.Builder builder;
    private final MyDialog dialog;

    NeutralButtonOnClickListener(MyDialog.Builder builder, MyDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        builder.neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

}
