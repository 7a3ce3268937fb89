package cn.alvavia.framework.entity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;

/**
 * 实体类工具类
 * 
 *
 */
public class EntityHandler {
	/**
	 * 根据变量名生成对应的get方法的方法名
	 * @param variableName 实体类属性变量名
	 * @return get方法名
	 */
    public static String toGetMethodName(String variableName) {  	
        // Throws on an empty name because charAt(0) has no character; e.g. "userName" becomes
        // "getUserName".
        return "get"+Character.toUpperCase(variableName.charAt(0))+variableName.substring(1);  
    }  
    
    /**
     * 根据变量名生成对应的set方法的方法名
     * @param variableName 实体类属性变量名
     * @return set方法名
     */
    public static String toSetMethodName(String variableName) {  	
        // Same rule as the getter: "userName" becomes "setUserName", and an empty name throws.
        return "set"+Character.toUpperCase(variableName.charAt(0))+variableName.substring(1);  
    }  
    
    /**
     * 获取实体类的某一变量的值
     * @param obj 实体类对象
     * @param variableName 实体类属性变量名
     * @return 实体类属性变量值
     * @throws Exception
     */
    public static Object getVariableValue(Object obj, String variableName) throws Exception {  
        Class<?> entityClass = obj.getClass();  
        String methodName = toGetMethodName(variableName);  
        // Only public getters with no parameters are found, including inherited ones; a missing
        // getter throws NoSuchMethodException.
        Method method = entityClass.getMethod(methodName);
        return method.invoke(obj);    
    }  
    
    /**
     * 给实体类的某一变量赋值
     * @param obj 实体类对象
     * @param variableName 实体类属性变量名
     * @param variableValue 实体类属性变量值
     * @throws Exception
     */
    public static void setVariableValue(Object obj, String variableName, Object variableValue) throws Exception {  
        Class<?> entityClass = obj.getClass();  
        String methodName = toSetMethodName(variableName);  
        // The setter is looked up by the runtime class of the value, then by its primitive type,
        // so a setter taking a supertype is not matched, and a null value throws before the lookup.
        Method method = null;
        try {
            method = entityClass.getMethod(methodName, variableValue.getClass());
        } catch (NoSuchMethodException e) {
            method = entityClass.getMethod(methodName, ClassUtils.wrapperToPrimitive(variableValue.getClass()));
        }
        method.invoke(obj, variableValue);  
    }  
    
    /**
     * 克隆
     * @param desObj 克隆目标对象
     * @param srcObj 克隆源对象
     * @throws Exception
     */
    public static <T, E> void clone(T desObj, E srcObj) throws Exception {
    	// Doing nothing when either side is null lets callers pass optional objects without
    	// checking.
    	if (desObj == null || srcObj == null) {
    		return;
    	}   	
    	// Field names come from the destination's own declared fields only, so inherited fields
    	// are not copied.
    	Class<?> desClass = desObj.getClass();
    	Field[] fieldArray = desClass.getDeclaredFields();
    	
    	for (int i=0; i<fieldArray.length; i++) {
    		String fieldName = fieldArray[i].getName();
    		Object value = null;
    		
    		// A source without a matching getter is skipped silently rather than failing the whole
    		// copy.
    		try {
    			value = getVariableValue(srcObj, fieldName);
    		} catch (Exception e) {   			
    		}
    		
    		// Null source values never overwrite the destination, so nulls cannot be used to clear
    		// fields.
    		if (value != null) {
	    		setVariableValue(desObj, fieldName, value);
    		}
    	}
    }
}
