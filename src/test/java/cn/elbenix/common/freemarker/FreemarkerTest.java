/*
 * Renders templates from a folder through Freemarker.current and checks that the output is
 * compacted. Comments are dropped and blanks between tags are reduced to one space, while pre
 * content stays as written.
 */
package cn.elbenix.common.freemarker;

import static org.junit.Assert.*;

import cn.elbenix.common.FileUtil;
import cn.elbenix.common.exception.FreemarkerUtilException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FreemarkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// J15
	@Test
	public void render() {
		File root = tmp.getRoot();
		FileUtil.stringToFile(new File(root, "page.ftl"), "<html>", "  <!-- note -->", "  <p>Hi ${name}</p>", "<pre>a\n  b</pre>", "</html>");
		Freemarker freemarker = Freemarker.current(root.getPath());
		Map<String, Object> model = Collections.singletonMap("name", "Ann");
		String html = freemarker.createHtml("page.ftl", model);
		assertEquals("<html> <p>Hi Ann</p> <pre>a\n  b</pre> </html>", html);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		freemarker.createHtml(os, "page.ftl", model);
		// The stream variant writes the same HTML followed by a line separator.
		assertEquals(html + System.lineSeparator(), os.toString());
		assertEquals(root.getPath(), freemarker.getRoot());
		try {
			freemarker.createHtml("missing.ftl", model);
			fail();
		} catch (FreemarkerUtilException e) {
		}
		// A missing root folder is created.
		assertTrue(Freemarker.current(new File(root, "made").getPath()).getRoot().endsWith("made"));
		assertTrue(new File(root, "made").isDirectory());
		// another locale and platform charset: the template is still read as UTF-8
		FileUtil.stringToFile(new File(root, "zh.ftl"), "<p>中文 ${name}</p>");
		String encoding = System.getProperty("file.encoding");
		Locale locale = Locale.getDefault();
		// Changed only for this block and restored in finally, so other tests see the original
		// settings.
		System.setProperty("file.encoding", "ISO-8859-1");
		Locale.setDefault(Locale.US);
		try {
			assertEquals("<p>中文 Ann</p>", Freemarker.current(root.getPath()).createHtml("zh.ftl", model));
		} finally {
			System.setProperty("file.encoding", encoding);
			Locale.setDefault(locale);
		}
	}
}
