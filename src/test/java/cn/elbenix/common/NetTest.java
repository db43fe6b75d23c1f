/*
 * Starts real servers on loopback ports, namely the JDK's HTTP server, an FTP server, an SSH
 * server with SFTP, and an SMTP server, and runs the library's clients against them. The tests
 * check request encoding, charset detection, byte-exact binary transfers, folder trees, host key
 * checking and mail parts. Each server is stopped in a finally block so a failed assertion leaves
 * no port open. Files live in a per-test temporary folder, and the SFTP test also points user.home
 * there and restores it afterwards.
 */
package cn.elbenix.common;

import static org.junit.Assert.*;

import cn.elbenix.common.bean.V;
import cn.elbenix.common.exception.HttpRequestException;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.jcraft.jsch.JSchException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The network clients against servers started on loopback ports inside the tests.
 */
public class NetTest {

	/**
	 * Shared by the FTP user, the SSH password check and the SMTP account.
	 */
	private static final String USER = "tester", PASSWORD = "secret";

	// bytes that a text-mode transfer would change
	private static final byte[] BINARY = { 'a', '\r', '\n', 'b', '\n', 0, (byte) 0xff };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Binding port 0 lets the OS pick a free port. The socket is closed before returning so a
	 * server can take the port, and the HTTP test also uses it as a port where nothing listens.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Sends status 200 with the exact body length, and close ends the exchange so the client's
	 * read completes.
	 */
	private static void reply(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * createFile makes the parent folders, then bytesToFile fills that same File, and its return
	 * is used as the handle.
	 */
	private File file(String path, byte[] content) {
		return FileUtil.bytesToFile(content, FileUtil.createFile(new File(tmp.getRoot(), path)));
	}

	// J28
	@Test
	public void http() throws Exception {
		// Port 0 lets the server pick a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /echo answers with the method, raw query, body and X-Token header joined by spaces, so
		// each assertion shows how the client built the request; a missing query or header prints
		// "null".
		server.createContext("/echo", exchange -> reply(exchange, "text/plain; charset=UTF-8", (exchange.getRequestMethod() + " "
				+ exchange.getRequestURI().getRawQuery() + " " + new String(FileUtil.streamToBytes(exchange.getRequestBody()), "UTF-8") + " "
				+ exchange.getRequestHeaders().getFirst("X-Token")).getBytes("UTF-8")));
		// Three GBK pages: one with the charset only in an http-equiv meta tag, one only in the
		// Content-Type header, and one only in a short meta charset tag. Each is expected to
		// decode to the original text.
		server.createContext("/gbk", exchange -> reply(exchange, "text/html", "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"><p>中文</p>".getBytes("GBK")));
		server.createContext("/gbk-header", exchange -> reply(exchange, "text/html; charset=GBK", "<p>北京欢迎你</p>".getBytes("GBK")));
		server.createContext("/gbk-meta", exchange -> reply(exchange, "text/html", "<meta charset=\"GBK\"><p>北京欢迎你</p>".getBytes("GBK")));
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// A LinkedHashMap keeps insertion order, so the expected query strings come out the
			// same on every run.
			Map<String, Object> params = new LinkedHashMap<>();
			params.put("q", "a b&中");
			params.put("n", new Object[] { 1, null });
			// The space becomes +, while & and the Chinese character are percent-encoded as UTF-8.
			// The array repeats the key, and its null element gives the empty value "n=". The two
			// spaces before null come from the empty body.
			assertEquals("GET q=a+b%26%E4%B8%AD&n=1&n=  null", HttpUtil.get(base + "/echo", params));
			// The query already in the URL stays first and the parameters are appended after it
			// with &.
			assertEquals("GET x=1&q=a+b%26%E4%B8%AD&n=1&n=  T", HttpUtil.get(base + "/echo?x=1", params, Collections.singletonMap("X-Token", "T")));
			assertEquals("GET   null", HttpUtil.get(base + "/echo"));
			// POST carries the parameters in the body, so the raw query is null.
			assertEquals("POST null q=a+b%26%E4%B8%AD&n=1&n= null", HttpUtil.post(base + "/echo", params));
			// A String body is sent unchanged, together with the given header map.
			assertEquals("POST null {\"raw\":1} T", HttpUtil.post(base + "/echo", "{\"raw\":1}", Collections.singletonMap("X-Token", "T"), null));
			Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
			// Through an HTTP proxy the request goes to the local server with an absolute URL, so
			// the .invalid host is never resolved and /echo still matches.
			assertEquals("GET k=v  null", HttpUtil.get("http://proxied.invalid/echo", Collections.<String, Object>singletonMap("k", "v"), null, proxy));
			assertEquals("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"><p>中文</p>", HttpUtil.get(base + "/gbk"));
			assertEquals("<p>北京欢迎你</p>", HttpUtil.get(base + "/gbk-header"));
			assertEquals("<meta charset=\"GBK\"><p>北京欢迎你</p>", HttpUtil.get(base + "/gbk-meta"));
		} finally {
			server.stop(0);
		}
		try {
			// Nothing listens on the freshly released port, so the refused connection is expected
			// as HttpRequestException.
			HttpUtil.get("http://127.0.0.1:" + freePort() + "/");
			fail();
		} catch (HttpRequestException e) {
		}
		// Repeated keys collect into one array. "a=" and a bare "b" give null values, and only the
		// first = splits a pair, so c is "x=y".
		Map<String, String[]> parsed = HttpUtil.toParameters("a=1&a=&b&&c=x=y");
		assertArrayEquals(new String[] { "1", null }, parsed.get("a"));
		assertArrayEquals(new String[] { null }, parsed.get("b"));
		assertArrayEquals(new String[] { "x=y" }, parsed.get("c"));
		// A null map gives "", and an empty array gives the key with no value. The charset
		// argument drives the percent-encoding: "/" becomes %2F, and the GBK case expects GBK byte
		// values rather than UTF-8 ones.
		assertEquals("", HttpUtil.toQueryString(null));
		assertEquals("e=", HttpUtil.toQueryString(Collections.singletonMap("e", new String[0])));
		assertEquals("s=a%2Fb", HttpUtil.toQueryString(Collections.singletonMap("s", "a/b"), "utf-8"));
		assertEquals("name=%CD%F5%D0%A1%C3%F7", HttpUtil.toQueryString(Collections.singletonMap("name", "王小明"), "GBK"));
	}

	// J29
	@Test
	public void ftp() throws Exception {
		// The FTP user's root folder. Remote paths map into it, so assertions read the uploaded
		// files straight from disk.
		File home = tmp.newFolder("home");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// The listener needs its port before start, so a free port is taken up front rather than
		// binding 0.
		int port = freePort();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getPath());
		// WritePermission lets the user upload files and make folders.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			FtpUtil ftp = FtpUtil.newInstance("127.0.0.1", port, USER, PASSWORD);
			// /in/deep does not exist yet, and the byte-exact compare with BINARY shows the
			// transfer kept its CR and LF bytes.
			ftp.uploadFile(new java.io.ByteArrayInputStream(BINARY), "/in/deep/a.bin");
			assertArrayEquals(BINARY, FileUtil.fileToBytes(new File(home, "in/deep/a.bin")));
			file("tree/one.txt", "1".getBytes());
			file("tree/sub/two.bin", BINARY);
			ftp.uploadFolder(new File(tmp.getRoot(), "tree").getPath(), "/up/tree");
			assertArrayEquals(BINARY, FileUtil.fileToBytes(new File(home, "up/tree/sub/two.bin")));

			File local = new File(tmp.getRoot(), "a.bin");
			// With a backup path, the local copy matches and the remote file is expected to be
			// moved to a.bak, leaving no a.bin.
			ftp.downFile("/in/deep/a.bin", local.getPath(), false, "/in/deep/a.bak");
			assertArrayEquals(BINARY, FileUtil.fileToBytes(local));
			assertTrue(new File(home, "in/deep/a.bak").isFile());
			assertFalse(new File(home, "in/deep/a.bin").exists());
			File kept = file("kept.txt", "mine".getBytes());
			// Downloading onto an existing local file is expected to leave that file's content
			// unchanged.
			ftp.downFile("/up/tree/one.txt", kept.getPath(), false, null);
			assertEquals("mine", FileUtil.fileToString(kept));
			// a missing remote file: an error, and no local file
			File missing = new File(tmp.getRoot(), "missing.bin");
			try {
				ftp.downFile("/no/such.bin", missing.getPath(), false, null);
				fail();
			} catch (IOException e) {
			}
			assertFalse(missing.exists());

			// The asynchronous downloads run on the shared V.pool. The completed-task count taken
			// first lets the loop wait for two more tasks, polling at most 100 times at 100 ms,
			// about 10 seconds.
			ThreadPoolExecutor pool = (ThreadPoolExecutor) V.pool;
			long tasks = pool.getCompletedTaskCount();
			File async = new File(tmp.getRoot(), "async.bin");
			ftp.downFile("/up/tree/sub/two.bin", async.getPath(), true, "/backup/sub/two.bin");
			// This failing asynchronous download must also finish as a task, and it must leave no
			// local file.
			ftp.downFile("/no/such.bin", missing.getPath(), true, "/backup/such.bin");
			for (int i = 0; i < 100 && pool.getCompletedTaskCount() < tasks + 2; i++) {
				Thread.sleep(100);
			}
			assertArrayEquals(BINARY, FileUtil.fileToBytes(async));
			// The asynchronous download's backup path moved two.bin away from its original remote
			// path.
			assertFalse(new File(home, "up/tree/sub/two.bin").exists());
			assertFalse(missing.exists());

			File down = new File(tmp.getRoot(), "down");
			// Copies the remote /up tree, including tree/one.txt, under the local down folder.
			ftp.downFolder(down.getPath(), "/up", false, null);
			assertEquals("1", FileUtil.fileToString(new File(down, "tree/one.txt")));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// This form writes the remote bytes into the given stream instead of a file.
			ftp.downFile("/in/deep/a.bak", os);
			assertArrayEquals(BINARY, os.toByteArray());
			// After the last download the client is expected to be disconnected.
			assertFalse(ftp.ftpClient.isConnected());
		} finally {
			server.stop();
		}
	}

	// J30
	@Test
	public void sftp() throws Exception {
		File root = tmp.newFolder("sftp");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// The host key is generated as RSA and stored in host.key, and its public part is later
		// written to known_hosts.
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "host.key").toPath());
		keys.setAlgorithm("RSA");
		sshd.setKeyPairProvider(keys);
		sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// SFTP paths are rooted at root, so "/a.txt" is root/a.txt on disk.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		String userHome = System.getProperty("user.home");
		File knownHosts = new File(tmp.getRoot(), "home/.ssh/known_hosts");
		// Moves user.home so the known_hosts written below sits under .ssh in that home, where the
		// client is expected to look. The original value is restored in finally.
		System.setProperty("user.home", knownHosts.getParentFile().getParent());
		try {
			// The instance is made before known_hosts exists, and the host key is only checked
			// when open runs afterwards.
			SftpUtil sftp = SftpUtil.newInstance("127.0.0.1", sshd.getPort(), USER, PASSWORD);
			FileUtil.stringToFile(knownHosts, "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()));
			sftp.open();
			file("local/a.txt", BINARY);
			// This form takes a local folder, a file name in it and the remote path.
			sftp.uploadFile(new File(tmp.getRoot(), "local").getPath(), "a.txt", "/a.txt");
			sftp.uploadFile(new FileInputStream(file("b.txt", "b".getBytes())), "/b.txt");
			file("tree/sub/c.txt", "c".getBytes());
			sftp.uploadFiles(new File(tmp.getRoot(), "tree").getPath(), "/tree");
			assertEquals("c", FileUtil.fileToString(new File(root, "tree/sub/c.txt")));
			// two subfolders side by side: neither is made inside the other
			file("two/x/1.txt", "1".getBytes());
			file("two/y/2.txt", "2".getBytes());
			sftp.uploadFiles(new File(tmp.getRoot(), "two").getPath(), "/two");
			assertArrayEquals(new String[] { "1.txt" }, new File(root, "two/x").list());
			assertArrayEquals(new String[] { "2.txt" }, new File(root, "two/y").list());
			// Per the assertions, the recursive listing gives the file before its folder, each as
			// a map with sPath and sType; sType is "DIR" for a folder and the extension for a
			// file.
			List<Map<String, Object>> all = sftp.listAll("/tree");
			assertEquals(Arrays.asList("/tree/sub/c.txt", "/tree/sub"), all.stream().map(m -> m.get("sPath")).collect(Collectors.toList()));
			assertEquals("DIR", all.get(1).get("sType"));
			assertEquals("txt", all.get(0).get("sType"));
			File down = new File(tmp.getRoot(), "down");
			sftp.downloadFile("/", "a.txt", down.getPath());
			assertArrayEquals(BINARY, Files.readAllBytes(new File(down, "a.txt").toPath()));
			sftp.downloadFiles("/tree", new File(down, "tree").getPath());
			assertEquals("c", FileUtil.fileToString(new File(down, "tree/sub/c.txt")));
			// c.txt is deleted first so sub is empty when deleteDir runs.
			sftp.deleteFile("/tree/sub/c.txt");
			sftp.deleteDir("/tree/sub");
			assertFalse(new File(root, "tree/sub").exists());
			// Closing is expected to clear the session to null, and a later open makes a new one.
			sftp.close();
			assertNull(sftp.getSession());

			// known_hosts now holds a freshly generated key that does not match the server's, so
			// open is expected to fail the host key check with JSchException.
			FileUtil.stringToFile(knownHosts, "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(
					org.apache.sshd.common.util.security.SecurityUtils.getKeyPairGenerator("RSA").generateKeyPair().getPublic()));
			try {
				sftp.open();
				fail();
			} catch (JSchException e) {
			}
		} finally {
			System.setProperty("user.home", userHome);
			sshd.stop();
		}
	}

	// J31
	@Test
	public void mail() throws Exception {
		int port = freePort();
		// GreenMail serves SMTP on a free loopback port, and setUser creates the account whose
		// login and password the authenticated send uses.
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		greenMail.setUser("from@test.local", "from@test.local", PASSWORD);
		greenMail.start();
		try {
			File bill = file("对账明细.csv", "1,2".getBytes());
			// Sends without authentication, so the password is null, with an attachment whose
			// Chinese file name is checked below after it is encoded.
			assertTrue(MailUtil.sendMail("127.0.0.1", port, false, "from@test.local", null, "Plain", "<i>No auth</i>", new File[] { bill }, "c@test.local"));
			// a second call with authentication, in the same JVM
			assertTrue(MailUtil.sendMail("127.0.0.1", port, true, "from@test.local", PASSWORD, "Report", "<b>Hi</b>",
					new File[] { file("report.txt", "data".getBytes()) }, "a@test.local", "b@test.local"));
			MimeMessage[] messages = greenMail.getReceivedMessages();
			// GreenMail stores one copy per delivered recipient, so one recipient plus two
			// recipients make three messages.
			assertEquals(3, messages.length);
			assertEquals("Plain", messages[0].getSubject());
			assertEquals("对账明细.csv", ((Multipart) messages[0].getContent()).getBodyPart(1).getFileName());
			assertEquals("Report", messages[1].getSubject());
			assertEquals(2, messages[1].getAllRecipients().length);
			Multipart parts = (Multipart) messages[1].getContent();
			// Body part 0 is the HTML text and part 1 is the attachment.
			assertEquals("<b>Hi</b>", parts.getBodyPart(0).getContent());
			assertEquals("report.txt", parts.getBodyPart(1).getFileName());
		} finally {
			greenMail.stop();
		}
	}
}
