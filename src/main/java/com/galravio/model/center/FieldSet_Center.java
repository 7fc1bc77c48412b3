/*
 * Holds one parsed center reply: command key, payload, login result, roll-call flag and vehicle
 * ip.
 */
package com.galravio.model.center;

import java.io.Serializable;

public class FieldSet_Center implements Serializable {
	private static final long serialVersionUID = 1L;
	public long cmdKey = 0;
	public Object FieldContext;
	public boolean isLoginSuc ; 
	public boolean isDianMing; // 回复点名数据标示
	public String ip; // 车辆ip
}
