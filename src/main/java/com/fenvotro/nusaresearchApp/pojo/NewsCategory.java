package com.fenvotro.nusaresearchApp.pojo;

/**
 * A news category and the number of news rows shown under its header.
 */
public class NewsCategory {

	private int id;

	/**
	 * Number of news rows shown under this category's header.
	 */
	private int size;

	private String name;

	/**
	 * Leaves id and size at 0 and name null until the setters run.
	 */
	public NewsCategory() {

	}

	public NewsCategory(int id, int size, String name) {
		this.id = id;
		this.size = size;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
