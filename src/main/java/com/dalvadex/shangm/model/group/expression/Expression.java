package com.dalvadex.shangm.model.group.expression;

import java.io.Serializable;

/**
 * One expression: its id and the text that stands for it.
 */
public class Expression implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String character;

	public String getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
