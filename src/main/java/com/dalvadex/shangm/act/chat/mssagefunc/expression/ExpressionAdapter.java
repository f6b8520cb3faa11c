package com.dalvadex.shangm.act.chat.mssagefunc.expression;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.emotion.FaceAdapter;
import com.dalvadex.shangm.act.chat.send.SendMsgPushFmt;
import com.dalvadex.shangm.model.group.expression.Expression;

import java.util.List;

/**
 * One page of the 4 x 2 grid of an expression set that has its own icon: the emoji page's cells in
 * the expression layout.
 */
public class ExpressionAdapter extends FaceAdapter {

	public ExpressionAdapter(List<Expression> list, SendMsgPushFmt fmt) {
		super(list, fmt, R.layout.item_expression);
	}
}
