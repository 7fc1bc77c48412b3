/*
 * Callback for clicks on a TopBar's left and right buttons.
 */
package com.galravio.main.panel;

public interface TopBarClickListener {
	public void leftBtnClick();

	public void rightBtnClick();
}
