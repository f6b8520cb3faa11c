package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;

/**
 * The fields of a goods item (SyGoods) as the goods lists and the goods message (tp 11) carry
 * them. SyGoods is the xUtils table SyGoods (SyGoodsDao), so every plain field is a column; the
 * lists are kept in their JSON columns.
 */
public class BaseSyGoods extends EntityData {
	private static final long serialVersionUID = 1L;

	@Column(name = "prodId")
	private String prodId;

	@Column(name = "sid")
	private String sid;

	/**
	 * Title of the goods.
	 */
	@Column(name = "con")
	private String con;

	@Column(name = "nm")
	private String nm;

	@Column(name = "img")
	private String img;

	@Column(name = "oid")
	private String oid;

	@Column(name = "gno")
	private String gno;

	/**
	 * 1 for a link row (news message) in the goods list, 0 for goods.
	 */
	@Column(name = "tp")
	private int tp;

	@Column(name = "suggestPrice")
	private double suggestPrice;

	@Column(name = "peerPrice")
	private double peerPrice;

	@Column(name = "costPrice")
	private double costPrice;

	@Column(name = "cutFloorPrice")
	private double cutFloorPrice;

	@Column(name = "cutStatus")
	private String cutStatus;

	@Column(name = "storeCnt")
	private int storeCnt;

	@Column(name = "saleCnt")
	private int saleCnt;

	@Column(name = "shipping")
	private String shipping;

	@Column(name = "shippingAmt")
	private double shippingAmt;

	@Column(name = "payWay")
	private String payWay;

	@Column(name = "rateImg")
	private String rateImg;

	@Column(name = "rebate")
	private String rebate;

	@Column(name = "prodUnit")
	private String prodUnit;

	@Column(name = "prodUrl")
	private String prodUrl;

	@Column(name = "url")
	private String url;

	@Column(name = "sellerNm")
	private String sellerNm;

	@Column(name = "ext")
	private String ext;

	@Column(name = "isShare")
	private String isShare;

	@Column(name = "isPublic")
	private String isPublic;

	@Column(name = "isDiscount")
	private String isDiscount;

	@Column(name = "isBuyerRemark")
	private String isBuyerRemark;

	@Column(name = "orderTips")
	private String orderTips;

	@Column(name = "openStatus")
	private String openStatus;

	@Column(name = "vc")
	private String vc;

	@Column(name = "sec")
	private int sec;

	@Column(name = "lm")
	private String lm;

	@Column(name = "ls")
	private String ls;

	/**
	 * skus as JSON, the form in which a row keeps them; likewise pics for imgs, tag for
	 * tags and map for maps.
	 */
	@Column(name = "kinds")
	private String kinds;

	@Column(name = "pics")
	private String pics;

	@Column(name = "tag")
	private String tag;

	@Column(name = "map")
	private String map;

	/**
	 * The names of maps joined with commas, searched by SyGoodsDao.
	 */
	@Column(name = "type")
	private String type;

	@Column(name = "keyWord")
	private String keyWord;

	@Column(name = "spelling")
	private String spelling;

	@Column(name = "sortLetters")
	private String sortLetters;

	private List<SyGoodsSkuModel> skus;
	private ArrayList<String> imgs;
	private List<LRoomTag> tags;
	private List<SyGoodsMap> maps;
	/**
	 * The message a link row was made from.
	 */
	private GMsg gMsg;
	/**
	 * 1 while its voice clip is playing.
	 */
	private int isPlay;
	private boolean showAllText;

	public String getProdId() {
		return prodId;
	}

	public String getSid() {
		return sid;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getOid() {
		return oid;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public int getTp() {
		return tp;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public double getSuggestPrice() {
		return suggestPrice;
	}

	public void setSuggestPrice(double suggestPrice) {
		this.suggestPrice = suggestPrice;
	}

	public double getPeerPrice() {
		return peerPrice;
	}

	public void setPeerPrice(double peerPrice) {
		this.peerPrice = peerPrice;
	}

	public double getCostPrice() {
		return costPrice;
	}

	public double getCutFloorPrice() {
		return cutFloorPrice;
	}

	public String getCutStatus() {
		return cutStatus;
	}

	public int getStoreCnt() {
		return storeCnt;
	}

	public void setStoreCnt(int storeCnt) {
		this.storeCnt = storeCnt;
	}

	public int getSaleCnt() {
		return saleCnt;
	}

	public String getShipping() {
		return shipping;
	}

	public double getShippingAmt() {
		return shippingAmt;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getRateImg() {
		return rateImg;
	}

	public String getRebate() {
		return rebate;
	}

	public String getProdUnit() {
		return prodUnit;
	}

	public String getProdUrl() {
		return prodUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSellerNm() {
		return sellerNm;
	}

	public String getExt() {
		return ext;
	}

	public String getIsShare() {
		return isShare;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public String getIsDiscount() {
		return isDiscount;
	}

	public String getIsBuyerRemark() {
		return isBuyerRemark;
	}

	public String getOrderTips() {
		return orderTips;
	}

	public String getOpenStatus() {
		return openStatus;
	}

	public String getVc() {
		return vc;
	}

	public int getSec() {
		return sec;
	}

	public String getLm() {
		return lm;
	}

	public void setLm(String lm) {
		this.lm = lm;
	}

	public String getLs() {
		return ls;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

	public String getKinds() {
		return kinds;
	}

	public void setKinds(String kinds) {
		this.kinds = kinds;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<SyGoodsSkuModel> getSkus() {
		return skus;
	}

	public void setSkus(List<SyGoodsSkuModel> skus) {
		this.skus = skus;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public List<LRoomTag> getTags() {
		return tags;
	}

	public List<SyGoodsMap> getMaps() {
		return maps;
	}

	public GMsg getgMsg() {
		return gMsg;
	}

	public void setgMsg(GMsg gMsg) {
		this.gMsg = gMsg;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public boolean isShowAllText() {
		return showAllText;
	}

	public void setShowAllText(boolean showAllText) {
		this.showAllText = showAllText;
	}

	/**
	 * Goods without a product id cannot be opened, bought or shared.
	 */
	public static boolean goodsIsEmpty(SyGoods goods) {
		return goods == null || StringUtils.isEmpty(goods.getProdId());
	}
}
