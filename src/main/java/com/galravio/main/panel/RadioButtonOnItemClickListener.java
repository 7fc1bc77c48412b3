/*
 * Handles a click on a list row: it marks that row as selected in the single-choice adapter, then
 * forwards the click, together with the dialog, to the builder's item listener.
 */
package com.galravio.main.panel;

import android.view.View;
import android.widget.AdapterView;

class RadioButtonOnItemClickListener implements AdapterView.OnItemClickListener {
	final MyDialog.Builder builder;
    private final MyDialog.Builder.MySingleAdapter adapter ;
    private final MyDialog dialog;
    RadioButtonOnItemClickListener(MyDialog.Builder builder, MyDialog.Builder.MySingleAdapter adapter, MyDialog dialog) {
        this.builder = builder;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The adapter is redrawn before the callback runs, so the chosen row is already shown as
        // selected while the handler executes.
        adapter.index = arg2;
        adapter.notifyDataSetChanged();
        builder.radioButtononClickListener.onItemClick(dialog, arg0, arg1, arg2, arg3);
    }
}
