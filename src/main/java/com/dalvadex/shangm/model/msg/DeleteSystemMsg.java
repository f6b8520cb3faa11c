package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.EntityData;

/**
 * An item of SyLrResp.msgsToDelete. The app keeps the list only as JSON.
 */
public class DeleteSystemMsg extends EntityData {
	private static final long serialVersionUID = 1L;
}
