/*
 * Serves one request and its reply on an accepted socket: recv reads a 72-byte header a byte at a
 * time, checks its start marker, takes the total packet length from a fixed header field and reads
 * the body in chunks of at most dataUnit bytes. handleRequest parses those bytes, calls the
 * business layer and writes the reply with the request's identifiers and swapped system ids. recv
 * must come first on the same instance, because it sets dataExFlag, and respondError reuses the
 * identifiers handleRequest stores. Writes lock on the Socket, which every handler of one
 * connection shares.
 */
package cn.alvavia.framework.socket.server;

import cn.alvavia.framework.business.server.BusinessAdapter;
import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.socket.packet.PacketParser;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;
import cn.alvavia.framework.utils.ByteUtils;
import cn.alvavia.framework.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataHandler {
	private static final Logger logger = LoggerFactory
			.getLogger(DataHandler.class);

	private Socket handleSocket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private static final int packetHeadLen = 72; // 包头长度

	private int validateStrBegin = 0; // 头验证字符串开始位置
	private int validateStrLen = 4; // 包头验证字符串长度
	/**
	 * A "FFFF" marker selects the 8-digit length field at offset 14, and "FFFX" selects the
	 * 10-digit field at offset 12; any other marker is rejected.
	 */
	private String dataValidateStr = "FFFF"; // 包头验证字符串
	private String dataExValidateStr = "FFFX"; // 包头验证字符串

	private int dataLenStrBegin = 14; // 数据部分长度在包头中开始位置
	private int dataExLenStrBegin = 12; // 数据部分长度在包头中开始位置
	private int dataLenStrLen = 8; // 数据部分长度在包头中的长度
	private int dataExLenStrLen = 10; // 数据部分长度在包头中的长度
	private boolean dataExFlag = false; // 数据部分是否扩展长度，默认false

	/**
	 * Filled from the parsed request by handleRequest; before that, respondError echoes these
	 * defaults.
	 */
	private String packetToken = ""; // 包头TOKEN
	private String requestType = ""; // 请求类型
	private int packetType = 0; // 包类型
	private int checkType = 0; // 校验类型
	private String sendSystemId = ""; // 发送系统代码
	private String recvSystemId = ""; // 接收系统代码
	/**
	 * Chunk size for reads and writes; the initial capacity of recv's buffer also derives from it.
	 */
	private int dataUnit = 1024; // 读写数据的缓冲区大小

	private String localAddress = "";
	private String clientAddress = "";

	/**
	 * Closing these streams closes the socket, so close here ends the connection for every handler
	 * using it.
	 */
	public DataHandler(Socket socket) throws IOException {
		this.handleSocket = socket;
		this.inputStream = this.handleSocket.getInputStream();
		this.outputStream = this.handleSocket.getOutputStream();

		this.localAddress = this.handleSocket.getLocalAddress()
				.getHostAddress() + ":" + this.handleSocket.getLocalPort();
		this.clientAddress = this.handleSocket.getInetAddress()
				.getHostAddress() + ":" + this.handleSocket.getPort();
	}

	public byte[] recv() throws HandleException, IOException, Exception {
		byte[] packetHead = new byte[packetHeadLen];

		byte[] requestData = null;
		int packetLen = 0;
		byte[] tmpByteArray = null;
		String tmpStr = "";
		int readHeadLen = 0;
		int headerCount = 0;
		byte[] tmpByte = new byte[1];

		// Reading single bytes never consumes past the header. End of stream throws a plain
		// IOException, and an idle read timeout throws a SocketTimeoutException; SocketRunnable
		// handles both as the end of the connection.
		while (AppVariables.APP_RUNNING_FLAG) {
			readHeadLen = this.inputStream.read(tmpByte, 0, 1);
			if (readHeadLen <= 0) {
				throw new IOException();
			}

			packetHead[headerCount] = tmpByte[0];
			++headerCount;
			if (headerCount >= packetHeadLen)
				break;
		}

		if (this.validateStrLen > 0) {
			tmpStr = new String(ByteUtils.subBytes(packetHead,
					this.validateStrBegin, this.validateStrLen));
			if ((!this.dataValidateStr.equals(tmpStr))
					&& (!this.dataExValidateStr.equals(tmpStr))) {
				throw new HandleException("0012", "数据包头开始标志错误");
			}
		}
		this.dataExFlag = this.dataExValidateStr.equals(tmpStr);

		if (this.dataExFlag)
			tmpStr = new String(ByteUtils.subBytes(packetHead,
					this.dataExLenStrBegin, this.dataExLenStrLen));
		else {
			tmpStr = new String(ByteUtils.subBytes(packetHead,
					this.dataLenStrBegin, this.dataLenStrLen));
		}
		if (!StringUtils.isNumeric(tmpStr)) {
			throw new HandleException("0001", "数据包头读取失败");
		}
		long claimedLen = Long.parseLong(tmpStr);
		// The field counts the header too: "00000100" in a normal header gives packetLen 100 and a
		// 28-byte body. Values below 72 or above the int range are rejected before the cast.
		if (claimedLen < packetHeadLen || claimedLen > Integer.MAX_VALUE) {
			throw new HandleException("0001", "数据包头读取失败");
		}
		packetLen = (int) claimedLen;

		// Capacity is capped at one header plus one chunk, so a large claimed length allocates
		// nothing up front; the buffer grows as bytes arrive.
		ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream(
				Math.min(packetLen, packetHeadLen + this.dataUnit));
		requestBuffer.write(packetHead, 0, packetHeadLen);

		int readLen = this.dataUnit;
		int bodyReadLen = 0;
		int bodyTotalLen = packetLen - packetHeadLen;
		int tmpLen = 0;

		// read may return fewer bytes than asked, so progress counts tmpLen; end of stream
		// mid-body becomes HandleException 0004, not IOException.
		while (AppVariables.APP_RUNNING_FLAG && bodyReadLen < bodyTotalLen) {
			readLen = bodyTotalLen - bodyReadLen;
			if (readLen >= this.dataUnit) {
				readLen = this.dataUnit;
			}
			tmpByteArray = new byte[readLen];
			tmpLen = this.inputStream.read(tmpByteArray, 0, readLen);
			if (tmpLen <= 0) {
				throw new HandleException("0004", "网络连接失败，数据接收异常");
			}
			requestBuffer.write(tmpByteArray, 0, tmpLen);
			bodyReadLen += tmpLen;
			if (bodyReadLen >= bodyTotalLen) {
				break;
			}
		}
		requestData = requestBuffer.toByteArray();
		if (AppVariables.APP_SOCKET_SERVER_LOG) {
			logger.info("[Socket服务端][NORMAL]" + "[" + this.clientAddress + "->"
					+ this.localAddress + "]" + "[" + new String(requestData)
					+ "]");
		}
		return requestData;
	}

	public void handleRequest(byte[] requestData) throws HandleException,
			IOException, Exception {
		if (requestData == null) {
			return;
		}

		PacketSet requestPacketSet = PacketParser
				.parseToPacketSet(requestData);
		this.packetToken = requestPacketSet.getPacketToken();
		this.requestType = requestPacketSet.getRequestType();
		this.packetType = requestPacketSet.getPacketType();
		this.checkType = requestPacketSet.getCheckType();
		this.sendSystemId = requestPacketSet.getSendSystemId();
		this.recvSystemId = requestPacketSet.getRecvSystemId();

		PacketSet respondPacketSet = BusinessAdapter
				.invokeService(requestPacketSet);

		// The reply keeps the request's marker and swaps the system ids, so it is addressed back
		// to the sender.
		respondPacketSet
				.setPacketHead(this.dataExFlag ? this.dataExValidateStr
						: this.dataValidateStr);
		respondPacketSet.setPacketToken(this.packetToken);
		respondPacketSet.setRequestType(this.requestType);
		respondPacketSet.setPacketType(this.packetType);
		respondPacketSet.setCheckType(this.checkType);
		respondPacketSet.setSendSystemId(this.recvSystemId);
		respondPacketSet.setRecvSystemId(this.sendSystemId);

		sendRespondData(PacketParser.parseToSocketData(respondPacketSet));
	}

	/**
	 * The lock keeps replies from PacketDataRunnables that run at once on one connection from
	 * interleaving. An empty array writes nothing and only flushes.
	 */
	private void sendRespondData(byte[] data) throws HandleException,
			IOException, Exception {
		int writeLen = this.dataUnit;
		int bodyWriteLen = 0;
		int bodyTotalLen = data.length;

		synchronized (this.handleSocket) {
			while (AppVariables.APP_RUNNING_FLAG) {
				writeLen = bodyTotalLen - bodyWriteLen;
				if (writeLen >= this.dataUnit) {
					writeLen = this.dataUnit;
				}
				this.outputStream.write(data, bodyWriteLen, writeLen);
				bodyWriteLen += writeLen;
				if (bodyWriteLen >= bodyTotalLen) {
					break;
				}
			}
			this.outputStream.flush();
		}
		if (AppVariables.APP_SOCKET_SERVER_LOG) {
			logger.info("[Socket服务端][NORMAL]" + "[" + this.localAddress + "->"
					+ this.clientAddress + "]" + "[" + new String(data) + "]");
		}
	}

	/**
	 * Replies with group "000" holding the code as param "0001" and the text as "0002", using the
	 * identifiers handleRequest stored. Encoding and write failures are only logged, so this never
	 * throws into the caller's exception handler.
	 */
	public void respondError(String code, String message) {
		PacketSet respondPacketSet = new PacketSet();

		ParamGroup paramGroup = new ParamGroup("000");
		ParamRow paramRow = new ParamRow();
		paramRow.addParam("0001", code);
		paramRow.addParam("0002", message);

		paramGroup.addParamRow(paramRow);
		respondPacketSet.addParamGroup(paramGroup);

		respondPacketSet.setPacketToken(this.packetToken);
		respondPacketSet.setRequestType(this.requestType);
		respondPacketSet.setPacketType(this.packetType);
		respondPacketSet.setCheckType(this.checkType);
		respondPacketSet.setSendSystemId(this.recvSystemId);
		respondPacketSet.setRecvSystemId(this.sendSystemId);
		try {
			byte[] socketData = PacketParser
					.parseToSocketData(respondPacketSet);
			if (AppVariables.APP_SOCKET_SERVER_LOG) {
				logger.info("[Socket服务端][ERROR]" + "[" + this.localAddress + "->"
						+ this.clientAddress + "]" + "["
						+ new String(socketData) + "]");
			}

			synchronized (this.handleSocket) {
				this.outputStream.write(socketData);
				this.outputStream.flush();
			}
		} catch (Exception e) {
			logger.info("Exception: ", e);
		}
	}

	/**
	 * Each close has its own catch, so a failure on one still lets the rest be closed.
	 */
	public void close() {
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (Exception e) {
				logger.info("Exception: ", e);
			}
		}

		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (Exception e) {
				logger.info("Exception: ", e);
			}
		}

		if (this.handleSocket != null)
			try {
				this.handleSocket.close();
			} catch (Exception e) {
				logger.info("Exception: ", e);
			}
	}
}
