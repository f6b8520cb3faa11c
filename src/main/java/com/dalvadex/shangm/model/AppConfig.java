/*
 * Key/value record that the xUtils database layer keeps in the AppConfig table. Each row pairs one
 * confKey string with one confVal string, and the public constants are the key names that code
 * stores under. Values are kept as strings, so counts, flags, progress values and times named by
 * the keys are stored and read back in text form and must be converted by the reader.
 */
package com.dalvadex.shangm.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AppConfig")
public class AppConfig implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant's value equals its own name, so the text saved in confKey reads the same as
	 * the constant; changing a constant's value would leave rows already stored under the old key
	 * unreachable by it.
	 */
	public static final String DIS_UNREAD = "DIS_UNREAD";	//联系人未读消息
	public static final String LIVE_TITLE = "LIVE_TITLE";	//热点视频抬头
	public static final String LIVE_SEARCH_HINT = "LIVE_SEARCH_HINT"; //热点视频搜索提示文字
	public static final String USER_TAG = "USER_TAG";		//用户标签
	public static final String FIR_COUNT = "FIR_COUNT";		//好友新加的数量
	public static final String THI_COUNT = "THI_COUNT";		//分组新加的数量
	public static final String SEC_COUNT = "SEC_COUNT";		//陌生人新加的数量
	public static final String ORDER_TIP_COUNT = "ORDER_TIP_COUNT";		//商城订单抬头
	public static final String GROUP_TOP = "GROUP_TOP";		//置顶好友分组
	public static final String CONTACT_IS_TFADMIN = "CONTACT_IS_TFADMIN";	//用户权限
	public static final String DOWN_VIDEO_PROGRESS = "DOWN_VIDEO_PROGRESS";		//下载视频进度
	public static final String UPLOAD_VIDEO_PROGRESS = "UPLOAD_VIDEO_PROGRESS";		//上传视频进度
	public static final String UPLOAD_TRIP_VIDEO_PROGRESS = "UPLOAD_TRIP_VIDEO_PROGRESS";		//上传行视频进度
	public static final String USER_OID_TRIPSHARE = "USER_OID_TRIPSHARE";		//行旅视频
	public static final String TRIPSHARE_TITLE = "TRIPSHARE_TITLE";		//行旅视频
	public static final String GOODS_ORDER_UNHANDLER = "GOODS_ORDER_UNHANDLER";		//是否显示待处理商品订单
	public static final String GROUP_BAN_TIME = "GROUP_BAN_TIME";					//管理员禁言所选择的时间
	public static final String GROUP_DELETE_SYSTEM = "GROUP_DELETE_SYSTEM";			//删除员工组的标记
	public static final String GROUP_EXPRESSION = "GROUP_EXPRESSION";			//群表情
	public static final String NO_PERMISSION_NOTIFICATION_TIME = "NO_PERMISSION_NOTIFICATION_TIME";			//无游戏权限提示间隔
	public static final String RECOMMEND_FRIENDS = "RECOMMEND_FRIENDS";		//推荐好友
	public static final String UPD_VER = "UPD_VER";		//更新版本(Y为可以更新版本，N为最近不提醒，空为不能更新)
	public static final String GROUP_DEFAULT_JUMP_GNO = "GROUP_DEFAULT_JUMP_GNO";		//默认分组
	public static final String MAIN_INDEX = "MAIN_INDEX";		//首页下标索引
	public static final String NEW_USER = "NEW_USER";		//新用户标识
	public static final String NEW_USER_GNOS = "NEW_USER_GNOS";		//新用户分组
	
	
	
	
	/**
	 * Marked isId, so this is the table's primary key column; it has no accessor here and is
	 * protected so subclasses and this package can reach it.
	 */
	@Column(isId = true, name = "id")
	protected long id;

	/**
	 * Stored in column confKey; nothing in this class makes keys unique, so a lookup by key relies
	 * on callers not writing duplicate rows.
	 */
	@Column(name = "confKey")
	private String confKey;
	/**
	 * Stored in column confVal as plain text, so a numeric value such as a count is written and
	 * read back as a string.
	 */
	@Column(name = "confVal")
	private String confVal;

	public String getConfKey() {
		return confKey;
	}

	public void setConfKey(String confKey) {
		this.confKey = confKey;
	}

	public String getConfVal() {
		return confVal;
	}

	public void setConfVal(String confVal) {
		this.confVal = confVal;
	}

}
