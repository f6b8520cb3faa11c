/*
 * Maps to the xUtils table TagModel, storing tagId and tagNm in columns with the same names.
 */
package com.dalvadex.shangm.model.tags;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TagModel")
public class TagModel extends EntityData{

	@Column(name = "tagId")
	private String tagId;
	
	@Column(name = "tagNm")
	private String tagNm;
	
	private String chooce;

	public String getTagId() {
		return tagId;
	}

	public String getTagNm() {
		return tagNm;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setTagNm(String tagNm) {
		this.tagNm = tagNm;
	}

	public String getChooce() {
		return chooce;
	}

	public void setChooce(String chooce) {
		this.chooce = chooce;
	}

}
