/*
 * Declares one callback delivering a command id and untyped data.
 */
package com.galravio.model;

/**
 * 协议接口
 * 
 */
public  interface NomalServerImpl {
	public void NomalServerCallback(int commandId, Object data);
}
