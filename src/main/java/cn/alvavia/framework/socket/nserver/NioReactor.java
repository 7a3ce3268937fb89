/*
 * Single-threaded selector loop for a non-blocking server socket. The constructor binds the port
 * and registers for accepts. run hands each accepted channel, with the selector, to
 * NioSocketRunnable and runs the Runnable attached to each readable key on this same thread. It
 * stops when AppVariables.APP_RUNNING_FLAG is cleared or an IOException ends the loop.
 */
package cn.alvavia.framework.socket.nserver;

import cn.alvavia.framework.global.AppVariables;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选择器轮询：接收连接并分派可读事件
 */
public class NioReactor implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(NioReactor.class);
    private final Selector selector;
    private final ServerSocketChannel serverSocketChannel;

    public NioReactor(int port) throws IOException {
        selector = Selector.open();
        serverSocketChannel = ServerSocketChannel.open();
        serverSocketChannel.socket().bind(new InetSocketAddress(port));
        serverSocketChannel.configureBlocking(false);
        serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
    }//end NioReactor();

    @Override
    public void run() {
        try {
            while (AppVariables.APP_RUNNING_FLAG) {
                // The one-second timeout makes the loop recheck the running flag even when no
                // events arrive.
                selector.select(1000);
                Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
                while (iter.hasNext()) {
                    SelectionKey key = iter.next();
                    // The selector does not clear its selected-key set itself, so removing the key
                    // keeps it from being handled again in the next round.
                    iter.remove();
                    if (!key.isValid()) continue;
                    if (key.isAcceptable()) {
                        SocketChannel socketChannel = serverSocketChannel.accept();
                        // A non-blocking accept can return null when no connection is pending.
                        if (socketChannel != null) new NioSocketRunnable(selector, socketChannel);
                    } else if (key.isReadable()) {
                        ((Runnable) key.attachment()).run();
                    }
                }
            }
        } catch (IOException e) {
            logger.info("Execption: ", e);
        } finally {
            // Closes the selector and then the listening channel once the loop ends.
            try {
                selector.close();
                serverSocketChannel.close();
            } catch (IOException e) {
                logger.info("Execption: ", e);
            }
        }
    }//end run();

}
