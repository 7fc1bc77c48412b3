/*
 * Tests DBProtocol's packet building and parsing, the two stream splitters CDBSplit and GPSSplit,
 * and two helpers, BooleanTobyte and TimeUnit.compareTimeByDay. Each splitter test makes its bytes
 * with GetCMDBytes or by hand and feeds them to a fresh splitter in pieces. It then checks what
 * comes out whole, covering fragments, an altered byte near the end, a bad last byte and several
 * packets in one read. All tests share the one DBProtocol instance in the field.
 */
package com.galravio.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.galravio.model.center.GPSSplit;
import com.galravio.tool.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBProtocolTest {
	DBProtocol protocol = new DBProtocol();

	@Test
	public void requestSplitsAndParsesBack() throws Exception {
		String plate = "粤B12345";
		// The two int arrays are passed as given (1 and 2), with per-field byte lengths. The
		// plate's length is taken in GB2312 bytes, where 粤 takes two, giving 8 for "粤B12345" where
		// String.length() would give 7.
		byte[] packet = protocol.GetCMDBytes(0xA000000BL, new String[] { plate, "17" },
				new int[] { 1, 2 }, new int[] { plate.getBytes("GB2312").length, 4 });
		CDBSplit split = new CDBSplit();
		// 分两段到达，第一段不足一个包
		assertFalse(split.SplitNewData(Arrays.copyOf(packet, 20)));
		assertTrue(split.SplitNewData(Arrays.copyOfRange(packet, 20, packet.length)));
		assertArrayEquals(packet, split.pdata);

		FieldSet fs = protocol.Analyze(split.pdata);
		// 0xA000000B is 2684354571; as a signed 32-bit value that is 2684354571 - 4294967296 =
		// -1610612725, so Analyze gives back the command sign-extended.
		assertEquals(-1610612725L, fs.cmdKey);
		assertEquals(1, fs.Count);
		assertEquals(plate, fs.FieldContext[0]);
		// The second field was sent as the text "17" with length 4 but must come back as the
		// Integer 17, since assertEquals compares the boxed objects.
		assertEquals(17, fs.FieldContext[1]);
	}

	@Test
	public void corruptChecksumIsRefused() {
		byte[] packet = protocol.GetCMDBytes(1, new String[] { "admin", "123456" },
				new int[] { 1, 1 }, new int[] { 5, 6 });
		// Flips the lowest bit of the sixth byte from the end; the splitter must then yield
		// nothing, so pdata stays null.
		packet[packet.length - 6] ^= 1;
		CDBSplit split = new CDBSplit();
		split.SplitNewData(packet);
		assertEquals(null, split.pdata);
	}

	@Test
	public void shortFragmentAndBadEndCodeDoNotLoseTheStream() {
		byte[] packet = protocol.GetCMDBytes(1, new String[] { "admin", "123456" },
				new int[] { 1, 1 }, new int[] { 5, 6 });
		CDBSplit split = new CDBSplit();
		// 第一段只有8字节
		assertFalse(split.SplitNewData(Arrays.copyOf(packet, 8)));
		// The 8-byte first piece must be kept, not dropped, because only the remaining bytes
		// arrive in this call and the result must still equal the whole packet.
		assertTrue(split.SplitNewData(Arrays.copyOfRange(packet, 8, packet.length)));
		assertArrayEquals(packet, split.pdata);
		// 结束码不对的包之后，下一个包照样拆出
		byte[] bad = packet.clone();
		// Only the last byte changes. SplitNewData must refuse this packet and still split the
		// good one that follows, so nothing of the bad packet may linger in the buffer.
		bad[bad.length - 1] = 0x22;
		assertFalse(split.SplitNewData(bad));
		assertTrue(split.SplitNewData(packet));
		assertArrayEquals(packet, split.pdata);
	}

	@Test
	public void booleanTrueIsSentAsOne() {
		// true is four bytes with 1 in the last (big-endian int 1), and false is four zero bytes.
		assertEquals(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 1), protocol.BooleanTobyte(true));
		assertEquals(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0), protocol.BooleanTobyte(false));
	}

	@Test
	public void daySplitKeepsEveryCalendarDay() {
		// 结束时刻早于开始时刻，跨三天
		List<String[]> days = TimeUnit.instance.compareTimeByDay("2024-03-01 18:00:00", "2024-03-03 08:00:00");
		// One entry per calendar day, 03-01 to 03-03. Inner days start at 00:00:01, and the last
		// ends at the given end time, not at midnight.
		assertEquals(3, days.size());
		assertEquals("2024-03-02 00:00:01", days.get(1)[0]);
		assertEquals("2024-03-03 08:00:00", days.get(2)[1]);
	}

	@Test
	public void centerPacketsBackToBackAndLong() {
		// Bytes: 0x29 0x29 header, command 0x80 at index 2, size in bytes 3–4 (0x1E = 30), 0x0D
		// last; 5 + 30 = 35 in total.
		byte[] p = new byte[35];// 0x80 位置包，size 0x1E
		p[0] = p[1] = 0x29;
		p[2] = (byte) 0x80;
		p[4] = 0x1E;
		p[34] = 0x0D;
		GPSSplit split = new GPSSplit();
		// 一次读到两包，下一次再来一包：共三包
		byte[] two = Arrays.copyOf(p, 70);
		// The second copy is placed right after the first, so one call gets two packets back to
		// back, and the next call adds a third.
		System.arraycopy(p, 0, two, 35, 35);
		split.SplitNewData(two);
		split.SplitNewData(p);
		assertEquals(3, split.list.size());
		// size 0x80（133字节的包）
		byte[] big = new byte[133];
		// A size of 0x80 is 128, and 128 + 5 = 133. As a Java byte 0x80 is negative, so this
		// checks the size is read unsigned.
		big[0] = big[1] = 0x29;
		big[2] = (byte) 0xAA;
		big[4] = (byte) 0x80;
		big[132] = 0x0D;
		// list keeps the results of earlier calls, so it is emptied before counting the long
		// packet.
		split.list.clear();
		split.SplitNewData(big);
		assertEquals(1, split.list.size());
		assertEquals(133, split.list.get(0).length);
	}
}
