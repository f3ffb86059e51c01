package com.dtf.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A TV channel: its name, description, icon URL, the index of its category in the API's
 * top-level "data" array, and its stream links.
 */
public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String des;
	private String icon;
	private int position;
	private ArrayList<String> link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ArrayList<String> getLink() {
		return link;
	}

	public void setLink(ArrayList<String> link) {
		this.link = link;
	}
}
