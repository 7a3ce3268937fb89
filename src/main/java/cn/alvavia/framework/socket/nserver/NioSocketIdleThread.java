/*
 * A background thread that closes connections left idle too long. Each pass walks the shared
 * channel map. It closes and drops connected channels whose last activity is older than
 * idleTimeout, and drops entries whose channel is no longer connected. It then sleeps 30 via
 * InterruptHandler.Sleep and repeats until the global or its own running flag is cleared.
 */
package cn.alvavia.framework.socket.nserver;

import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.interrupt.InterruptHandler;
import cn.alvavia.framework.thread.BaseThread;
import cn.alvavia.framework.utils.DateTimeUtils;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NioSocketIdleThread extends BaseThread {

    private static final Logger logger = LoggerFactory.getLogger(NioSocketIdleThread.class);
	/**
	 * In milliseconds, three minutes by default.
	 */
	private int idleTimeout = 3 * 60 * 1000;

    public NioSocketIdleThread(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }//end NioSocketIdleThread();

    @Override
    public void run() {
        logHeader = "[Socket空闲控制线程]: ";
        logger.info(logHeader + "启动线程");
        List<SocketChannel> expiredList = new ArrayList<>();
        while (AppVariables.APP_RUNNING_FLAG && runningFlag) {
            //遍历链接
            Iterator<Map.Entry<SocketChannel, Date>> iter = NioServerVariables.SOCKET_CHANNEL_MAP.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<SocketChannel, Date> entry = iter.next();
                SocketChannel socketChannel = entry.getKey();
                Date lastHandleTime = entry.getValue();
                if (socketChannel.isConnected()) {
                    // The second difference is scaled by 1000 to match idleTimeout. With the
                    // default of 180000, an entry last touched 181 seconds ago gives 181000 and is
                    // closed.
                    if(DateTimeUtils.diffDateForSecond(new Date(), lastHandleTime) * 1000 > idleTimeout) {
                        try {
                            socketChannel.close();
                        } catch (IOException e) {
                            logger.info("Execption: ", e);
                        }
                        iter.remove();
                    }
                } else {
                    // Disconnected channels are only collected here and removed after the walk.
                    expiredList.add(socketChannel);
                }
            }
            //移除无效连接
            for(int i = 0, expiredListSize = expiredList.size(); i < expiredListSize; i++) {
                NioServerVariables.SOCKET_CHANNEL_MAP.remove(expiredList.get(i));
            }
            expiredList.clear();
            InterruptHandler.Sleep(30);
        }
        //线程结束
        logger.info(logHeader + "线程退出");
    }//end run();

}
