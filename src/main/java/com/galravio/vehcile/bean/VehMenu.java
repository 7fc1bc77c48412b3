/*
 * Plain holder pairing an integer name and image with optional info strings and a second name and
 * info pair; each constructor fills only its own subset, so unset ints stay 0 and unset strings
 * stay null, and the getters only read these values back.
 */
package com.galravio.vehcile.bean;

public class VehMenu {
	private int name;
	private int image;
	private int name1;
	private String info;
	private String info1;
	public VehMenu(int name, int image) {
		super();
		this.name = name;
		this.image = image;
	}
	public VehMenu(int name, String info) {
		super();
		this.name = name;
		this.info = info;
	}
	public VehMenu(int name, String info, int image) {
		super();
		this.name = name;
		this.info = info;
		this.image = image;
	}
	public VehMenu(int name, int name1, String info, String info1) {
		super();
		this.name = name;
		this.name1 = name1;
		this.info = info;
		this.info1 = info1;
	}
	public int getName() {
		return name;
	}
	public int getImage() {
		return image;
	}
	public String getInfo() {
		return info;
	}
	public int getName1() {
		return name1;
	}
	public String getInfo1() {
		return info1;
	}
}
