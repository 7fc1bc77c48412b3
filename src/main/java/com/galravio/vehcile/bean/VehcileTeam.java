/*
 * Serializable team record; VehcileData links teams into a tree by matching iFTeamID to another
 * team's iTeamID.
 */
package com.galravio.vehcile.bean;

import java.io.Serializable;

public class VehcileTeam implements Serializable{
	private static final long serialVersionUID = 1L;
	public int iTeamID;
    public int iFTeamID;
    public String sTeamName;
    public String sTel1;
    public String sTel2;
    public String Address;
    public String contact;
    public String updateTime;
}
