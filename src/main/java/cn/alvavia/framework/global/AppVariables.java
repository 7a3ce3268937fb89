/*
 * Holds process-wide settings as public static fields that other classes read directly: a running
 * flag polled by sleep loops, socket and logging switches, names used to locate business services,
 * and configuration file locations. The file paths are concatenated from APP_CONFIG_PATH once,
 * when the class initializes, so reassigning it later leaves them unchanged.
 */
package cn.alvavia.framework.global;

public class AppVariables {
    /**
     * Volatile so that a thread clearing it is seen promptly by loops in other threads that poll
     * it.
     */
    public static volatile boolean APP_RUNNING_FLAG = true;
    public static int APP_EXIT_WAIT_COUNT = 60;
    public static int APP_SOCKET_TIMEOUT = 30000;
    public static boolean APP_SOCKET_SERVER_LOG = false;
    public static boolean APP_SOCKET_CLIENT_LOG = false;
    public static boolean APP_SQL_LOG = false;
    public static String APP_BUSINESS_SERVICE_PATH = "cn.alvavia.business";
    public static String APP_BUSINESS_HANDLE_FUNCTION = "handleService";
    public static String APP_BLOWFISH_KEYWORD = "cn.alvavia";
    public static String APP_CONFIG_PATH = "/config";
    public static String APP_CONFIG_FILE = APP_CONFIG_PATH + "/config.properties";
    public static String APP_REQUIRE_ITEM_STRING_NAME = "GLOBAL_CONFIG_REQUIRE_ITEM";
    public static String APP_REQUIRE_ITEM_STRING_SEPARATOR = ";";
    public static String APP_DB_CONFIG_FILE = APP_CONFIG_PATH + "/DBConfig.xml";
    public static String APP_DB_CONFIG_NAME = "WChatDining";
    public static String APP_LOG4J_CONFIG_FILE = APP_CONFIG_PATH + "/log4j.xml";
    /**
     * Chosen once at class load: CRLF when os.name contains "Windows", otherwise LF.
     */
    public static String APP_LOG_LINE_BREAK = System.getProperty("os.name").indexOf("Windows") >= 0 ? "\r\n": "\n";
    //密码加密常量
    public static int APP_ENCRYPT_PASSWORD_NO = 0; //密码不加密
    public static int APP_ENCRYPT_PASSWORD_YES = 1; //密码加密
}
