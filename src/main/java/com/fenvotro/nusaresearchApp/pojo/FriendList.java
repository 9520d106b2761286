/*
 * A plain holder for one invited friend's id, name, email and avatar address, filled through
 * setters.
 */
package com.fenvotro.nusaresearchApp.pojo;

/**
 * A friend the user invited: uid, name, email and avatar address.
 */
public class FriendList {

	private int id;

	private String fullname;

	private String email;

	/**
	 * Kept exactly as set; nothing here completes a path into a full address.
	 */
	private String urlAvatar;

	public void setId(int id) {
		this.id = id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUrlAvatar() {
		return urlAvatar;
	}

	public void setUrlAvatar(String urlAvatar) {
		this.urlAvatar = urlAvatar;
	}
}
