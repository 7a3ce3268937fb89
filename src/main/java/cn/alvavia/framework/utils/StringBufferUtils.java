/*
 * Helpers that append comma-separated values to a StringBuffer, printing Date values through
 * DateTimeUtils, and optionally end the line with the app's line break.
 */
package cn.alvavia.framework.utils;

import cn.alvavia.framework.global.AppVariables;

import java.util.Date;

public class StringBufferUtils {    
    /**
     * StringBuffer 判断空
     * 
     * @param stringBuffer
     * @return
     */
    public static boolean isEmpty(StringBuffer stringBuffer) {
        if (stringBuffer != null && stringBuffer.length() > 0) return false;
        return true;
    }
    
    /**
     * 拼装值-逗号分隔
     * 
     * @param stringBuffer
     * @param objects
     */
    public static void addToBuffer(StringBuffer stringBuffer, Object... objects) {
        // A null buffer or array is ignored silently.
        if(stringBuffer == null || objects == null) return;
        for (int i=0; i<objects.length; i++) {
            // Separators go only between values: (1, "a", null) appends "1,a,null".
            if(i > 0) stringBuffer.append(",");
            if(objects[i] instanceof Date) 
                stringBuffer.append(DateTimeUtils.formatDate((Date)objects[i]));
            else stringBuffer.append(objects[i]);
        }
    }
    
    /**
     * 拼装值-逗号分隔并换行
     * 
     * @param stringBuffer
     * @param objects
     */
    public static void addLineToBuffer(StringBuffer stringBuffer, Object... objects) {
        if(stringBuffer == null || objects == null) return;
        addToBuffer(stringBuffer, objects);
        // The break is added even when the array is empty, giving a blank line.
        stringBuffer.append(AppVariables.APP_LOG_LINE_BREAK);
    }
}
