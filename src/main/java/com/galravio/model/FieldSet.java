package com.galravio.model;

public class FieldSet {

	/** 命令标识 */
	public  long cmdKey=0;
	
	 /** 记录个数 */
	public int Count=0;
	
	/** 字段类型 */
	public int[] FieldType;
	
	/** 字段长度 */
	public int[] FieldLength;
	
	/** 字段内容 */
	public Object[] FieldContext;
	 
	/**
	 * 构造函数
	 * @param fieldcount 字段个数
	 * @param pcount 记录个数
	 **/
	public FieldSet(int fieldcount,int pcount)
	{
		FieldType = new int[fieldcount];
	    FieldLength = new int[fieldcount];
	    FieldContext = new Object[fieldcount*pcount];
	}
}
