/*
 * Describes one image entry: an id, two path strings, a selection flag, a directory name and an
 * added-time value, each with a plain getter and setter.
 */
package com.dalvadex.shangm.model.album;

import com.dalvadex.shangm.model.EntityData;

/**
 * 离线式播放的 图片item
 */
public class ImageItem extends EntityData {

	private static final long serialVersionUID = -1609415565450209607L;

	//图片id
	private int imgId;
	//缩略图
	private String tPath;
	//原始图
	private String oPath;

    //是否选择
    private boolean isSelected = false;
	//所在目录
	private String bucket;
    //图片添加到手机的时间
    private long dateAdd;
    
    

	public int getImgId() {
		return imgId;
	}
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	/**
	 * The accessors are named gettPath and getoPath, so any lookup by name must use that exact
	 * spelling.
	 */
	public String gettPath() {
		return tPath;
	}
	public void settPath(String tPath) {
		this.tPath = tPath;
	}
	public String getoPath() {
		return oPath;
	}
	public void setoPath(String oPath) {
		this.oPath = oPath;
	}
    /**
     * The flag starts false from its initializer and changes only through setSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
	public String getBucket() {
		return bucket;
	}
	public void setBucket(String bucket) {
		this.bucket = bucket;
	}
    public long getDateAdd() {
        return dateAdd;
    }
    public void setDateAdd(long dateAdd) {
        this.dateAdd = dateAdd;
    }
	
}
