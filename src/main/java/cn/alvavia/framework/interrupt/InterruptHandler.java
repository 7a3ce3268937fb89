/*
 * Provides blocking sleeps that give way to application shutdown. Long waits are cut into steps of
 * at most one second, and each step first checks AppVariables.APP_RUNNING_FLAG, so clearing that
 * flag ends the wait within about a second. An InterruptedException is only logged, and the loop
 * goes on with its next step.
 */
package cn.alvavia.framework.interrupt;

import cn.alvavia.framework.global.AppVariables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterruptHandler {

    private static final Logger logger = LoggerFactory.getLogger(InterruptHandler.class);

    /**
     * 休眠指定秒数
     *
     * @param second
     */
    public static void Sleep(int second) {
        // Sleeps up to second whole seconds; a zero or negative count, or an already cleared flag,
        // returns at once.
        for (int i = 0; AppVariables.APP_RUNNING_FLAG && i < second; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.info("Exception: ", e);
            }
        }
    }

    /**
     * 休眠一秒钟
     */
    public static void SleepOneSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.info("Exception: ", e);
        }
    }

    /**
     * 休眠指定毫秒数
     *
     * @param millisecond
     */
    public static void SleepByMillisecond(int millisecond) {
    	int sleepUnit = 1000;
        int sleepTime = 0;
        int hasSleepTime = 0;
        while (AppVariables.APP_RUNNING_FLAG) {
            // The remaining time is capped at one step: for millisecond = 2500 the steps are 1000,
            // 1000 and 500, and then hasSleepTime reaches 2500 and ends the loop. For 0 a single
            // sleep(0) runs. millisecond must not be negative, since Thread.sleep rejects a
            // negative value with IllegalArgumentException.
            if ((sleepTime = millisecond - hasSleepTime) >= sleepUnit) {
                sleepTime = sleepUnit;
            }
            hasSleepTime += sleepTime;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                logger.info("Exception: ", e);
            }
            if (hasSleepTime >= millisecond) {
                break;
            }
        }
    }
    
	public static void SleepByMillisecond(int millisecond, int nano){
		int sleepUnit = 1000;
	    int sleepTime = 0;
	    int hasSleepTime = 0;
        while (AppVariables.APP_RUNNING_FLAG) {
            if ((sleepTime = millisecond - hasSleepTime) >= sleepUnit) {
                sleepTime = sleepUnit;
            }
            hasSleepTime += sleepTime;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                logger.info("Exception: ", e);
            }
            if (hasSleepTime >= millisecond) {
                break;
            }
        }
        // The nanosecond part runs only if the flag is still set after the millisecond steps;
        // Thread.sleep accepts nano only from 0 to 999999.
        if (AppVariables.APP_RUNNING_FLAG) {
            try {
                Thread.sleep(0, nano);
            } catch (InterruptedException e) {
                logger.info("Exception: ", e);
            }
        }
	}
}
