/*
 * Serializable vehicle record of public mutable fields defaulting to empty strings or 0;
 * VehcileData matches its iTeamID against team ids to place it in the tree.
 */
package com.galravio.vehcile.bean;

import java.io.Serializable;

public class Vehcile implements Serializable{
	private static final long serialVersionUID = 1L;
	public String sSim = "";
    public String sIpAddress = "";
    public String sDeCph = "";
    public String sOwnerName = "";
    public String sTerminalNo = "";
    public int iTeamID = 0;
    public int id=0;	//车辆Id
    public int Deviceid=0;	//车载ID
    public String TaxiNo="";	//车辆牌照
    public String name="";
}
