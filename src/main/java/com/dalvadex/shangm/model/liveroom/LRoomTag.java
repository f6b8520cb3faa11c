package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A topic tag of a live room or of goods. Stored in the xUtils table LRoomTag (GpDao).
 */
@Table(name = "LRoomTag")
public class LRoomTag extends EntityData {
	private static final long serialVersionUID = 1L;

	@Column(name = "gno")
	private String gno;

	@Column(name = "tag")
	private String tag;

	/**
	 * Fill colour as hex without "#".
	 */
	@Column(name = "col")
	private String col;

	@Column(name = "isSelected")
	private boolean isSelected;

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCol() {
		return col;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
