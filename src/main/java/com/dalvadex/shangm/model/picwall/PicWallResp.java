package com.dalvadex.shangm.model.picwall;

import java.io.Serializable;
import java.util.List;

/**
 * 图片墙: the pictures that PicWallAct pages through, handed over in the Intent extra "pics".
 */
public class PicWallResp implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PicWall> pics;

	public List<PicWall> getPics() {
		return pics;
	}

	public void setPics(List<PicWall> pics) {
		this.pics = pics;
	}
}
