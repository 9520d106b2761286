package com.fenvotro.nusaresearchApp.pojo;

/**
 * A menu row: drawable resource id and title.
 */
public class SelectItem {

	/**
	 * Drawable resource id; any int is accepted without checking.
	 */
	private final int icon;

	private final String title;

	public SelectItem(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
