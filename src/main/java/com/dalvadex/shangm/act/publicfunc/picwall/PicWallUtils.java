package com.dalvadex.shangm.act.publicfunc.picwall;

import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SinglePic;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.picwall.PicWall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the picture list for PicWallAct and the index of each picture in it. Every method first
 * empties pics and picIdexMap and then refills them from what it is given, so it can be called
 * again after the source changes. picIdexMap maps each picture string (web address or local
 * path, as the grids hold it) to its first position in pics. Each picture is titled "n/total"
 * within its message, goods item or list, and pictures of a trip share or goods item carry the
 * share's description or the goods name as caption.
 */
public class PicWallUtils {

	public static void setPicWallFromMsgSinglePic(List<GMsg> msgs, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		pics.clear();
		picIdexMap.clear();
		List<String> imgs = new ArrayList<String>();
		for (GMsg msg : msgs) {
			SinglePic sp = SinglePic.fromJson(msg.getMsg());
			// Expression pictures are never opened on the wall.
			if (sp != null && sp.getImg() != null && !"Y".equals(sp.getIsEmoji())) {
				imgs.add(sp.getImg());
			}
		}
		addGroup(imgs, null, pics, picIdexMap);
	}

	public static void setPicWallFromMsgTripShare(GMsg msg, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		List<GMsg> msgs = new ArrayList<GMsg>();
		msgs.add(msg);
		setPicWallFromMsgTripShare(msgs, pics, picIdexMap);
	}

	public static void setPicWallFromMsgTripShare(List<GMsg> msgs, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		pics.clear();
		picIdexMap.clear();
		for (GMsg msg : msgs) {
			TripShare ts = msg == null ? null : TripShare.fromJson(msg.getMsg());
			if (ts != null && ts.getImgs() != null) {
				addGroup(ts.getImgs(), ts.getDes(), pics, picIdexMap);
			}
		}
	}

	public static void setPicWallFromPersonImg(List<String> imgs, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		pics.clear();
		picIdexMap.clear();
		addGroup(imgs, null, pics, picIdexMap);
	}

	public static void setPicWallFromPublishTripShare(List<String> imgs, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		pics.clear();
		picIdexMap.clear();
		addGroup(imgs, null, pics, picIdexMap);
	}

	public static void setPicWallFromSyGoods(List<SyGoods> goodsList, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		pics.clear();
		picIdexMap.clear();
		for (SyGoods goods : goodsList) {
			if (goods.getImgs() != null) {
				addGroup(goods.getImgs(), goods.getNm(), pics, picIdexMap);
			}
		}
	}

	private static void addGroup(List<String> imgs, String caption, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		int total = 0;
		for (String img : imgs) {
			if (img != null && img.length() > 0) {
				total++;
			}
		}
		int n = 0;
		for (String img : imgs) {
			if (img == null || img.length() == 0) {
				continue;
			}
			n++;
			PicWall pw = new PicWall();
			if (img.startsWith("http://") || img.startsWith("https://")) {
				pw.setUrl(img);
			} else {
				pw.setPath(img);
			}
			pw.setTitle(n + "/" + total);
			pw.setConTitel(caption);
			if (!picIdexMap.containsKey(img)) {
				picIdexMap.put(img, pics.size());
			}
			pics.add(pw);
		}
	}
}
