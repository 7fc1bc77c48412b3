/*
 * Compresses and decompresses byte arrays in the zlib format with JZlib streams over in-memory
 * buffers. The two methods are independent and hold no state. On an IOException each one prints
 * the stack trace and returns whatever bytes had reached its output so far.
 */
package com.galravio.jz;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * zlib压缩与解压，数据包内容使用
 */
public class JzlibHelp {

	/**
	 * 压缩为zlib数据流
	 */
	public static byte[] jzlib(byte[] object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZOutputStream zOut = new ZOutputStream(out, JZlib.Z_DEFAULT_COMPRESSION);
			zOut.write(object);
			// close() finishes the deflate stream, so the end of the zlib data is written before
			// out is read.
			zOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * 解压zlib数据流，数据流结束后的字节（校验位、结束码）不读
	 */
	public static byte[] unjzlib(byte[] object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZInputStream zIn = new ZInputStream(new ByteArrayInputStream(object));
			byte[] buf = new byte[1024];
			int len;
			while ((len = zIn.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			zIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
