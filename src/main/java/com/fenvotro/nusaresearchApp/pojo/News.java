package com.fenvotro.nusaresearchApp.pojo;

import com.fenvotro.nusaresearchApp.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One news row. Getters give "" rather than null, since the rows are cached with bindString.
 */
public class News {

	private int id;

	private String title;

	private String image;

	private String url;

	private Calendar date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image == null ? "" : image;
	}

	/**
	 * fromServer is true for addresses straight from the server, which may be paths on the site;
	 * those get the site's domain. Cached addresses are already complete.
	 */
	public void setImage(String image, boolean fromServer) {
		this.image = fromServer ? toAbsoluteUrl(image) : image;
	}

	public String getUrl() {
		return url == null ? "" : url;
	}

	/**
	 * Follows the same rule as setImage.
	 */
	public void setUrl(String url, boolean fromServer) {
		this.url = fromServer ? toAbsoluteUrl(url) : url;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	/**
	 * The date in the given pattern, e.g. "dd/MM/yyyy"; "" when there is no date.
	 */
	public String getDateString(String pattern) {
		if (date == null) return "";
		// Formats in the device's default time zone and locale, not the Calendar's own zone.
		return new SimpleDateFormat(pattern).format(date.getTime());
	}

	/**
	 * A path such as "/public/news/1" becomes an address on the site; complete addresses, null and
	 * "" are kept.
	 */
	static String toAbsoluteUrl(String url) {
		if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) return url;
		// E.g. both "news/1" and "/news/1" become DOMAIN_NAME_HTTPS + "/news/1".
		return MyApplication.DOMAIN_NAME_HTTPS + (url.startsWith("/") ? "" : "/") + url;
	}
}
