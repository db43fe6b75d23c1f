/*
 * Runs a short demo that prints what several library helpers return: a JSON-style response
 * wrapper, an Excel round trip through an in-memory buffer, and MySQL dialect SQL for an insert,
 * an update and a paged select. The steps are independent except for the Person object, which is
 * reused and gets an id before the update is built.
 */
package cn.elbenix.common.example;

import cn.elbenix.common.ExcelUtil;
import cn.elbenix.common.bean.Rjx;
import cn.elbenix.common.jdbc.Page;
import cn.elbenix.common.jdbc.Person;
import cn.elbenix.common.jdbc.dialect.MySqlDialect;
import cn.elbenix.common.jdbc.dialect.bean.Sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * Calls a few of the library's jobs and prints what they return.
 */
public class Example {

	public static void main(String[] args) {
		System.out.println("Rjx: " + Rjx.jsonOk().setBody(Arrays.asList(1, 2)));

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Writes a header row and one data row into the byte buffer, and the next line reads the
		// same bytes back as text cells.
		ExcelUtil.excel(os, new Object[][] { { "name", "born" }, { "Ann", new Date(0) } });
		String[][] rows = ExcelUtil.excel(new ByteArrayInputStream(os.toByteArray()));
		System.out.println("Excel: " + os.size() + " bytes, read back " + Arrays.deepToString(rows));

		MySqlDialect dialect = new MySqlDialect();
		Person person = new Person();
		person.setName("Ann");
		Sql insert = dialect.argsInsert(person);
		System.out.println("MySQL insert: " + insert.getSql() + " " + Arrays.toString(insert.getArgs()));
		// The id is set only after the insert SQL is built, so the insert is made from an entity
		// without an id.
		person.setId(7);
		Sql update = dialect.argsUpdate(person);
		System.out.println("MySQL update: " + update.getSql() + " " + Arrays.toString(update.getArgs()));
		Page page = new Page();
		// Page 3 with 20 rows per page covers rows 41 to 60 by Page's row-number methods, and the
		// dialect renders that range into the select.
		page.setIndex(3);
		page.setLimit(20);
		System.out.println("MySQL page 3: " + dialect.limit("select * from person", page));
	}
}
