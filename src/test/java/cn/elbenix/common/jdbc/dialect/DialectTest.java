/*
 * Checks the SQL text and bound arguments that the dialects build from entities and from maps, the
 * paging, count, DDL and date SQL that differ among MySQL, Oracle and SQL Server, and the
 * generation of entity sources from column lists. Expected SQL is compared as exact strings, so
 * spacing and column order in the output matter. Column order follows field order for entities and
 * insertion order for maps, which is why map keeps keys in the order given.
 */
package cn.elbenix.common.jdbc.dialect;

import static org.junit.Assert.*;

import cn.elbenix.common.DateUtil;
import cn.elbenix.common.FileUtil;
import cn.elbenix.common.jdbc.Item;
import cn.elbenix.common.jdbc.JdbcTemplate;
import cn.elbenix.common.jdbc.Page;
import cn.elbenix.common.jdbc.Person;
import cn.elbenix.common.jdbc.dialect.bean.Sql;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DialectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An entity with a key of two columns and the types beyond the plain ones.
	 */
	@Entity(name = "pair")
	static class Pair {
		@Id
		private Integer a;
		@Id
		private Integer b;
		/**
		 * Double, BigDecimal and byte[] are the types whose DDL differs most among the three
		 * dialects.
		 */
		private Double rate;
		private BigDecimal amount;
		private byte[] data;
	}

	/**
	 * Reads alternating keys and values, so map("a", 1, "b", 2) gives {a=1, b=2} in that order; an
	 * odd count of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static void assertSql(String sql, Object[] args, Sql actual) {
		assertEquals(sql, actual.getSql());
		assertArrayEquals(args, actual.getArgs());
	}

	// J16: the DML that all three dialects share
	@Test
	public void statements() {
		Dialect dialect = new MySqlDialect();
		Date born = DateUtil.parse("2000-01-02 03:04:05");
		// Date values are bound as java.sql.Timestamp, so every expected argument list uses stamp
		// rather than born.
		Timestamp stamp = new Timestamp(born.getTime());
		Person person = new Person();
		person.setName("Ann");
		person.setBorn(born);
		// Only id and salary are null, and both are left out of the insert; the name field is
		// written under its column, full_name.
		assertSql("insert into person (full_name, born) values (?, ?)", new Object[] { "Ann", stamp }, dialect.argsInsert(person));
		// A null key gives is null with no bound argument.
		assertSql("delete from person where id is null", new Object[0], dialect.argsDelete(person));
		assertFalse(dialect.hasPkValue(person));
		Person other = new Person();
		other.setId(3);
		// Each row of a batch binds every column except the key, nulls included, so other, which
		// has only its id set, binds three nulls; note the double space before values.
		Sql batch = dialect.batchInsert(new Object[] { person, other });
		assertEquals("insert into person (full_name, born, salary)  values (?, ?, ?)", batch.getSql());
		assertArrayEquals(new Object[][] { { "Ann", stamp, null }, { null, null, null } }, batch.getBachArgs());
		// An empty batch throws a RuntimeException.
		try {
			dialect.batchInsert(new Object[0]);
			fail();
		} catch (RuntimeException e) {
		}

		person.setId(7);
		// Update sets every non-key column, even the null salary, and binds the key value last.
		assertSql("update person set full_name = ?, born = ?, salary = ? where id = ?", new Object[] { "Ann", stamp, null, 7 }, dialect.argsUpdate(person));
		assertSql("delete from person where id = ?", new Object[] { 7 }, dialect.argsDelete(person));
		assertTrue(dialect.hasPkValue(person));
		assertEquals(map("id", 7), dialect.getPkValue(person));
		// getFieldValue keys by field name, while getColumnValueByField below keys by column name.
		assertEquals(map("name", "Ann"), dialect.getFieldValue(person, "name"));
		assertEquals(map("full_name", "Ann", "id", 7), dialect.getColumnValueByField(person, "name", "id"));
		// Unknown fields such as other are dropped.
		assertEquals(map("full_name", "Bo"), dialect.fieldsToColumns(Person.class, map("name", "Bo", "other", 1)));
		assertArrayEquals(new String[] { "item_id" }, dialect.getDesc(Item.class).getColumnPkNames());
		// An unknown field yields null at its place in the array.
		assertArrayEquals(new String[] { "full_name", null }, dialect.getDesc(Person.class).getColumnsByFidlds(new String[] { "name", "nope" }));
		Item item = new Item();
		item.setId(4);
		assertSql("delete from item where item_id = ?", new Object[] { 4 }, dialect.argsDelete(item));

		// The map insert skips the null value n and turns the Date into a Timestamp.
		assertSql("insert into t (a, d) values (?, ?)", new Object[] { 1, stamp }, dialect.argsInsert("t", map("a", 1, "n", null, "d", born)));
		assertSql("delete from t where a = ?", new Object[] { stamp }, dialect.argsDelete("t", "a", born));
		// Unlike the entity delete, a null map value still gives = ? with a null argument.
		assertSql("delete from t where a = ? and b = ?", new Object[] { 1, null }, dialect.argsDelete("t", map("a", 1, "b", null)));
		// Key columns a and k go to the where part: a binds 1, while k, absent from the map,
		// becomes is null. The other entries are set in map order.
		assertSql("update t set b = ?, c = ? where a = ? and k is null", new Object[] { 2, stamp, 1 },
				dialect.argsUpdate("t", new String[] { "a", "k" }, map("a", 1, "b", 2, "c", born)));
		assertSql("select * from t where a = ? and b = ?", new Object[] { 1, 2 }, dialect.argsQuery("t", map("a", 1, "b", 2)));
		// with no keys there is no where part
		assertSql("select * from t", new Object[0], dialect.argsQuery("t", map()));
		// An empty map deletes the whole table.
		assertSql("delete from t", new Object[0], dialect.argsDelete("t", map()));
	}

	// J16: paging, count, DDL and the current time of each dialect
	@Test
	public void dialects() {
		// Page 3 of 20 rows skips (3 - 1) * 20 = 40 rows and covers rows 41 to 60, as each dialect
		// below expresses in its own way.
		Page page = new Page();
		page.setIndex(3);
		page.setLimit(20);
		page.setLimitKey("a", "b");
		String sql = "select * from t";

		Dialect mysql = new MySqlDialect();
		// MySQL puts the offset 40 and the row count 20 in a limit clause.
		assertEquals("select as_limit.* from (select * from t) as_limit limit 40, 20", mysql.limit(sql, page));
		assertEquals("select count(*) count from (select * from t) as_count", mysql.count(sql));
		assertArrayEquals(new String[] { "create table item (item_id integer, title varchar(120), primary key (item_id))" }, mysql.sqlTable(Item.class));
		assertEquals("create table pair (a integer, b integer, rate double, amount decimal(19,2), data blob, primary key (a, b))", mysql.sqlTable(Pair.class)[0]);
		assertEquals("if exists t", mysql.ifExists("t"));
		assertEquals("if not exists t", mysql.ifNotExists("t"));
		assertEquals("select now()", mysql.selectDate());

		Dialect oracle = new OracleDialect();
		// Oracle filters on rownum <= 60 inside the subquery and on rn >= 41 outside it.
		assertEquals("select * from (select page_rows.*, rownum rn from (select * from t) page_rows where rownum <= 60) where rn >= 41", oracle.limit(sql, page));
		assertEquals("select count(*) count from (select * from t) as_count", oracle.count(sql));
		assertArrayEquals(new String[] { "create table item (item_id number(10), title varchar2(120), primary key (item_id))" }, oracle.sqlTable(Item.class));
		assertEquals("create table pair (a number(10), b number(10), rate number(17,2), amount number(19,2), data blob, primary key (a, b))",
				oracle.sqlTable(Pair.class)[0]);
		assertEquals("if exists t", oracle.ifExists("t"));
		assertEquals("if not exists t", oracle.ifNotExists("t"));
		assertEquals("select sysdate from dual", oracle.selectDate());
		// to_date renders a Date as an Oracle literal with a 24-hour format.
		assertEquals("to_date('2000-01-02 03:04:05', 'yyyy-mm-dd hh24:mi:ss')", ((OracleDialect) oracle).to_date(DateUtil.parse("2000-01-02 03:04:05")));

		Dialect sqlServer = new SqlServerDialect();
		// SQL Server orders ROW_NUMBER() by the limit keys a and b and keeps rows 41 up to 61,
		// excluded; the leading set nocount on; stays ahead of the wrapping select.
		assertEquals("set nocount on; SELECT TABLE_AS_2.* FROM (SELECT TABLE_AS_1.*, ROW_NUMBER() OVER ( ORDER BY a, b) AS RowNumber "
				+ "FROM (select * from t) TABLE_AS_1) TABLE_AS_2 WHERE RowNumber >= 41 AND RowNumber < 61 ORDER BY a, b",
				sqlServer.limit("set nocount on; select * from t", page));
		assertEquals("SELECT COUNT(*) COUNT FROM (select * from t) AS_COUNT", sqlServer.count(sql));
		// Item's title becomes varchar(128) here but varchar(120) for MySQL.
		assertArrayEquals(new String[] { "create table item (item_id integer, title varchar(128), primary key (item_id))" }, sqlServer.sqlTable(Item.class));
		assertEquals("create table pair (a integer, b integer, rate float, amount decimal(19,2), data varbinary(max), primary key (a, b))",
				sqlServer.sqlTable(Pair.class)[0]);
		// Only SQL Server builds an object_id test; MySQL and Oracle return the same if exists
		// text.
		assertEquals("if object_id(N't',N'U') is not null", sqlServer.ifExists("t"));
		assertEquals("if object_id(N't',N'U') is null", sqlServer.ifNotExists("t"));
		assertEquals("select getdate()", sqlServer.selectDate());
	}

	// J17
	@Test
	public void reverse() throws Exception {
		File root = tmp.getRoot();
		// Writes gen/entity/Book.java under root for table book, with id as its key; the lists of
		// names, types and comments run in parallel, one entry for each column.
		ReverseUtil.parseEntity("gen.entity", "Tester", root.getPath(), "book", "Books", Collections.singletonList("id"),
				Arrays.asList("id", "title", "price", "added", "nQd"), Arrays.asList("int(11)", "varchar(20)", "decimal(10,2)", "datetime", "bit(1)"),
				Arrays.asList(null, "Title", null, "", null), true, true);
		String source = FileUtil.fileToString(new File(root, "gen/entity/Book.java"));
		assertTrue(source.contains("@Entity(name=\"book\")"));
		assertTrue(source.contains("	@Id" + System.lineSeparator() + "	private Integer id;"));
		// The column nQd keeps its case in the setter name.
		assertTrue(source.contains("public void setnQd(Boolean nQd)"));
		assertEquals(Collections.singletonList("Book.java"), Sources.compile(root));

		// Pairs of SQL type and the Java type expected for it; size suffixes such as (11) don't
		// change the result.
		String[][] types = { { "bit", "Boolean" }, { "tinyint(4)", "Byte" }, { "smallint", "Short" }, { "int(11)", "Integer" }, { "integer", "Integer" },
				{ "bigint(20)", "Long" }, { "float", "Float" }, { "decimal(10,2)", "BigDecimal" }, { "numeric", "BigDecimal" }, { "double", "Double" },
				{ "real", "Double" }, { "money", "Double" }, { "smallmoney", "Double" }, { "varchar(20)", "String" }, { "char(1)", "String" },
				{ "nvarchar", "String" }, { "nchar", "String" }, { "text", "String" }, { "longtext", "String" }, { "datetime", "Date" }, { "date", "Date" },
				{ "timestamp", "Date" }, { "image", "Byte[]" } };
		for (String[] type : types) {
			assertEquals(type[0], type[1], ReverseUtil.sqlType2JavaType(type[0]));
		}
		// Matching is case-sensitive, so INT is unknown and throws with its name in the message.
		try {
			ReverseUtil.sqlType2JavaType("INT");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unknown Type: INT", e.getMessage());
		}
		// Both main methods must run with no arguments without throwing.
		ReverseUtil.main(new String[0]);
		JdbcTemplate.main(new String[0]);
	}
}
