package com.fenvotro.nusaresearchApp.pojo;

/**
 * One slider banner. Getters give "" rather than null, since the banners are cached with
 * bindString.
 */
public class Banner {

	private int id;

	private String name;

	private String image;

	private String link;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image == null ? "" : image;
	}

	/**
	 * Same rule as News.setImage: a path from the server gets the site's domain.
	 */
	public void setImage(String image, boolean fromServer) {
		// A null or empty image stays as it is, and getImage then gives "".
		this.image = fromServer ? News.toAbsoluteUrl(image) : image;
	}

	public String getLink() {
		return link == null ? "" : link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
