/*
 * Carries a single list of strings, gnos, read from JSON by fromJson through the shared DataGson
 * instance; the list is null, not empty, when the JSON omits it.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class NewMsgResp extends EntityData {
    private static final long serialVersionUID = 5221633266177113479L;
    private List<String> gnos;

    public List<String> getGnos() {
        return gnos;
    }

    public void setGnos(List<String> gnos) {
        this.gnos = gnos;
    }

    public static NewMsgResp fromJson(String json) {
        return DataGson.getInstance().fromJson(json, NewMsgResp.class);
    }
}
