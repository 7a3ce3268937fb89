/*
 * Starts a blocking SocketServer in a daemon thread and drives it with BusinessCaller to check
 * service replies, dispatch error codes and checks made by the caller. A fake peer sends an
 * extended packet and a normal packet back to back, and SocketClient must read the second at its
 * own offsets. BaseBusiness.getParamRowSet must give a different code for each missing level, and
 * HandleException must keep its code.
 */
package cn.alvavia.framework.socket.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.alvavia.framework.TestSupport;
import cn.alvavia.framework.business.client.BusinessCaller;
import cn.alvavia.framework.business.server.BaseBusiness;
import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.socket.client.SocketClient;
import cn.alvavia.framework.socket.packet.PacketParser;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Blocking server, business client and service base.
 */
public class BusinessServerTest {

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = TestSupport.freePort();
		TestSupport.startDaemon(new Runnable() {
			public void run() {
				new SocketServer(port, 10000).start();
			}
		});
		TestSupport.waitForPort(port);
	}

	/**
	 * Each call opens its own connection to the given ip, so an empty ip can be tried.
	 */
	private static String failureCode(String ip, PacketSet packetSet) throws Exception {
		try {
			BusinessCaller.callService(ip, port, 5000, packetSet);
		} catch (HandleException e) {
			return e.getCode();
		}
		fail("the call succeeded");
		return null;
	}

	@Test
	public void aServiceAnswersThroughTheServer() throws Exception {
		PacketSet reply = BusinessCaller.callService("127.0.0.1", port, 5000, TestSupport.request("TST0001A"));
		assertEquals("0000", reply.getFirstParamGroup("000").getFirstParam("0001"));
		assertEquals("hello", reply.getFirstParamGroup("001").getFirstParam("0001"));
	}

	@Test
	public void aRequestWithoutGroupsIsAnswered() throws Exception {
		// A packet with no groups is still answered: the reply holds group 000 but no group 001.
		PacketSet reply = BusinessCaller.callService("127.0.0.1", port, 5000, new PacketSet("TST0001A"));
		assertEquals("0000", reply.getFirstParamGroup("000").getFirstParam("0001"));
		assertNull(reply.getFirstParamGroup("001"));
	}

	@Test
	public void dispatchFailuresComeBackWithTheirCodes() throws Exception {
		assertEquals("0031", failureCode("127.0.0.1", TestSupport.request("TST9999A")));
		assertEquals("0032", failureCode("127.0.0.1", TestSupport.request("TST0002A")));
		assertEquals("123456", failureCode("127.0.0.1", TestSupport.request("TST0003A")));
		// The same service is expected to give 123456 with groups and 0035 without them.
		assertEquals("0035", failureCode("127.0.0.1", new PacketSet("TST0003A")));
	}

	@Test
	public void theCallerRejectsBadInputAndRepliesWithoutHeaderGroup() throws Exception {
		// An empty host and a null packet are both rejected with 4001.
		assertEquals("4001", failureCode("", TestSupport.request("TST0001A")));
		assertEquals("4001", failureCode("127.0.0.1", null));
		assertEquals("4002", failureCode("127.0.0.1", TestSupport.request("TST0004A")));
	}

	@Test
	public void aNormalReplyAfterAnExtendedOneIsReadAtItsOwnOffsets() throws Exception {
		// The extended reply and the normal reply are written into one stream so that the client
		// receives them back to back.
		PacketSet extended = TestSupport.request("TST0001A");
		extended.setPacketHead("FFFX");
		final ByteArrayOutputStream replies = new ByteArrayOutputStream();
		replies.write(PacketParser.parseToSocketData(extended));
		replies.write(PacketParser.parseToSocketData(TestSupport.request("TST0001B")));
		try (final ServerSocket peer = new ServerSocket(0)) {
			TestSupport.startDaemon(() -> {
				try (Socket socket = peer.accept()) {
					replies.writeTo(socket.getOutputStream());
					// Blocks until the client closes, which keeps the socket open while both
					// replies are read.
					socket.getInputStream().read();
				} catch (IOException e) {
				}
			});
			SocketClient client = new SocketClient("127.0.0.1", peer.getLocalPort(), 5000);
			try {
				// The first recv consumes the extended packet, and the second must start exactly
				// where it ended.
				client.recv();
				assertEquals("TST0001B", PacketParser.parseToPacketSet(client.recv()).getRequestType());
			} finally {
				client.close();
			}
		}
	}

	@Test
	public void getParamRowSetNamesTheMissingLevel() throws Exception {
		BaseBusiness business = new BaseBusiness();
		PacketSet withoutRows = new PacketSet();
		ParamGroup group = new ParamGroup("001");
		group.setParamRowSet(null);
		withoutRows.addParamGroup(group);
		String[] codes = new String[3];
		// A null packet, a packet without groups and a group whose row set is null are expected to
		// give 200101, 200102 and 200103 in that order.
		PacketSet[] packets = { null, new PacketSet(), withoutRows };
		for (int i = 0; i < packets.length; i++) {
			try {
				business.getParamRowSet(packets[i], "001");
			} catch (HandleException e) {
				codes[i] = e.getCode();
			}
		}
		assertEquals("200101", codes[0]);
		assertEquals("200102", codes[1]);
		assertEquals("200103", codes[2]);
	}

	@Test
	public void exceptionsKeepTheirOwnCodes() {
		HandleException first = new HandleException("1001", "first");
		HandleException second = new HandleException("1002", "second");
		assertEquals("1001", first.getCode());
		assertEquals("first", first.getMessage());
		// Wrapping another HandleException keeps that exception's code.
		assertEquals("1002", new HandleException(second).getCode());
	}
}
