/*
 * Base Thread subclass that carries an id, a name, a start time, a log prefix and a running flag
 * for subclasses to use; ConfigThread, for one, keeps looping while the flag stays true, so
 * calling setRunningFlag(false) asks such a loop to stop at its next check.
 */
package cn.alvavia.framework.thread;

import java.util.Date;

/**
 * 线程基类
 */
public class BaseThread extends Thread {
    protected int threadId;                     // 线程ID
    protected String threadName;                // 线程名称
    /**
     * Volatile so a false written by another thread through setRunningFlag is seen by the running
     * loop without locking.
     */
    protected volatile boolean runningFlag = true;       // 线程运行标识
    protected Date startTime;                   // 线程启动时间
    protected String logHeader = "";            // 日志前缀
    
    public BaseThread() {}
    
    public BaseThread(int threadId) {
        this.threadId = threadId;
    }
    
    public BaseThread(int threadId, String threadName) {
        this.threadId = threadId;
        this.threadName = threadName;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }
    
    public int getThreadId() {
        return threadId;
    }
    
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }
    
    public String getThreadName() {
        return threadName;
    }

    public void setRunningFlag(boolean runningFlag) {
        this.runningFlag = runningFlag;
    }

    public boolean getRunningFlag() {
        return this.runningFlag;
    }

    public Date getStartTime() {
        return startTime;
    }
    
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
