/*
 * Extends that holder with an array of boxed integer ids.
 */
package com.fenvotro.nusaresearchApp.pojo;

public class GeneratedDataCheckBoxes extends GeneratedData {
	public Integer[] ids;
}
