package com.dalvadex.shangm.model.msg;

import org.xutils.db.annotation.Table;

/**
 * Stored in the xUtils table AGoMsg. It declares no fields of its own, so its columns come from
 * BaseGMsg.
 */
@Table(name = "AGoMsg")
public class AGoMsg extends BaseGMsg {
	private static final long serialVersionUID = 1L;
}
