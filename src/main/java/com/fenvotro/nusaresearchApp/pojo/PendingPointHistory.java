package com.fenvotro.nusaresearchApp.pojo;

import com.fenvotro.nusaresearchApp.extras.Keys;

import java.util.Date;

/**
 * A point entry not yet credited: when it was earned and when it expires.
 */
public class PendingPointHistory extends PointHistory {

	/**
	 * Kept apart from the inherited date, which getDateString formats.
	 */
	private Date createdAt;

	private Date timeOver;

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setTimeOver(Date timeOver) {
		this.timeOver = timeOver;
	}

	/**
	 * dd/MM/yyyy, or "" when the date is missing so the row hides it.
	 */
	public String getCreatedAtString() {
		return format(createdAt, Keys.DATE_FORMAT_CLIENT);
	}

	/**
	 * Same format as getCreatedAtString; "" when there is no expiry date.
	 */
	public String getTimeOverString() {
		return format(timeOver, Keys.DATE_FORMAT_CLIENT);
	}
}
