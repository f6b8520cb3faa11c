package com.dalvadex.shangm.model.contacts.label;

/**
 * 好友标签: a label shown on a recommended friend, given by its name, its image, or both.
 */
public class FriendLabel {

	private String name;
	private String img;

	public FriendLabel(String name, String img) {
		this.name = name;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
