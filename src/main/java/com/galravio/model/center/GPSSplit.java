/*
 * Rebuilds framed packets from a TCP byte stream. Each call joins the new chunk to leftover bytes,
 * looks for frames that begin with two ')' bytes, copies each complete frame into list, and keeps
 * the rest in TcpBuff for the next call. It returns true if at least one frame was extracted.
 */
package com.galravio.model.center;

import java.util.ArrayList;
import java.util.List;

public class GPSSplit {
	byte[] TcpBuff;
	public byte[] Tbuff;
	public List<byte[]> list;
	int iLenght = 0;
	int iLen = 0;

	public GPSSplit() {
		list = new ArrayList<byte[]>();
	}

	public Boolean SplitNewData(byte[] buffer) {
		Boolean isAll = false;
		byte[] AllBuff;
		try {
			if ((TcpBuff != null) && (TcpBuff.length > 0)) {
				AllBuff = new byte[TcpBuff.length + buffer.length];
				System.arraycopy(TcpBuff, 0, AllBuff, 0, TcpBuff.length);
				System.arraycopy(buffer, 0, AllBuff, TcpBuff.length,
						buffer.length);
			} else {
				AllBuff = buffer;
			}
			for (int iIndex = 1; iIndex <= AllBuff.length; iIndex++) {
				iLenght = AllBuff.length - iIndex + 1;
				if (iLenght < 6) {
					if (iLenght > 0) {
						TcpBuff = new byte[iLenght];
						iLen = 1;
						while (iLen <= iLenght) {
							TcpBuff[iLen - 1] = AllBuff[iLen + iIndex - 2];
							iLen++;
						}
					}

					break;
				}
				if ((AllBuff[iIndex - 1] == ')') && (AllBuff[iIndex] == ')')) {
					// The frame length is a big-endian 16-bit value in bytes 3 and 4 of the frame.
					// For example, 0x00 0x10 gives 16, so the frame is 21 bytes long and its last
					// byte must be '\r' or '\n'.
					int packLength = (AllBuff[2 + iIndex] & 0xff) * 256 + (AllBuff[3 + iIndex] & 0xff);
					if (AllBuff.length - iIndex >= packLength + 4) {
						if ((AllBuff[packLength + iIndex + 3] == '\r')
								| (AllBuff[packLength + iIndex + 3] == '\n')) {
							Tbuff = new byte[packLength + 5];
							iLen = 1;
							while (iLen <= Tbuff.length) {
								Tbuff[iLen - 1] = AllBuff[iLen + iIndex - 2];
								iLen++;
							}
							list.add(Tbuff);
							// The scan jumps past the extracted frame, and the bytes after it
							// become the new leftover.
							iIndex = Tbuff.length + iIndex - 1;
							TcpBuff = new byte[AllBuff.length - iIndex];
							for (iLen = 0; iLen < TcpBuff.length; iLen++) {
								TcpBuff[iLen] = AllBuff[iLen + iIndex];
							}
							isAll = true;
						}
					} else if (packLength + 4 > 1024) {
						// A declared length over 1024 is taken as a false header, and the scan
						// moves on.
						continue;
					} else {
						// The frame is not complete yet, so everything from its header onward is
						// kept to wait for more data.
						if (iLenght > 0) {
							TcpBuff = new byte[iLenght];
							iLen = 1;
							while (iLen <= iLenght) {
								TcpBuff[iLen - 1] = AllBuff[iLen + iIndex - 2];
								iLen++;
							}
						} else {
							TcpBuff = new byte[1];
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any exception throws away the buffered bytes.
			TcpBuff = null;
			System.out.println("gpssplit:" + e);
			isAll = false;
		}
		return isAll;
	}

}
