/*
 * Holds one geocoder result: either an address with its business area, or a latitude and
 * longitude, depending on which constructor filled it. The other pair keeps its default of null or
 * 0.0.
 */
package com.galravio.tool;

import java.io.Serializable;

public class GeocoderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String address;
	public double latitude;
	public double longitude;
	public String business;

	public GeocoderBean(String address, String business) {
		super();
		this.address = address;
		this.business = business;
	}

	public GeocoderBean(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
