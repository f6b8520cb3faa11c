package com.dalvadex.shangm.model.msg;

import org.xutils.db.annotation.Table;

/**
 * Stored in the xUtils table SGoMsg. It declares no fields of its own, so its columns come from
 * BaseGMsg.
 */
@Table(name = "SGoMsg")
public class SGoMsg extends BaseGMsg {
	private static final long serialVersionUID = 1L;
}
