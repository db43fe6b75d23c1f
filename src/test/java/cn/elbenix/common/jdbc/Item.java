package cn.elbenix.common.jdbc;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * An entity whose key field has a column name of its own.
 */
@Entity(name = "item")
public class Item {
	/**
	 * The key column is item_id, not id, so generated SQL and returned maps must use item_id.
	 */
	@Id
	@Column(name = "item_id")
	private Integer id;
	private String title;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
