/*
 * Drawer that shows or hides a child content view each time a child handle view is clicked. Both
 * views are looked up by id once, after inflation, so the inflated layout has to contain both ids.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.baidu.fht.R;

/**
 * 抽屉：点击把手(panelHandle)打开或收起内容(panelContent)
 */
public class Panel extends LinearLayout {

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final View content = findViewById(R.id.panelContent);
		findViewById(R.id.panelHandle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				content.setVisibility(content.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}
}
