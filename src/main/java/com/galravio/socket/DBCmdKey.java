/*
 * Command codes sent to the servers and, under the U_ prefix, the reply codes they answer with.
 * Many server replies put 0xFFFF in the upper 16 bits of the request code, e.g. DB_User 0x00000003
 * is answered by U_DB_User 0xFFFF0003. Other pairs follow their own scheme: 0x4000000D maps to
 * 0x8000000D, and 0xA000000A maps to 0xB000000A.
 */
package com.galravio.socket;

public class DBCmdKey {


	public static final long DB_Login = 0x00000001;
	public static final long DB_LoginOut = 0x00000002;
	public static final long DB_User = 0x00000003;
	public static final long DB_Team = 0x00000005;
	public static final long DB_Vehciles = 0x00000091;
	public static final long DB_Vehciles_FUEL = 0x0000000C;
	//------------------------
	public static final long DB_Vehciles_TEMP = 0x00000020;//获取车辆温度
	public static final long DB_Vehciles_ZFZ = 0x0000000F;//获取车辆制冷箱油量
	//---------------------------专项查询------------------------------------------------------------------
	public static final long DB_Vehciles_SPEEDING = 0x00000021;//获取车辆查询
	public static final long DB_Vehciles_SKID = 0x00000023;//获取车辆查询
	public static final long DB_Vehciles_ByID = 0x4000000D;//专项查询
	//---------------------------中心---------------------------------------------------------------------
	public static final long DB_Center_Login = 0x000000A3;//中心登录
	public static final long DB_Center_Login_By_veh = 0x000000AB;//中心登录
	public static final long DB_Center_Black = 0x000000A4;
	/**
	 * 0xA000000A is an int literal with its top bit set, so widening it to long sign-extends it to
	 * 0xFFFFFFFFA000000A. The same applies to every hex literal here from 0x80000000 upward. A
	 * code read as an unsigned 32-bit value only compares equal if it is widened the same way.
	 */
	public static final long DB_Login_By_veh = 0xA000000A;
	public static final long DB_Login_By_veh_GetUser = 0xA000000B;//获取用户信息;
	public static final long DB_Login_Update_By_veh = 0xA000000F;//修改密码
	/**
	 * Both roll-call keys share 0x000000A4 with DB_Center_Black, so equality checks cannot tell
	 * the three apart and a switch cannot list them as separate cases.
	 */
	public static final long DB_Dianming_GB = 0x000000A4;//黑匣子点名
	public static final long DB_Dianming_DB44 = 0x000000A4;//黑匣子点名DB44协议
	public static final long DB_Dianming_Nomal = 0x00000030;//黑匣子点名
	public static final long DB_Center_Hert = 0x000000B1;//登录后心跳包
	public static final long DB_Center_OnOff=0X000000EE;  //查询发动机是否工作

	//---------服务器---------------------------------------------------------------------------------------
	public static final long DB_Login_Update = 0x00000022;//修改密码
	public static final long DB_Vehciles_STOP = 0x00000071;//获取停车超时车辆
	public static final long DB_Vehciles_ACC = 0x00000014;//获取启动状态
	public static final long DB_Vehciles_Mile= 0x00000012;//获取车辆里程 
	/**
	 * The extra leading zeros do not change the value; it equals 0x13.
	 */
	public static final long DB_Vehciles_Warn = 0x0000000013;// 查询服务器报警车辆
	public static final long DB_Vehciles_Track = 0x00000011;
	//-------------------------------------------------------------------------------------------------
	public static final long DB_APP_update = 0x00000026;
	public static final long DB_APP_update_Download = 0x00000027;

	//----------------------------------------------------------------------
	// u 为返回数据
	public static final long U_DB_Login =  0xFFFF0001;
	public static final long U_DB_User =  0XFFFF0003;
	public static final long U_DB_Team =  0XFFFF0005;
	/**
	 * After sign extension this is -1L.
	 */
	public static final long U_DB_Error =  0xFFFFFFFF;
	public static final long U_DB_Vehciles =  0xFFFF0091;
	//-----------------------------------
	public static final long U_DB_Vehciles_TEMP = 0XFFFF0020;//获取车辆温度
	public static final long U_DB_Vehciles_ZFZ = 0XFFFF000F;//获取车辆制冷箱油量
	public static final long U_DB_Vehciles_FUEL = 0XFFFF000C;
	//---------------------------专项查询------------------------------------------------------------------

	public static final long U_DB_Vehciles_ByID = 0x8000000D;//专项查询
	//---------------------------中心---------------------------------------------------------------------
	public static final long U_DB_Center_Login = 0x000000E3;//中心登录/
	/**
	 * The center replies do not follow the 0xFFFF pattern: login 0xA3 is answered by 0xE3, and
	 * vehicle login 0xAB by 0xBA.
	 */
	public static final long U_DB_Center_Login_By_veh = 0x000000BA;//中心登录
	public static final long U_DB_Login_By_veh = 0xB000000A;
	public static final long U_DB_Login_By_veh_GetUser = 0xB000000B;//获取用户信息
	/**
	 * Widened to long, this equals Integer.MIN_VALUE.
	 */
	public static final long U_DB_Login_By_veh_Error = 0x80000000;//报错误
	public static final long U_DB_Login_Update_By_veh = 0xB000000F;//修改密码
	
	//---------服务器---------------------------------------------------------------------------------------
	public static final long U_DB_Login_Update =  0xFFFF0022;
	public static final long U_DB_Vehciles_STOP = 0XFFFF0071;//获取停车超时车辆
	public static final long U_DB_Vehciles_ACC = 0XFFFF0014;
	public static final long U_DB_Vehciles_Mile = 0xFFFF0012;//获取车辆里程
	public static final long U_DB_Vehciles_Warn = 0xFFFF0013;
	public static final long U_DB_Vehciles_Track =0xFFFF0011;
	//-------------------------------------------------------------------------------------------------
	public static final long U_DB_Vehciles_SPEEDING = 0XFFFF0021;//获取超速信息
	public static final long U_DB_Vehciles_SKID = 0XFFFF0023;
	public static final long U_APP_update = 0XFFFF0026;
	public static final long U_APP_update_Download = 0XFFFF0027;
}
