/*
 * Background loop that, while both the global app flag and its own running flag are true,
 * refreshes configuration for the given class, then reads the refresh interval from that class's
 * variables and waits that many seconds before repeating.
 */
package cn.alvavia.framework.thread;

import cn.alvavia.framework.config.ConfigHandler;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.interrupt.InterruptHandler;
import cn.alvavia.framework.variable.VariableHandler;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 变量更新线程
 */
public class ConfigThread extends BaseThread {
    private static final Logger logger = LoggerFactory.getLogger(ConfigThread.class);
    
    private static final String REFRESH_INTERVAL_VARIABLE_NAME = "GLOBAL_VARIABLES_REFRESH_INTERVAL";
    public Class<?> clazz;
    
    // 构造函数
    public ConfigThread(Class<?> clazz) {this.clazz = clazz;}

    @Override
    public void run() {
        logHeader = "[变量更新]: ";
        logger.info(logHeader + "启动线程");
        while (AppVariables.APP_RUNNING_FLAG && runningFlag) {
            // 更新变量
            ConfigHandler.refreshConfig(this.clazz);
            // 获取刷新时间间隔
            int interval = 10;  //默认10秒
            String intervalStr = VariableHandler.queryVariable(clazz, REFRESH_INTERVAL_VARIABLE_NAME);
            // The default of 10 holds unless the value is a non-empty digit string: "30" waits 30
            // seconds, "1.5" or a missing field keeps 10, and "0" refreshes again at once.
            if (StringUtils.isNotEmpty(intervalStr) && StringUtils.isNumeric(intervalStr)) interval = Integer.parseInt(intervalStr);
            // 等待指定间隔时间
            for (int i = 0; i < interval; i++) {
                // The flags are checked only at the top of the outer loop, so a stop request takes
                // effect after the full wait.
                InterruptHandler.SleepOneSecond();
            } 
        }
        logger.info(logHeader + "线程退出");
    }
}
