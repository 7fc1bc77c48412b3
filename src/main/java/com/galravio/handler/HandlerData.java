/*
 * Holds int code constants in two ranges: the names ending in Handler use 1 to 10, and the result
 * names use 101 to 124. Every value is a literal, and nothing here is computed.
 */
package com.galravio.handler;

/**
 * 
 * @类描述：HandlerData 用于Handler 判断 发送数据
 *
 */
public class HandlerData {
	public static final int WelcomeHandler = 1;
	public static final int LoginHandler = 2;
	/**
	 * Success codes here sit directly below their failure codes, e.g. LoginSuc 101 and LoginFaile
	 * 102.
	 */
	public static final int LoginSuc = 101;
	public static final int LoginFaile = 102;
	
	public static final int VehTeamDataSuc = 103;
	public static final int VehTeamDataFaile = 104;
	
	public static final int VehcileDataSuc = 105;
	public static final int VehcileDataFaile = 106;
	
	
	public static final int CenterLoginSuc = 107;
	public static final int CenterLoginFaile = 108;
	public static final int CenterHandlerData = 109;
	public static final int ConnServerFaile = 110;//远程通讯终端未连接
	public static final int NomalServerSendDataHandler = 111;
	public static final int CenterServerSendDataHandler = 112;
	
	public static final int LoginSucByVeh = 113;
	public static final int LoginFaileByVeh = 114;
	public static final int EmptyDataError = 115;
	
	public static final int UpdateUserSuc = 116;
	public static final int UpdateUserError = 117;
	
	public static final int HistoryFindSuc = 118;
	public static final int HistoryFindError = 119;
	
	public static final int BaoBiaoFindSuc = 119;	
	public static final int BaoBiaoFindError = 120;
	
	public static final int userLoginbyVehSuc = 121;
	public static final int userLoginbyVehFaile = 122;
	
	public static final int NetWorkError = 123;
	
	public static final int DianMingSuc = 124;

	/**
	 * These continue the 1 and 2 at the top, so the Handler-named range runs 1 to 10.
	 */
	public static final int MenuHandler = 3;
	public static final int MapHandler = 4;
	public static final int MainHandler = 5;
	public static final int MapHistoryHandler = 6;
	public static final int VehHandler = 7;
	
	public static final int WarnHandler = 8;
	public static final int BaoBiaoHandler = 9;
	public static final int HistoryFindHandler = 10;
	
}
