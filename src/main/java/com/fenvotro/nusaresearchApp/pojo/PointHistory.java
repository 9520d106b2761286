package com.fenvotro.nusaresearchApp.pojo;

import com.fenvotro.nusaresearchApp.extras.Keys;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entry of the point history.
 */
public class PointHistory {

	private int id;

	private String title;

	private int point;

	private Date date;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Null until it is set, since this getter does not map null to "".
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Date and time as dd/MM/yyyy HH:mm:ss; "" when there is no date.
	 */
	public String getDateString() {
		return format(date, Keys.DATE_TIME_FORTMAT_CLIENT);
	}

	/**
	 * A new formatter on every call, using the device's default time zone; package-private so
	 * PendingPointHistory can share it.
	 */
	static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
