/*
 * Writes log files into a fresh temporary folder for each test and reads them back as GBK. It
 * checks plain files written without a date, names with a date suffix (name + "." + yyyyMMdd), a
 * bracketed timestamp prefix, and values joined with commas that end in APP_LOG_LINE_BREAK.
 */
package cn.alvavia.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.DateTimeUtils;
import cn.alvavia.framework.utils.StringBufferUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log files.
 */
public class LogHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		// The content written here is plain ASCII, so the GBK decoding gives the same characters.
		return new String(Files.readAllBytes(file.toPath()), "GBK");
	}

	private static String today() {
		return DateTimeUtils.formatDate(new Date(), "yyyyMMdd");
	}

	@Test
	public void logsAreWrittenWithOrWithoutDatesAndTimes() throws Exception {
		String dir = folder.getRoot().getPath();
		// The sub folder does not exist beforehand, and the two writes are appended with no
		// separator, giving "abcdef".
		LogHandler.writeLog(dir + "/sub/plain.log", new StringBuffer("abc"), LogHandler.NAME_TYPE_WITHOUT_TIME, LogHandler.LOG_TYPE_WITHOUT_TIME);
		LogHandler.writeLog(dir + "/sub/plain.log", new StringBuffer("def"), LogHandler.NAME_TYPE_WITHOUT_TIME, LogHandler.LOG_TYPE_WITHOUT_TIME);
		assertEquals("abcdef", read(new File(dir, "sub/plain.log")));

		LogHandler.writeLog(dir + "/dated.log", "line");
		// The two-argument form writes to the name followed by today's date suffix.
		assertEquals("line", read(new File(dir, "dated.log." + today())));

		LogHandler.writeLog(dir, "timed.log", "entry", LogHandler.LOG_TYPE_WITH_TIME);
		String timed = read(new File(dir, "timed.log." + today()));
		// Expects a bracketed "yyyy-MM-dd HH:mm:ss" timestamp directly before the entry, with no
		// line break.
		assertTrue(timed, timed.matches("\\[\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\]entry"));
	}

	@Test
	public void valuesAreJoinedWithCommasIntoOneLine() throws Exception {
		Date date = DateTimeUtils.parseDate("2026-01-02 03:04:05");
		String dir = folder.getRoot().getPath();
		LogHandler.writeLog(dir + "/values.log", 1, "a", date);
		// 1, "a" and the date become "1,a,2026-01-02 03:04:05" followed by one line break.
		assertEquals("1,a,2026-01-02 03:04:05" + AppVariables.APP_LOG_LINE_BREAK, read(new File(dir, "values.log." + today())));

		StringBuffer buffer = new StringBuffer();
		// A null value is written as the text "null".
		StringBufferUtils.addLineToBuffer(buffer, "b", null, date);
		assertEquals("b,null,2026-01-02 03:04:05" + AppVariables.APP_LOG_LINE_BREAK, buffer.toString());
	}
}
