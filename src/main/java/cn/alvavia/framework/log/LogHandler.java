/*
 * Appends text to log files on disk. Every overload funnels into the four-argument writeLog, which
 * checks its inputs and creates the parent directory and the file when missing. It can add a daily
 * date suffix to the file name and a timestamp prefix to the content, and it appends the bytes in
 * GBK. The other overloads only join a path and name, wrap a String or format varargs, and default
 * to the dated file name. Failures are logged and swallowed, so callers get no signal.
 */
package cn.alvavia.framework.log;

import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.DateTimeUtils;
import cn.alvavia.framework.utils.StringBufferUtils;
import cn.alvavia.framework.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogHandler {

    private static final Logger logger = LoggerFactory.getLogger(LogHandler.class);
    public static final int LOG_TYPE_WITHOUT_TIME = 0;
    public static final int LOG_TYPE_WITH_TIME = 1;
    public static final int NAME_TYPE_WITHOUT_TIME = 0;
    public static final int NAME_TYPE_WITH_TIME = 1;
    /**
     * Prefix for this class's own messages to the SLF4J logger; it is not written into the log
     * files.
     */
    protected static String logHeader = "[日志管理]: ";

    /**
     * 写日志
     *
     * @param logName     日志路径+日志名
     * @param logStr      日志内容
     * @param nameType    名称带时间
     * @param contentType 内容带时间
     */
    public static void writeLog(String logName, StringBuffer logStr, int nameType, int contentType) {
        if (StringUtils.isEmpty(logName)) {
            logger.info(logHeader + "日志参数错误");
            return;
        }
        // Empty content returns before any directory or file is created.
        if (StringBufferUtils.isEmpty(logStr)) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            int pos = 0;
            String logPath = "";
            String logNameNew = logName.replace("\\", "/");
            // The directory is the text before the last slash once backslashes become slashes:
            // "logs\\app.log" gives "logs", and a bare "app.log" gives "./".
            if ((pos = logNameNew.lastIndexOf("/")) != -1) {
                logPath = logNameNew.substring(0, pos);
            } else {
                logPath = "./";
            }
            File dirFile = new File(logPath);
            if (!dirFile.isDirectory()) {
                if (!dirFile.mkdirs()) {
                    logger.info(logHeader + "日志目录不存在");
                    return;
                }
            }
            // The file path starts from the unconverted logName. With NAME_TYPE_WITH_TIME the
            // current day is appended, so "logs/app.log" becomes "logs/app.log." plus yyyyMMdd,
            // and a new file starts each day.
            String filePath = logName;
            if (nameType == NAME_TYPE_WITH_TIME) {
                String currentDateStr = DateTimeUtils.formatDate(new Date(), "yyyyMMdd");
                filePath = filePath + "." + currentDateStr;
            }
            File logFile = new File(filePath);
            if (!logFile.exists()) {
                // Another writer may have created the file meanwhile.
                if (!logFile.createNewFile() && !logFile.exists()) {
                    logger.info(logHeader + "创建日志失败");
                    return;
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            if (contentType == LOG_TYPE_WITH_TIME) {
                stringBuffer.append("[" + DateTimeUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + "]");
            }
            stringBuffer.append(logStr);
            // Opened in append mode, so each call adds to the end. No line break is added here;
            // callers supply their own.
            fileOutputStream = new FileOutputStream(logFile, true);
            fileOutputStream.write(stringBuffer.toString().getBytes("GBK"));
        } catch (Exception e) {
            logger.info("Exception: ", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * This form always uses a dated file name; only the four-argument form lets the caller choose.
     */
    public static void writeLog(String logName, StringBuffer logStr, int contentType){
		writeLog(logName, logStr, NAME_TYPE_WITH_TIME, contentType);
	}
    
    /**
     * type is passed on as the content type, so LOG_TYPE_WITH_TIME adds the timestamp prefix.
     */
    public static void writeLog(String logPath, String logName, StringBuffer logStr, int type){
    	writeLog(logPath + "/" + logName, logStr, type);
    }
    
    public static void writeLog(String logName, StringBuffer logStr){
		writeLog(logName, logStr, LOG_TYPE_WITHOUT_TIME);
	}
    
    public static void writeLog(String logPath, String logName, StringBuffer logStr){
    	writeLog(logPath + "/" + logName, logStr, LOG_TYPE_WITHOUT_TIME);
    }
    
    public static void writeLog(String logPath, String logName, String logStr, int type){
    	writeLog(logPath + "/" + logName, new StringBuffer(logStr), type);
    }
    
    public static void writeLog(String logName, String logStr){
		writeLog(logName, new StringBuffer(logStr), LOG_TYPE_WITHOUT_TIME);
	}
    
    public static void writeLog(String logPath, String logName, String logStr){
    	writeLog(logPath + "/" + logName, new StringBuffer(logStr), LOG_TYPE_WITHOUT_TIME);
    }
    
    /**
     * Joins the values with commas, formats Date values with DateTimeUtils.formatDate's default
     * pattern, and appends null elements as "null". It ends the line with APP_LOG_LINE_BREAK: for
     * (name, 1, "a") the content is "1,a" plus the break. A single String argument resolves to
     * writeLog(String, String) instead, which adds no break.
     */
    public static void writeLog(String logName, Object... objects){
    	StringBuffer stringBuffer = new StringBuffer();
    	for(int i = 0; i < objects.length; i++){
    		if(i > 0){
    			stringBuffer.append(",");
    		}
    		if(objects[i] instanceof Date){
    			stringBuffer.append(DateTimeUtils.formatDate((Date)objects[i]));
    		}else{
    			stringBuffer.append(objects[i]);
    		}
    	}
    	stringBuffer.append(AppVariables.APP_LOG_LINE_BREAK);
    	writeLog(logName, stringBuffer, LOG_TYPE_WITHOUT_TIME);
    }
    
    /**
     * Three String arguments resolve to writeLog(String, String, String) rather than this method,
     * so such a call writes the text without commas or a line break.
     */
    public static void writeLog(String logPath, String logName, Object... objects){
    	writeLog(logPath + "/" + logName, objects);
    }
}
