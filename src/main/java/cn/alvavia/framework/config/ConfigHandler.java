/*
 * Loads the log4j XML setup and a properties file whose entries are written into the static
 * variables of a given class, with database settings loaded last when requested. loadConfigWithDB
 * runs loadConfigWithoutDB (log4j, then properties) before DBConfigHandler and stops at the first
 * failure. Any path starting with "/" is read from the classpath, and others from the file system.
 * loadConfig stores the file's modification time in configLastModified, and refreshConfig reloads
 * only when the file is newer than that.
 */
package cn.alvavia.framework.config;

import cn.alvavia.framework.dao.jdbc.DBConfigHandler;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.StringUtils;
import cn.alvavia.framework.variable.VariableHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统配置管理类<br>
 * 加载Properties文件<br>
 * 处理Properties文件、配置文件<br>
 * 
 */
public class ConfigHandler {

	private static final Logger logger = LoggerFactory.getLogger(ConfigHandler.class);

	private static String logHeader = "[配置管理]: ";

	/**
	 * 配置文件上次加载时的修改时间
	 */
	private static long configLastModified = 0;

	/**
	 * 加载系统配置（不含数据库配置）
	 * 
	 * @param variableClass 变量类
	 * @return 成功或失败
	 */
	public static boolean loadConfigWithoutDB(Class<?> variableClass) {

		// log4j is configured first, so a failure here can only be reported through standard
		// output.
		if( !loadLog4jConfig(AppVariables.APP_LOG4J_CONFIG_FILE) ) {
			System.out.println(logHeader + "初始化log4j环境失败");
			return false;
		}
		logger.info(logHeader + "初始化log4j环境成功");

		if( !ConfigHandler.loadConfig(variableClass) ) {
			logger.info(logHeader + "读取系统配置文件失败,请检查配置文件及配置项");
			return false;
		}
		logger.info(logHeader + "读取系统配置文件成功");

		return true;
	}

	/**
	 * 加载系统配置（含数据库配置）
	 * 
	 * @param variableClass 变量类
	 * @return 成功或失败
	 */
	public static boolean loadConfigWithDB(Class<?> variableClass) {

		if( !loadConfigWithoutDB(variableClass) ) {
			return false;
		}

		if( !loadDBConfig(AppVariables.APP_DB_CONFIG_FILE, AppVariables.APP_DB_CONFIG_NAME) ) {
			logger.info(logHeader + "读取数据库配置文件失败, 请检查配置文件及配置项");
			return false;
		}
		logger.info(logHeader + "读取数据库配置文件成功");

		return true;
	}

	/**
	 * 加载数据库配置
	 * 
	 * @param configFile
	 * @param dbConfigName
	 * @return
	 */
	public static boolean loadDBConfig(String configFile, String dbConfigName) {
		// The result of DBConfigHandler.loadConfig is passed through unchanged.
		if( !DBConfigHandler.loadConfig(configFile, dbConfigName) ) {
			return false;
		}
		return true;
	}

	/**
	 * 加载log4j配置文件
	 * 
	 * @return 成功或失败
	 */
	public static boolean loadLog4jConfig(String configFile) {
		if( StringUtils.isEmpty(configFile) ) {
			return false;
		}
		URL configURL = null;
		try {
			if( configFile.startsWith("/") ) {
				// 以/开头时从classpath根路径读取
				configURL = ConfigHandler.class.getResource(configFile);
			} else {
				// 否则按文件系统路径读取，相对路径以JVM工作目录为准
				configURL = (new File(configFile)).toURI().toURL();
			}
			if( configURL == null ) {
				return false;
			}
			// Exceptions while building the URL or parsing are only logged, and the method still
			// returns true; only an empty name or a missing classpath resource yields false.
			DOMConfigurator.configure(configURL);
		} catch (Exception e) {
			logger.info("Exception: ", e);
		}
		return true;
	}

	/**
	 * 加载配置文件
	 * 
	 * @param variableClass 变量类
	 * @return 成功或失败
	 */
	public static boolean loadConfig(Class<?> variableClass) {
		// The required-item list comes from the variable class itself, via the value queryVariable
		// returns for APP_REQUIRE_ITEM_STRING_NAME.
		return loadConfig(variableClass, VariableHandler.queryVariable(variableClass, AppVariables.APP_REQUIRE_ITEM_STRING_NAME), AppVariables.APP_CONFIG_FILE);
	}

	/**
	 * 加载配置文件
	 * 
	 * @param variableClass 变量类
	 * @param requireItemString 必须检查的赋值项
	 * @param configFile 配置文件的名称
	 * @return 成功或失败
	 */
	public static boolean loadConfig(Class<?> variableClass, String requireItemString, String configFile) {

		if( StringUtils.isEmpty(configFile) ) {
			return false;
		}

		// The timestamp follows the same path rule as getAllProperty; a missing classpath resource
		// throws a NullPointerException. It is recorded before parsing, so a file that fails
		// validation is not retried until it changes again.
		configLastModified = lastModified(configFile);

		// 读取配置文件，并检查必须赋值项
		Properties p = getAllProperty(configFile);
		if( p == null ) {
			return false;
		}
		if( !StringUtils.isEmpty(requireItemString) ) {
			// split treats the separator as a regular expression; with "," the list "a,,b" checks
			// a and b and skips the empty entry, and a blank value counts as missing.
			String[] requireItems = requireItemString.split(AppVariables.APP_REQUIRE_ITEM_STRING_SEPARATOR);
			for (int i = 0; i < requireItems.length; i++) {
				if( !StringUtils.isEmpty(requireItems[i]) && StringUtils.isEmpty(p.getProperty(requireItems[i])) ) {
					logger.info(logHeader + "缺少配置项" + requireItems[i]);
					return false;
				}
			}
		}

		// 处理接收配置文件项的赋值
		Map.Entry<Object, Object> e = null;
		// All required keys are checked before any assignment, so a failed check leaves the
		// variables untouched; every key in the file, required or not, is passed to
		// modifyVariable.
		for (Iterator<Map.Entry<Object, Object>> iter = p.entrySet().iterator(); iter.hasNext();) {
			e = iter.next();
			VariableHandler.modifyVariable(variableClass, (String) e.getKey(), (String) e.getValue());
		}

		return true;
	}

	/**
	 * 刷新配置文件
	 * 
	 * @param variableClass 变量类
	 * @param requireItemString 必须检查的赋值项
	 * @param configFile 配置文件的名称
	 * @return 成功或失败
	 */
	public static boolean refreshConfig(Class<?> variableClass, String requireItemString, String configFile) {

		if( StringUtils.isEmpty(configFile) ) {
			return false;
		}

		// A false result also means the file is unchanged, so callers cannot tell that apart from
		// a failed reload.
		if( configLastModified < lastModified(configFile) ) {

			if( !loadConfig(variableClass, requireItemString, configFile) ) {
				logger.info(logHeader + "刷新系统配置文件失败, 请检查配置文件及配置项");
				return false;
			}
			logger.info(logHeader + "刷新配置文件成功");
			return true;
		}

		return false;
	}

	/**
	 * 配置文件的修改时间(以/开头时从classpath读取，否则按文件系统路径)
	 */
	private static long lastModified(String configFile) {
		// File.lastModified gives 0 for a file that does not exist, such as a resource inside a
		// jar, so such a file never counts as newer.
		return (configFile.startsWith("/") ? new File(ConfigHandler.class.getResource(configFile).getFile()) : new File(configFile)).lastModified();
	}

	/**
	 * 刷新系统配置
	 * 
	 * @param variableClass
	 * @return
	 */
	public static boolean refreshConfig(Class<?> variableClass) {
		return refreshConfig(variableClass, VariableHandler.queryVariable(variableClass, AppVariables.APP_REQUIRE_ITEM_STRING_NAME), AppVariables.APP_CONFIG_FILE);
	}

	/**
	 * 获取properties文件的某项属性值
	 * 
	 * @param propFile properties文件路径
	 * @param propItem properties文件配置属性Key值
	 * @return properties文件对应Key的属性值
	 */
	public static String getPropertyItem(String propFile, String propItem) {
		if( StringUtils.hasEmpty(propFile, propItem) ) {
			return null;
		}
		Properties p = null;
		// The file is reread on every call, with no caching between lookups.
		if( (p = ConfigHandler.getAllProperty(propFile)) == null ) {
			return null;
		}
		return p.getProperty(propItem);
	}

	/**
	 * 读取Properties文件中的内容
	 * 
	 * @param propFile properties文件路径
	 * @return 返回包含properties文件中的配置项的一个Properties对象
	 */
	public static Properties getAllProperty(String propFile) {
		if( StringUtils.isEmpty(propFile) ) {
			return null;
		}
		// 1. 初始化变量
		Properties p = null;
		InputStream inputStream = null;
		try {
			// 2. 读取配置文件
			p = new Properties();
			if( propFile.startsWith("/") ) {
				// 以/开头时从classpath根路径读取
				inputStream = ConfigHandler.class.getResourceAsStream(propFile);
			} else {
				// 否则按文件系统路径读取，相对路径以JVM工作目录为准
				inputStream = new FileInputStream(new File(propFile));
			}
			// A missing classpath resource leaves inputStream null, and load then throws; the
			// generic catch turns that into a null result.
			p.load(inputStream);
		} catch (IOException e) {
			logger.info("Exception: ", e);
			return null;
		} catch (Exception e) {
			logger.info("Exception: ", e);
			return null;
		} finally {
			// The stream is closed on both paths; a failure to close is only logged and does not
			// change the result.
			if( inputStream != null ) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.info("Exception: ", e);
				}
			}
		}
		return p;
	}
}
