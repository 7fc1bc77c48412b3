/*
 * A custom RelativeLayout header bar that builds a left button, a right button and a centred title
 * from styled XML attributes. Clicks on either button go to one optional TopBarClickListener. The
 * public setters change the child views after construction.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.baidu.fht.R;

public class TopBar extends RelativeLayout {

	private String titleStr;
	private float titleTextSize;
	private int titleTextColor;

	private Drawable leftBackground;
	private String leftText;
	private int leftTextColor;

	private Drawable rightBackground;
	private String rightText;
	private int rightTextColor;

	private Button leftBtn, rightBtn;
	private TextView title;

	private LayoutParams leftBtnLayoutParams;
	private LayoutParams rightBtnLayoutParams;
	private LayoutParams titleLayoutParams;

	/**
	 * These fixed ids let the title's ALIGN_LEFT and ALIGN_RIGHT rules refer to the two buttons.
	 */
	private static int LEFT_BTN_ID = 1;
	private static int TITLE_ID = 2;
	private static int RIGHT_BTN_ID = 3;

	private TopBarClickListener topBarClickListener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every attribute is read before recycle(), because the TypedArray can't be used after it
		// is recycled.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TopBar);

		titleStr = ta.getString(R.styleable.TopBar_title);
		leftBackground = ta.getDrawable(R.styleable.TopBar_leftBackground);
		rightBackground = ta.getDrawable(R.styleable.TopBar_rightBackground);

		leftText = ta.getString(R.styleable.TopBar_leftText);
		rightText = ta.getString(R.styleable.TopBar_rightText);

		// A missing color attribute gives 0, which is fully transparent ARGB.
		leftTextColor = ta.getColor(R.styleable.TopBar_leftTextColor, 0);
		rightTextColor = ta.getColor(R.styleable.TopBar_rightTextColor, 0);
		// getDimension returns pixels, and the missing-attribute default of 14 is also treated as
		// pixels because the title size is applied with COMPLEX_UNIT_PX below.
		titleTextSize = ta.getDimension(R.styleable.TopBar_titleTextSize, 14);

		titleTextColor = ta.getColor(R.styleable.TopBar_titleTextColor, 0);

		ta.recycle();

		leftBtn = new Button(context);
		rightBtn = new Button(context);
		title = new TextView(context);

		// Ids are set before the layout rules below reference them.
		leftBtn.setId(LEFT_BTN_ID);
		rightBtn.setId(RIGHT_BTN_ID);
		title.setId(TITLE_ID);

		leftBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rightBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		leftBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftBtnLayoutParams.setMargins(3, 3, 3, 3);
		leftBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightBtnLayoutParams.setMargins(3, 3, 3, 3);
		rightBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		titleLayoutParams.setMargins(2, 2, 2, 2);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Together with the next rule, the title's box spans from the left button's left edge to
		// the right button's right edge. With CENTER gravity, the text is centred across the whole
		// bar.
		titleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, LEFT_BTN_ID);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, RIGHT_BTN_ID);
		titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		addView(leftBtn, leftBtnLayoutParams);
		addView(rightBtn, rightBtnLayoutParams);
		// The title is added last, so it is drawn above the buttons where they overlap.
		addView(title, titleLayoutParams);

		leftBtn.setBackgroundDrawable(leftBackground);
		leftBtn.setText(leftText);
		leftBtn.setTextColor(leftTextColor);

		rightBtn.setBackgroundDrawable(rightBackground);
		rightBtn.setText(rightText);
		rightBtn.setTextColor(rightTextColor);

		title.setText(titleStr);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		Log.e("TopBar...Su=ize", "M<" + titleTextSize);
		title.setTextColor(titleTextColor);

		title.setSingleLine(true);
		// A marquee scrolls only while the view is selected, so setSelected(true) below is
		// required. A repeat limit of -1 makes it loop indefinitely.
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		title.setGravity(Gravity.CENTER);
		title.setMarqueeRepeatLimit(-1);
		title.setFocusable(true);
		title.setSelected(true);
		leftBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clicks made before a listener is set, or after null is set, are ignored.
				if (topBarClickListener != null)
					topBarClickListener.leftBtnClick();
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (topBarClickListener != null)
					topBarClickListener.rightBtnClick();
			}
		});
	}

	public void setTitleText(String str) {
		title.setText(str);
	}

	/**
	 * The int overloads take string resource ids, resolved through TextView.setText(int).
	 */
	public void setTitleText(int str) {
		title.setText(str);
	}

	public void setTitleSize(float size) {
		// This overload uses the default unit, scaled pixels, unlike the pixel unit used in the
		// constructor.
		title.setTextSize(size);
	}

	/**
	 * The argument is a packed color value, not a resource id, because it goes straight to
	 * setTextColor(int).
	 */
	public void setTitleColor(int colorId) {
		titleTextColor = colorId;
		title.setTextColor(titleTextColor);
	}

	public void setLeftText(String str) {
		leftBtn.setText(str);
	}

	public void setLeftText(int str) {
		leftBtn.setText(str);
	}

	public void setRightText(String str) {
		rightBtn.setText(str);
	}

	public void setRightText(int str) {
		rightBtn.setText(str);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setTitleVisibility(int type) {
		title.setVisibility(type);
	}

	public void setLeftVisibility(int type) {
		leftBtn.setVisibility(type);
	}

	public void setRightVisibility(int type) {
		rightBtn.setVisibility(type);
	}

	public void setLeftBackgroundDrawable(Drawable d) {
		leftBtn.setBackgroundDrawable(d);
	}

	public void setLeftBackgroundResource(int resid) {
		leftBtn.setBackgroundResource(resid);
	}

	public void setRightBackgroundDrawable(Drawable d) {
		rightBtn.setBackgroundDrawable(d);
	}

	public void setRightBackgroundResource(int resid) {
		rightBtn.setBackgroundResource(resid);
	}

	public void setTopBarClickListener(
			TopBarClickListener topBarClickListener) {
		// Only one listener is kept, and a new one replaces the old.
		this.topBarClickListener = topBarClickListener;
	}

}
