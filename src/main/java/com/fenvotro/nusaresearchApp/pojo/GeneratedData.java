/*
 * Public holder pairing a string array with an insertion-ordered map from strings to integers.
 */
package com.fenvotro.nusaresearchApp.pojo;

import java.util.LinkedHashMap;

public class GeneratedData {
	public String[] items;
	public LinkedHashMap<String, Integer> hashMap;
}
