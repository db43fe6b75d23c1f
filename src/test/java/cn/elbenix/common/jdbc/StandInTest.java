/*
 * Runs the paging, count, date and DDL statements of the Oracle and SQL Server dialects on live
 * connections, not just as strings. Each test first builds a seven-row item table through
 * template, and pages then makes the same paging assertions for either dialect. sqlServerTo
 * instead creates tables with Spring's own JdbcTemplate, generates entity sources with SqlServerTo
 * into temporary folders, and compiles them with Sources.
 */
package cn.elbenix.common.jdbc;

import static org.junit.Assert.*;

import cn.elbenix.common.FileUtil;
import cn.elbenix.common.jdbc.dialect.Dialect;
import cn.elbenix.common.jdbc.dialect.OracleDialect;
import cn.elbenix.common.jdbc.dialect.SqlServerDialect;
import cn.elbenix.common.jdbc.dialect.SqlServerTo;
import cn.elbenix.common.jdbc.dialect.Sources;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The Oracle and SQL Server jobs on their stand-ins: H2 in Oracle mode, and the SQL Server driver
 * of stubs/ that hands on to H2 in MSSQLServer mode.
 */
public class StandInTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Saves items 1 to 7 with titles t1 to t7, so every paging check can count on exactly seven
	 * rows ordered by item_id; item_id and title are the columns Item maps to.
	 */
	private static JdbcTemplate template(DriverManagerDataSource dataSource, Dialect dialect) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.setDialect(dialect);
		jdbc.executeUpdate("create table item (item_id int primary key, title varchar(40))");
		for (int i = 1; i <= 7; i++) {
			Item item = new Item();
			item.setId(i);
			item.setTitle("t" + i);
			jdbc.save(item);
		}
		return jdbc;
	}

	/**
	 * Data source for the SQL Server driver class; sqlServerPaging passes the database name paging
	 * and sqlServerTo passes Catalog.
	 */
	private static DriverManagerDataSource sqlServer(String name) {
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:sqlserver://localhost;instanceName=SQLSERVER;DatabaseName=" + name, "sa", "sa");
		dataSource.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		return dataSource;
	}

	/**
	 * Shared by both dialects; the caller sets any limit key the dialect needs before passing the
	 * page.
	 */
	static void pages(JdbcTemplate jdbc, Page page) {
		page.setLimit(3);
		page.setIndex(3);
		// Page numbers start at 1, so with 3 rows a page, page 3 skips 2 * 3 = 6 rows and only
		// item 7 is left; the trailing 0 binds to the ?, and limit also stores the full count, 7,
		// in the page.
		List<Map<String, Object>> rows = jdbc.limit("select * from item where item_id > ? order by item_id", page, 0);
		assertEquals(1, rows.size());
		assertEquals(7, rows.get(0).get("item_id"));
		assertEquals(Long.valueOf(7), page.getTotal());
		// Page 2 skips 3 rows and holds items 4 to 6, which slimit returns under the datas key.
		page.setIndex(2);
		Map<String, Object> result = jdbc.slimit("select * from item order by item_id", page);
		assertEquals(Arrays.asList(4, 5, 6), ((List<?>) result.get("datas")).stream().map(row -> ((Map<?, ?>) row).get("item_id")).collect(java.util.stream.Collectors.toList()));
		// limitAll returns all seven rows even though the page still has a limit of 3.
		assertEquals(7, jdbc.limitAll("select * from item", page).size());
		// count wraps the query in a count(*) select, which comes back as a Long.
		assertEquals(Long.valueOf(7), jdbc.queryForLong(jdbc.getDialect().count("select * from item")));
	}

	// J25
	@Test
	public void oracle() {
		// DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive between connections, since
		// DriverManagerDataSource opens a new one for each statement and the table would otherwise
		// vanish.
		JdbcTemplate jdbc = template(new DriverManagerDataSource("jdbc:h2:mem:oracle;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", ""), new OracleDialect());
		pages(jdbc, new Page());
		Date now = jdbc.queryForDate(jdbc.getDialect().selectDate());
		// The database's current time must be within one minute of the local clock.
		assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60000);
		// the DDL and the existence clauses run
		jdbc.executeUpdate(jdbc.getDialect().sqlTable(Person.class)[0]);
		// The table already exists from the line above, so this create only succeeds because of
		// the if not exists clause.
		jdbc.executeUpdate("create table " + jdbc.getDialect().ifNotExists("person") + " (id int)");
		jdbc.executeUpdate("drop table " + jdbc.getDialect().ifExists("person"));
	}

	// J26
	@Test
	public void sqlServerPaging() {
		JdbcTemplate jdbc = template(sqlServer("paging"), new SqlServerDialect());
		Page page = new Page();
		// SQL Server pages with ROW_NUMBER() OVER (ORDER BY ...), and the limit key supplies that
		// order.
		page.setLimitKey("item_id");
		pages(jdbc, page);
	}

	// J27
	@Test
	public void sqlServerTo() throws Exception {
		org.springframework.jdbc.core.JdbcTemplate jdbc = new org.springframework.jdbc.core.JdbcTemplate(sqlServer("Catalog"));
		// The column comment on title should come out as the Javadoc of the generated title field.
		jdbc.execute("create table book (id int primary key, title varchar(40) comment 'The title', price decimal(10,2), added datetime)");
		jdbc.execute("create table pre_note (id bigint primary key, body nvarchar(20), done bit)");
		File all = tmp.newFolder("all");
		new SqlServerTo(all.getPath(), "gen", "Tester", "localhost", "Catalog", "sa", "sa").execute();
		// Table pre_note yields Pre_note.java; names come back in sorted order.
		assertEquals(Arrays.asList("Book.java", "Pre_note.java"), Sources.compile(all));
		String book = FileUtil.fileToString(new File(all, "gen/Book.java"));
		assertTrue(book.contains("	@Id" + System.lineSeparator() + "	private Integer id;"));
		assertTrue(book.contains("	 * The title" + System.lineSeparator() + "	 */" + System.lineSeparator() + "	private String title;"));
		assertTrue(book.contains("private BigDecimal price;") && book.contains("private Date added;"));
		File signed = tmp.newFolder("signed");
		// With the filter pre_, only pre_note is generated.
		new SqlServerTo(signed.getPath(), "gen", "Tester", "localhost", "Catalog", "sa", "sa").executeFilter("pre_");
		assertEquals(Arrays.asList("Pre_note.java"), Sources.compile(signed));
		File one = tmp.newFolder("one");
		// Only the named table, book, is generated.
		new SqlServerTo(one.getPath(), "gen", "Tester", "localhost", "Catalog", "sa", "sa").execute("book", "Books");
		assertEquals(Arrays.asList("Book.java"), Sources.compile(one));
	}
}
