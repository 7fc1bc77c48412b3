package com.galravio.adapter;

/**
 * Receives the vehicle owner names of one chosen team.
 */
public interface VehDataGetVehNames {
	void callback(String[] ids);
}
