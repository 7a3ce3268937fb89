/*
 * Builds one c3p0 connection pool from the DBConfig that DBConfigHandler has loaded, and hands out
 * its connections through static methods. The single instance is created when the class
 * initializes, so DBConfigHandler.loadConfig must have matched a config before any method here is
 * first called. The stored password is decrypted with BlowFishUtils when its type marks it as
 * encrypted. Connections come out with auto-commit off, and the close helpers return them to the
 * pool, where auto-commit-on-close commits any work the caller left open. destroy releases the
 * pool, and nothing here builds a new one.
 */
package cn.alvavia.framework.dao.jdbc;

import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.BlowFishUtils;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接池
 */
public class ConnectionPool {

	private static final Logger logger = LoggerFactory.getLogger(ConnectionPool.class);

	/**
	 * Creating the instance eagerly ties pool setup to class loading, so the pool reads whatever
	 * config DBConfigHandler holds at that moment.
	 */
	private static ConnectionPool _instance = new ConnectionPool();
	private ComboPooledDataSource _cpds = null;

	public static void closeConnection(Connection con) throws SQLException {
		_instance._closeConnection(con);
	}

	public static void closeConnection(Connection con, Statement s) throws SQLException {
		_instance._closeConnection(con, s);
	}

	public static void closeConnection(Connection con, Statement s, ResultSet rs) throws SQLException {
		_instance._closeConnection(con, s, rs);
	}

	public static void destroy() throws SQLException {
		_instance._destroy();
	}

	public static final synchronized Connection getConnection() throws SQLException {
		return _instance._getConnection();
	}

	private ConnectionPool() {
		try {
			DBConfig dbConfig = DBConfigHandler.getDBConfig();
			/* 密码解密 */
			String password = dbConfig.getPassword();
			if (dbConfig.getPasswordType() == AppVariables.APP_ENCRYPT_PASSWORD_YES) {
				password = new BlowFishUtils(AppVariables.APP_BLOWFISH_KEYWORD).decryptString(password);
			}

			_cpds = new ComboPooledDataSource();
			_cpds.setDriverClass(dbConfig.getDatabaseDriver());
			_cpds.setJdbcUrl(dbConfig.getDatabaseURL());
			_cpds.setUser(dbConfig.getUser());
			_cpds.setPassword(password);

			_cpds.setMinPoolSize(dbConfig.getMinConnection());
			_cpds.setMaxPoolSize(dbConfig.getMaxConnection());
			// The pool starts with the minimum count already open; for example, a MinConnection of
			// 1 opens one connection at startup.
			_cpds.setInitialPoolSize(dbConfig.getMinConnection());
			
			// Together with _getConnection turning auto-commit off, this means a connection closed
			// without commit or rollback commits its pending work as it goes back to the pool.
			_cpds.setAutoCommitOnClose(true);
			// When the pool needs more connections it opens them five at a time, and it tries up
			// to ten times when a new connection fails to open.
			_cpds.setAcquireIncrement(5);
			_cpds.setAcquireRetryAttempts(10);
			// c3p0 counts these times in seconds: a connection left idle for 1800 s (30 minutes)
			// is dropped, and idle connections are tested every 30 s. The two zero limits turn off
			// statement caching.
			_cpds.setMaxIdleTime(30 * 60);
			_cpds.setMaxStatementsPerConnection(0);
			_cpds.setMaxStatements(0);
			_cpds.setIdleConnectionTestPeriod(30);
			_cpds.setTestConnectionOnCheckout(false);
			
		} catch (Exception e) {
			logger.error("Exception: ", e);
		}
	}

	private void _closeConnection(Connection con) throws SQLException {
		_closeConnection(con, null, null);
	}

	private void _closeConnection(Connection con, Statement s) throws SQLException {
		_closeConnection(con, s, null);
	}

	/**
	 * Closes in reverse order of creation: result set, then statement, then connection. If one
	 * close throws, the later ones still run before the exception is passed on.
	 */
	private void _closeConnection(Connection con, Statement s, ResultSet rs) throws SQLException {
		try {
			if (rs != null) {
				rs.close();
			}
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} finally {
				if (con != null) {
					con.close(); // 连接池中的连接执行close()后只是归还连接池,并不会真正断开
				}
			}
		}
	}

	private void _destroy() throws SQLException {
		DataSources.destroy(_cpds);
	}

	private Connection _getConnection() throws SQLException {
		Connection con = _cpds.getConnection(); // 缺省情况下Connection将使用AutoCommit模式
		if (con != null) {
			// Turning auto-commit off leaves each transaction to the caller, who must commit or
			// roll back before closing.
			con.setAutoCommit(false);
			return con;
		} else {
			throw new SQLException("获取数据库连接失败");
		}
	}
}
