package com.fenvotro.nusaresearchApp.pojo;

import com.fenvotro.nusaresearchApp.extras.IconInvite;

/**
 * A row of the invite screen; its icon follows its place in the list.
 */
public class InviteItem {

	private String title;

	private int icon;

	private int order;

	/**
	 * False unless it is set.
	 */
	private boolean hasNext = false;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * Takes the row's order and keeps the drawable IconInvite gives for it.
	 */
	public void setIcon(int order) {
		// Only this setter sets the icon; setOrder alone leaves the icon at 0.
		this.icon = IconInvite.getIconByOrder(order);
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
}
