package com.dalvadex.shangm.model.msg;

import org.xutils.db.annotation.Table;

/**
 * A featured message, stored in the xUtils table GMsgBest (MsgBestDao). Its columns come from
 * BaseGMsg.
 */
@Table(name = "GMsgBest")
public class GMsgBest extends BaseGMsg {
	private static final long serialVersionUID = 1L;
}
