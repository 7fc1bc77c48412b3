/*
 * Builds request frames and decodes response frames for a binary record protocol. GetCMDBytes and
 * GetCMDBytes_1 write the header, command key, record and field counts, the field type and length
 * tables and a compressed body of encoded values. They then patch the total length and append an
 * XOR checksum and trailer, matching the framing CDBSplit checks. Analyze reverses this for a
 * whole received frame, decompressing the body and decoding each value into a FieldSet. Integers
 * are four bytes, most significant first, and strings use GB2312.
 */
package com.galravio.model;

import com.galravio.jz.JzlibHelp;
import com.galravio.tool.DEBug;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DBProtocol {

	/** 拆分DWORD字节 */
	ArrayList<Byte> DWORD(long size) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) ((size >> 24) & 0xff));
		result.add((byte) ((size >> 16) & 0xff));
		result.add((byte) ((size >> 8) & 0xff));
		result.add((byte) (size & 0xff));
		return result;
	}

	/**
	 * Reads only the first four elements, most significant first; a shorter array throws.
	 */
	long UnDWORD(byte[] bytes) {
		long result = 0;
		int result1 = bytes[0] & 0xff;
		int result2 = bytes[1] & 0xff;
		int result3 = bytes[2] & 0xff;
		int result4 = bytes[3] & 0xff;
		result += result1 * 256 * 256 * 256;
		result += result2 * 256 * 256;
		result += result3 * 256;
		result += result4;
		return result;
	}

	// 包结构：包头标识 12345678 + 数据包总长度*4 + 命令标识*4 + 记录个数*4 + 字段个数*4
	// + 字段类型*4*N + 字段长度*4*N + 压缩后的数据内容
	// + 校验（异或）*1 + 结束码（01 87 65 43 21）

	/**
	 * @param iDBCmdKey
	 *            数据库命令标识
	 * @param parms
	 *            参数
	 * @param pType
	 *            字段分类
	 * @param pLength
	 *            字段长度
	 * @return bytes 协议数包
	 */
	public byte[] GetCMDBytes(long iDBCmdKey, String[] parms, int[] pType,
			int[] pLength) {
		String temp = String.valueOf(iDBCmdKey);
		System.out.println("-------" + temp);
		for (String dx : parms) {
			temp += " " + dx;
		}
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		// 包头
		abyte.add((byte) 0x12);
		abyte.add((byte) 0x34);
		abyte.add((byte) 0x56);
		abyte.add((byte) 0x78);
		// 总长
		abyte.add((byte) 0x00);
		abyte.add((byte) 0x00);
		abyte.add((byte) 0x00);
		abyte.add((byte) 0x00);
		// 命令标识
		abyte.addAll(DWORD(iDBCmdKey));
		// 记录数
		ArrayList<Byte> aCount = new ArrayList<Byte>();
		// This variant always declares exactly one record.
		aCount.add((byte) 0x00);
		aCount.add((byte) 0x00);
		aCount.add((byte) 0x00);
		aCount.add((byte) 0x01);
		abyte.addAll(aCount);
		// 字段标识
		abyte.addAll(DWORD(pType.length));
		for (int xType = 0; xType < pType.length; xType++) {
			abyte.addAll(DWORD(pType[xType]));
		}
		// Lengths are indexed up to pType.length, so pLength and parms need at least that many
		// entries.
		for (int xLength = 0; xLength < pType.length; xLength++) {
			abyte.addAll(DWORD(pLength[xLength]));
		}
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for (int xType = 0; xType < pType.length; xType++) {
			aContext.addAll(GetContextbytes(pLength[xType], pType[xType],
					parms[xType]));
		}
		byte[] bparms = new byte[aContext.size()];
		for (int xType = 0; xType < aContext.size(); xType++) {
			bparms[xType] = aContext.get(xType);
		}
		// The body is compressed as one block; the header and tables stay uncompressed.
		bparms = JzlibHelp.jzlib(bparms);
		aContext.clear();
		for (int xType = 0; xType < bparms.length; xType++) {
			aContext.add(bparms[xType]);
		}
		abyte.addAll(aContext);
		// 设置总长
		ArrayList<Byte> size = DWORD(abyte.size() + 6);
		abyte.set(4, size.get(0));
		abyte.set(5, size.get(1));
		abyte.set(6, size.get(2));
		abyte.set(7, size.get(3));
		// 设置异或校验码
		byte verify = 0;
		// The checksum covers every byte so far, including the patched length, so it must follow
		// the patch.
		for (int i = 0; i < abyte.size(); i++) {
			verify = (byte) (verify ^ abyte.get(i));
		}
		abyte.add(verify);
		// 添加包尾
		abyte.add((byte) 0x01);
		abyte.add((byte) 0x87);
		abyte.add((byte) 0x65);
		abyte.add((byte) 0x43);
		abyte.add((byte) 0x21);
		bparms = new byte[abyte.size()];
		for (int i = 0; i < abyte.size(); i++) {
			bparms[i] = abyte.get(i);
		}
		return bparms;
	}

	/**
	 * @param iDBCmdKey
	 *            数据库命令标识
	 * @param parmsList
	 *            参数集合（list是行，String[]是列）
	 * @param pType
	 *            字段分类
	 * @param pLength
	 *            字段长度
	 * @return bytes 协议数包
	 */
	public byte[] GetCMDBytes_1(long iDBCmdKey, List<String[]> parmsList,
			int[] pType, int[] pLength) {
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		// 包头
		abyte.add((byte) 0x12);
		abyte.add((byte) 0x34);
		abyte.add((byte) 0x56);
		abyte.add((byte) 0x78);
		// 总长
		abyte.add((byte) 0x00);
		abyte.add((byte) 0x00);
		abyte.add((byte) 0x00);
		abyte.add((byte) 0x00);
		// 命令标识
		abyte.addAll(DWORD(iDBCmdKey));
		// 记录数
		abyte.addAll(DWORD(parmsList.size()));

		// 字段标识
		abyte.addAll(DWORD(pType.length));
		for (int xType = 0; xType < pType.length; xType++) {
			abyte.addAll(DWORD(pType[xType]));
		}
		for (int xLength = 0; xLength < pType.length; xLength++) {
			abyte.addAll(DWORD(pLength[xLength]));
		}
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		// 处理记录
		for (int x = 0; x < parmsList.size(); x++) {
			String[] parms = parmsList.get(x);
			for (int xType = 0; xType < pType.length; xType++) {
				aContext.addAll(GetContextbytes(pLength[xType], pType[xType],
						parms[xType]));
			}
		}

		byte[] bparms = new byte[aContext.size()];
		for (int xType = 0; xType < aContext.size(); xType++) {
			bparms[xType] = aContext.get(xType);
		}
		bparms = JzlibHelp.jzlib(bparms);
		aContext.clear();
		for (int xType = 0; xType < bparms.length; xType++) {
			aContext.add(bparms[xType]);
		}
		abyte.addAll(aContext);
		// 设置总长
		ArrayList<Byte> size = DWORD(abyte.size() + 6);
		abyte.set(4, size.get(0));
		abyte.set(5, size.get(1));
		abyte.set(6, size.get(2));
		abyte.set(7, size.get(3));
		// 设置异或校验码
		byte verify = 0;
		for (int i = 0; i < abyte.size(); i++) {
			verify = (byte) (verify ^ abyte.get(i));
		}
		abyte.add(verify);
		// 添加包尾
		abyte.add((byte) 0x01);
		abyte.add((byte) 0x87);
		abyte.add((byte) 0x65);
		abyte.add((byte) 0x43);
		abyte.add((byte) 0x21);
		bparms = new byte[abyte.size()];
		for (int i = 0; i < abyte.size(); i++) {
			bparms[i] = abyte.get(i);
		}
		return bparms;
	}

	public String toHexMore(byte[] arr) {
		String hs = "";
		String tmp = "";
		for (int n = 0; n < arr.length; n++) {
			// Masking with 0xFF turns negative bytes into 0..255, and single digits get a leading
			// zero, so 0x0A, 0xFF gives 0aff.
			tmp = (Integer.toHexString(arr[n] & 0XFF));
			if (tmp.length() == 1)
				hs += ("0" + tmp);
			else
				hs += tmp;
		}
		return hs;
	}

	/**
	 * The length is not consulted. Strings add their GB2312 bytes as they are, integers and
	 * booleans add four bytes, and any other type adds nothing. parseInt throws on text that is
	 * not a decimal int.
	 */
	ArrayList<Byte> GetContextbytes(int length, int type, String Context) {
		ArrayList<Byte> aCon = new ArrayList<Byte>();
		switch (type) {
		case 1: // 字符串
			aCon.addAll(StrToAscii(Context));
			break;
		case 2: // 整数
			aCon.addAll(DWORD(Integer.parseInt(Context)));
			break;
		case 5: // 布尔
			aCon.addAll(BooleanTobyte(Boolean.parseBoolean(Context)));
			break;
		}
		return aCon;
	}

	/**
	 * Types other than 1, 2, 4 and 5 return a bare Object.
	 */
	Object GetContextObj(int type, byte[] bcontext) {
		Object o = new Object();
		switch (type) {
		case 1: // 字符串
			o = AsciiToStr(bcontext);
			break;
		case 2: // 整数
			o = (int) UnDWORD(bcontext);
			break;
		case 4: // 浮点
			o = byteToDou(bcontext);
			break;
		case 5: // 布尔
			o = byteToBoolean(bcontext);
			break;
		}
		return o;
	}

	// 字符转ASCLL码
	List<Byte> StrToAscii(String Str) {
		List<Byte> asclist = new ArrayList<Byte>();
		try {
			// If the charset is unsupported, the stack trace is printed and an empty list is
			// returned.
			byte[] bttes = Str.getBytes("GB2312");
			for (byte bte : bttes) {
				asclist.add(bte);
			}
			return asclist;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return asclist;
	}

	// Ascll码转字符
	public String AsciiToStr(byte[] byteArray) {
		String nRcvString = "123";
		try {
			nRcvString = new String(byteArray, "GB2312");
		} catch (UnsupportedEncodingException e) {

		}

		// trim also strips zero bytes and other characters at or below space at both ends.
		return nRcvString.trim();
	}

	// byteTodouble（小端）
	public double byteToDou(byte[] b) {
		// Unlike integer fields, doubles are read least significant byte first from eight bytes.
		// Each shifted byte is masked because the long cast sign-extends negative bytes.
		long lon = (b[0] & 0xffL) | (((long) b[1] << 8) & 0xff00L)
				| (((long) b[2] << 16) & 0xff0000L) | (((long) b[3] << 24) & 0xff000000L)
				| (((long) b[4] << 32) & 0xff00000000L)
				| (((long) b[5] << 40) & 0xff0000000000L)
				| (((long) b[6] << 48) & 0xff000000000000L)
				| (((long) b[7] << 56) & 0xff00000000000000L);

		return Double.longBitsToDouble(lon);
	}

	public boolean byteToBoolean(byte[] b) {

		// Only the lowest bit of the first byte is read.
		return (b[0] & 0x1) == 1;
	}

	/**
	 * Encodes four bytes with the flag in the last one, so true is 00 00 00 01.
	 */
	public List<Byte> BooleanTobyte(boolean b) {
		List<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0x00);
		list.add((byte) 0x00);
		list.add((byte) 0x00);
		if (b) {
			list.add((byte) 0x01);
		} else {
			list.add((byte) 0x00);
		}
		return list;
	}

	/* 十六进制字符串转字节 */
	byte[] hexStringToByte(String hs) {
		// Two characters make each byte; an odd final character is ignored.
		byte[] bt = new byte[hs.length() / 2];
		char[] byteChar = hs.toCharArray();
		for (int i = 0; i < bt.length; i++) {
			bt[i] = (byte) ((toByte(byteChar[i * 2]) << 4) | (toByte(byteChar[i * 2 + 1])));
		}
		return bt;
	}

	byte toByte(char c) {
		// Only digits and uppercase A-F are found; any other character yields -1, which is 0xFF
		// after the cast.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// **************************解析数据返回数据集**************************

	/** 偏移：总长 4-7，命令标识 8-11，记录个数 12-15，字段个数 16-19 */
	public FieldSet Analyze(byte[] buff) {
		UnDWORD(new byte[] { buff[4], buff[5], buff[6], buff[7] });
		long recordCount = UnDWORD(new byte[] { buff[12], buff[13], buff[14],
				buff[15] });
		long fieldCount = UnDWORD(new byte[] { buff[16], buff[17], buff[18],
				buff[19] });
		// Checks that the type and length tables, eight bytes per field after the 20-byte header,
		// fit in buff before arrays are sized. buff needs at least 20 bytes, or the reads above
		// throw.
		if (fieldCount < 0 || fieldCount > (buff.length - 20) / 8 || recordCount < 0
				|| recordCount > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("field count out of range");
		}
		int[] fieldType = new int[(int) fieldCount];
		int[] fieldLength = new int[(int) fieldCount];
		// count ends the loop at 19 + 4F, and the increment below makes it 20 + 4F, where the
		// length table starts. Adding 4F more gives 20 + 8F, the body start; for example, 3 fields
		// give 32, then 44.
		int count = 19;
		for (int i = 0; i < fieldCount; i++) {
			fieldType[i] = (int) UnDWORD(new byte[] {
					buff[(i * (Integer.SIZE / 8) + 20)],
					buff[(i * (Integer.SIZE / 8) + 20) + 1],
					buff[(i * (Integer.SIZE / 8) + 20) + 2],
					buff[(i * (Integer.SIZE / 8) + 20) + 3] });
			count += 4;
		}
		count++;
		int lengcount = 0;
		for (int i = 0; i < fieldCount; i++) {
			fieldLength[i] = (int) UnDWORD(new byte[] { buff[(i
					* (Integer.SIZE / 8) + count)],
					buff[(i * (Integer.SIZE / 8) + count) + 1],
					buff[(i * (Integer.SIZE / 8) + count) + 2],
					buff[(i * (Integer.SIZE / 8) + count) + 3] });
			lengcount += 4;
		}
		count += lengcount;
		// Everything from the body start to the end of buff, checksum and trailer included, is
		// passed to unjzlib.
		byte[] context = new byte[buff.length - count];
		System.arraycopy(buff, count, context, 0, context.length);
		context = JzlibHelp.unjzlib(context);
		long recordLength = 0;
		for (int len : fieldLength) {
			if (len < 0) {
				throw new IllegalArgumentException("field length out of range");
			}
			recordLength += len;
		}
		// Ensures the decompressed body holds recordCount full records before copying. Example:
		// lengths 4 and 10 make 14-byte records, so 40 bytes allow 40/14 = 2 records and 3 records
		// throw.
		if (recordLength > 0 ? recordCount > context.length / recordLength
				: (fieldCount > 0 && recordCount > context.length)) {
			throw new IllegalArgumentException("record count out of range");
		}
		FieldSet fs = new FieldSet((int) fieldCount, (int) recordCount);
		fs.Count = (int) recordCount;
		fs.cmdKey = UnDWORD(new byte[] { buff[8], buff[9], buff[10], buff[11] });
		System.arraycopy(fieldType, 0, fs.FieldType, 0, fieldType.length);
		System.arraycopy(fieldLength, 0, fs.FieldLength, 0, fieldLength.length);
		int contextCount = 0;
		// contextCount advances by each declared field length, consuming the body in the row-major
		// order GetCMDBytes_1 writes it.
		for (int i = 0; i < recordCount; i++) {
			for (int j = 0; j < fs.FieldLength.length; j++) {
				byte[] bcontext = new byte[fs.FieldLength[j]];
				System.arraycopy(context, contextCount, bcontext, 0,
						bcontext.length);
				// Field j of record i is stored at fieldCount*i + j.
				fs.FieldContext[(fs.FieldLength.length * i) + j] = GetContextObj(
						fs.FieldType[j], bcontext);
				DEBug.i("DB--" + fs.FieldType[j],
						"" + GetContextObj(fs.FieldType[j], bcontext));
				contextCount += fs.FieldLength[j];
			}
			DEBug.i("DB", "------------" + fs.cmdKey);
		}
		return fs;
	}
}
