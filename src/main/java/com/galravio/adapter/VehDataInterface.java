package com.galravio.adapter;

import java.util.HashMap;

/**
 * Receives team names, owner names and the owner-name-to-id map.
 */
public interface VehDataInterface {
	void vehcallback(String[] team_id, String[] vehIds,HashMap<String, Integer> hm);
}
