/*
 * Reads and writes public fields of a configuration class by name through reflection, converting
 * text to the field's declared type on writes. Both methods strip spaces from the name, find the
 * field with getField, and act on a fresh instance made with the class's no-argument constructor,
 * so a write lasts beyond the call only when the field is static. Most failures are logged at info
 * level and end as false or null; ConfigThread reads its refresh interval through queryVariable.
 */
package cn.alvavia.framework.variable;

import cn.alvavia.framework.utils.DateTimeUtils;
import cn.alvavia.framework.utils.StringUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 变量处理类
 */
public class VariableHandler {
    private static final Logger logger = LoggerFactory.getLogger(VariableHandler.class);
    
    /**
     * 修改系统配置变量(支持：Integer/Long/Float/Double/String/BigDecimal/Date)
     *
     * @param paramName  变量名称
     * @param paramValue 变量新值
     * @return 是否更新成功
     */
    public static boolean modifyVariable(Class<?> variableClass, String paramName, String paramValue) {
        if (StringUtils.isEmpty(paramName) || StringUtils.isEmpty(paramValue)) return false;
      
        Field paramField = null;
        // Every space is removed, not only the outer ones: a name "MAX SIZE" looks up "MAXSIZE"
        // and a value "1 000" becomes "1000"; the trim below drops other outer whitespace in the
        // name, such as tabs.
        String paramNameNew = paramName.replace(" ", "");
        String paramValueNew = paramValue.replace(" ", "");
        try {
            paramField = variableClass.getField(paramNameNew.trim());
            // Needs an accessible no-argument constructor even for static fields; otherwise the
            // exception is caught below and the result is false.
            Object variableObject = variableClass.newInstance();
            // getName gives "java.lang.Integer" for the wrapper but "int" for the primitive, so
            // boxed and primitive fields take separate branches.
            String paramType = paramField.getType().getName();
            
            if (paramType.equals("java.lang.Integer")) {
                if (!StringUtils.isNumeric(paramValueNew)) return false;
                // If a value passes the check but still cannot be converted, such as digits beyond
                // the type's range, NumberFormatException is caught and the result is false.
                paramField.set(variableObject, new Integer(paramValueNew));
            } else if (paramType.equals("java.lang.Long")) {
                if (!StringUtils.isNumeric(paramValueNew)) return false;
                paramField.set(variableObject, new Long(paramValueNew));
            } else if (paramType.equals("java.lang.Float")) {
                if (!StringUtils.isDouble(paramValueNew)) return false;
                paramField.set(variableObject, new Float(paramValueNew));
            } else if (paramType.equals("java.lang.Double")) {
                if (!StringUtils.isDouble(paramValueNew)) return false;
                paramField.set(variableObject, new Double(paramValueNew));
            } else if (paramType.equals("java.lang.String")) {
                if (StringUtils.isEmpty(paramValueNew)) return false;
                paramField.set(variableObject, paramValueNew);
            } else if (paramType.equals("java.math.BigDecimal")) {
                if (!StringUtils.isDouble(paramValueNew)) return false;
                paramField.set(variableObject, new BigDecimal(paramValueNew));
            } else if (paramType.equals("java.util.Date")) {
                if (!StringUtils.isDate(paramValueNew)) return false;
                paramField.set(variableObject, DateTimeUtils.parseDate(paramValueNew));
            } else if (paramType.equals("int")) {
                if (!StringUtils.isNumeric(paramValueNew)) return false;
                paramField.setInt(variableObject, Integer.parseInt(paramValueNew));
            } else if (paramType.equals("boolean")) {
                // Only true or false in any letter case are accepted; "yes" or "1" give false.
                if (!"TRUE".equalsIgnoreCase(paramValueNew) && !"FALSE".equalsIgnoreCase(paramValueNew)) {
                    return false;
                } else paramField.setBoolean(variableObject, Boolean.parseBoolean(paramValueNew));
            } else if (paramType.equals("long")) {
                if (!StringUtils.isNumeric(paramValueNew)) return false;
                paramField.setLong(variableObject, Long.parseLong(paramValueNew));
            } else if (paramType.equals("float")) {
                if (!StringUtils.isDouble(paramValueNew)) return false;
                paramField.setFloat(variableObject, Float.parseFloat(paramValueNew));
            } else if (paramType.equals("double")) {
                if (!StringUtils.isDouble(paramValueNew)) return false;
                paramField.setDouble(variableObject, Double.parseDouble(paramValueNew));
            } else {
                // Types with no branch, such as short, char or Boolean, are left unchanged and
                // give false.
                return false;
            }
            return true;
        } catch (SecurityException e) {
            logger.info("Exception: ", e);
        } catch (NoSuchFieldException e) {
            logger.info("Exception: ", e);
        } catch (NumberFormatException e) {
            logger.info("Exception: ", e);
        } catch (IllegalArgumentException e) {
            logger.info("Exception: ", e);
        } catch (IllegalAccessException e) {
            logger.info("Exception: ", e);
        } catch (Exception e) {
            logger.info("Exception: ", e);
        }
        return false;
    }
    
    /**
     * 查询系统配置变量
     *
     * @param paramName 变量名称
     * @return 变量值
     */
    public static String queryVariable(Class<?> variableClass, String paramName) {
        if (StringUtils.isEmpty(paramName)) return null;
        String paramNameNew = paramName.replace(" ", "").trim();
        try {
            // A field whose value is null gives null.
            Object value = variableClass.getField(paramNameNew).get(variableClass.newInstance());
            // A found value is returned via toString, so Integer 30 gives "30", which ConfigThread
            // then parses.
            return value == null ? null : value.toString();
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
            logger.info("Exception: ", e);
        } catch (IllegalAccessException e) {
            logger.info("Exception: ", e);
        } catch (InstantiationException e) {
            logger.info("Exception: ", e);
        }
        // Reached on any caught failure; an unknown name gives null without a log entry, and
        // ConfigThread then keeps its default.
        return null;
    }
}
