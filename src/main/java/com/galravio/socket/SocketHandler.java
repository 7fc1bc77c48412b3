package com.galravio.socket;

public interface SocketHandler {
	

	/**
	 * @param cnn 连接状态
	 */
	public void ConnectionHnadler( ConnectEnum cnn);
	/**
	 * 读取数据超时
	 */
	public void ReadTimeOut(boolean currentTime);
	/**
	 * 服务端接收函数发生错误，返回SEND中错误的字节
	 * @param bBuffer
	 */
	public void WriteDataError(byte[] bBuffer);
}
