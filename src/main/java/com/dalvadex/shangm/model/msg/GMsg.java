package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;

import java.util.UUID;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A chat message, stored in the xUtils table GMsg (MsgDao). Besides the server fields of BaseGMsg
 * it keeps the local state of a row: the page it belongs to (msgType gp, sq or di), the temporary
 * id of a message still being sent and its sending state.
 */
@Table(name = "GMsg")
public class GMsg extends BaseGMsg {
	private static final long serialVersionUID = 1L;

	@Column(name = "msgType")
	private String msgType;

	/**
	 * Set by createTmpid on a message written locally; the server's copy has none.
	 */
	@Column(name = "tmpid")
	private String tmpid;

	/**
	 * "Y" while the message is being sent, "N" when sending failed.
	 */
	@Column(name = "isCommitting")
	private String isCommitting;

	/**
	 * "N" when the viewer may not see the message.
	 */
	@Column(name = "isShow")
	private String isShow;

	@Column(name = "showAllState")
	private int showAllState;

	@Column(name = "isSelected")
	private String isSelected;

	/**
	 * 1 while its voice clip is playing.
	 */
	private int isPlay;

	public void createTmpid() {
		tmpid = "tmpMid_" + UUID.randomUUID().toString();
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}

	public String getIsCommitting() {
		return isCommitting;
	}

	public void setIsCommitting(String isCommitting) {
		this.isCommitting = isCommitting;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public int getShowAllState() {
		return showAllState;
	}

	public void setShowAllState(int showAllState) {
		this.showAllState = showAllState;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public static GMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GMsg.class);
	}
}
