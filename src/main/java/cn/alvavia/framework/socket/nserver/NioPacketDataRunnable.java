/*
 * A pool task that processes one request already read, stamps the channel's activity time, and
 * turns failures into an error reply or a closed connection.
 */
package cn.alvavia.framework.socket.nserver;

import cn.alvavia.framework.exception.HandleException;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NioPacketDataRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(NioPacketDataRunnable.class);
	private NioDataHandler nioDataHandler = null;
    /**
     * When false, the connection is closed after this request whatever the outcome; the
     * two-argument constructor leaves it true.
     */
    private boolean keepAlive = true;
    byte[] requestData;

    public NioPacketDataRunnable(NioDataHandler nioDataHandler, byte[] requestData, boolean keepAlive) throws IOException {
        super();
        this.nioDataHandler = nioDataHandler;
        this.requestData = requestData;
        this.keepAlive = keepAlive;
    }//end NioPacketDataRunnable();

    public NioPacketDataRunnable(NioDataHandler nioDataHandler, byte[] requestData) throws IOException {
        super();
        this.nioDataHandler = nioDataHandler;
        this.requestData = requestData;
    }//end NioPacketDataRunnable();

    private void handleData() throws HandleException, IOException, Exception {
        nioDataHandler.handleRequest(requestData);
        // Reached only when handleRequest returns normally, and it resets the idle timer for the
        // channel.
        NioServerVariables.SOCKET_CHANNEL_MAP.put(nioDataHandler.getSocketChannel(), new Date());
    }

	@Override
	public void run() {
        try {
            handleData();
        } catch (HandleException e) {
            // A HandleException carries a protocol code, which goes back to the client with its
            // message.
            nioDataHandler.respondError(e.getCode(), e.getMessage());
        } catch (IOException e) {
            nioDataHandler.close();//网络错误、数据接收失败时，断开连接。用于接收数据过程
        } catch (Exception e) {
            // Other failures are logged and answered with a generic code.
            logger.info("Exception: ", e);
            nioDataHandler.respondError("9999", "未知错误");
        } finally {
            if (!keepAlive) {
                nioDataHandler.close();
            }
        }
	}

}
