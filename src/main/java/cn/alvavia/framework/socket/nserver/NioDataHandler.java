/*
 * Handles requests on one connection of the NIO server. recv reads one framed packet from the
 * channel. handleRequest parses it, passes it to the business layer and writes the reply, and
 * respondError writes an error reply. The header fields of the last handled request are kept in
 * instance fields, so each reply carries the same token and types with the system ids swapped. The
 * framing matches SocketClient: a 72-byte header, a start marker, and a numeric total-length field
 * whose position depends on the marker. Writes synchronise on the channel.
 */
package cn.alvavia.framework.socket.nserver;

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
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NioDataHandler {

    private static final Logger logger = LoggerFactory.getLogger(NioDataHandler.class);
    private SocketChannel socketChannel = null;

    /**
     * 数据报文包头长度固定为72
     * 默认为使用8位标志长度
     */
    private static final int packetHeadLen = 72;
    private int validateStrBegin = 0;
    private int validateStrLen = 4;
    private String dataValidateStr = "FFFF";
    private String dataExValidateStr = "FFFX";
    private int dataLenStrBegin = 14;
    private int dataExLenStrBegin = 12;
    private int dataLenStrLen = 8;
    private int dataExLenStrLen = 10;
    /**
     * Set by recv when the extended marker is seen; handleRequest then echoes that marker in the
     * reply.
     */
    private boolean dataExFlag = false;

    /**
     * Copied from the request in handleRequest and reused by respondError; until then they hold
     * these empty or zero defaults.
     */
    private String packetToken = "";
    private String requestType = "";
    private int packetType = 0;
    private int checkType = 0;
    private String sendSystemId = "";
    private String recvSystemId = "";

    /**
     * Largest body chunk requested in one read.
     */
    private int dataUnit = 1024;

    private String localAddress = "";
    private String clientAddress = "";

    //构造方法
    public NioDataHandler(SocketChannel socketChannel) throws IOException {
        super();
        this.socketChannel = socketChannel;
    }//end NioDataHandler();


    /**
     * The header buffer holds exactly packetHeadLen bytes, so a header read can never take body
     * bytes, and reading repeats until the buffer is full. A negative count means end of stream
     * and becomes an IOException, which callers treat as a lost connection.
     */
    public byte[] recv() throws HandleException, IOException, Exception {
        byte[] packetHead = new byte[packetHeadLen];
        byte[] requestData = null;
        int packetLen = 0;
        ByteBuffer tmpByteArray = null;
        String tmpStr = "";
        long readHeadLen = 0;
        ByteBuffer tmpByte = ByteBuffer.allocate(packetHeadLen);

        while (AppVariables.APP_RUNNING_FLAG) {
            readHeadLen = socketChannel.read(tmpByte);//读取包头
            if (readHeadLen < 0) throw new IOException();
            if (tmpByte.position() >= packetHeadLen) break;
        }//end while
        // The heap buffer's backing array is used directly as the header, with no copy.
        packetHead = tmpByte.array();
        tmpByte.clear();
        tmpByte = null;

        //检查数据包头开始标志
        if (validateStrLen > 0) {
            tmpStr = new String(ByteUtils.subBytes(packetHead, validateStrBegin, validateStrLen));
            // Same rule as the client: either marker passes, and validateStrLen 0 skips the check.
            if(!dataValidateStr.equals(tmpStr) && !dataExValidateStr.equals(tmpStr)){
                throw new HandleException("0012", "数据包头开始标志错误");//数据包开始标志错误，返回
            }
        }

        //检查是否使用扩展长度数据包
        if(dataExValidateStr.equals(tmpStr)) dataExFlag = true;

        //检查数据长度
        if(dataExFlag) {
            // Extended packets carry a 10-character length from offset 12; normal ones carry 8
            // characters from offset 14.
            tmpStr = new String(ByteUtils.subBytes(packetHead, dataExLenStrBegin, dataExLenStrLen));
        }
        else{
            tmpStr = new String(ByteUtils.subBytes(packetHead, dataLenStrBegin, dataLenStrLen));
        }

        if (!StringUtils.isNumeric(tmpStr)) {
            throw new HandleException("0001", "数据包头读取失败");//数据包长度错误，返回
        }
        packetLen = Integer.parseInt(tmpStr);
        // The length includes the header, so any value below 72 cannot describe a packet.
        if (packetLen < packetHeadLen) {
            throw new HandleException("0001", "数据包头读取失败");//数据包长度错误，返回
        }

        ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream(Math.min(packetLen, packetHeadLen + dataUnit));
        requestBuffer.write(packetHead, 0, packetHeadLen);
        int readLen = dataUnit;
        int bodyReadLen = 0;
        int bodyTotalLen = packetLen - packetHeadLen;
        int tmpLen = 0;
        // Each pass allocates no more than the remaining body or dataUnit, so a read never runs
        // into the next packet. With a declared length of exactly 72 the body is empty: readLen is
        // 0, the read returns 0, and the check at the end stops the loop at once. Only the tmpLen
        // bytes actually read are copied.
        while (AppVariables.APP_RUNNING_FLAG) {
            readLen = bodyTotalLen - bodyReadLen;
            if (readLen >= dataUnit) readLen = dataUnit;
            tmpByteArray = ByteBuffer.allocate(readLen);
            tmpLen = socketChannel.read(tmpByteArray);//读取包体
            if (tmpLen < 0) throw new HandleException("0004", "网络连接失败，数据接收异常");//数据接收异常，网络连接故障，返回
            requestBuffer.write(tmpByteArray.array(), 0, tmpLen);
            tmpByteArray.clear();
            tmpByteArray = null;
            bodyReadLen += tmpLen;
            if (bodyReadLen >= bodyTotalLen) break;
        }//end while
        requestData = requestBuffer.toByteArray();

        if (AppVariables.APP_SOCKET_SERVER_LOG) logger.info("[Socket服务端管理]:[" + clientAddress + "->" + localAddress + "][" + new String(requestData) + "]");
        return requestData;
    }//end recv()


    public void handleRequest(byte[] requestData) throws HandleException, IOException, Exception {
        // A null request produces no reply.
        if (requestData == null) return;

        //取得请求数据
        PacketSet requestPacketSet = PacketParser.parseToPacketSet(requestData);

        //报文配置信息存储
        packetToken = requestPacketSet.getPacketToken();
        requestType = requestPacketSet.getRequestType();
        packetType = requestPacketSet.getPacketType();
        checkType = requestPacketSet.getCheckType();
        sendSystemId = requestPacketSet.getSendSystemId();
        recvSystemId = requestPacketSet.getRecvSystemId();

        // The business layer builds the reply body; the header fields are then overwritten from
        // the request.
        PacketSet respondPacketSet = BusinessAdapter.invokeService(requestPacketSet);
        respondPacketSet.setPacketHead(dataExFlag?dataExValidateStr:dataValidateStr);
        respondPacketSet.setPacketToken(packetToken);
        respondPacketSet.setRequestType(requestType);
        respondPacketSet.setPacketType(packetType);
        respondPacketSet.setCheckType(checkType);
        // The send and receive ids are swapped so the reply is addressed to the original sender.
        respondPacketSet.setSendSystemId(recvSystemId);
        respondPacketSet.setRecvSystemId(sendSystemId);
        sendRespondData(PacketParser.parseToSocketData(respondPacketSet));
    }//end handleRequest();


    /**
     * One channel write may send only part of the buffer, so it repeats until nothing remains.
     * Holding the channel's monitor keeps bytes from concurrent replies from mixing.
     */
    private void sendRespondData(byte[] data) throws HandleException, IOException, Exception {
        synchronized (socketChannel) {//不允许多线程同时发送数据
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            while(byteBuffer.hasRemaining()){
                socketChannel.write(byteBuffer);//发送包体
            }

        }//end synchronized;
        if (AppVariables.APP_SOCKET_SERVER_LOG) logger.info("[Socket服务端管理]:[" + localAddress + "->" + clientAddress + "][" + new String(data) + "]");
    }//end sendRespondData();


    /**
     * Builds a reply with group "000" holding one row: param "0001" is the code and "0002" is the
     * message. It uses the normal start marker and the stored header fields of the last handled
     * request. Any failure while building or writing is logged and swallowed, so a caller inside a
     * catch block gets no second exception.
     */
    public void respondError(String code, String message) {
        PacketSet respondPacketSet = new PacketSet();

        ParamGroup paramGroup = new ParamGroup("000");
        ParamRow paramRow = new ParamRow();
        paramRow.addParam("0001", code);
        paramRow.addParam("0002", message);
        paramGroup.addParamRow(paramRow);
        respondPacketSet.addParamGroup(paramGroup);

        respondPacketSet.setPacketHead("FFFF");
        respondPacketSet.setPacketToken(packetToken);
        respondPacketSet.setRequestType(requestType);
        respondPacketSet.setPacketType(packetType);
        respondPacketSet.setCheckType(checkType);
        respondPacketSet.setSendSystemId(recvSystemId);
        respondPacketSet.setRecvSystemId(sendSystemId);

        try {
            byte[] socketData = PacketParser.parseToSocketData(respondPacketSet);
            if (AppVariables.APP_SOCKET_SERVER_LOG) logger.info("[Socket服务端管理]:[" + localAddress + "->" + clientAddress + "][" + new String(socketData) + "]");
            synchronized (socketChannel) {//不允许多线程同时发送数据
                // Unlike sendRespondData, this issues a single write call.
                socketChannel.write(ByteBuffer.wrap(socketData));
            }
        } catch (Exception e) {
        	logger.info("Exception: ", e);
        }
    }//end respondError();


    /**
     * A close failure is only logged.
     */
    public void close() {
        if (socketChannel != null) {
            try {
                socketChannel.close();
            } catch (Exception e) {
            	logger.info("Exception: ", e);
            }
        }
    }//end close();

    /**
     * Also serves as the key for this connection's last-activity time in the shared map.
     */
    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public void setSocketChannel(SocketChannel socketChannel) {
        this.socketChannel = socketChannel;
    }
}//End Class;
