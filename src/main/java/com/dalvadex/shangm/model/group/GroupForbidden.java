/*
 * Collects a group's settings parsed from one JSON string: administrator and muted-user id lists
 * with a ban level, voting switches and timings, shop-window goods and ads, live room entries with
 * their rotation timings, and many display flags and tip texts. fromJson builds the whole object
 * graph through DataGson in one call, including the nested SyGoods, LiveAds, LRoom and SyGoodsMap
 * values. Nothing here derives or validates a value; callers read the fields through the
 * accessors. Yes/no switches are strings, and every list and object field starts as null in a new
 * instance.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsMap;
import com.dalvadex.shangm.model.liveroom.LRoom;

import java.util.List;
import java.util.Map;

/**
 * No field is checked against another here, so a rule such as voteSec only applying when isVote is
 * Y must be kept by the code that reads these values.
 */
public class GroupForbidden extends EntityData {

	/**
	 * Fixed at 1L; under Java serialization, adding fields stays compatible, and the new fields
	 * take their default values when an older form is read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifier string with no initial value, read and written through getOid and setOid.
	 */
	private String oid;
	/**
	 * 是否可以进行收藏
	 */
	private String fav;
	/**
	 * 是否仅仅群主可见
	 */
	private String creatorOnly;
	/**
	 * 群管理员列表 oid列表
	 */
	private List<String> adminIds;
	/**
	 * 群限制禁言的oid
	 */
	private List<String> banUserIds;
	/**
	 * 禁言的等级
	 */
	private int banLevel;
	/*
	 * 是否为红娘群
	 */
	private String isRed;

	/**
	 * 群投票是否打开 Y:是 N:否
	 */
	private String isVote;

	/**
	 * isVote为Y才有 默认20秒
	 */
	private int voteSec;

	/**
	 * 投票弹出提示语
	 */
	private String voteTips;
	/**
	 * 消息可投票时间段
	 */
	private long voteMsgSec;

	/**
	 * 连续投票请隔：60秒
	 */
	private long voteInterval;
	/**
	 * 宝贝橱窗
	 */
	private String prodUrl;
	/**
	 * 是否显示商品橱窗 Y N
	 */
	private String isShowProd;

	/**
	 * 商品橱窗宝贝列表
	 */
	private List<SyGoods> prods;

	/**
	 * 广告数据()在宝贝橱窗里
	 */
	private List<LiveAds> ads;
	/**
	 * 成长值大于 tips字段值，提示欢迎同行加入群
	 */
	private String addUserStatus;
	/**
	 * cUrl has no field comment; its accessors are named getcUrl and setcUrl, following the field
	 * name's lower-case c.
	 */
	private String cUrl;

	/**
	 * Int with no field comment, next to prodAdSec; a new object holds 0 until it is set.
	 */
	private int prodAdStartSec;

	/**
	 * 广告时间
	 */
	private int prodAdSec;
	/**
	 * 是否显示商品橱窗广告 Y N
	 */
	private String isShowRed;

	/**
	 * 是否显示商品橱窗广告 Y N 抢荷包
	 */
	private String isShowProdAd;
	/**
	 * 限制游客进群 Y N
	 */
	private String isShake;

	/**
	 * 丰富群信息,方便后面扩展
	 */
	private List<Map<String, String>> funcExt;

	/**
	 * 组件卡片十二个模板
	 */
	private SyGoodsMap rmCenter;

	/**
	 * 根据用户羽流值选中组件(选中左边，不选中右边)
	 */
	private String rnk;
	/**
	 * 根据用户羽流值选中组件(选中左边，不选中右边)
	 */
	private String rnkPcs;
	/**
	 * 首页直播间信息
	 */
	private List<LRoom> gpbs;
	/**
	 * 时间间隔
	 */
	private int gpbAdSec;

	/**
	 * 开始轮训的时间
	 */
	private int gpbAdStartSec;

	/**
	 * 配置自定义分类的链接
	 */
	private String shoppingUrl;

	/**
	 * 在购物橱窗中的提示信息
	 */
	private String tips;

	/**
	 * 商品橱窗 橱窗溢流显示的内容
	 */
	private List<String> prodCata;

	/**
	 * 商品橱窗分类
	 */
	private List<String> prodMapCata;
	/**
	 * 是否隐藏溢流地图
	 * true:隐藏
	 * false:显示
	 */
	private String isShowMap;

	private String igsStr;

	/**
	 *  货物兑换的在兑换群
	 * Y显示
     *
     * N 不显示
     */
	private String changeSelected;

	/**
	 * 是否显示溢流状态及金额
	 * Y显示
	 * N 不显示
	 */
	private String isYinLiu;

	/**
	 * 溢流弹窗的描述
	 */
	private String yinLiuTips;

	/**
	 * 弹幕弹窗描述
     */
	private String tanmuTips;
	public void setIgsStr(String igsStr) {
	}

	public String getIgsStr() {
		return igsStr;
	}

	/**
	 * rnk and rnkPcs share the same field comment and are both plain strings; nothing here relates
	 * their values.
	 */
	public String getRnk() {
		return rnk;
	}

	public String getRnkPcs() {
		return rnkPcs;
	}

	public void setRnk(String rnk) {
		this.rnk = rnk;
	}

	public void setRnkPcs(String rnkPcs) {
		this.rnkPcs = rnkPcs;
	}

	/**
	 * @return gpbs
	 */
	public List<LRoom> getGpbs() {
		return gpbs;
	}

	/**
	 * @return gpbAdSec
	 */
	public int getGpbAdSec() {
		// A new instance holds 0 here, so code using it as a rotation interval has to cope with a
		// zero value.
		return gpbAdSec;
	}

	/**
	 * @return gpbAdStartSec
	 */
	public int getGpbAdStartSec() {
		return gpbAdStartSec;
	}

	/**
	 * @param gpbs
	 *            the gpbs to set
	 */
	public void setGpbs(List<LRoom> gpbs) {
		this.gpbs = gpbs;
	}

	/**
	 * @param gpbAdSec
	 *            the gpbAdSec to set
	 */
	public void setGpbAdSec(int gpbAdSec) {
		this.gpbAdSec = gpbAdSec;
	}

	/**
	 * @param gpbAdStartSec
	 *            the gpbAdStartSec to set
	 */
	public void setGpbAdStartSec(int gpbAdStartSec) {
		this.gpbAdStartSec = gpbAdStartSec;
	}

	/**
	 * @return funcExt
	 */
	public List<Map<String, String>> getFuncExt() {
		// Returns the list held by this object, not a copy, so changes the caller makes to it or
		// to its maps show here.
		return funcExt;
	}

	/**
	 * @param funcExt
	 *            the funcExt to set
	 */
	public void setFuncExt(List<Map<String, String>> funcExt) {
		this.funcExt = funcExt;
	}

	/**
	 * @return shoppingUrl
	 */
	public String getShoppingUrl() {
		return shoppingUrl;
	}

	public void setShoppingUrl(String shoppingUrl) {
		this.shoppingUrl = shoppingUrl;
	}

	/**
	 * @return tips
	 */
	public String getTips() {
		return tips;
	}

	/**
	 * @param tips
	 *            the tips to set
	 */
	public void setTips(String tips) {
		this.tips = tips;
	}

	public List<String> getProdCata() {
		return prodCata;
	}

	public void setProdCata(List<String> prodCata) {
		this.prodCata = prodCata;
	}

	public List<String> getProdMapCata() {
		return prodMapCata;
	}

	public void setProdMapCata(List<String> prodMapCata) {
		this.prodMapCata = prodMapCata;
	}

	public String getIsShowMap() {
		return isShowMap;
	}

	public void setIsShowMap(String isShowMap) {
		this.isShowMap = isShowMap;
	}

	public SyGoodsMap getRmCenter() {
		return rmCenter;
	}

	public void setRmCenter(SyGoodsMap rmCenter) {
		this.rmCenter = rmCenter;
	}

	public String getIsShowProdAd() {
		return isShowProdAd;
	}

	public void setIsShowProdAd(String isShowProdAd) {
		this.isShowProdAd = isShowProdAd;
	}

	public String getIsShowRed() {
		return isShowRed;
	}

	public void setIsShowRed(String isShowRed) {
		this.isShowRed = isShowRed;
	}

	public int getProdAdStartSec() {
		return prodAdStartSec;
	}

	public void setProdAdStartSec(int prodAdStartSec) {
		this.prodAdStartSec = prodAdStartSec;
	}

	public int getProdAdSec() {
		return prodAdSec;
	}

	public void setProdAdSec(int prodAdSec) {
		this.prodAdSec = prodAdSec;
	}

	public List<SyGoods> getProds() {
		return prods;
	}

	public void setProds(List<SyGoods> prods) {
		this.prods = prods;
	}

	public String getIsShowProd() {
		return isShowProd;
	}

	public void setIsShowProd(String isShowProd) {
		this.isShowProd = isShowProd;
	}

	public String getProdUrl() {
		return prodUrl;
	}

	public void setProdUrl(String prodUrl) {
		this.prodUrl = prodUrl;
	}

	public String getIsRed() {
		return isRed;
	}

	public void setIsRed(String isRed) {
		this.isRed = isRed;
	}

	public List<LiveAds> getAds() {
		return ads;
	}

	/**
	 * trips is declared just below its accessors and is separate from the tips field above; the
	 * two names differ by one letter, so take care when editing either.
	 */
	public String getTrips() {
		return trips;
	}

	public void setTrips(String trips) {
		this.trips = trips;
	}

	private String trips;

	public void setAds(List<LiveAds> ads) {
		this.ads = ads;
	}

	public List<String> getBanUserIds() {
		return banUserIds;
	}

	public void setBanUserIds(List<String> banUserIds) {
		this.banUserIds = banUserIds;
	}

	/**
	 * banLevel is an int with no range check, so any value from setBanLevel or the JSON is kept as
	 * given.
	 */
	public int getBanLevel() {
		return banLevel;
	}

	public void setBanLevel(int banLevel) {
		this.banLevel = banLevel;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public String getCreatorOnly() {
		return creatorOnly;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public void setAdminIds(List<String> adminIds) {
		this.adminIds = adminIds;
	}

	public void setCreatorOnly(String creatorOnly) {
		this.creatorOnly = creatorOnly;
	}

	public String getIsVote() {
		return isVote;
	}

	public void setIsVote(String isVote) {
		this.isVote = isVote;
	}

	/**
	 * The 20-second default named in the field comment is not applied here: a new object holds 0
	 * until setVoteSec or parsing supplies a value.
	 */
	public int getVoteSec() {
		return voteSec;
	}

	public void setVoteSec(int voteSec) {
		this.voteSec = voteSec;
	}

	public String getVoteTips() {
		return voteTips;
	}

	public void setVoteTips(String voteTips) {
		this.voteTips = voteTips;
	}

	public long getVoteMsgSec() {
		return voteMsgSec;
	}

	public void setVoteMsgSec(long voteMsgSec) {
		this.voteMsgSec = voteMsgSec;
	}

	/**
	 * voteInterval and voteMsgSec are long while voteSec is an int, so assigning either long to
	 * voteSec needs an explicit narrowing cast.
	 */
	public long getVoteInterval() {
		return voteInterval;
	}

	public void setVoteInterval(long voteInterval) {
		this.voteInterval = voteInterval;
	}

	public String getAddUserStatus() {
		return addUserStatus;
	}

	public void setAddUserStatus(String addUserStatus) {
		this.addUserStatus = addUserStatus;
	}

	public String getcUrl() {
		return cUrl;
	}

	public void setcUrl(String cUrl) {
		this.cUrl = cUrl;
	}

	public String getIsShake() {
		return isShake;
	}

	public void setIsShake(String isShake) {
		this.isShake = isShake;
	}

	/**
	 * Static, so it is called on the class; the returned object is built entirely by
	 * DataGson.getInstance(), and no fields are adjusted afterwards.
	 */
	public static GroupForbidden fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GroupForbidden.class);
	}

	public String getChangeSelected() {
		return changeSelected;
	}

	public void setChangeSelected(String changeSelected) {
		this.changeSelected = changeSelected;
	}

	/**
	 * isYinLiu and changeSelected hold strings such as "Y" and "N" per their comments; the getters
	 * return null if the value was never set.
	 */
	public String getIsYinLiu() {
		return isYinLiu;
	}

	public String getYinLiuTips() {
		return yinLiuTips;
	}

	public void setIsYinLiu(String isYinLiu) {
		this.isYinLiu = isYinLiu;
	}

	public void setYinLiuTips(String yinLiuTips) {
		this.yinLiuTips = yinLiuTips;
	}

	public String getTanmuTips() {
		return tanmuTips;
	}

	public void setTanmuTips(String tanmuTips) {
		this.tanmuTips = tanmuTips;
	}
}
