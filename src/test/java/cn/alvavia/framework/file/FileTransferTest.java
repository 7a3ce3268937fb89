/*
 * Starts one FileServer for the whole class in a daemon thread, on a free port and serving a
 * temporary server folder. It then checks the FileCaller upload, download and delete calls, the
 * refusal of names that climb out of the server folder, and connections cut partway through an
 * upload or download. It also checks a custom TSTSAVE command. Server-side files are polled for
 * their size before they are compared, instead of being read right after the call returns.
 */
package cn.alvavia.framework.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.alvavia.framework.TestSupport;
import cn.alvavia.framework.file.client.FileCaller;
import cn.alvavia.framework.file.server.FileServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File transfer and custom file commands.
 */
public class FileTransferTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static int port;
	private static File serverDir;

	@BeforeClass
	public static void startServer() throws Exception {
		port = TestSupport.freePort();
		serverDir = folder.newFolder("server");
		TestSupport.startDaemon(new Runnable() {
			public void run() {
				new FileServer(port, 10000).start(serverDir.getPath());
			}
		});
		// Every test connects only after this wait.
		TestSupport.waitForPort(port);
	}

	/**
	 * Writes 50,000 bytes from a Random seeded with 7 into the client subfolder and returns them
	 * for comparison; mkdirs tolerates the folder already existing.
	 */
	private static byte[] writeSource(String name) throws Exception {
		byte[] content = new byte[50000];
		new Random(7).nextBytes(content);
		File clientDir = new File(folder.getRoot(), "client");
		clientDir.mkdirs();
		Files.write(new File(clientDir, name).toPath(), content);
		return content;
	}

	/**
	 * Polls every 50 ms for up to 10 s and returns quietly on timeout, leaving the byte comparison
	 * that follows to fail.
	 */
	private static void awaitSize(File file, long size) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while ((!file.isFile() || file.length() < size) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
	}

	@Test
	public void uploadDownloadAndDeleteThroughTheServer() throws Exception {
		byte[] content = writeSource("a.bin");
		String source = folder.getRoot() + "/client/a.bin";

		assertTrue(FileCaller.upload("127.0.0.1", port, source));
		File stored = new File(serverDir, "a.bin");
		awaitSize(stored, content.length);
		assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
		// The upload must leave the client's source file unchanged.
		assertArrayEquals(content, Files.readAllBytes(new File(source).toPath()));

		String saved = folder.getRoot() + "/download/a.bin";
		// Is expected to fetch the server's a.bin, whose name matches the last part of the local
		// path.
		assertTrue(FileCaller.download("127.0.0.1", port, saved));
		assertArrayEquals(content, Files.readAllBytes(new File(saved).toPath()));

		assertTrue(FileCaller.delete("127.0.0.1", port, "a.bin"));
		assertFalse(stored.exists());
		assertFalse(FileCaller.download("127.0.0.1", port, folder.getRoot() + "/download/missing.bin"));
		assertFalse(FileCaller.delete("127.0.0.1", port, "missing.bin"));
	}

	@Test
	public void namesOutsideTheServerFolderAreRefused() throws Exception {
		File outside = folder.newFile("outside.bin");
		// "../outside.bin" points one level above the server folder, so delete and download must
		// both be refused and the file must survive.
		assertFalse(FileCaller.delete("127.0.0.1", port, "../outside.bin"));
		assertFalse(FileCaller.download("127.0.0.1", port, "../outside.bin", folder.getRoot() + "/download"));
		assertTrue(outside.exists());
		assertFalse(new File(folder.getRoot(), "download/outside.bin").exists());
	}

	@Test
	public void aCutUploadLeavesNoFileOnTheServer() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			// Sends a raw UPLOAD command that announces 1000 bytes.
			socket.getOutputStream().write("{\"commandType\":\"UPLOAD\",\"fileInfo\":{\"fileName\":\"cut.bin\",\"fileSize\":1000}}".getBytes());
			InputStream in = socket.getInputStream();
			// Reads the server's answer up to its first closing brace so that the data is sent
			// only after the answer.
			while (in.read() != '}') {
			}
			// Sends only 100 of the 1000 announced bytes, closes the output side and then drains
			// the input until the server closes.
			socket.getOutputStream().write(new byte[100]);
			socket.shutdownOutput();
			while (in.read() != -1) {
			}
		}
		assertFalse(new File(serverDir, "cut.bin").exists());
	}

	@Test
	public void aCutDownloadFails() throws Exception {
		// A fake peer on an ephemeral port reads the request and replies with success and a size
		// of 1000, but sends 100 bytes before closing, so the download must report failure.
		try (final ServerSocket peer = new ServerSocket(0)) {
			TestSupport.startDaemon(() -> {
				try (Socket socket = peer.accept()) {
					socket.getInputStream().read(new byte[1024]);
					socket.getOutputStream().write("{\"commandResult\":0,\"fileInfo\":{\"fileSize\":1000}}".getBytes());
					socket.getOutputStream().write(new byte[100]);
				} catch (IOException e) {
				}
			});
			assertFalse(FileCaller.download("127.0.0.1", peer.getLocalPort(), folder.getRoot() + "/download/cut.bin"));
		}
	}

	@Test
	public void aCustomCommandIsServedByItsFileService() throws Exception {
		byte[] content = writeSource("b.bin");
		File target = folder.newFolder("custom");

		// The extend info carries the target folder, which the TSTSAVE service uses as the place
		// to store the upload.
		assertTrue(FileCaller.uploadEx("127.0.0.1", port, folder.getRoot() + "/client/b.bin", "TSTSAVE", target.getPath()));
		File stored = new File(target, "b.bin");
		awaitSize(stored, content.length);
		assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
	}
}
