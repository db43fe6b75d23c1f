/*
 * Checks the workbook, JSON, number, text-merge, RSA and reflection helpers by round trips. Each
 * test writes data with one helper call and reads it back with another, then compares the result.
 * Files go into the per-test temporary folder, so nothing outlives a test. Flags is a small bean
 * whose accessor names and two-argument method give the reflection calls something to find. Each
 * failure path sits in a try block that calls fail() when no exception comes, so a missing throw
 * breaks the test.
 */
package cn.elbenix.common;

import static org.junit.Assert.*;

import cn.elbenix.common.exception.RSAException;
import cn.elbenix.common.exception.ReflectException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so fixed names such as
	 * rows.xls never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The boolean property uses an is-getter, and xUrl has getxUrl/setxUrl with a lower-case
	 * letter after get. The reflection test therefore proves that the lookup matches those exact
	 * names.
	 */
	public static class Flags {
		private boolean active;
		private String xUrl;

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public String getxUrl() {
			return xUrl;
		}

		public void setxUrl(String xUrl) {
			this.xUrl = xUrl;
		}

		public String greet(String who, Integer times) {
			// Plain concatenation, so greet("a", 2) gives "a2".
			return who + times;
		}
	}

	// J8
	@Test
	public void excel() throws Exception {
		Date date = DateUtil.parse("2021-02-03 04:05:06");
		File rows = tmp.newFile("rows.xls");
		// The test expects the Date to read back as yyyy-MM-dd HH:mm:ss text, the number as "1"
		// and the null cell as an empty string; every cell is read as text.
		ExcelUtil.excel(new FileOutputStream(rows), new Object[][] { { "a", 1, date, null } });
		assertArrayEquals(new String[] { "a", "1", "2021-02-03 04:05:06", "" }, ExcelUtil.excel(rows)[0]);

		Map<String, Object> map = new HashMap<>();
		map.put("name", "Ann");
		map.put("born", date);
		File maps = tmp.newFile("maps.xls");
		// The width array is shorter than the key list and holds a null, and the key none is
		// missing from the map. The expected output shows both are tolerated, with the missing
		// value written as an empty cell.
		ExcelUtil.excel(new FileOutputStream(maps), new String[] { "name", "born", "none" }, new String[] { "Name", "Born", "None" },
				new Integer[] { 5000, null }, Collections.singletonList(map));
		String[][] read = ExcelUtil.excel(new FileInputStream(maps));
		// The header row is the first row read back, ahead of the data.
		assertArrayEquals(new String[] { "Name", "Born", "None" }, read[0]);
		assertArrayEquals(new String[] { "Ann", "2021-02-03 04:05:06", "" }, read[1]);

		File lists = tmp.newFile("lists.xls");
		// Rows have different lengths: the second row has two cells, so index [1][1] is z.
		ExcelUtil.excel(new FileOutputStream(lists), Arrays.asList(Arrays.<Object>asList("x"), Arrays.<Object>asList("y", "z")));
		assertEquals("z", ExcelUtil.excel(lists)[1][1]);
		// formulas with a text and a numeric result
		HSSFWorkbook book = new HSSFWorkbook();
		Row row = book.createSheet().createRow(0);
		row.createCell(0).setCellFormula("\"a\"&\"b\"");
		row.createCell(1).setCellFormula("1+2");
		// Evaluating stores the formula results in the file, and the reader is expected to return
		// them: the text as "ab" and the number as "3.0".
		book.getCreationHelper().createFormulaEvaluator().evaluateAll();
		File formulas = tmp.newFile("formulas.xls");
		try (FileOutputStream out = new FileOutputStream(formulas)) {
			book.write(out);
		}
		assertArrayEquals(new String[] { "ab", "3.0" }, ExcelUtil.excel(formulas)[0]);
		try {
			// newFile creates a zero-byte file, which is no workbook, so a RuntimeException is
			// expected.
			ExcelUtil.excel(tmp.newFile("empty.xls"));
			fail();
		} catch (RuntimeException e) {
		}
	}

	// J9
	@Test
	public void gson() {
		Map<String, Object> map = new HashMap<>();
		map.put("when", DateUtil.parse("2021-02-03 04:05:06"));
		map.put("html", "<b>&</b>");
		map.put("none", null);
		String json = GsonUtil.toJson(map);
		// The date is expected in the same text form that DateUtil.parse takes. HTML characters
		// are expected unescaped, and the null entry is expected to be kept.
		assertTrue(json.contains("\"when\":\"2021-02-03 04:05:06\""));
		assertTrue(json.contains("\"html\":\"<b>&</b>\""));
		assertTrue(json.contains("\"none\":null"));
		// An untyped JSON number comes back as a Double, as Gson does for plain maps.
		assertEquals(1.0, GsonUtil.toMap("{\"a\":1}").get("a"));
		Map<?, ?> fallback = new HashMap<>();
		// Malformed input returns the exact fallback instance, which assertSame checks.
		assertSame(fallback, GsonUtil.toMap("{bad", fallback));
		assertEquals("Ann", GsonUtil.toObj("{\"name\":\"Ann\"}", User.class).getName());
		assertEquals(Arrays.asList("a", "b"), GsonUtil.toList("[\"a\",\"b\"]"));
	}

	// J10
	@Test
	public void math() {
		// random(6) stays below 1,000,000, that is, at most six digits; random(0) is zero.
		assertTrue(MathUtil.random(6).compareTo(BigInteger.valueOf(1000000)) < 0);
		assertEquals(BigInteger.ZERO, MathUtil.random(0));
		assertEquals(Integer.valueOf(6), MathUtil.sum(new Integer[] { 1, 2, 3 }));
		assertEquals(Double.valueOf(0.5), MathUtil.sum(new Double[] { 0.25, 0.25 }));
		// An empty array gives null rather than zero.
		assertNull(MathUtil.sum(new Integer[0]));
		assertEquals(Long.valueOf(9), MathUtil.max(new Long[] { 3L, 9L, -1L }));
		assertEquals(Long.valueOf(-1), MathUtil.min(new Long[] { 3L, 9L, -1L }));
		assertNull(MathUtil.max(new Integer[0]));
		// Run only to check that it completes without throwing.
		MathUtil.main(new String[0]);
	}

	// J11
	@Test
	public void textMerge() throws Exception {
		File root = tmp.newFolder("src");
		FileUtil.stringToFile(new File(root, "a.txt"), "alpha");
		FileUtil.stringToFile(new File(root, "sub/b.TXT"), "beta");
		FileUtil.stringToFile(new File(root, "c.log"), "gamma");
		String[] types = { "TXT" };
		// Matching is expected to ignore case and to descend into sub, so a.txt and sub/b.TXT are
		// merged and c.log is left out.
		String merged = TextMerge.merge(root, types).toString();
		assertTrue(merged.contains("alpha") && merged.contains("beta"));
		assertFalse(merged.contains("gamma"));
		StringWriter writer = new StringWriter();
		TextMerge.merge(root, writer, types);
		// The writer overload must produce the same text as the returned one.
		assertEquals(merged, writer.toString());
		File out = new File(tmp.getRoot(), "out.txt");
		TextMerge.merge(root.getPath(), out.getPath(), types);
		// The file written by the path overload is read back in the platform encoding and must
		// equal the in-memory result.
		assertEquals(merged, FileUtil.fileToString(out, System.getProperty("file.encoding")));
	}

	// J12
	@Test
	public void rsa() {
		KeyPair pair = RSAUtil.generateKeyPair(1024);
		// The encoded forms rebuild the keys, and the rebuilt public key must equal the original.
		RSAPublicKey publicKey = RSAUtil.getRSAPublicKey(pair.getPublic().getEncoded());
		RSAPrivateKey privateKey = RSAUtil.getRSAPrivateKey(pair.getPrivate().getEncoded());
		assertEquals(pair.getPublic(), publicKey);
		byte[] data = "raw".getBytes();
		// Both directions are checked: public-key encryption with private-key decryption, and the
		// reverse.
		assertArrayEquals(data, RSAUtil.decrypt(privateKey, RSAUtil.encrypt(publicKey, data)));
		assertArrayEquals(data, RSAUtil.decrypt(publicKey, RSAUtil.encrypt(privateKey, data)));
		String base64 = RSAUtil.encryptBase64(publicKey, "Hello");
		assertTrue(Base64.isBase64(base64));
		assertEquals("Hello", RSAUtil.decryptBase64(privateKey, base64));
		assertEquals("Hello", RSAUtil.decryptHex(publicKey, RSAUtil.encryptHex(privateKey, "Hello")));
		try {
			// "abc" is no valid ciphertext for this key, so RSAException is expected. The same
			// holds for a one-byte key encoding and for decrypting the plain bytes of "raw".
			RSAUtil.decryptHex(privateKey, "abc");
			fail();
		} catch (RSAException e) {
		}
		try {
			RSAUtil.getRSAPublicKey(new byte[] { 1 });
			fail();
		} catch (RSAException e) {
		}
		try {
			RSAUtil.decrypt(publicKey, data);
			fail();
		} catch (RSAException e) {
		}
		// Run only to check that it completes without throwing.
		RSAUtil.main(new String[0]);
	}

	// J13
	@Test
	public void reflection() throws Exception {
		// Field names are expected in declaration order.
		assertArrayEquals(new String[] { "active", "xUrl" }, ReflexUtil.clzAttributes(Flags.class));
		assertEquals("setxUrl", ReflexUtil.getWriteMethod("xUrl", Flags.class).getName());
		assertEquals("getxUrl", ReflexUtil.getReadMethod("xUrl", Flags.class).getName());
		// For the boolean property, the read method is the is-getter.
		assertEquals("isActive", ReflexUtil.getReadMethod("active", Flags.class).getName());
		Flags flags = new Flags();
		ReflexUtil.writeField("active", flags, true);
		assertEquals(true, ReflexUtil.readField("active", flags));
		Field field = Flags.class.getDeclaredField("xUrl");
		ReflexUtil.writeField(field, flags, "u");
		assertEquals("u", ReflexUtil.readField(field, flags));
		assertEquals("u", ReflexUtil.getFieldValue(field, flags));
		assertEquals("u", ReflexUtil.getFieldValue(field, flags, String.class));
		// executeMethod finds greet from its name and the argument values. The second call passes
		// a Method found from explicit parameter types.
		assertEquals("a2", ReflexUtil.executeMethod("greet", flags, "a", 2));
		assertEquals("b3", ReflexUtil.executeMethod(ReflexUtil.getMethodByName("greet", Flags.class, String.class, Integer.class), flags, "b", 3));
		// Each case must raise ReflectException: an unknown field, an unknown method, a String
		// where greet takes an Integer, and an Integer written into the String field.
		for (Runnable bad : Arrays.<Runnable>asList(() -> ReflexUtil.readField("missing", flags), () -> ReflexUtil.getMethodByName("missing", Flags.class),
				() -> ReflexUtil.executeMethod("greet", flags, "a", "b"), () -> ReflexUtil.writeField("xUrl", flags, 5))) {
			try {
				bad.run();
				fail();
			} catch (ReflectException e) {
			}
		}
	}
}
