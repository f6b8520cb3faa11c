/*
 * Plain holder for four strings, liveBanTime and three tip strings, with no JSON helper, base
 * class or database mapping of its own.
 */
package com.dalvadex.shangm.model.group;

public class SyGpBan {

	/**
	 * Kept as a string, so any time value is stored exactly as given and is never parsed or
	 * validated here.
	 */
	private String liveBanTime;
	private String groupOwnerOpenTips;
	private String groupOwnerBanTips;
	private String groupUserBanTips;


	public String getLiveBanTime() {
		return liveBanTime;
	}

	public void setLiveBanTime(String liveBanTime) {
		this.liveBanTime = liveBanTime;
	}

	public String getGroupOwnerOpenTips() {
		return groupOwnerOpenTips;
	}

	public void setGroupOwnerOpenTips(String groupOwnerOpenTips) {
		this.groupOwnerOpenTips = groupOwnerOpenTips;
	}

	public String getGroupOwnerBanTips() {
		return groupOwnerBanTips;
	}

	public void setGroupOwnerBanTips(String groupOwnerBanTips) {
		this.groupOwnerBanTips = groupOwnerBanTips;
	}

	public String getGroupUserBanTips() {
		return groupUserBanTips;
	}

	public void setGroupUserBanTips(String groupUserBanTips) {
		this.groupUserBanTips = groupUserBanTips;
	}
}
