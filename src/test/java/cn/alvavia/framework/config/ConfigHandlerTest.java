/*
 * Tests configuration loading into classes of public static fields. It covers required-item
 * checks, typed assignment through VariableHandler, reading of the XML database config, and the
 * ConfigThread refresh loop. The nested classes are targets assigned by field name. Because their
 * fields are static, values persist between tests in the same JVM, and the refresh test restores
 * AppVariables.APP_CONFIG_FILE for the others.
 */
package cn.alvavia.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.alvavia.framework.dao.jdbc.DBConfigHandler;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.thread.ConfigThread;
import cn.alvavia.framework.utils.DateTimeUtils;
import cn.alvavia.framework.variable.VariableHandler;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

/**
 * Configuration.
 */
public class ConfigHandlerTest {

	public static class TestVariables {
		/**
		 * Semicolon-separated names that must be present in the configuration; the load fails when
		 * any is missing, as the StrictVariables test shows.
		 */
		public static String GLOBAL_CONFIG_REQUIRE_ITEM = "APP_SOCKET_TIMEOUT;APP_BUSINESS_SERVICE_PATH";
		public static Integer GLOBAL_VARIABLES_REFRESH_INTERVAL = 1;
		public static int APP_SOCKET_TIMEOUT = 0;
		public static String APP_BUSINESS_SERVICE_PATH = "";
		public static boolean APP_SQL_LOG = true;
		public static Integer count;
		public static Date day;
		public static BigDecimal amount;
		public static double ratio;
		public static Double rate;
		public static Float share;
		public static float weight;
	}

	public static class EmptyIntervalVariables {
		/**
		 * An empty value for the refresh interval, for the test that ConfigThread stays alive with
		 * it.
		 */
		public static String GLOBAL_VARIABLES_REFRESH_INTERVAL = "";
	}

	public static class StrictVariables {
		/**
		 * NOT_CONFIGURED_ITEM is absent from the shipped file, so loading this class must fail.
		 */
		public static String GLOBAL_CONFIG_REQUIRE_ITEM = "APP_SOCKET_TIMEOUT;NOT_CONFIGURED_ITEM";
		public static int APP_SOCKET_TIMEOUT = 0;
	}

	@Test
	public void theShippedConfigurationLoadsIntoAVariableClass() {
		assertTrue(ConfigHandler.loadConfigWithoutDB(TestVariables.class));
		assertEquals(30000, TestVariables.APP_SOCKET_TIMEOUT);
		assertEquals("cn.alvavia.business", TestVariables.APP_BUSINESS_SERVICE_PATH);
		// The field starts true, so false here comes from the file.
		assertFalse(TestVariables.APP_SQL_LOG);
		assertEquals("30000", ConfigHandler.getPropertyItem(AppVariables.APP_CONFIG_FILE, "APP_SOCKET_TIMEOUT"));
		assertEquals("false", ConfigHandler.getAllProperty(AppVariables.APP_CONFIG_FILE).getProperty("APP_SQL_LOG"));
	}

	@Test
	public void aMissingRequiredItemFailsTheLoad() {
		assertFalse(ConfigHandler.loadConfigWithoutDB(StrictVariables.class));
		// A failed load leaves the field at its initial 0, so nothing is assigned when a required
		// item is missing.
		assertEquals(0, StrictVariables.APP_SOCKET_TIMEOUT);
	}

	@Test
	public void variablesAreCheckedAgainstTheirFieldTypes() throws Exception {
		// An Integer field takes 1 2 as 12 but rejects a fraction or letters, each rejection
		// returning false.
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "count", "1 2"));
		assertEquals(Integer.valueOf(12), TestVariables.count);
		assertFalse(VariableHandler.modifyVariable(TestVariables.class, "count", "1.5"));
		assertFalse(VariableHandler.modifyVariable(TestVariables.class, "count", "abc"));
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "day", "2026-01-02"));
		assertEquals("2026-01-02 00:00:00", DateTimeUtils.formatDate(TestVariables.day));
		assertFalse(VariableHandler.modifyVariable(TestVariables.class, "day", "2026-13-40"));
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "amount", "-3.25"));
		assertEquals(new BigDecimal("-3.25"), TestVariables.amount);
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "ratio", "-0.5"));
		assertEquals(-0.5, TestVariables.ratio, 0);
		// Queried before any assignment, a null field yields null rather than the text null.
		assertNull(VariableHandler.queryVariable(TestVariables.class, "rate"));
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "rate", "-1.5"));
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "share", "-1.5"));
		assertTrue(VariableHandler.modifyVariable(TestVariables.class, "weight", "-1.5"));
		assertEquals(-1.5f, TestVariables.weight, 0);
		assertFalse(VariableHandler.modifyVariable(TestVariables.class, "APP_SQL_LOG", "yes"));
		assertFalse(VariableHandler.modifyVariable(TestVariables.class, "unknown", "1"));
		// The failed modifications above left count at 12, and query returns it as text.
		assertEquals("12", VariableHandler.queryVariable(TestVariables.class, "count"));
		assertNull(VariableHandler.queryVariable(TestVariables.class, "unknown"));
	}

	@Test
	public void aDBConfigValueSplitByAnEntityIsReadWhole() throws Exception {
		File dbConfig = new File("target/split-DBConfig.xml");
		// The &amp; entity can split the text the XML parser delivers; the assert requires the
		// reader to join the pieces into one URL with a single &.
		write(dbConfig, "<DBConfig><Database><DatabaseName>Split</DatabaseName>"
				+ "<DatabaseURL>jdbc:mariadb://localhost:3306/test?a=1&amp;b=2</DatabaseURL></Database></DBConfig>", System.currentTimeMillis());
		assertTrue(DBConfigHandler.loadConfig(dbConfig.getPath(), "Split"));
		assertEquals("jdbc:mariadb://localhost:3306/test?a=1&b=2", DBConfigHandler.getDBConfig().getDatabaseURL());
	}

	@Test
	public void anEmptyRefreshIntervalKeepsTheConfigThreadAlive() throws Exception {
		// Daemon, so a still-running thread cannot block JVM exit; after one second it must still
		// be alive, and then it is stopped.
		ConfigThread thread = new ConfigThread(EmptyIntervalVariables.class);
		thread.setDaemon(true);
		thread.start();
		Thread.sleep(1000);
		assertTrue(thread.isAlive());
		thread.setRunningFlag(false);
	}

	/**
	 * Lets each test control the file's modification time, here 60 s in the past for the first
	 * version and now for the second.
	 */
	private static void write(File file, String content, long lastModified) throws Exception {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		}
		file.setLastModified(lastModified);
	}

	@Test
	public void theConfigThreadRefreshesAChangedFile() throws Exception {
		// Written into the class path root, so the resource path /refresh.properties names it.
		File file = new File(new File(ConfigHandlerTest.class.getResource("/").toURI()), "refresh.properties");
		String configFile = "/refresh.properties";
		long now = System.currentTimeMillis();
		ConfigThread thread = null;
		try {
			write(file, "APP_SOCKET_TIMEOUT=1000\nAPP_BUSINESS_SERVICE_PATH=first\n", now - 60000);
			assertTrue(ConfigHandler.loadConfig(TestVariables.class, TestVariables.GLOBAL_CONFIG_REQUIRE_ITEM, configFile));
			// Right after loading, an unchanged file gives false.
			assertFalse(ConfigHandler.refreshConfig(TestVariables.class, TestVariables.GLOBAL_CONFIG_REQUIRE_ITEM, configFile));

			write(file, "APP_SOCKET_TIMEOUT=2000\nAPP_BUSINESS_SERVICE_PATH=second\n", now);
			// Set before creating the thread, which is given only the variable class.
			AppVariables.APP_CONFIG_FILE = configFile;
			thread = new ConfigThread(TestVariables.class);
			thread.start();
			long deadline = System.currentTimeMillis() + 10000;
			// Polls every 100 ms for up to ten seconds for the refreshed value.
			while (TestVariables.APP_SOCKET_TIMEOUT != 2000 && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			assertEquals(2000, TestVariables.APP_SOCKET_TIMEOUT);
			assertEquals("second", TestVariables.APP_BUSINESS_SERVICE_PATH);
		} finally {
			if (thread != null) {
				thread.setRunningFlag(false);
			}
			// Restores the shipped config path and deletes the file even when an assertion fails.
			AppVariables.APP_CONFIG_FILE = "/config/config.properties";
			file.delete();
		}
	}
}
