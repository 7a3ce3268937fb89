/*
 * Shared server state: the worker pool and each channel's last-activity time. Both stay null until
 * NioSocketServer.start assigns them.
 */
package cn.alvavia.framework.socket.nserver;

import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class NioServerVariables {

    public static ExecutorService EXECUTOR_SERVICE = null;
    public static ConcurrentHashMap<SocketChannel, Date> SOCKET_CHANNEL_MAP = null;

}
