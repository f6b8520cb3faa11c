package com.dalvadex.shangm.model.group.expression;

import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * An expression set: its icon and its expressions.
 */
public class ExpressionEmos extends EntityData {
	private static final long serialVersionUID = 1L;

	private String img;
	private List<Expression> emos;

	public String getImg() {
		return img;
	}

	public List<Expression> getEmos() {
		return emos;
	}
}
