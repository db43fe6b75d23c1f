/*
 * Entity that the dialect tests turn into SQL and DDL: id is its only key, name maps to column
 * full_name, and born and salary keep their field names.
 */
package cn.elbenix.common.jdbc;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * An entity with an auto-increment key and a column whose name differs from its field.
 */
@Entity(name = "person")
public class Person {
	@Id
	private Integer id;
	/**
	 * Generated SQL uses full_name, while getFieldValue still keys its result by the field name,
	 * name.
	 */
	@Column(name = "full_name")
	private String name;
	private Date born;
	private BigDecimal salary;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getBorn() {
		return born;
	}

	public void setBorn(Date born) {
		this.born = born;
	}

	public BigDecimal getSalary() {
		return salary;
	}

	public void setSalary(BigDecimal salary) {
		this.salary = salary;
	}
}
