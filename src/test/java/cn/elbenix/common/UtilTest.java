/*
 * Checks Util's value conversion, map and list reshaping, request-parameter binding and Java
 * serialization, plus the FileUtil object-stream helpers, with User as the target type.
 * Conversions are checked for normal input and for the rules on blank, bad and out-of-range
 * values. The row helper builds the small maps that most tests work on.
 */
package cn.elbenix.common;

import static org.junit.Assert.*;

import cn.elbenix.common.exception.FileUtilException;
import cn.elbenix.common.exception.ReflectException;
import cn.elbenix.common.exception.SerializeException;

import java.io.File;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Takes keys and values in turn, so row("a", 1) maps a to 1 and row() gives an empty map; an
	 * odd count ends in ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	// J1
	@Test
	public void conversion() {
		// Decimal text is truncated, not rounded: "12.9" gives 12.
		assertEquals(Integer.valueOf(12), Util.objTo("12.9", Integer.class));
		assertEquals("7", Util.objTo(7, String.class));
		// Surrounding blanks are trimmed before parsing.
		assertEquals(Long.valueOf(7), Util.toLong(" 7.99 "));
		assertEquals(Short.valueOf((short) 300), Util.toShort("300.5"));
		assertEquals(Byte.valueOf((byte) 5), Util.toByte("5.8"));
		assertEquals(1.5f, Util.toFloat("1.5"), 0);
		assertEquals(2.5, Util.toDouble(" 2.5"), 0);
		assertEquals(new BigDecimal("-3.25"), Util.toBigDecimal("-3.25"));
		// After trimming, the first character is taken: " abc" gives 'a'.
		assertEquals(Character.valueOf('a'), Util.toChar(" abc"));
		assertEquals("x", Util.toString(" x "));
		Date date = Util.toDate("2020-03-05 14:07:09");
		assertEquals("2020-03-05 14:07:09", DateUtil.format(date));
		// A date without a time reads as midnight.
		assertEquals("2020-03-05 00:00:00", DateUtil.format(Util.toDate("2020-03-05")));
		Timestamp stamp = new Timestamp(date.getTime() + 500);
		// Timestamp.toString adds a fraction, here .5, and the 500 ms must survive the parse.
		assertEquals(stamp.getTime(), Util.toDate(stamp.toString()).getTime());
		// A Timestamp input comes back as a plain Date, not the subclass.
		assertEquals(Date.class, Util.toDate(stamp).getClass());
		assertArrayEquals(new Integer[] { 1, 2 }, Util.toIntArray(new Object[] { "1", "2.5" }));
		assertArrayEquals(new Long[] { 3L }, Util.toLongArray(new Object[] { "3" }));
		assertArrayEquals(new Short[] { 4 }, Util.toShortArray(new Object[] { "4" }));
		assertArrayEquals(new Byte[] { 5 }, Util.toByteArray(new Object[] { "5" }));
		assertArrayEquals(new Float[] { 6f }, Util.toFloatArray(new Object[] { "6" }));
		assertArrayEquals(new Double[] { 7d }, Util.toDoubleArray(new Object[] { "7" }));
		assertArrayEquals(new BigDecimal[] { BigDecimal.ONE }, Util.toBigDecimalArray(new Object[] { "1" }));
		// "1" is true and "no" is false.
		assertArrayEquals(new Boolean[] { true, false }, Util.toBooleanArray(new Object[] { "1", "no" }));
		assertArrayEquals(new Character[] { 'q' }, Util.toCharArray(new Object[] { "q" }));
		// Blank entries become null and the others are trimmed.
		assertArrayEquals(new String[] { null, "s" }, Util.toStringArray(new String[] { " ", "s " }));
		assertArrayEquals(new Date[] { date }, Util.toDateArray(new Object[] { "2020-03-05 14:07:09" }));

		// Keys match property names, and values are converted to the property types: "30" to
		// Integer and a date string to Date.
		User user = Util.mapTo(row("name", "Ann", "age", "30", "birth", "2020-03-05"), User.class);
		assertEquals("Ann", user.getName());
		assertEquals(Integer.valueOf(30), user.getAge());
		// The two arrays pair by position, so property name is read from key n.
		assertEquals("Bo", Util.mapTo(row("n", "Bo"), User.class, new String[] { "name" }, new String[] { "n" }).getName());
		List<Map<String, Object>> rows = Arrays.asList(row("name", "A"), row("name", "B"));
		assertEquals("B", Util.listTo(rows, User.class).get(1).getName());
		assertEquals("B", Util.listTo(rows, User.class, new String[] { "name" }).get(1).getName());
		Map<String, Object> map = Util.toMap(user);
		assertEquals("Ann", map.get("name"));
		// The address property, null on this user, is expected to be absent from the map.
		assertFalse(map.containsKey("address"));
		assertEquals(Integer.valueOf(30), Util.toList(Arrays.<Object>asList(user)).get(0).get("age"));
		Map<String, String[]> params = new HashMap<>();
		params.put("a", new String[] { "1", "2" });
		params.put("b", new String[0]);
		// Each parameter keeps its first value; an empty value array gives null.
		Map<String, String> first = Util.ToMap(params);
		assertEquals("1", first.get("a"));
		assertNull(first.get("b"));
	}

	@Test
	public void conversionRules() {
		// blank and unconvertible values give the default
		assertEquals(Integer.valueOf(5), Util.objTo("", Integer.class, 5));
		// The primitive type int.class is accepted, and bad text gives the default 7.
		assertEquals(Integer.valueOf(7), Util.objTo("x", int.class, 7));
		assertNull(Util.objTo(null, Date.class, null));
		// Exponent notation is not accepted, so "1e5" gives null.
		assertNull(Util.toBigDecimal("1e5"));
		assertNull(Util.toInt(" "));
		assertNull(Util.toString("  "));
		// Truncation is toward zero: "-3.7" gives -3.
		assertEquals(Integer.valueOf(-3), Util.toInt("-3.7"));
		assertTrue(Util.toBoolean("TRUE"));
		assertFalse(Util.toBoolean("0"));
		// Only certain words count as true: "TRUE" and "1" do, "yes" does not.
		assertFalse(Util.toBoolean("yes"));
		assertTrue(Util.objTo("1", boolean.class));
		assertEquals(Util.toMap(row("k", 1)), Util.objTo(row("k", 1), Map.class));
		try {
			// 300 is outside the byte range, so parsing fails instead of wrapping.
			Util.toByte("300");
			fail();
		} catch (NumberFormatException e) {
		}
		try {
			// Naming a field that User lacks raises ReflectException.
			Util.mapTo(row(), User.class, new String[] { "nothing" });
			fail();
		} catch (ReflectException e) {
		}
		try {
			// A day/month pattern is not a recognised format.
			Util.toDate("05/03/2020 10:00");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	// J2
	@Test
	public void reshaping() {
		List<Map<String, Object>> datas = new ArrayList<>(Arrays.asList(row("id", 1, "g", "x", "v", "a"), row("id", 2, "g", "x", "v", "b"),
				row("id", 3, "g", "y"), row()));
		// Keys are the id values as strings. The empty row has no id and is left out, so three
		// entries remain.
		Map<String, Map<String, Object>> mm = Util.listToMM(datas, "id");
		assertEquals("b", mm.get("2").get("v"));
		assertEquals(3, mm.size());
		// Keys join the g and v values with the separator, giving x-a.
		assertEquals("a", Util.listToMM(datas, "-", "g", "v").get("x-a").get("v"));
		assertEquals(3, Util.mmToList(mm).size());
		Map<String, List<Map<String, Object>>> ml = Util.listToML(datas, "g");
		// Rows are grouped under their g value, and x holds two rows.
		assertEquals(2, ml.get("x").size());
		assertEquals(1, Util.listToML(datas, "-", "g", "v").get("x-b").size());
		assertEquals(3, Util.mlToList(ml).size());
		User a = new User();
		a.setName("a");
		a.setAge(1);
		// Beans are keyed by property values and stored as the same instances; a_1 joins name and
		// age.
		assertSame(a, Util.objsToMM(Arrays.asList(a), "name").get("a"));
		assertSame(a, Util.objsToMM(Arrays.asList(a), "_", "name", "age").get("a_1"));

		// Each pair is old:new, split on the separator. With true the old key is removed; with
		// false, as below, the value is copied and id stays.
		Util.replaceKey(datas, ":", true, "v:value");
		assertEquals("a", datas.get(0).get("value"));
		assertFalse(datas.get(0).containsKey("v"));
		Util.replaceKey(datas.get(0), ":", false, "id:key");
		assertEquals(1, datas.get(0).get("key"));
		assertEquals(1, datas.get(0).get("id"));
		Util.removeKey(datas, "key", "g");
		assertFalse(datas.get(0).containsKey("g"));

		// Chunks of two in order, with the remainder in a shorter last chunk.
		List<List<Integer>> parts = Util.split(Arrays.asList(1, 2, 3, 4, 5), 2);
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), parts);

		Map<String, Object> nested = row("m", row("k", Arrays.asList(row("z", 1))));
		// The copy is equal, but the nested map is a new instance.
		Map<?, ?> copy = Util.reMap(nested);
		assertEquals(nested, copy);
		assertNotSame(nested.get("m"), copy.get("m"));
		assertTrue(Util.mapGet(nested, "m", "k") instanceof List);
		Map<String, Object> tree = new HashMap<>();
		// Missing levels are created, building a, b and c as nested maps with v at the end.
		Util.mapPut(tree, "v", "a", "b", "c");
		assertEquals("v", Util.mapGet(tree, "a", "b", "c"));
		assertEquals("v", Util.mapGet(tree, String.class, "a", "b", "c"));
		// A missing level gives null, not an exception.
		assertNull(Util.mapGet(tree, "a", "missing", "c"));
		// Rows without a value key are skipped, so only a and b remain.
		assertEquals(Arrays.asList("a", "b"), Util.listGet(datas, String.class, "value"));
	}

	// J3 and the primitive array fields
	@Test
	public void converArgs() {
		Map<String, String[]> params = new HashMap<>();
		params.put("user.name", new String[] { "Bea" });
		params.put("user.age", new String[] { "41" });
		params.put("user.codes", new String[] { "4", "5" });
		params.put("user.boxed", new String[] { "4", "5" });
		params.put("user.address.city", new String[] { "Lyon" });
		params.put("other.name", new String[] { "Nope" });
		// Only names starting with the user prefix are used. The two values fill both the int[]
		// and the Integer[] field, and the dotted address name creates the nested Address.
		User user = Util.converArgs(User.class, params, "user");
		assertEquals("Bea", user.getName());
		assertEquals(Integer.valueOf(41), user.getAge());
		assertArrayEquals(new int[] { 4, 5 }, user.getCodes());
		assertArrayEquals(new Integer[] { 4, 5 }, user.getBoxed());
		assertEquals("Lyon", user.getAddress().getCity());
		// fields that no parameter names keep the bean's value
		assertNull(user.getBirth());
		User other = Util.converArgs(User.class, params, "other");
		assertEquals("Nope", other.getName());
		// No other.address name exists, so no Address is created.
		assertNull(other.getAddress());
	}

	// J4
	@Test
	public void serialization() throws Exception {
		User user = new User();
		user.setName("Cy");
		// Standard Java serialization; the bytes read back through each FileUtil reader below.
		byte[] bytes = Util.objToBytes(user);
		assertEquals("Cy", ((User) Util.bytesToObj(bytes)).getName());
		assertEquals("Cy", ((User) FileUtil.bytesToObject(bytes)).getName());
		// bytesToInputStream returns an ObjectInputStream, so the cast works.
		assertEquals("Cy", ((User) ((ObjectInputStream) FileUtil.bytesToInputStream(bytes)).readObject()).getName());
		assertEquals("Cy", ((User) FileUtil.streamToObject(new java.io.ByteArrayInputStream(bytes))).getName());
		File file = tmp.newFile();
		FileUtil.objectToFile(user, file);
		assertEquals("Cy", ((User) FileUtil.fileToObject(file)).getName());
		try {
			// The file holds plain text, not a serialized object, so reading it must fail.
			FileUtil.fileToObject(FileUtil.bytesToFile("plain".getBytes(), file));
			fail();
		} catch (FileUtilException e) {
		}
		try {
			// Object is not Serializable.
			Util.objToBytes(new Object());
			fail();
		} catch (SerializeException e) {
		}
		try {
			// Two bytes cannot form a serialization header.
			Util.bytesToObj(new byte[] { 1, 2 });
			fail();
		} catch (SerializeException e) {
		}
	}
}
