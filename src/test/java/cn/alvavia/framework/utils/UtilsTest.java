/*
 * Checks that a file survives a Base64 round trip through FileBase64, that EntityHandler.clone
 * copies only non-null values from source to target, and that InterruptHandler.Sleep returns soon
 * after APP_RUNNING_FLAG is cleared.
 */
package cn.alvavia.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alvavia.framework.entity.EntityHandler;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.interrupt.InterruptHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Utilities.
 */
public class UtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class Bean {
		private String name;
		private Integer age;
		/**
		 * Is primitive, so its value is never null and a copy of it is expected.
		 */
		private int level;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Integer getAge() {
			return age;
		}
		public void setAge(Integer age) {
			this.age = age;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
	}

	@Test
	public void aFileSurvivesBase64AndBack() throws Exception {
		// 2560 bytes that run through all 256 byte values ten times, so any byte value mishandled
		// by the encoding shows up.
		byte[] content = new byte[256 * 10];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		File source = folder.newFile("source.bin");
		Files.write(source.toPath(), content);
		File target = new File(folder.getRoot(), "target.bin");

		assertTrue(FileBase64.decodeFile(FileBase64.encodeFileToString(source.getPath()), target.getPath()));
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void cloneCopiesOnlyNonNullValues() throws Exception {
		Bean source = new Bean();
		source.setName("copied");
		source.setLevel(3);
		Bean target = new Bean();
		target.setAge(7);

		EntityHandler.clone(target, source);

		assertEquals("copied", target.getName());
		// The source's age is null, so the target keeps its 7.
		assertEquals(Integer.valueOf(7), target.getAge());
		assertEquals(3, target.getLevel());
	}

	@Test
	public void sleepEndsOnceTheRunningFlagIsCleared() throws Exception {
		Thread stopper = new Thread() {
			public void run() {
				// The stopper clears the global flag after about 1200 ms, which should end the
				// Sleep(30) running in the test thread.
				InterruptHandler.SleepByMillisecond(1200);
				AppVariables.APP_RUNNING_FLAG = false;
			}
		};
		long start = System.currentTimeMillis();
		try {
			stopper.start();
			InterruptHandler.Sleep(30);
		} finally {
			// Sets the global flag again so that later tests in the same JVM see it set.
			AppVariables.APP_RUNNING_FLAG = true;
		}
		long elapsed = System.currentTimeMillis() - start;
		// Elapsed time must be at least 1000 ms, showing that Sleep waited for the flag, and under
		// 5000 ms, showing that it ended soon after the flag was cleared.
		assertTrue("slept " + elapsed + " ms", elapsed >= 1000 && elapsed < 5000);
	}
}
