/*
 * A blocking TCP client that connects once in its constructor and then exchanges framed packets.
 * send writes a byte array in chunks. recv reads a fixed-length header, checks its start marker,
 * takes the total packet length from a numeric field in the header and reads the rest of the body.
 * call is send followed by recv on the same connection. The long constructor sets the header
 * layout, but no constructor sets the extended marker or the extended length field position. close
 * releases the connection.
 */
package cn.alvavia.framework.socket.client;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.ByteUtils;
import cn.alvavia.framework.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketClient {

	private static final Logger logger = LoggerFactory.getLogger(SocketClient.class);
    /**
     * Created and connected in init; its monitor also keeps sends from several threads apart.
     */
    private Socket handleSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    //客户端参数
    private String serverIp = "0.0.0.0";
    private int serverPort = 0;

    //报文协议解释参数
    private int packetHeadLen = 72;
    private int validateStrBegin = 0;
    private int validateStrLen = 4;
    /**
     * A header that starts with dataValidateStr uses the normal length field, 8 characters from
     * offset 14. A header that starts with dataExValidateStr uses the extended field, 10
     * characters from offset 12.
     */
    private String dataValidateStr = "FFFF";
    private String dataExValidateStr = "FFFX";
    private int dataLenStrBegin = 14;
    private int dataExLenStrBegin = 12;
    private int dataLenStrLen = 8;
    private int dataExLenStrLen = 10;
    /**
     * Set by each recv from the marker of the header just read.
     */
    private boolean dataExFlag = false;

    //其它参数
    private int socketTimeout = 30 * 1000;
    /**
     * The most bytes that send writes, or that recv asks for, in one call.
     */
    private int dataUnit = 1024;
    /**
     * Linger time in seconds, so close may block this long while unsent data drains.
     */
    private int lingerTime = 5;

    private int bufferSize = 256 * 1024;

    private String localAddress = "";
    private String serverAddress = "";

    /**
     * Connects at once. If the connect fails, the socket is closed and the IOException propagates
     * out of the constructor.
     */
    public SocketClient(String ip, int port, int timeout, int packetHeadLen,
                        int validateStrBegin, int validateStrLen, String dataValidateStr,
                        int dataLenStrBegin, int dataLenStrLen) throws IOException {
        this.packetHeadLen = packetHeadLen;
        this.dataValidateStr = dataValidateStr;
        this.validateStrBegin = validateStrBegin;
        this.validateStrLen = validateStrLen;
        this.dataLenStrBegin = dataLenStrBegin;
        this.dataLenStrLen = dataLenStrLen;
        this.serverIp = ip;
        this.serverPort = port;
        this.socketTimeout = timeout;
        init();
    }

    public SocketClient(String ip, int port, int timeout) throws IOException {
        this.serverIp = ip;
        this.serverPort = port;
        this.socketTimeout = timeout;
        init();
    }

    /**
     * Options are set before connect. A positive socketTimeout bounds each blocking read, so a
     * stalled recv fails with a timeout exception, while zero or less leaves reads unbounded.
     * connect is called without a timeout argument, so socketTimeout does not limit connecting.
     */
    private void init() throws IOException {
        handleSocket = new Socket();
        try {
            handleSocket.setSoLinger(true, lingerTime);
            if (socketTimeout > 0) {
                handleSocket.setSoTimeout(socketTimeout);
            }
            handleSocket.setSendBufferSize(bufferSize);
            handleSocket.setReceiveBufferSize(bufferSize);
            handleSocket.connect(new InetSocketAddress(serverIp, serverPort));
        } catch (IOException e) {
            handleSocket.close();//连接失败时释放socket
            throw e;
        }
        inputStream = handleSocket.getInputStream();
        outputStream = handleSocket.getOutputStream();
        // Both address strings are used only in log lines.
        localAddress = handleSocket.getLocalAddress().getHostAddress() + ":" + handleSocket.getLocalPort();
        serverAddress = serverIp + ":" + serverPort;
    }


    /**
     * One request and response round trip; if send throws, nothing is read.
     */
    public byte[] call(byte[] data) throws HandleException, IOException, Exception {
        send(data);
        return recv();
    }

    public void send(byte[] data) throws HandleException, IOException, Exception {
        if (AppVariables.APP_SOCKET_CLIENT_LOG) logger.info("[Socket客户端管理]: [" + localAddress + "->" + serverAddress + "][" + new String(data) + "]");
        // Writes at most dataUnit bytes per call, so 2500 bytes go out as 1024, 1024 and 452. An
        // empty array makes one zero-length write and stops. If APP_RUNNING_FLAG is cleared the
        // loop ends early, but what was written is still flushed.
        int writeLen = dataUnit;
        int bodyWriteLen = 0;
        int bodyTotalLen = data.length;
        synchronized (handleSocket) {//不允许多线程同时发送数据
            while (AppVariables.APP_RUNNING_FLAG) {
                writeLen = bodyTotalLen - bodyWriteLen;
                if (writeLen >= dataUnit) writeLen = dataUnit;
                outputStream.write(data, bodyWriteLen, writeLen);
                bodyWriteLen += writeLen;
                if (bodyWriteLen >= bodyTotalLen) break;
            }//end while;
            outputStream.flush();
        }//end synchronized;
    }


    /**
     * Reads exactly packetHeadLen header bytes one at a time, so no body byte is taken with the
     * header. The length field counts the whole packet including the header: with the default
     * 72-byte header and a field of 00000100, 28 body bytes follow. The returned array is the
     * header followed by the body.
     */
    public byte[] recv() throws HandleException, IOException, Exception {
        byte[] packetHead = new byte[packetHeadLen];
        byte[] respondData = null;
        int packetLen = 0;
        byte[] tmpByteArray = null;
        String tmpStr = "";
        int readHeadLen = 0;
        int headerCount = 0;
        byte[] tmpByte = new byte[1];

        while (AppVariables.APP_RUNNING_FLAG) {
            readHeadLen = inputStream.read(tmpByte, 0, 1);//读取包头
            // End of stream is reported as a HandleException rather than an IOException.
            if (readHeadLen <= 0) {
                throw new HandleException("0000", "连接被断开");//连接断开，返回
            }
            packetHead[headerCount] = tmpByte[0];
            headerCount++;
            if (headerCount >= packetHeadLen) break;
        }//end while

        //检查数据包头开始标志
        if (validateStrLen > 0) {
            tmpStr = new String(ByteUtils.subBytes(packetHead, validateStrBegin, validateStrLen));
            // Either marker is accepted. With validateStrLen 0 the check is skipped and tmpStr
            // stays empty, so the normal length field is used.
            if(!dataValidateStr.equals(tmpStr) && !dataExValidateStr.equals(tmpStr)){
                throw new HandleException("0012", "数据包头开始标志错误");
            }
        }

        //检查是否使用扩展长度数据包
        dataExFlag = dataExValidateStr.equals(tmpStr);

        //检查数据长度
        if(dataExFlag) {
            tmpStr = new String(ByteUtils.subBytes(packetHead, dataExLenStrBegin, dataExLenStrLen));
        }
        else{
            tmpStr = new String(ByteUtils.subBytes(packetHead, dataLenStrBegin, dataLenStrLen));
        }

        // A non-numeric field, or a total shorter than the header itself, is rejected with the
        // same code before any body byte is read.
        if (!StringUtils.isNumeric(tmpStr)) {
            throw new HandleException("0001", "数据包头读取失败");//数据包长度错误，返回
        }
        packetLen = Integer.parseInt(tmpStr);
        if (packetLen < packetHeadLen) {
            throw new HandleException("0001", "数据包头读取失败");//数据包长度错误，返回
        }

        // The first allocation is capped at the header plus one chunk however large the declared
        // length is; the stream grows as body data arrives.
        ByteArrayOutputStream respondBuffer = new ByteArrayOutputStream(Math.min(packetLen, packetHeadLen + dataUnit));
        respondBuffer.write(packetHead, 0, packetHeadLen);
        int readLen = dataUnit;
        int bodyReadLen = 0;
        int bodyTotalLen = packetLen - packetHeadLen;
        int tmpLen = 0;
        // A read may return fewer bytes than asked, so the loop keeps adding up tmpLen until
        // bodyTotalLen is reached.
        while (AppVariables.APP_RUNNING_FLAG && bodyReadLen < bodyTotalLen) {
            readLen = bodyTotalLen - bodyReadLen;
            if (readLen >= dataUnit) readLen = dataUnit;
            tmpByteArray = new byte[readLen];
            tmpLen = inputStream.read(tmpByteArray, 0, readLen);//读取包体
            // A read returning -1 here means the peer closed the connection before the full
            // declared length arrived.
            if (tmpLen <= 0) {
                throw new HandleException("0004", "网络连接失败，数据接收异常");//数据接收异常，网络连接故障，返回
            }
            respondBuffer.write(tmpByteArray, 0, tmpLen);
            bodyReadLen += tmpLen;
            if (bodyReadLen >= bodyTotalLen) break;
        }//end while
        respondData = respondBuffer.toByteArray();
        // The logged reply is decoded as GBK, while send logs with the platform default charset.
        if (AppVariables.APP_SOCKET_CLIENT_LOG) logger.info("[Socket客户端管理]: [" + serverAddress + "->" + localAddress + "][" + new String(respondData, "GBK") + "]");
        return respondData;
    }


    /**
     * Closes output, input and socket in that order. Each failure is only logged and does not stop
     * the closes after it.
     */
    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
            	logger.info("Exception: ", e);
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            	logger.info("Exception: ", e);
            }
        }
        if (handleSocket != null) {
            try {
                handleSocket.close();
            } catch (Exception e) {
            	logger.info("Exception: ", e);
            }
        }
    }


}
