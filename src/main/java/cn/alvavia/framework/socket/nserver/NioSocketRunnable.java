/*
 * Registers an accepted channel with a selector for read events. When run, it reads one complete
 * request on the running thread, then hands processing to the shared pool. The selection key
 * carries this object as its attachment, so the code that services the key can reach it. Each run
 * resets the channel's entry in the shared activity map.
 */
package cn.alvavia.framework.socket.nserver;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NioSocketRunnable implements Runnable{
	
    private static final Logger logger = LoggerFactory.getLogger(NioSocketRunnable.class);
	private final SocketChannel socketChannel;
	private final SelectionKey selectionKey;
	private Date lastHandleTime;

    public Date getLastHandleTime() {
        return lastHandleTime;
    }

    public void setLastHandleTime(Date lastHandleTime) {
        this.lastHandleTime = lastHandleTime;
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public SelectionKey getSelectionKey() {
        return selectionKey;
    }

    public NioSocketRunnable(Selector selector, SocketChannel socketChannel) throws IOException {
        super();
        // 为了轮询到SocketChannel上面的事件，需要将其设置成非阻塞的
        this.socketChannel = socketChannel;
        // Must come before register, which rejects a channel still in blocking mode.
        socketChannel.configureBlocking(false);
        // 订阅Read事件
        selectionKey = socketChannel.register(selector, 0);
        // The attachment is set before read interest is enabled, so the key is never selected
        // without it.
        selectionKey.attach(this);
        selectionKey.interestOps(SelectionKey.OP_READ);
        // 防止selector已经进入select阻塞状态
        selector.wakeup();
        // putIfAbsent keeps the existing timestamp of a channel that is already tracked.
        NioServerVariables.SOCKET_CHANNEL_MAP.putIfAbsent(socketChannel, new Date());
    }//end NioSocketRunnable();

    @Override
    public void run() {
        try {
            NioServerVariables.SOCKET_CHANNEL_MAP.put(socketChannel, new Date());
            readRequest();
        } catch (Exception e) {
            logger.info("Execption: ", e);
        }
    }//end run();

    /**
     * A new handler for each request means the marker and header fields do not carry over from
     * earlier requests. recv runs before execute, so a failed read queues no task. An IOException
     * closes the channel; other failures are only logged.
     */
    private void readRequest() throws Exception {
        NioDataHandler nioDataHandler = null;
        try {
            nioDataHandler = new NioDataHandler(socketChannel);
            NioServerVariables.EXECUTOR_SERVICE.execute(new NioPacketDataRunnable(nioDataHandler, nioDataHandler.recv()));
        } catch (IOException e) {
            socketChannel.close();//网络错误、数据接收失败时，断开连接
        } catch (Exception e) {
            logger.info("Execption: ", e);
        }
    }//end readRequest();

}
