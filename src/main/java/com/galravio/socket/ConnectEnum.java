/*
 * Connection states passed to SocketHandler.ConnectionHnadler; the shown code reports only
 * ConnectTimeOut.
 */
package com.galravio.socket;

public enum ConnectEnum {
	Connectting,
	ConnectSuc,
	ConnectTimeOut,
}
