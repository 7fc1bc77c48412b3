/*
 * Keeps one Handler per int type in a shared map, so the handler for a type can be swapped at
 * runtime and looked up elsewhere.
 */
package com.galravio.handler;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * @类描述：通过map管理不同的handler 可以动态切换
 *
 */
public class Handlerhelp {
	public static Handlerhelp instance = new Handlerhelp();
	public Map<Integer,Handler> hm = new HashMap<Integer, Handler>();
	/**
	 * 保存handler
	 * @param type
	 * @param handler
	 */
	public void saveHandler(int type,Handler handler){
		hm.put(type,handler);
	}
	
	/**
	 * 获取handler
	 * @param type
	 * @return
	 */
	public Handler getHandler(int type){
		// Returns null for an unknown type; saving the same type again replaces the earlier
		// handler.
		if(hm.containsKey(type)){
			return hm.get(type);
		}else{
			return null;
		}
	}
	
	public void removeHandler(int type){
		if(hm.containsKey(type)) hm.remove(type);
	}
	public void removeAll(){
		hm.clear();
	}
	
}
