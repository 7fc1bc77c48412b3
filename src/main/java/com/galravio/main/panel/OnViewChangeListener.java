package com.galravio.main.panel;

/**
 * 
 * @ClassName: OnViewChangeListener
 * @Description: 切换监听器
 */
public interface OnViewChangeListener {
	/**
	 * 
	 * @Description: 根据移动屏幕切换页面
	 * @param currentViewIndex 将要展示的页面索引
	 */
	void OnViewChange(int currentViewIndex);
}
