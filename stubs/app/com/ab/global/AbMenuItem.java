// Stand-in for the com.ab UI framework's AbMenuItem (the framework is not available): a menu entry.
package com.ab.global;

public class AbMenuItem {

	private int id;
	private String text;
	private int iconId;

	public AbMenuItem() {
	}

	public AbMenuItem(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
