/*
 * Runs JdbcTemplate with MySqlDialect against a database server. It covers plain SQL helpers, bean
 * and map persistence for Person and Item, paging, a stored procedure with several results, number
 * generation, JUtil result-set conversion and MysqlTo source generation. Before each test the
 * tables and the procedure are dropped and made again, so every test starts from empty tables and
 * ids begin at 1. As the SQL in the tests shows, Person's name property is stored in the full_name
 * column and Item's id in item_id.
 */
package cn.elbenix.common.jdbc;

import static org.junit.Assert.*;

import cn.elbenix.common.DateUtil;
import cn.elbenix.common.FileUtil;
import cn.elbenix.common.bean.V;
import cn.elbenix.common.jdbc.dialect.MySqlDialect;
import cn.elbenix.common.jdbc.dialect.MysqlTo;
import cn.elbenix.common.jdbc.dialect.Sources;
import cn.elbenix.common.jdbc.exception.MustBeOneRowException;
import cn.elbenix.common.jdbc.exception.QueryArgsException;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * JdbcTemplate with MySqlDialect, JUtil and MysqlTo on the MySQL server (MariaDB) that .ci/servers
 * starts; the settings db.host, db.name, db.user and db.password point elsewhere.
 */
public class MysqlTest {

	/**
	 * Each setting can be overridden with a system property of the same name.
	 */
	static final String HOST = System.getProperty("db.host", "127.0.0.1:3306");
	static final String NAME = System.getProperty("db.name", "elbenix_test");
	static final String USER = System.getProperty("db.user", "elbenix");
	static final String PASSWORD = System.getProperty("db.password", "elbenix");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * DriverManagerDataSource opens a new connection on every request instead of pooling.
	 */
	private final DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:mysql://" + HOST + "/" + NAME + "?useSSL=false", USER, PASSWORD);
	private JdbcTemplate jdbc;

	@Before
	public void tables() {
		jdbc = new JdbcTemplate(dataSource);
		jdbc.setDialect(new MySqlDialect());
		// child is dropped before parent because of its foreign key. two_sets returns the row with
		// the given id, then every item, and then updates all titles.
		for (String sql : new String[] { "drop table if exists child, parent, person, item, product", "drop procedure if exists two_sets",
				"create table person (id int auto_increment primary key, full_name varchar(40), born datetime, salary decimal(10,2))",
				"create table item (item_id int primary key, title varchar(40))",
				"create procedure two_sets(in x int) begin select * from item where item_id = x; select * from item; update item set title = 'p'; end" }) {
			jdbc.executeUpdate(sql);
		}
	}

	private Person person(String name, String salary) {
		Person person = new Person();
		person.setName(name);
		person.setBorn(DateUtil.parse("1990-05-06 07:08:09"));
		person.setSalary(salary == null ? null : new BigDecimal(salary));
		return person;
	}

	private Item item(Integer id, String title) {
		Item item = new Item();
		item.setId(id);
		item.setTitle(title);
		return item;
	}

	// J18
	@Test
	public void queries() {
		// Returns the number of changed rows.
		assertEquals(1, jdbc.executeUpdate("insert into item values (?, ?)", 1, "one"));
		assertEquals(1, jdbc.update("insert into item values (2, 'two')"));
		assertEquals(1, jdbc.update("update item set title = ? where item_id = ?", "One", 1));
		// One count per parameter array.
		assertArrayEquals(new int[] { 1, 1 }, jdbc.batchUpdate("insert into item values (?, ?)", Arrays.asList(new Object[] { 3, "x" }, new Object[] { 4, "y" })));
		assertArrayEquals(new int[] { 1 }, jdbc.batchUpdate("insert into item values (?, ?)", new Object[][] { { 5, "z" } }));
		assertEquals(1, jdbc.executeUpdate("insert into person (full_name, born, salary) values ('Ann', '2001-02-03 04:05:06', 2.5)"));
		assertEquals("One", jdbc.queryForMap("select * from item where item_id = ?", 1).get("title"));
		// count(*) comes back as a Long and is kept as such in the map.
		assertEquals(5L, jdbc.queryForMap("select count(*) n from item").get("n"));
		assertEquals(5, jdbc.queryForList("select * from item").size());
		assertEquals(2, jdbc.queryForList("select * from item where item_id > ?", 3).size());
		assertEquals(Integer.valueOf(5), jdbc.queryForInt("select count(*) from item"));
		assertEquals(2, jdbc.queryForInt("select count(*) from item where item_id < ?", 3));
		// The ids 1 to 5 sum to 15.
		assertEquals(Long.valueOf(15), jdbc.queryForLong("select sum(item_id) from item"));
		assertEquals(3L, jdbc.queryForLong("select item_id from item where title = ?", "x"));
		assertEquals("two", jdbc.queryForString("select title from item where item_id = ?", 2));
		assertEquals(2.5, jdbc.queryForDouble("select salary from person where full_name = ?", "Ann"), 0);
		assertEquals(DateUtil.parse("2001-02-03 04:05:06"), jdbc.queryForDate("select born from person where full_name = ?", "Ann"));
		assertTrue(jdbc.queryForBoolean("select count(*) > 0 from item where item_id = ?", 1));
		assertEquals("y", jdbc.queryForObject("select title from item where item_id = ?", String.class, 4));
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("select 1", Integer.class));
		// Each column of each row is converted to String and flattened in row order: 1, One, 2,
		// two.
		assertEquals(Arrays.asList("1", "One", "2", "two"), jdbc.queryForObjects("select * from item where item_id < ? order by item_id", String.class, 3));

		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m|"), log);
		V.logger.addAppender(appender);
		try {
			// Level 0 logs nothing and level 1 logs the SQL. Level 2 logs the trimmed SQL, then >>
			// and the parameter list. The %m| layout separates the entries.
			jdbc.setSql_level(0);
			jdbc.queryForInt("select ? + 0", 1);
			assertEquals("", log.toString());
			jdbc.setSql_level(1);
			jdbc.queryForInt("select ? + 1", 1);
			assertEquals("select ? + 1|", log.toString());
			jdbc.setSql_level(2);
			jdbc.queryForInt(" select ? + 2 ", 1);
			assertEquals("select ? + 1|select ? + 2>>[1]|", log.toString());
		} finally {
			V.logger.removeAppender(appender);
		}
	}

	// J19
	@Test
	public void entities() {
		Person ann = person("Ann", "10.50");
		// Saving two beans returns 2 and writes the generated key back, so ann gets id 1.
		assertEquals(2, jdbc.save(ann, person("Bo", "10.50")));
		assertEquals(Integer.valueOf(1), ann.getId());
		Map<String, Object> row = new HashMap<>();
		row.put("full_name", "Cy");
		// Saves a row from a column map; it becomes id 3.
		assertEquals(1, jdbc.save("person", row));
		Person stored = jdbc.queryById(Person.class, 1);
		assertEquals("Ann", stored.getName());
		assertEquals(new BigDecimal("10.50"), stored.getSalary());
		assertEquals(ann.getBorn(), stored.getBorn());

		ann.setName("Ann2");
		assertEquals(1, jdbc.update(ann));
		ann.setSalary(new BigDecimal("11.00"));
		ann.setBorn(null);
		assertEquals(1, jdbc.updateByField(ann, "id"));
		Person partial = new Person();
		partial.setId(1);
		partial.setName("Ann3");
		assertEquals(1, jdbc.merge(partial));
		stored = jdbc.queryByObject(partial);
		assertEquals("Ann3", stored.getName());
		assertEquals(new BigDecimal("11.00"), stored.getSalary());
		// The born and salary values survive. Neither updateByField with a null born nor merge
		// with only id and name is expected to write nulls over stored columns.
		assertEquals(DateUtil.parse("1990-05-06 07:08:09"), stored.getBorn());
		// Only the name field is used for the lookup.
		Person bo = jdbc.queryForBeanByField(person("Bo", null), "name");
		bo.setSalary(new BigDecimal("11.00"));
		assertEquals(1, jdbc.update(bo));
		try {
			// Ann and Bo now both have a salary of 11.00, so a lookup by salary finds two rows.
			jdbc.mergeByField(bo, "salary");
			fail();
		} catch (MustBeOneRowException e) {
		}
		row.put("id", 2);
		// row now holds id 2 and full_name Cy, so row 2 is renamed Cy.
		assertEquals(1, jdbc.updateByColumn("person", new String[] { "id" }, row));
		// Changes only the bean; it is not saved.
		bo.setName("Cy");
		// A bean without an id is inserted, giving four rows: Ann3, Cy, Cy and Di.
		assertEquals(1, jdbc.saveOrUpdate(person("Di", null)));
		assertEquals(Integer.valueOf(4), jdbc.queryForInt("select count(*) from person"));
		bo.setName("Bo2");
		// bo has id 2, so this updates that row.
		assertEquals(1, jdbc.saveOrUpdate(bo));
		assertEquals("Bo2", jdbc.queryForString("select full_name from person where id = 2"));

		assertArrayEquals(new int[] { 1, 1 }, jdbc.batchSave(Arrays.asList(item(7, "seven"), item(8, "eight"))));
		assertArrayEquals(new int[] { 1 }, jdbc.batchSave(item(9, "nine")));
		assertEquals("seven", jdbc.queryById(Item.class, 7).getTitle());
		try {
			// No id value is given, so QueryArgsException is expected.
			jdbc.queryById(Item.class);
			fail();
		} catch (QueryArgsException e) {
		}
		Item seven = item(7, "renamed");
		// Item 7 exists, so this updates instead of inserting.
		assertEquals(1, jdbc.saveOrUpdate(seven));
		// Merging a null title keeps eight, as the next line checks.
		assertEquals(1, jdbc.merge(item(8, null)));
		assertEquals("eight", jdbc.queryForMapByObject(item(8, null)).get("title"));
		// Map keys are column names, so the key is item_id, not id.
		assertEquals(7, jdbc.queryForMapByField(item(null, "renamed"), "title").get("item_id"));
		assertEquals("nine", jdbc.queryForMapByColumn("item", Collections.<String, Object>singletonMap("item_id", 9)).get("title"));
		assertEquals(1, jdbc.queryForListByField(item(null, "nine"), "title").size());
		// Items 7, 8 and 9 remain.
		assertEquals(3, jdbc.queryForBeans("select * from item", Item.class).size());
		assertEquals(Integer.valueOf(9), jdbc.queryForBean("select * from item where title = ?", Item.class, "nine").getId());
		assertEquals("Cy", jdbc.queryForBeanByField(Person.class, Collections.<String, Object>singletonMap("name", "Cy")).getName());
		assertEquals(1, jdbc.queryForBeansByField(Person.class, Collections.<String, Object>singletonMap("name", "Di")).size());
		assertEquals(1, jdbc.queryForBeansByField(item(null, "nine"), "title").size());

		assertEquals(1, jdbc.delete(seven));
		assertEquals(1, jdbc.deleteByField(item(null, "eight"), "title"));
		assertEquals(1, jdbc.delete("item", "item_id", 9));
		assertEquals(1, jdbc.delete("person", Collections.<String, Object>singletonMap("full_name", "Cy")));
		// All three items were deleted.
		assertEquals(Integer.valueOf(0), jdbc.queryForInt("select count(*) from item"));
	}

	// J20
	@Test
	public void paging() {
		for (int i = 1; i <= 7; i++) {
			jdbc.save(item(i, "t" + i));
		}
		Page page = new Page();
		StandInTest.pages(jdbc, page);
		// slimit returns the rows together with the same Page instance under the page key.
		assertSame(page, jdbc.slimit("select * from item", page).get("page"));
		// A null page returns every row without a limit.
		assertEquals(7, jdbc.limit("select * from item", null).size());
		assertTrue(jdbc.limit("select * from item where item_id > 99", page).isEmpty());
		// An empty result sets the total to zero.
		assertEquals(Long.valueOf(0), page.getTotal());
		// a query ordered by a column other than the key
		for (int i = 1; i <= 23; i++) {
			// Because 7 and 23 share no factor, i * 7 % 23 takes each value from 0 to 22 once. The
			// salaries are therefore 1 to 23 in shuffled insert order: i = 1 gives 8, and i = 23
			// gives 1.
			jdbc.executeUpdate("insert into person (full_name, salary) values (?, ?)", "p" + i, i * 7 % 23 + 1);
		}
		page.setLimit(5);
		page.setIndex(3);
		// Index 3 with limit 5 is expected to give the third page of the salary order, 11 to 15.
		// So the index counts from 1, and paging keeps the query's own order rather than the key
		// order.
		List<Map<String, Object>> rows = jdbc.limit("select id, salary from person where salary > ? order by salary", page, 0);
		assertEquals(Arrays.asList(11, 12, 13, 14, 15), rows.stream().map(row -> ((BigDecimal) row.get("salary")).intValue()).collect(java.util.stream.Collectors.toList()));
	}

	// J21
	@Test
	public void executeMutil() {
		jdbc.save(item(1, "a"), item(2, "b"));
		// For id 2 the first set is item 2 and the second holds both items. The update of both
		// rows gives the single count 2.
		ResultMutil result = jdbc.executeMutil("{call two_sets(?)}", 2);
		assertEquals(2, result.getDatas().size());
		assertEquals("b", result.getDatas().get(0).get(0).get("title"));
		assertEquals(2, result.getDatas().get(1).size());
		assertEquals(Arrays.asList(2), result.getCounts());
	}

	// J22
	@Test
	public void getNumber() {
		String number = jdbc.getNumber();
		// NO_ followed by 17 digits.
		assertTrue(number, number.matches("NO_\\d{17}"));
		// The result keeps the 22-character length of the template: X_000, then 17 digits.
		assertTrue(jdbc.getNumber("K", "X_00000000000000000000").matches("X_000\\d{17}"));
	}

	// J23
	@Test
	public void jUtil() throws Exception {
		jdbc.save(item(1, "a"), item(2, "b"));
		try (Connection connection = dataSource.getConnection()) {
			ResultSet set = connection.createStatement().executeQuery("select * from item order by item_id");
			List<Map<String, Object>> rows = JUtil.resultSetToList(set);
			// Keys keep the column order of the query.
			assertEquals(Arrays.asList("item_id", "title"), Arrays.asList(rows.get(0).keySet().toArray()));
			// The aliases, not the source columns, become the keys.
			Map<String, Object> aliased = JUtil.resultSetToList(connection.createStatement().executeQuery("select title as who, item_id * 2 as twice from item")).get(0);
			assertEquals(Arrays.asList("who", "twice"), Arrays.asList(aliased.keySet().toArray()));
			assertEquals("b", JUtil.listTo(rows, Item.class).get(1).getTitle());
			assertEquals(Integer.valueOf(1), JUtil.mapTo(rows.get(0), Item.class).getId());
			try {
				// The query returns two rows where one is required.
				JUtil.resultSetToMap(connection.createStatement().executeQuery("select * from item"));
				fail();
			} catch (MustBeOneRowException e) {
			}
			assertEquals("a", JUtil.resultSetToMap(connection.createStatement().executeQuery("select * from item where item_id = 1")).get("title"));
		}
	}

	// J24
	@Test
	public void mysqlTo() throws Exception {
		jdbc.executeUpdate("create table product (id int auto_increment primary key, label varchar(40) comment 'The label', price decimal(10,2), "
				+ "made datetime, stamp timestamp null)");
		File one = tmp.newFolder("one");
		// Generates a class for the product table only, in package gen, so Sources.compile is
		// expected to list only Product.java.
		new MysqlTo(one.getPath(), "gen", "Tester", HOST, NAME, USER, PASSWORD).execute("product");
		assertEquals(Arrays.asList("Product.java"), Sources.compile(one));
		String source = FileUtil.fileToString(new File(one, "gen/Product.java"));
		// The column comment appears in the field's doc comment.
		assertTrue(source.contains("	 * The label"));
		// The key field gets @Id on the line before it, tab-indented.
		assertTrue(source.contains("	@Id" + System.lineSeparator() + "	private Integer id;"));
		// a key column in two constraints
		jdbc.executeUpdate("create table parent (id int primary key)");
		jdbc.executeUpdate("create table child (id int primary key, foreign key (id) references parent (id))");
		File all = tmp.newFolder("all");
		// Without a table name, every table is generated, and the five come back in name order.
		new MysqlTo(all.getPath(), "gen", "Tester", HOST, NAME, USER, PASSWORD).execute();
		assertEquals(Arrays.asList("Child.java", "Item.java", "Parent.java", "Person.java", "Product.java"), Sources.compile(all));
		// The child key is both primary and foreign, and it still gets the same @Id form.
		assertTrue(FileUtil.fileToString(new File(all, "gen/Child.java")).contains("	@Id" + System.lineSeparator() + "	private Integer id;"));
	}
}
