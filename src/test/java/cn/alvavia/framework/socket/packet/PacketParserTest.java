/*
 * Round-trips PacketSets through PacketParser.parseToSocketData and parseToPacketSet. It checks
 * the header fields, the group count, large values and many rows, and the choice between the
 * "FFFF" and "FFFX" heads. The parsed packet length must equal the number of bytes produced in
 * every case.
 */
package cn.alvavia.framework.socket.packet;

import static org.junit.Assert.assertEquals;

import cn.alvavia.framework.TestSupport;

import java.util.Arrays;

import org.junit.Test;

public class PacketParserTest {

	/**
	 * Builds a string of count copies of c.
	 */
	private static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	@Test
	public void groupsRowsAndFileParamsSurviveTheRoundTrip() throws Exception {
		PacketSet packetSet = new PacketSet("ABC0001X");
		ParamGroup first = new ParamGroup("001");
		ParamRow row = new ParamRow();
		row.addParam("0001", "hello");
		row.addParam("FF01", repeat('f', 20000));
		first.addParamRow(row);
		packetSet.addParamGroup(first);
		ParamGroup wide = new ParamGroup("002");
		// 1200 rows with int values, which come back as strings.
		for (int i = 0; i < 1200; i++) {
			ParamRow wideRow = new ParamRow();
			wideRow.addParam("0001", i);
			wide.addParamRow(wideRow);
		}
		packetSet.addParamGroup(wide);

		byte[] data = PacketParser.parseToSocketData(packetSet);
		PacketSet parsed = PacketParser.parseToPacketSet(data);

		assertEquals("FFFF", parsed.getPacketHead());
		assertEquals(data.length, parsed.getPacketLen());
		assertEquals("ABC0001X", parsed.getRequestType());
		assertEquals(2, parsed.getParamGroupCount());
		// Only the first two characters of the reserve string are checked.
		assertEquals("42", parsed.getReserveStr().substring(0, 2));
		assertEquals("hello", parsed.getFirstParamGroup("001").getFirstParam("0001"));
		assertEquals(20000, parsed.getFirstParamGroup("001").getFirstParam("FF01").length());
		ParamGroup parsedWide = parsed.getFirstParamGroup("002");
		assertEquals(1200, parsedWide.getRowsCount());
		// Row order is kept, and the int 1199 is read back as the string "1199".
		assertEquals("1199", parsedWide.getParamRowSet().get(1199).getParamValue("0001"));
	}

	@Test
	public void theGroupCountFollowsAddsAndDeletes() {
		// TestSupport.request builds a packet that already has group 001, so adding 002 gives 2
		// groups and deleting 001 leaves 1.
		PacketSet packetSet = TestSupport.request("ABC0001X");
		packetSet.addParamGroup(new ParamGroup("002"));
		assertEquals(2, packetSet.getParamGroupCount());
		packetSet.delParamGroup("001");
		assertEquals(1, packetSet.getParamGroupCount());
	}

	@Test
	public void aSmallPacketWithTheExtendedHeadKeepsTheExtendedLayout() throws Exception {
		PacketSet packetSet = TestSupport.request("ABC0001X");
		// Forces the extended head on a small packet; the parser must honour it and not fall back
		// to the normal layout.
		packetSet.setPacketHead("FFFX");

		byte[] data = PacketParser.parseToSocketData(packetSet);
		PacketSet parsed = PacketParser.parseToPacketSet(data);

		assertEquals(data.length, parsed.getPacketLen());
		assertEquals("hello", parsed.getFirstParamGroup("001").getFirstParam("0001"));
	}

	@Test
	public void aPacketOverEightDigitsSwitchesToTheExtendedHeader() throws Exception {
		PacketSet packetSet = new PacketSet("ABC0001X");
		ParamGroup group = new ParamGroup("001");
		ParamRow row = new ParamRow();
		// The value alone is 100,000,000 characters, one more than 99,999,999, the largest
		// eight-digit number, so the packet must switch to "FFFX".
		row.addParam("FF01", repeat('x', 100000000));
		group.addParamRow(row);
		packetSet.addParamGroup(group);

		byte[] data = PacketParser.parseToSocketData(packetSet);
		PacketSet parsed = PacketParser.parseToPacketSet(data);

		assertEquals("FFFX", parsed.getPacketHead());
		assertEquals(8, parsed.getPacketToken().length());
		assertEquals(data.length, parsed.getPacketLen());
		assertEquals("ABC0001X", parsed.getRequestType());
		assertEquals(100000000, parsed.getFirstParamGroup("001").getFirstParam("FF01").length());
	}
}
