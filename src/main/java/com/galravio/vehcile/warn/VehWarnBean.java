/*
 * Serializable holder for one warning record: vehicle id, speed, coordinates, direction, date,
 * position and state.
 */
package com.galravio.vehcile.warn;

import java.io.Serializable;

public class VehWarnBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int warn_vehId;
	public int warn_speed;
	public double warn_latitude, warn_longitude;
	public int warn_dir;
	public String warn_date;
	public String warn_position;
	public String warn_state;
}
