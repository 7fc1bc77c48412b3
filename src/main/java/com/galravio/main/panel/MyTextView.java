/*
 * TextView subclass that only forwards the three standard constructors, so it can be built in code
 * or inflated from XML with or without a default style.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 网格、气泡中使用的文本控件
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
