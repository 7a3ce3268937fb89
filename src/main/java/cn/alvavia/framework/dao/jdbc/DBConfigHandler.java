/*
 * Reads database settings from an XML file with SAX and keeps the entry whose name matches the
 * requested database. loadConfig opens the file from the classpath or the file system, lets the
 * inner DBConfigParser collect one DBConfig per Database element, and then stores the first entry
 * whose DatabaseName matches in the shared instance's db_config. getDBConfig just returns that
 * stored value, so it gives null until a load has matched. ConnectionPool reads it once, when the
 * pool is created.
 */
package cn.alvavia.framework.dao.jdbc;

import cn.alvavia.framework.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 数据库参数配置处理
 */
public class DBConfigHandler {

	private static final Logger logger = LoggerFactory.getLogger(DBConfigHandler.class);

	/**
	 * One shared instance holds the chosen config for the whole program, and loads on it are not
	 * synchronized.
	 */
	private static DBConfigHandler _instance = new DBConfigHandler();
	private DBConfig db_config = null;

	/**
	 * 加载数据库参数
	 * @param configFile
	 * @param dbConfigName
	 * @return
	 */
	public static boolean loadConfig(String configFile, String dbConfigName) {
		return _instance._loadConfig(configFile, dbConfigName);
	}

	/**
	 * 获取DBConfig
	 * @return
	 */
	public static DBConfig getDBConfig() {
		return _instance.db_config;
	}

	/**
	 * 获取数据库配置信息
	 * @param configFile
	 * @param dbName
	 * @return
	 */
	private boolean _loadConfig(String configFile, String dbName) {
		// Returns false before opening anything when StringUtils.hasEmpty flags the file path or
		// the database name.
		if (StringUtils.hasEmpty(configFile, dbName)) {
			return false;
		}

		Vector<DBConfig> dbconfigVector = null;
		InputStream inputStream = null;
		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			// External general and parameter entities are switched off, so the parser does not
			// fetch outside content that the file names.
			sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = sf.newSAXParser();

			DBConfigParser reader = new DBConfigParser();
			// A leading slash makes the path a classpath resource taken from the root, as with
			// "/db.xml". Any other path, such as "conf/db.xml", is opened as a file relative to
			// the working directory.
			if (configFile.startsWith("/")) {
				inputStream = DBConfigHandler.class.getResourceAsStream(configFile);
			} else {
				inputStream = new FileInputStream(new File(configFile));
			}
			sp.parse(new InputSource(inputStream), reader);
			dbconfigVector = reader.getDBConfigVectorList();
		} catch (Exception e) {
			logger.info("Exception: ", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close(); // stop and close inputStream
				} catch (IOException e) {
					logger.info("Exception: ", e);
				}
			}
		}

		int len = 0;
		// For example, with entries named "Main" and then " report ", a dbName of "REPORT" stops
		// the loop at the second entry.
		if (dbconfigVector != null && (len = dbconfigVector.size()) > 0) {
			for (int i = 0; i < len; i++) {
				DBConfig cfg = dbconfigVector.get(i);
				// Names match ignoring case and surrounding spaces, and the first match wins.
				if (dbName.trim().equalsIgnoreCase(cfg.getDatabaseName().trim())) {
					db_config = cfg;
					break;
				}
			}
		}
		// db_config is never cleared here. After an earlier match, a call that finds nothing still
		// returns true and keeps the earlier config.
		if (db_config == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 解析数据库配置信息
	 */
	public class DBConfigParser extends DefaultHandler {
		// constant
		private static final String node_name = "Database";

		// private
		private String databaseName = "";
		/**
		 * These fields hold the Database entry being read. Its closing tag copies them into a new
		 * DBConfig.
		 */
		private String databaseDriver = "";
		private String databaseURL = "";
		private String user = "";
		private String password = "";
		private Integer passwordType = 0;
		private Integer minConnection = new Integer(1);
		private Integer maxConnection = new Integer(10);

		/**
		 * elementName names the known child whose text is being collected, or holds "" between
		 * elements. text holds the characters gathered for the current element.
		 */
		private String elementName = "";
		private String text = "";
		/**
		 * Every entry is kept in document order, duplicates by name included; loadConfig then
		 * takes the first match.
		 */
		private Vector<DBConfig> dbconfigVector = new Vector<DBConfig>();

		public Vector<DBConfig> getDBConfigVectorList() {
			return this.dbconfigVector;
		}

		// implements
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Clearing the buffer at each start tag means an element's value does not include
			// white space that came before the tag.
			this.text = "";
			// A new Database element starts from the defaults, not from the previous entry's values.
			if (qName.equalsIgnoreCase(node_name)) {
				databaseName = databaseDriver = databaseURL = user = password = "";
				passwordType = 0;
				minConnection = 1;
				maxConnection = 10;
			}
			// Tag names match ignoring case, so <databasename> and <DATABASENAME> both count.
			if (qName.equalsIgnoreCase("DatabaseName")) {
				this.elementName = "DatabaseName";
			} else if (qName.equalsIgnoreCase("DatabaseDriver")) {
				this.elementName = "DatabaseDriver";
			} else if (qName.equalsIgnoreCase("DatabaseURL")) {
				this.elementName = "DatabaseURL";
			} else if (qName.equalsIgnoreCase("User")) {
				this.elementName = "User";
			} else if (qName.equalsIgnoreCase("Password")) {
				this.elementName = "Password";
			} else if (qName.equalsIgnoreCase("PasswordType")) {
				this.elementName = "PasswordType";
			} else if (qName.equalsIgnoreCase("MinConnection")) {
				this.elementName = "MinConnection";
			} else if (qName.equalsIgnoreCase("MaxConnection")) {
				this.elementName = "MaxConnection";
			}
		}

		public void endElement(String uri, String localName, String name) {
			// An empty element gets no text, so the white space after it must not be taken as its value.
			this.elementName = "";
			// Only the closing Database tag adds an entry, built from the fields gathered since
			// its start tag.
			if (name.equalsIgnoreCase(node_name)) {
				this.dbconfigVector.add(new DBConfig(
						/* databaseName */databaseName, 
						/* databaseDriver */ databaseDriver, 
						/* databaseURL */ databaseURL, 
						/* user */ user, 
						/* password */ password, 
						/* passwordType */ passwordType, 
						/* minConnection */ minConnection, 
						/* maxConnection */ maxConnection));
			}
		}

		/**
		 * Text goes to the field of the element opened last; a value delivered in several chunks
		 * is joined until the element ends. A non-number in a numeric element throws
		 * NumberFormatException and stops parsing.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Values are not trimmed, so " sa " keeps its spaces, and Integer.valueOf rejects a
			// padded number such as " 5 ".
			this.text += new String(ch, start, length);
			if (elementName.equalsIgnoreCase("DatabaseName")) {
				this.databaseName = this.text;
			} else if (elementName.equalsIgnoreCase("DatabaseDriver")) {
				this.databaseDriver = this.text;
			} else if (elementName.equalsIgnoreCase("DatabaseURL")) {
				this.databaseURL = this.text;
			} else if (elementName.equalsIgnoreCase("User")) {
				this.user = this.text;
			} else if (elementName.equalsIgnoreCase("Password")) {
				this.password = this.text;
			} else if (elementName.equalsIgnoreCase("PasswordType")) {
				// Each chunk re-parses the joined text. A value delivered as "1" and then "0"
				// gives 1 and then 10.
				this.passwordType = Integer.valueOf(this.text);
			} else if (elementName.equalsIgnoreCase("MinConnection")) {
				this.minConnection = Integer.valueOf(this.text);
			} else if (elementName.equalsIgnoreCase("MaxConnection")) {
				this.maxConnection = Integer.valueOf(this.text);
			}
		}
	}
}
