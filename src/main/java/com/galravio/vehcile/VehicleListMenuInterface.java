/*
 * Reports the view id of a tapped inline list menu item.
 */
package com.galravio.vehcile;

public interface VehicleListMenuInterface {

	void CallBack(int id);
}
