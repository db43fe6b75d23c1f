/*
 * A serializable bean with one field of each kind the binding and conversion tests need. These are
 * text, a boxed number, a date, primitive and boxed arrays, an xUrl property with getxUrl/setxUrl,
 * and a nested Address.
 */
package cn.elbenix.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A bean for the tests: request binding, reflection and serialization.
 */
public class User implements Serializable {

	/**
	 * Fixed so that bytes serialized by the tests read back into this class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private Integer age;
	private Date birth;
	private int[] codes;
	private Integer[] boxed;
	private String xUrl;
	/**
	 * Filled from names such as user.address.city; it stays null when no such name is given.
	 */
	private Address address;

	public static class Address implements Serializable {
		private static final long serialVersionUID = 1L;
		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Date getBirth() {
		return birth;
	}

	public void setBirth(Date birth) {
		this.birth = birth;
	}

	public int[] getCodes() {
		return codes;
	}

	public void setCodes(int[] codes) {
		this.codes = codes;
	}

	public Integer[] getBoxed() {
		return boxed;
	}

	public void setBoxed(Integer[] boxed) {
		this.boxed = boxed;
	}

	public String getxUrl() {
		return xUrl;
	}

	public void setxUrl(String xUrl) {
		this.xUrl = xUrl;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
