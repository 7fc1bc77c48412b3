/*
 * Holds what one grid cell shows: resource ids for an image and its name string, a second image
 * and name pair, a title tag, checked and warning flags, and a report type. Each constructor fills
 * only some fields and leaves the rest at 0, false or null, so a reader should rely only on the
 * fields its constructor set. It is Serializable with a fixed serialVersionUID, so instances can
 * pass through Java serialization.
 */
package com.galravio.bean;

import java.io.Serializable;

public class GridViewBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int imageRes;// 图片资源id
	private int imageName;// 图片名string id
	
	/**
	 * tag has no setter; only the three-int constructor sets it, by copying imageRes_1, so with
	 * every other constructor getTag returns 0.
	 */
	private int tag;
	
	private String titleTag;//head name
	
	private int imageRes_1;// 图片资源id  备用
	private int imageName_1;// 图片名string id  备用
	
	private boolean isChecked;//是否选中
	
	private int baobiaoType;//报表类别
	
	private boolean isWarn;//报警图标
	
	public GridViewBean(int res,int name){
		super();
		imageRes = res;
		imageName = name;
	}

	public GridViewBean(int res,int name,int Baobiao_Type,boolean isChecked){
		super();
		imageRes = res;
		imageName = name;
		this.baobiaoType= Baobiao_Type;
		this.isChecked = isChecked;
	}
	
	public GridViewBean(int res,int name,String titleTag){
		super();
		imageRes = res;
		imageName = name;
		this.titleTag = titleTag;
	}
	
	public GridViewBean(int res,int name,String titleTag,boolean isWarn){
		super();
		imageRes = res;
		imageName = name;
		this.titleTag = titleTag;
		this.isWarn = isWarn;
	}
	
	/**
	 * Argument order here is image, second image, name, second name, unlike the two-int
	 * constructor, which takes image then name.
	 */
	public GridViewBean(int imageRes, int imageRes_1, int imageName,int imageName_1) {
		super();
		this.imageRes= imageRes;
		this.imageRes_1= imageRes_1;
		this.imageName= imageName;
		this.imageName_1= imageName_1;
	}
	
	public GridViewBean(int imageRes, int imageRes_1, int imageName) {
		super();
		this.imageRes= imageRes;
		this.imageRes_1= imageRes_1;
		this.imageName= imageName;
		tag = imageRes_1;
	}

	public String getTitleTag() {
		return titleTag;
	}

	public void setTitleTag(String titleTag) {
		this.titleTag = titleTag;
	}

	public boolean isWarn() {
		return isWarn;
	}

	public void setWarn(boolean isWarn) {
		this.isWarn = isWarn;
	}

	public int getImageRes() {
		return imageRes;
	}
	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}
	public int getImageName() {
		return imageName;
	}
	public void setImageName(int imageName) {
		this.imageName = imageName;
	}
	public int getImageRes_1() {
		return imageRes_1;
	}
	public void setImageRes_1(int imageRes_1) {
		this.imageRes_1 = imageRes_1;
	}
	public int getImageName_1() {
		return imageName_1;
	}
	public void setImageName_1(int imageName_1) {
		this.imageName_1 = imageName_1;
	}
	public int getTag() {
		return tag;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getBaobiaoType() {
		return baobiaoType;
	}
	public void setBaobiaoType(int baobiaoType) {
		this.baobiaoType = baobiaoType;
	}
	
}
