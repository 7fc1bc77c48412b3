/*
 * A popup window that shows a TabHost with two tabs, tagged "A" and "B", built from an inflated
 * layout. A radio group switches between the tabs, and setNextPage moves from the first tab to the
 * second and checks the second button. onTouch passes touch events to a gesture detector whose
 * onFling moves one tab left or right and wraps at either end.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.galravio.baidu.fht.R;

/**
 * 
 * @ClassName: MyPopupWindow
 * @Description: 自定义类，弹出菜单
 */
public class MyPopupWindow extends PopupWindow implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**父控件*/
	private TabHost tabHost;
	/**子控件*/
	private View layout;
	/**LayoutInflater*/
	private LayoutInflater inflater;
	/**上下文*/
	private Context context;
	/**手势识别器*/
	GestureDetector detector;
	/**快速滑动最小距离*/
	private static final int FLING_MIN_DISTANCE = 100;
	/**快速滑动要求速度*/
	private static final int FLING_MIN_VELOCITY = 200;
	
	/** 菜单选择器 */
	RadioGroup radioGroup;
	/** 菜单选择,视图0 */
	RadioButton rb1;
	/** 菜单选择,视图1 */
	RadioButton rb2;

	/**
	 * initTitleMenu must run before setContentView, because it is what assigns tabHost. The
	 * detector takes this object as its gesture listener, so its callbacks land in the methods
	 * below.
	 */
	public MyPopupWindow(Context context, int width, int height) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		detector = new GestureDetector(context, this);
		initTitleMenu();
		this.setWidth(width);
		this.setHeight(height);
		this.setContentView(tabHost);
	}

	void initTitleMenu() {
		layout = inflater.inflate(R.layout.mypopupwindow, null);
		tabHost = (TabHost) layout.findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before addTab is called on it.
		tabHost.setup();
		// The tags "A" and "B" are also used by the radio listener to select tabs, so they must
		// stay in step with it.
		tabHost.addTab(tabHost.newTabSpec("A")
				.setIndicator(context.getResources().getString(R.string.login_menu_system1), null)
				.setContent(R.id.tab11));
		tabHost.addTab(tabHost.newTabSpec("B")
				.setIndicator(context.getResources().getString(R.string.login_menu_system2), null)
				.setContent(R.id.tab22));
		tabHost.setCurrentTab(0);
		
		radioGroup = (RadioGroup) layout.findViewById(R.id.mypop_main_radio); 
		rb1 = (RadioButton) layout.findViewById(R.id.mypop_radio_button0); 
		rb2 = (RadioButton) layout.findViewById(R.id.mypop_radio_button1); 
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked ids other than the two buttons are ignored, and the current tab stays as
				// it is.
				switch (checkedId) {
				case R.id.mypop_radio_button0:
					tabHost.setCurrentTabByTag("A"); // 设置要显示的页面
					break;
				case R.id.mypop_radio_button1:
					tabHost.setCurrentTabByTag("B"); // 设置要显示的页面
					break;
				}
			}
		});
	}

	/**
	 * This looks up any view inside the inflated layout, not only inside the tab host, and yields
	 * null for an id it does not contain.
	 */
	public View getOption(int layoutID) {
		return layout.findViewById(layoutID);
	}

	/**
	 * 当页面是第一个的时候，点击手动切换到第二个页面
	 */
	public void setNextPage() {
		int currentTab = tabHost.getCurrentTab();

		// On any tab other than index 0, nothing happens.
		if (currentTab == 0) {
			tabHost.setCurrentTab(1);
			rb2.setChecked(true);
		}
	}

	// 左右滑动屏幕切换页面
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// 当手指从右向左滑时，切换到左边一个页面。
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			// 得到当前页面的位置
			int currentTab = tabHost.getCurrentTab();

			// 得到页面的总数
			int allTab = tabHost.getTabContentView().getChildCount();

			// Example: with e1 at x=400 and e2 at x=250, the difference of 150 exceeds 100, and a
			// speed of 300 exceeds 200; from tab 0 this wraps to allTab-1, and from tab 1 it goes
			// to tab 0.
			if (currentTab == 0)
				tabHost.setCurrentTab(allTab - 1);
			else
				tabHost.setCurrentTab(currentTab - 1);
		}

		// 当手指从左向右滑动时，切换到右边一个页面。
		else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			// 得到当前页面的位置
			int currentTab = tabHost.getCurrentTab();

			// 得到页面的总数
			int allTab = tabHost.getTabContentView().getChildCount();

			// From the last tab, a rightward fling wraps back to tab 0.
			if (currentTab == allTab - 1)
				tabHost.setCurrentTab(0);
			else
				tabHost.setCurrentTab(currentTab + 1);
		}
		// Returning false tells the detector that the fling was not consumed, even when a tab
		// switch took place.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
			float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * The result of the detector is returned, so the event counts as handled only when the
	 * detector reports that it used it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
