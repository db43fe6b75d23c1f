package cn.elbenix.common.freemarker;

import static org.junit.Assert.*;

import cn.elbenix.common.FileUtil;
import cn.elbenix.common.exception.FreemarkerUtilException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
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
		assertEquals(html + System.lineSeparator(), os.toString());
		assertEquals(root.getPath(), freemarker.getRoot());
		try {
			freemarker.createHtml("missing.ftl", model);
			fail();
		} catch (FreemarkerUtilException e) {
		}
		assertTrue(Freemarker.current(new File(root, "made").getPath()).getRoot().endsWith("made"));
		assertTrue(new File(root, "made").isDirectory());
	}
}
