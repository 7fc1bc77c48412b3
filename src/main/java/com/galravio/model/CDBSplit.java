/*
 * Reassembles framed packets from bytes that may arrive in pieces. SplitNewData appends each piece
 * to the leftover bytes in m_abtBuffer and finds the first header. It checks that frame's trailer
 * and XOR checksum, copies a valid frame into pdata, keeps the remainder for the next call and
 * returns true only in that case. At most one frame is extracted per call, and Clear drops the
 * leftovers.
 */
package com.galravio.model;

import com.galravio.tool.DEBug;

public class CDBSplit {
	/** 数据包 */
	public byte[] pdata = null;
	/** 缓存数据包 */
	public byte[] m_abtBuffer = null;

	/**
	 * 分析数据包，提取完整数据包
	 */
	public Boolean SplitNewData(byte[] buff) {
		Boolean blnResult = false;
		try {
			byte[] temp = null;
			// Leftover bytes come first so that a frame split across calls is rejoined in order.
			if (m_abtBuffer != null) {
				int TempLength = m_abtBuffer.length + buff.length;
				temp = new byte[TempLength];
				System.arraycopy(m_abtBuffer, 0, temp, 0, m_abtBuffer.length);
				System.arraycopy(buff, 0, temp, m_abtBuffer.length,
						buff.length);
			} else {
				temp = new byte[buff.length];
				System.arraycopy(buff, 0, temp, 0, buff.length);
			}

			int i = 0;
			// Fewer than 11 bytes never reach a header test; the check after the loop keeps them
			// whole.
			for (; i < temp.length - 10; i++) {
				if ((temp[i] == (byte) 0x12) && (temp[i + 1] == (byte) 0x34)
						&& (temp[i + 2] == (byte) 0x56)
						&& (temp[i + 3] == (byte) 0x78)) {
					int nPackLength = ((temp[i + 4] & 0xff) * 256 * 256 * 256)
							+ ((temp[i + 5] & 0xff) * 256 * 256)
							+ ((temp[i + 6] & 0xff) * 256) + (temp[i + 7] & 0xff);

					// Example: a header at 2 with length 20 in 30 bytes spans 2..21. Its trailer
					// is 18..21, checksum byte 16 covers 2..15, and bytes 22..29 are kept.
					if (i + nPackLength <= temp.length) {
						// 包长度够了
						if (((temp[nPackLength + i - 4] << 24) + (temp[nPackLength
								+ i - 3] << 16)
								+ (temp[nPackLength + i - 2] << 8) + temp[nPackLength
								+ i - 1]) == 0x87654321) {
							// 包结尾验证
							DEBug.i("包结尾验", "包结尾chengong..........");

							byte bXorValue = getXorValue(temp, i,
									i + nPackLength - 7);

							if (bXorValue == temp[i + nPackLength - 6]) {
								// 校验成功
								DEBug.i("校验", "校验chengong..........");
								// 截取
								pdata = new byte[nPackLength];
								System.arraycopy(temp, i, pdata, 0,
										pdata.length);
								blnResult = true;
								if (i + nPackLength < temp.length) {
									// 缓存数据
									m_abtBuffer = new byte[temp.length - i
											- nPackLength];
									System.arraycopy(temp, i + nPackLength,
											m_abtBuffer, 0,
											m_abtBuffer.length);
								} else {
									m_abtBuffer = null;
								}
							} else {
								// 校验失败
								DEBug.e("校验", "校验失败..........");
								// On a bad checksum the frame is dropped and only the bytes after
								// it are kept.
								if (temp.length > 0) {
									m_abtBuffer = new byte[temp.length
											- nPackLength - i];
									System.arraycopy(temp, nPackLength + i,
											m_abtBuffer, 0,
											m_abtBuffer.length);
								}
							}
						} else {
							if (temp.length > 0) {
								// 包结尾不对：丢掉这个包头，缓存其后的数据
								m_abtBuffer = new byte[temp.length - i - 1];
								System.arraycopy(temp, i + 1, m_abtBuffer, 0,
										m_abtBuffer.length);
							}
						}
					} else {
						// Incomplete frame: all bytes, even those before the header, are kept and
						// rescanned with the next piece.
						if (temp.length > 0) {
							// 缓存数据
							m_abtBuffer = new byte[temp.length];
							System.arraycopy(temp, 0, m_abtBuffer, 0,
									m_abtBuffer.length);
						}
					}
					break;
				}
			}
			if (i >= temp.length - 10) {
				// 没有找到包头（或数据太短）：缓存数据，等后续数据
				m_abtBuffer = temp;
			}
		} catch (Exception ex) {
			// Any exception returns false, with m_abtBuffer left as last assigned.
			System.out.println("123:" + ex.getMessage());

			blnResult = false;
		}
		return blnResult;
	}

	public void Clear() {
		m_abtBuffer = null;
	}

	/**
	 * 异或计算
	 * 
	 * @param buff 数据
	 * @param nStartPos 起始位置
	 * @param nLength 结束位置（含）
	 * @return 异或值
	 */
	private byte getXorValue(final byte[] buff, int nStartPos, int nLength) {
		// Seeded with the first byte; the end index is inclusive, and an index outside buff yields
		// 0.
		byte bValue = 0x00;
		try {
			bValue = buff[nStartPos];
			for (int i = nStartPos + 1; i <= nLength; i++) {
				bValue = (byte) (buff[i] ^ bValue);
			}
		} catch (Exception ex) {
			bValue = 0x00;
		}

		return bValue;
	}
}
