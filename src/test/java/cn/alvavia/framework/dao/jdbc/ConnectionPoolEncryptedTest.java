/*
 * Creates a MariaDB user with a known password over a root connection, then writes a configuration
 * file that holds the Blowfish-encrypted form of that password with PasswordType 1. It loads that
 * file and asks a pooled connection who it is logged in as, so the check passes only if the pool
 * logs in with the plain password.
 */
package cn.alvavia.framework.dao.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.BlowFishUtils;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * ConnectionPool with a Blowfish-encrypted password (PasswordType 1), in a JVM of its own so that
 * the pool is built from this configuration.
 */
public class ConnectionPoolEncryptedTest {

	private static final String USER = "alvavia_enc";
	private static final String PASSWORD = "Enc-pass-42";

	@Test
	public void theEncryptedPasswordIsDecryptedForThePool() throws Exception {
		try (Connection root = DriverManager.getConnection("jdbc:mariadb://localhost:3306/test", "root", "");
				Statement statement = root.createStatement()) {
			// "create or replace" lets the test run again when the user already exists; the '%'
			// host is why the expected name at the end ends in "@%".
			statement.execute("create or replace user '" + USER + "'@'%' identified by '" + PASSWORD + "'");
			statement.execute("grant select on test.* to '" + USER + "'@'%'");
		}
		// The text is encrypted with the AppVariables key, so it has to decrypt back to PASSWORD
		// for the later login to succeed.
		String encrypted = new BlowFishUtils(AppVariables.APP_BLOWFISH_KEYWORD).encryptString(PASSWORD);
		// a path without a leading slash is read from the file system, relative to the working directory
		File config = new File("target/encrypted-DBConfig.xml");
		try (FileWriter writer = new FileWriter(config)) {
			writer.write("<DBConfig>\n  <Database>\n    <DatabaseName>Encrypted</DatabaseName>\n"
					+ "    <DatabaseDriver>org.mariadb.jdbc.Driver</DatabaseDriver>\n"
					+ "    <DatabaseURL>jdbc:mariadb://localhost:3306/test</DatabaseURL>\n"
					+ "    <User>" + USER + "</User>\n    <Password>" + encrypted + "</Password>\n"
					+ "    <PasswordType>1</PasswordType>\n  </Database>\n</DBConfig>\n");
		}
		assertTrue(DBConfigHandler.loadConfig(config.getPath(), "encrypted"));

		Connection con = ConnectionPool.getConnection();
		// The row count of rs.next() is not checked, because current_user() always returns exactly
		// one row.
		try (Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery("select current_user()")) {
			rs.next();
			assertEquals(USER + "@%", rs.getString(1));
		} finally {
			// The connection goes back to the pool before the pool is destroyed.
			ConnectionPool.closeConnection(con);
			ConnectionPool.destroy();
		}
	}
}
