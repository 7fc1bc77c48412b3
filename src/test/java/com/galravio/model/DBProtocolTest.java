package com.galravio.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBProtocolTest {
	DBProtocol protocol = new DBProtocol();

	@Test
	public void requestSplitsAndParsesBack() throws Exception {
		String plate = "粤B12345";
		byte[] packet = protocol.GetCMDBytes(0xA000000BL, new String[] { plate, "17" },
				new int[] { 1, 2 }, new int[] { plate.getBytes("GB2312").length, 4 });
		CDBSplit split = new CDBSplit();
		// 分两段到达，第一段不足一个包
		assertFalse(split.SplitNewData(Arrays.copyOf(packet, 20)));
		assertTrue(split.SplitNewData(Arrays.copyOfRange(packet, 20, packet.length)));
		assertArrayEquals(packet, split.pdata);

		FieldSet fs = protocol.Analyze(split.pdata);
		assertEquals(-1610612725L, fs.cmdKey);
		assertEquals(1, fs.Count);
		assertEquals(plate, fs.FieldContext[0]);
		assertEquals(17, fs.FieldContext[1]);
	}

	@Test
	public void corruptChecksumIsRefused() {
		byte[] packet = protocol.GetCMDBytes(1, new String[] { "admin", "123456" },
				new int[] { 1, 1 }, new int[] { 5, 6 });
		packet[packet.length - 6] ^= 1;
		CDBSplit split = new CDBSplit();
		split.SplitNewData(packet);
		assertEquals(null, split.pdata);
	}
}
