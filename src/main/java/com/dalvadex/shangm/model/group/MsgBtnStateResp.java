/*
 * Holds one response read from JSON by fromJson through the shared DataGson instance: adverts, a
 * list of MsgBtnState entries, a list of ExtConfig entries, a VideoLocalSetting and several plain
 * string values. The class only stores and returns what the parser filled in. No getter copies,
 * checks or defaults a value, so any key missing from the JSON leaves its field null.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.video.VideoLocalSetting;
import com.dalvadex.shangm.model.liveroom.NewAdLrg;

import java.util.List;

public class MsgBtnStateResp extends EntityData{
	private static final long serialVersionUID = 5486269399278407526L;
	private List<NewAdLrg> adverts;

    private String gcid;
    private String gcname;
    private String ic;
    private String cic;
    private String img;
    private List<MsgBtnState> gmts;
    private List<ExtConfig> ext;
    private VideoLocalSetting videoLocalSetting;

    public VideoLocalSetting getVideoLocalSetting() {
        return videoLocalSetting;
    }

    public void setVideoLocalSetting(VideoLocalSetting videoLocalSetting) {
        this.videoLocalSetting = videoLocalSetting;
    }

    public List<NewAdLrg> getAdverts() {
		return adverts;
	}

	public void setAdverts(List<NewAdLrg> adverts) {
		this.adverts = adverts;
	}

	public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getGcname() {
        return gcname;
    }

    public void setGcname(String gcname) {
        this.gcname = gcname;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getCic() {
        return cic;
    }

    public void setCic(String cic) {
        this.cic = cic;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<MsgBtnState> getGmts() {
        return gmts;
    }

    public void setGmts(List<MsgBtnState> gmts) {
        this.gmts = gmts;
    }

    public List<ExtConfig> getExt() {
        return ext;
    }

    public void setExt(List<ExtConfig> ext) {
        this.ext = ext;
    }

    /**
     * Returns whatever DataGson produces for the given text, so input checks and parse errors come
     * from that parser and not from this class. Callers should null-check each list before
     * iterating, because an absent array leaves its field null rather than empty.
     */
    public static MsgBtnStateResp fromJson(String json) {
        return DataGson.getInstance().fromJson(json, MsgBtnStateResp.class);
    }
}
