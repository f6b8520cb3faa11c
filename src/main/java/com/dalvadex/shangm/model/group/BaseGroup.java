/*
 * Base group record whose fields map to database columns through xUtils @Column annotations: name
 * and icon texts, a scene type, a target id, time values, store figures and several yes/no
 * strings. It also declares string constants for scene types and for fixed system group ids. The
 * accessors only read and write the fields, and no method converts or checks them. Of all the
 * fields only isProduct starts with a value, "N"; the others hold null, 0 or 0L until set.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;

public class BaseGroup extends EntityData {
	/**
	 * Fixed by hand; Java serialization rejects a stream whose id differs, so changing it breaks
	 * reading previously serialized groups.
	 */
	private static final long serialVersionUID = -3225077171226327659L;

	// --------------------场景常量 start --------------------
	/**
	 * 行程分享
	 */
	public final static String SYS_TYPE_99 = "99";
	/**
	 * 平台群
	 */
	public final static String SYS_TYPE_10 = "10";
	/**
	 * 普通群
	 */
	public final static String SYS_TYPE_20 = "20";
	/**
	 * 公众号
	 */
	public final static String SYS_TYPE_22 = "22";
	/**
	 * 临时群
	 */
	public final static String SYS_TYPE_25 = "25";
	/**
	 * 系统群的固定id
	 */
	public final static String SYS_GLOBAL_SHARE_TRIP = "S1000001";

	/**
	 * Unlike the S-prefixed ids beside it, its value is simply its own name.
	 */
	public final static String LOC_MY_TRIPSHARE = "LOC_MY_TRIPSHARE";

	/**
	 * The S-prefixed ids skip numbers (S1000001, S1000002, S1000004, S1000005, S1000009,
	 * S1000010), and SYS_GOODS_EXCHANGE has no prefix, so compare them with equals against the
	 * exact strings.
	 */
	public final static String SYS_GLOBAL_SHARE_PDU = "S1000002";
	/**
	 * 系统群4投票活动
	 */
	public final static String SYS_TOUR_VOTE = "S1000004";
	/**
	 * 系统群5招聘活动
	 */
	public final static String SYS_TOUR_NEW = "S1000005";
	/**
	 * 系统群--老版本同行
	 */
	public final static String SYS_PEER_EXTEND = "S1000009";
	/**
	 * 系统群--直播间
	 */
	public final static String SYS_LIVE_ROOM = "S1000010";

	/**
	 * 系统群--货物兑换群
	 */
	public final static String SYS_GOODS_EXCHANGE = "1232600";

	/**
	 * 是否是产品店铺，Y：是 N 否
	 */
	@Column(name = "isProduct")
	private String isProduct = "N";

	/**
	 * 默认热门排位（购物街）
	 */
	@Column(name = "rank")
	private int rank;

	/**
	 * 礼品系列
	 */
	@Column(name = "igsStr")
	private String igsStr;

	/**
	 * 店铺类型
	 */
	@Column(name = "isDefault")
	private String isDefault;

	/**
	 * 是否是公共店铺
	 */
	@Column(name = "isPublic")
	private String isPublic;

	/**
	 * 是否官方？
	 */
	@Column(name = "isOffical")
	private String isOffical;
	/**
	 * 群名称
	 */
	@Column(name = "nm")
	private String nm;

	/**
	 * 群号
	 */
	@Column(name = "gno")
	private String gno;

	/**
	 * 群头像
	 */
	@Column(name = "ico")
	private String ico;

	/**
	 * 场景
	 */
	@Column(name = "tp")
	private String tp;

	/**
	 * 对应的id
	 */
	@Column(name = "targetOid")
	private String targetOid;

	/**
	 * 有效期开始时间
	 */
	@Column(name = "rt")
	private long rt;

	/**
	 * 商家船club背景图
	 */
	@Column(name = "rUrl")
	private String rUrl;

	/**
	 * 仓库Id oid 成长值goe 仓库上榜标签 pcStr 新粉丝库粉丝数pc 群状态st
	 */
	@Column(name = "st")
	private String st;

	/**
	 * 成长值goe store
	 */
	@Column(name = "god")
	private String god;

	/**
	 * 上榜标签 store
	 */
	@Column(name = "pcStr")
	private String pcStr;

	/**
	 * 仓库深度 store
	 */
	@Column(name = "pc")
	private int pc;

	/**
	 * pushSt is stored under its own column with no initial value, so it reads null until set.
	 */
	@Column(name = "pushSt")
	private String pushSt;

	/**
	 * 上次进入群聊的时间
	 */
	@Column(name = "lt")
	private long lt;

	public String getIgsStr() {
		return igsStr;
	}

	public void setIgsStr(String igsStr) {
		this.igsStr = igsStr;
	}

	/**
	 * @return isProduct
	 */
	public String getIsProduct() {
		// A new object returns "N" because the field is initialised to it, while isPublic,
		// isDefault and isOffical start as null.
		return isProduct;
	}

	/**
	 * @param isProduct
	 *            the isProduct to set
	 */
	public void setIsProduct(String isProduct) {
		// Accepts any string, null included; nothing here limits it to Y or N.
		this.isProduct = isProduct;
	}

	public String getIsOffical() {
		return isOffical;
	}

	public void setIsOffical(String isOffical) {
		this.isOffical = isOffical;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public long getLt() {
		return lt;
	}

	public void setLt(long lt) {
		this.lt = lt;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getTargetOid() {
		return targetOid;
	}

	public void setTargetOid(String targetOid) {
		this.targetOid = targetOid;
	}

	public long getRt() {
		return rt;
	}

	public void setRt(long rt) {
		this.rt = rt;
	}

	public String getrUrl() {
		return rUrl;
	}

	public void setrUrl(String rUrl) {
		this.rUrl = rUrl;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getGod() {
		return god;
	}

	public void setGod(String god) {
		this.god = god;
	}

	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	@Column(name = "oid")
	private String oid;

	public String getPushSt() {
		return pushSt;
	}

	public void setPushSt(String pushSt) {
		this.pushSt = pushSt;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getPcStr() {
		return pcStr;
	}

	public void setPcStr(String pcStr) {
		this.pcStr = pcStr;
	}
}
