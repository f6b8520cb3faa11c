/*
 * Holds an optional icon with a vId and val pair. The constructors set none, two or all three of
 * these fields.
 */
package com.dalvadex.shangm.model.selection;

public class SelectOption {
	private String icon;
	private String vId;
	private String val;

	public SelectOption() {
	}

	/**
	 * Leaves icon null, so getIcon returns null until setIcon is called.
	 */
	public SelectOption(String vId, String val) {
		this.vId = vId;
		this.val = val;
	}

	public SelectOption(String icon, String vId, String val) {
		this.icon = icon;
		this.vId = vId;
		this.val = val;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getvId() {
		return vId;
	}

	public void setvId(String vId) {
		this.vId = vId;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
