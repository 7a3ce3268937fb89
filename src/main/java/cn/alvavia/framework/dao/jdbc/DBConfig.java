/*
 * Holds the settings for one named database: its driver, JDBC URL, user, password with its
 * encryption type, and the minimum and maximum pool size. DBConfigHandler's parser builds one of
 * these for each Database element through the full constructor, and ConnectionPool reads the
 * getters to set up its pool.
 */
package cn.alvavia.framework.dao.jdbc;

/**
 * 数据库Config模型
 */
public class DBConfig {

	/**
	 * These defaults are the same ones the parser resets to for each entry: empty strings,
	 * password type 0, and a pool of 1 to 10 connections. A Database element that leaves out a
	 * child keeps the default for it.
	 */
	private String databaseName		= ""; 
	private String databaseDriver	= ""; 
	private String databaseURL		= ""; 
	private String user				= ""; 
	private String password			= ""; 
	private Integer passwordType	= 0; 
	private Integer minConnection	= new Integer(1); 
	private Integer maxConnection	= new Integer(10); 

	public DBConfig() {
	}

	/**
	 * Takes every value as given, nulls included. The parser always fills all eight arguments from
	 * its current fields.
	 */
	public DBConfig(String databaseName, String databaseDriver, String databaseURL, 
			String user, String password, Integer passwordType, 
			Integer minConnection, Integer maxConnection) {
		this.databaseName = databaseName;
		this.databaseDriver = databaseDriver;
		this.databaseURL = databaseURL;
		this.user = user;
		this.password = password;
		this.passwordType = passwordType;
		this.minConnection = minConnection;
		this.maxConnection = maxConnection;
	}

	public void setDatabaseName(String value) {
		this.databaseName = value;
	}
	public String getDatabaseName() {
		return this.databaseName;
	}

	public void setDatabaseDriver(String value) {
		this.databaseDriver = value;
	}
	public String getDatabaseDriver() {
		return this.databaseDriver;
	}

	public void setDatabaseURL(String value) {
		this.databaseURL = value;
	}
	public String getDatabaseURL() {
		return this.databaseURL;
	}

	public void setUser(String value) {
		this.user = value;
	}
	public String getUser() {
		return this.user;
	}

	public void setPassword(String value) {
		this.password = value;
	}
	public String getPassword() {
		return this.password;
	}

	public void setPasswordType(Integer value) {
		this.passwordType = value;
	}
	public Integer getPasswordType() {
		return this.passwordType;
	}

	public void setMinConnection(Integer value) {
		this.minConnection = value;
	}
	public Integer getMinConnection() {
		return this.minConnection;
	}	

	public void setMaxConnection(Integer value) {
		this.maxConnection = value;
	}
	public Integer getMaxConnection() {
		return this.maxConnection;
	}
}
